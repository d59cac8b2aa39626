/*
 * Lists categories in a RecyclerView and tracks one selected position. A tap first sets the
 * selection, which rebinds every row so that only the selected one is highlighted. It then reports
 * the tapped category's id through onSelected, which subclasses may override.
 */
package ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.dorchika.R;

import java.util.List;

import core.Category;
import core.OnSubCatSelectedListener;

// A row of categories (layout item_cat); a tap selects one and tells the listener.
public class SubCatsAdapter extends RecyclerView.Adapter<SubCatsAdapter.Holder> {

    private final Context context;
    protected final List<Category> cats;
    private final OnSubCatSelectedListener listener;
    /**
     * -1 means that no row is selected, since no bound position equals it.
     */
    private int selectedPosition = -1;

    public SubCatsAdapter(Context context, List<Category> cats, OnSubCatSelectedListener listener) {
        this.context = context;
        this.cats = cats;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Every row is rebound because both the old and the new selected rows must change color.
        notifyDataSetChanged();
    }

    protected void onSelected(String catId) {
        listener.onSubCatSelected(catId);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_cat, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        boolean selected = position == selectedPosition;
        holder.name.setText(cats.get(position).getName());
        // Both colors are set on every bind, because recycled views keep the colors of the row
        // they last showed.
        holder.name.setTextColor(selected ? Color.WHITE : ContextCompat.getColor(context, R.color.tint_color));
        holder.name.setBackgroundColor(selected ? ContextCompat.getColor(context, R.color.colorPrimary) : Color.TRANSPARENT);
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the holder's current position, not the one captured
                // when it was bound. The selection is set before onSelected so that a listener
                // reading getSelectedPosition sees the tapped row.
                setSelectedPosition(holder.getAdapterPosition());
                onSelected(cats.get(selectedPosition).getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return cats.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            // The root of the inflated item_cat layout is cast directly, so it must be a TextView.
            name = (TextView) view;
        }
    }
}
