package y6;

import android.content.Context;

import java.util.List;

import x6.AppHelper;

public class WithdrawAdapter extends RowAdapter<WithdrawItem> {

    public WithdrawAdapter(Context context, List<WithdrawItem> items) {
        super(context, items);
    }

    @Override
    protected void bind(Holder holder, WithdrawItem item) {
        holder.title.setText(AppHelper.formatPrice(item.mablagh) + " تومان");
        holder.text.setText(item.stat);
        holder.date.setText(item.date);
    }
}
