/*
 * Copies one product's fields from a server JSON object as text. optString and optInt turn a
 * missing key into an empty string or 0, so a missing quantityType counts as sold by count.
 * cartQuantity starts at "0" and is the only field that changes, through setCartQuantity.
 */
package common;

import org.json.JSONObject;

// A product as the server lists it.
public class Product {

    /**
     * Kept as the server's text, so prices and limits are parsed or length-checked where they are
     * used; the cart buttons, for example, run maxQuantity through Integer.parseInt.
     */
    private final String id, title, price, image, maxQuantity, description, sellerId, sellerName,
            category, weight, brand, stock, color, offer;
    private final int quantityType;
    private String cartQuantity = "0";

    public Product(JSONObject o) {
        id = o.optString("id");
        title = o.optString("title");
        price = o.optString("price");
        // The image path comes from the img key.
        image = o.optString("img");
        maxQuantity = o.optString("maxQuantity");
        description = o.optString("description");
        sellerId = o.optString("sellerId");
        sellerName = o.optString("sellerName");
        category = o.optString("category");
        weight = o.optString("weight");
        brand = o.optString("brand");
        stock = o.optString("stock");
        quantityType = o.optInt("quantityType");
        color = o.optString("color");
        offer = o.optString("offer");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getMaxQuantity() {
        return maxQuantity;
    }

    public String getDescription() {
        return description;
    }

    public String getSellerId() {
        return sellerId;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getCategory() {
        return category;
    }

    public String getWeight() {
        return weight;
    }

    public String getBrand() {
        return brand;
    }

    public String getStock() {
        return stock;
    }

    // 1: sold by weight (fractional quantities); otherwise by count.
    public int getQuantityType() {
        return quantityType;
    }

    public String getColor() {
        return color;
    }

    public String getOffer() {
        return offer;
    }

    public void setCartQuantity(String cartQuantity) {
        this.cartQuantity = cartQuantity;
    }
}
