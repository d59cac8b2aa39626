/*
 * Holds a category's id, parent id, name and image path read from JSON; missing keys become empty
 * strings through optString.
 */
package core;

import org.json.JSONObject;

// A product category; main ones have parent "0".
public class Category {

    private final String id, parentId, name, image;

    public Category(JSONObject o) {
        id = o.optString("id");
        parentId = o.optString("parentId");
        name = o.optString("name");
        image = o.optString("img");
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
