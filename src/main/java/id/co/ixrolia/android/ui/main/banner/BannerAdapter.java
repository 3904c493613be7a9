/*
 * Pages through a list of ImageBanner entries, creating for each position a BannerFragment that
 * receives only that banner's picture path.
 */
package id.co.ixrolia.android.ui.main.banner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import id.co.ixrolia.android.model.realm.ImageBanner;

import java.util.List;

/**
 * Pager of the stored banners, one BannerFragment showing each banner's picture.
 */
public class BannerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must not be null: getCount calls size() on it directly and getItem indexes into it.
     */
    private List<ImageBanner> banners;

    public BannerAdapter(FragmentManager fm, List<ImageBanner> banners) {
        super(fm);
        this.banners = banners;
    }

    @Override
    public Fragment getItem(int position) {
        return BannerFragment.newInstance(banners.get(position).getPicture());
    }

    @Override
    public int getCount() {
        return banners.size();
    }
}
