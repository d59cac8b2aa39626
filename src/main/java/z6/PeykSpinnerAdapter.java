/*
 * Spinner adapter over a fixed String array that puts AppHelper's typeface on both the closed
 * spinner view and every drop-down row, because ArrayAdapter builds these through two separate
 * methods.
 */
package z6;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import x6.AppHelper;

// Spinner rows in the app typeface.
public class PeykSpinnerAdapter extends ArrayAdapter<String> {

    public PeykSpinnerAdapter(Context context, int layout, String[] items) {
        super(context, layout, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout passed in must have a TextView as its root; ArrayAdapter needs that, and so
        // does this cast. Recycled views get the typeface set again on each call.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTypeface(AppHelper.getTypeface(getContext()));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(AppHelper.getTypeface(getContext()));
        return view;
    }
}
