/*
 * Callback that receives a category's id as text when one is chosen.
 */
package core;

public interface OnCategorySelectedListener {
    void selectCategory(String catId);
}
