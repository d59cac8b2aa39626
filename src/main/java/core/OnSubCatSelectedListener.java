/*
 * Callback that receives a subcategory's id as text when one is chosen.
 */
package core;

public interface OnSubCatSelectedListener {
    void onSubCatSelected(String catId);
}
