/*
 * Base adapter for the list screens. It inflates item_row, looks up the image and the three text
 * views once per holder, and hands each position's item to the subclass's bind. addItems appends
 * to the same list the adapter was given and notifies only the new range.
 */
package y6;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obtedor.dorchika.R;

import java.util.List;

// The list screens' rows (layout item_row): each adapter says what a row of its item shows.
public abstract class RowAdapter<T> extends RecyclerView.Adapter<RowAdapter.Holder> {

    protected final Context context;
    private final List<T> items;

    public RowAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * With 10 items and 5 more, the inserted range starts at 10 with a count of 5, and the list
     * given to the constructor must accept additions.
     */
    public void addItems(List<T> more) {
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    protected abstract void bind(Holder holder, T item);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        bind(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title, text, date;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.img_row);
            title = view.findViewById(R.id.tv_row_title);
            text = view.findViewById(R.id.tv_row_text);
            date = view.findViewById(R.id.tv_row_date);
        }
    }
}
