/*
 * Shows each change of club points in the shared row: its title, then its points grouped by
 * formatNumber inside the points string, then its date.
 */
package y6;

import android.content.Context;

import com.obtedor.dorchika.R;

import java.util.List;

import x6.AppHelper;

public class BashgahHistoryAdapter extends RowAdapter<BashgahHistoryItem> {

    public BashgahHistoryAdapter(Context context, List<BashgahHistoryItem> items) {
        super(context, items);
    }

    @Override
    protected void bind(Holder holder, BashgahHistoryItem item) {
        holder.title.setText(item.title);
        holder.text.setText(context.getString(R.string.points, AppHelper.formatNumber(item.emtiaz)));
        holder.date.setText(item.date);
    }
}
