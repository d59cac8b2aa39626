/*
 * Shows each wallet withdrawal in the shared row: the grouped amount followed directly by the
 * toman string, then its status and its date.
 */
package y6;

import android.content.Context;

import com.obtedor.dorchika.R;

import java.util.List;

import x6.AppHelper;

public class WithdrawAdapter extends RowAdapter<WithdrawItem> {

    public WithdrawAdapter(Context context, List<WithdrawItem> items) {
        super(context, items);
    }

    @Override
    protected void bind(Holder holder, WithdrawItem item) {
        holder.title.setText(AppHelper.formatPrice(item.mablagh) + context.getString(R.string.toman));
        holder.text.setText(item.stat);
        holder.date.setText(item.date);
    }
}
