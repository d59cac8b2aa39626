/*
 * Shows customer-club prizes in the shared row with their point cost and image, and dims the
 * prizes the user's points don't reach.
 */
package y6;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.obtedor.dorchika.R;

import java.util.List;

import x6.AppHelper;
import z6.ApiConfig;

public class PrizeAdapter extends RowAdapter<PrizeItem> {

    // The user's points: prizes that need more are shown as out of reach.
    public int bashgahPoint;

    public PrizeAdapter(Context context, List<PrizeItem> items) {
        super(context, items);
    }

    @Override
    protected void bind(Holder holder, PrizeItem item) {
        holder.title.setText(item.title);
        holder.text.setText(context.getString(R.string.points, AppHelper.formatNumber(String.valueOf(item.emtiaz))));
        // bashgahPoint starts at 0. With 500 points, a 600-point prize gets the not-enough text
        // and alpha 0.4, while a 500-point prize stays fully shown.
        boolean reachable = item.emtiaz <= bashgahPoint;
        holder.date.setText(reachable ? "" : context.getString(R.string.not_enough_points));
        holder.itemView.setAlpha(reachable ? 1f : 0.4f);
        holder.image.setVisibility(View.VISIBLE);
        Glide.with(context).load(ApiConfig.baseUrl + "Opitures/" + item.img).into(holder.image);
    }
}
