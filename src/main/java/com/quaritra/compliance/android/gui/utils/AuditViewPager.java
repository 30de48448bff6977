/*
 * A ViewPager the user cannot swipe. Both touch hooks return false, so pages change only through
 * setCurrentItem, which first refreshes an AuditQSectionsPagerAdapter and then moves.
 */
package com.quaritra.compliance.android.gui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.quaritra.compliance.android.gui.adapters.AuditQSectionsPagerAdapter;

public class AuditViewPager extends ViewPager {

    public AuditViewPager(Context context) {
        super(context);
    }

    public AuditViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        // Refreshing the adapter before switching lets the pager rebuild its pages from current
        // data; other adapter types are moved without a refresh.
        if (getAdapter() instanceof AuditQSectionsPagerAdapter) {
            ((AuditQSectionsPagerAdapter) getAdapter()).notifyDataSetChanged();
        }
        super.setCurrentItem(item);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false from both touch methods means the pager neither intercepts touches meant
        // for its children nor handles drags itself.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
