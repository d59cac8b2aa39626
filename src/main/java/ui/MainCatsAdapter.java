/*
 * Shows the shop's main categories as selectable rows, with the row matching chooseId selected at
 * the start, and sends taps to a category listener instead of the base class's listener.
 */
package ui;

import android.content.Context;

import java.util.List;

import core.Category;
import core.OnCategorySelectedListener;

// The shop's main categories; the chosen one (chooseId), else the first, starts selected.
public class MainCatsAdapter extends SubCatsAdapter {

    private final OnCategorySelectedListener listener;

    public MainCatsAdapter(Context context, List<Category> cats, OnCategorySelectedListener listener, String catId, String chooseId) {
        // The base listener is null, but onSelected is overridden below, so that listener is never
        // called.
        super(context, cats, null);
        this.listener = listener;
        int selected = 0;
        // The loop has no break, so the last match wins; with no match position 0 is kept, which
        // needs a non-empty list for getSelectedId.
        for (int i = 0; i < cats.size(); i++) {
            if (cats.get(i).getId().equals(chooseId)) {
                selected = i;
            }
        }
        setSelectedPosition(selected);
    }

    public String getSelectedId() {
        return cats.get(getSelectedPosition()).getId();
    }

    @Override
    protected void onSelected(String catId) {
        listener.selectCategory(catId);
    }
}
