/*
 * Gives a ViewPager one ImageView per image path, loaded with Glide from the base URL plus that
 * path, and uses each page's view as its key. The load listener, if set, hears "loaded" each time
 * any page's image is ready, so it may hear it many times.
 */
package helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import z6.ApiConfig;
import z6.ResponseListener;

// Pages of the server's images (paths below the base URL); the load listener hears "loaded" once
// an image is shown.
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final String[] images;
    private final String mode;
    private ResponseListener onLoadListener;

    public ImagePagerAdapter(Context context, String[] images, String mode) {
        this.context = context;
        this.images = images;
        this.mode = mode;
    }

    public void setOnLoadListener(ResponseListener listener) {
        onLoadListener = listener;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        // The mode "details" crops the image to fill the page; any other mode fits the whole image
        // inside it.
        image.setScaleType(mode.equals("details") ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(ApiConfig.baseUrl + images[position]).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide; no "loaded" is sent for a
                // failed image.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (onLoadListener != null) {
                    onLoadListener.onResponse("loaded");
                }
                // Returning false lets Glide put the image into the view itself.
                return false;
            }
        }).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself, so a view matches its page by identity.
        return view == object;
    }
}
