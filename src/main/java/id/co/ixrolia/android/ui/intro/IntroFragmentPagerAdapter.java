package id.co.ixrolia.android.ui.intro;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The intro pages: one IntroFragment for each of the four positions IntroFragment fills.
 */
public class IntroFragmentPagerAdapter extends FragmentPagerAdapter {
	private static final int NUM_PAGES = 4;

	public IntroFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return IntroFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return NUM_PAGES;
	}
}
