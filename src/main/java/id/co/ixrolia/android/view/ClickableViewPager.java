/*
 * Adds no behaviour to ViewPager. The two constructors allow creation both in code and by layout
 * inflation, which passes an AttributeSet.
 */
package id.co.ixrolia.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the banner slider, inflated from layouts.
 */
public class ClickableViewPager extends ViewPager {

    public ClickableViewPager(Context context) {
        super(context);
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
