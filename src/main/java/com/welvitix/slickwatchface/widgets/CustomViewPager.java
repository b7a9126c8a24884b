package com.welvitix.slickwatchface.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The theme pager of the main screen, inflated from activity_main. MainActivity drives it through
 * the plain ViewPager API (adapter, negative page margin, page transformer).
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
