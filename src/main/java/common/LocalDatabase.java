/*
 * Keeps three SQLite tables in shop.db: search terms, favourite products keyed by product id, and
 * cart rows. open must run before any other method, because every query goes through the database
 * it fetches; the tables are created once, when the file is first made.
 */
package common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The phone's own store: search history, favourite products and the cart.
public class LocalDatabase extends SQLiteOpenHelper {

    private SQLiteDatabase db;

    public LocalDatabase(Context context) {
        super(context, "shop.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, value TEXT)");
        db.execSQL("CREATE TABLE favorites (pid INTEGER PRIMARY KEY, title TEXT, price TEXT, img TEXT)");
        // pid is not unique here, so one product can have several rows; quantity is REAL, so goods
        // sold by weight can hold amounts such as 1.5.
        db.execSQL("CREATE TABLE cart (_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, title TEXT, img TEXT,"
                + " price TEXT, maxQuantity TEXT, description TEXT, sellerId TEXT, options TEXT, category TEXT,"
                + " weight TEXT, brand TEXT, stock TEXT, sellerName TEXT, quantityType INTEGER, color TEXT,"
                + " offer TEXT, quantity REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Deleting any earlier copy first keeps each term only once and moves it to the newest
     * position: saving "tea" again after "milk" lists milk, then tea.
     */
    public void saveSearchTerm(String value) {
        db.delete("search_history", "value = ?", new String[]{value});
        ContentValues row = new ContentValues();
        row.put("value", value);
        db.insert("search_history", null, row);
    }

    public Cursor getSearchHistory() {
        // Rows come back oldest first, ordered by _id.
        return db.query("search_history", new String[]{"value"}, null, null, null, null, "_id");
    }

    public void clearSearchHistory() {
        db.delete("search_history", null, null);
    }

    public boolean isFavorite(int pid) {
        return DatabaseUtils.queryNumEntries(db, "favorites", "pid = ?", new String[]{String.valueOf(pid)}) > 0;
    }

    public void setFavorite(boolean favorite, String pid, String title, String price, String img) {
        // Deleting first makes the call a replace when favorite is true and a plain removal when
        // it is false; pid must be numeric for the insert.
        db.delete("favorites", "pid = ?", new String[]{pid});
        if (favorite) {
            ContentValues row = new ContentValues();
            row.put("pid", Integer.parseInt(pid));
            row.put("title", title);
            row.put("price", price);
            row.put("img", img);
            db.insert("favorites", null, row);
        }
    }

    public boolean isInCart(String pid) {
        return DatabaseUtils.queryNumEntries(db, "cart", "pid = ?", new String[]{pid}) > 0;
    }

    /**
     * Counts the rows of a product with exactly these options; an empty options string matches
     * only rows stored with empty options.
     */
    public int countCartItems(int pid, String options) {
        return (int) DatabaseUtils.queryNumEntries(db, "cart", "pid = ? AND options = ?",
                new String[]{String.valueOf(pid), options});
    }

    // All the cart's rows: the count the toolbar shows.
    public int countCartItems() {
        return (int) DatabaseUtils.queryNumEntries(db, "cart");
    }

    public Boolean insertCartItem(String title, String img, int pid, String price, String maxQuantity,
                                  String description, String sellerId, String options, String category,
                                  String weight, String brand, String stock, String sellerName,
                                  int quantityType, String color, String offer) {
        ContentValues row = new ContentValues();
        row.put("title", title);
        row.put("img", img);
        row.put("pid", pid);
        row.put("price", price);
        row.put("maxQuantity", maxQuantity);
        row.put("description", description);
        row.put("sellerId", sellerId);
        row.put("options", options);
        row.put("category", category);
        row.put("weight", weight);
        row.put("brand", brand);
        row.put("stock", stock);
        row.put("sellerName", sellerName);
        row.put("quantityType", quantityType);
        row.put("color", color);
        row.put("offer", offer);
        row.put("quantity", 1);
        // True unless SQLite reports a failed insert with -1; every new row starts at quantity 1.
        return db.insert("cart", null, row) != -1;
    }

    public float getCartQuantity(String pid) {
        // Reads the first matching row only; a product absent from the cart yields 0.
        Cursor c = db.query("cart", new String[]{"quantity"}, "pid = ?", new String[]{pid}, null, null, null);
        float quantity = c.moveToFirst() ? c.getFloat(0) : 0;
        c.close();
        return quantity;
    }

    public void setCartQuantity(int pid, float quantity) {
        ContentValues row = new ContentValues();
        row.put("quantity", quantity);
        // Sets every row of the product to the same quantity.
        db.update("cart", row, "pid = ?", new String[]{String.valueOf(pid)});
    }

    public void removeFromCart(String pid) {
        // Removes all rows of the product at once.
        db.delete("cart", "pid = ?", new String[]{pid});
    }
}
