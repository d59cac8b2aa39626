/*
 * Shows one intro slide image, which Glide loads from a URL passed in the fragment's arguments.
 */
package x6;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

// One intro slide: arguments img = "pN" and srcN = the slide's image URL.
public class IntroSlideFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first character of img is dropped: "p3" gives "3", so the URL comes from the src3
        // argument.
        String number = getArguments().getString("img").substring(1);
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(this).load(getArguments().getString("src" + number)).into(image);
        return image;
    }
}
