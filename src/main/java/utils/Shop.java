/*
 * Holds one shop read from a server JSON object and exposes its strings and ints through getters.
 */
package utils;

import org.json.JSONObject;

// A shop as the map lists it.
public class Shop {

    /**
     * All strings start empty, so a shop made with the no-argument constructor returns "" from
     * every string getter and 0 from every int getter.
     */
    private String id = "", title = "", latitude = "", longitude = "", imageUrl = "", address = "",
            preparationHours = "", minOrder = "", deliveryTime = "", phone = "";
    private int openStatus, holidayStatus, commentCount, likeCount, dislikeCount;

    public Shop() {
    }

    /**
     * optString and optInt give "" and 0 for absent keys, so a partial object still builds. The
     * JSON keys differ from the field names, as in name for title and logo for imageUrl.
     */
    public Shop(JSONObject o) {
        id = o.optString("id");
        title = o.optString("name");
        latitude = o.optString("lat");
        longitude = o.optString("lon");
        imageUrl = o.optString("logo");
        address = o.optString("address");
        openStatus = o.optInt("active");
        // Read from the tatil key, where a value that is not a number gives 0.
        holidayStatus = o.optInt("tatil");
        preparationHours = o.optString("workFrom");
        minOrder = o.optString("minorder");
        deliveryTime = o.optString("avrg_devlivery_time");
        // The tel value wins when it is not empty: with tel "" and mobile "m", phone becomes "m".
        phone = o.optString("tel").length() > 0 ? o.optString("tel") : o.optString("mobile");
        commentCount = o.optInt("num_comments");
        likeCount = o.optInt("likes");
        dislikeCount = o.optInt("dislike");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAddress() {
        return address;
    }

    // 1 while the shop takes orders.
    public int getOpenStatus() {
        return openStatus;
    }

    // 1 on a holiday.
    public int getHolidayStatus() {
        return holidayStatus;
    }

    // Hours until a closed shop takes orders.
    public String getPreparationHours() {
        return preparationHours;
    }

    // The smallest order the shop takes (the map shows orders "from" it).
    public String getOpenTime() {
        return minOrder;
    }

    // The average delivery time, as the server words it ("30 دقیقه").
    public String getDeliveryTime() {
        return deliveryTime;
    }

    /**
     * Returns the same value as getDeliveryTime.
     */
    public String getDeliveryTimeText() {
        return deliveryTime;
    }

    public String getPhone() {
        return phone;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }
}
