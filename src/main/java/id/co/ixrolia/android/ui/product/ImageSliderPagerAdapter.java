/*
 * Supplies a ViewPager with one ImageView per picture path, created in instantiateItem and removed
 * in destroyItem. The ImageView itself is the page key, so isViewFromObject compares by identity.
 * Each path is loaded with Glide from a fixed server base, showing the default image while loading
 * and on error.
 */
package id.co.ixrolia.android.ui.product;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.co.ixrolia.android.R;

import java.util.List;

/**
 * The product's pictures, one page each. The paths are relative to the same base as thumbnails.
 */
public class ImageSliderPagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> pictures;

    public ImageSliderPagerAdapter(Context context, List<String> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager can be set up before the pictures are
        // known.
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // SOURCE caches the original downloaded image on disk, so returning to a page need not
        // fetch it again.
        Glide.with(context)
                .load("http://203.0.113.10/ixrolia/" + pictures.get(position))
                .error(R.mipmap.img_default)
                .placeholder(R.mipmap.img_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
        // The page must be added to the container here, since the pager does not add it itself;
        // destroyItem removes this same view.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
