/*
 * Pages through a list of image locations with one ImageView per page. Each image loads through
 * Utils.DisplayImage, and its Glide request is released when the pager discards the page.
 */
package za.co.melsania.standalonetill.views.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

import za.co.melsania.genesissystems.control.Utils;

public class ImageAdapter extends PagerAdapter {

    private final List<String> MyImageStrings;
    final Context mContext;

    public ImageAdapter(final Context context, final List<String> stringImages) {
        MyImageStrings = stringImages;
        this.mContext = context;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // Each page gets a new view, scaled CENTER_INSIDE so the whole image fits without
        // cropping.
        final ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        String imgLocation = MyImageStrings.get(position);
        Utils.DisplayImage(mContext, imgLocation, imageView);
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        ImageView imageView = (ImageView) object;
        // The Glide request is cleared before the view is removed, so the discarded view holds no
        // image.
        Glide.with(mContext).clear(imageView);
        container.removeView(imageView);
    }

    @Override
    public int getCount() {
        return MyImageStrings.size();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // The page key is the ImageView itself, because instantiateItem returns the view it adds.
        return view == object;
    }
}
