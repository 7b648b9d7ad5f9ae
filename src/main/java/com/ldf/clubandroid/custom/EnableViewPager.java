/*
 * A ViewPager whose paging can be switched off with setPagingEnabled; while disabled it neither
 * intercepts nor handles touches, so children still get them. Its canScroll also leaves horizontal
 * drags to wide horizontal scroll views, HorizontalListView children, and PhotoViews that are
 * zoomed past 1.5 while scaling.
 */
package com.ldf.clubandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.ViewPager;

import uk.co.senab.photoview.PhotoView;

public class EnableViewPager extends ViewPager {

    private boolean enabled;

    public EnableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.enabled = true;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // checkV is true for child views, so the extra rules never apply to the pager itself;
        // returning true leaves the drag to the child instead of paging.
        return super.canScroll(v, checkV, dx, x, y) || (checkV && customCanScroll(v));
    }

    protected boolean customCanScroll(View v) {
        // A HorizontalScrollView counts only when its first child is wider than the view itself,
        // i.e. it has content to scroll.
        if (v instanceof HorizontalScrollView && ((HorizontalScrollView) v).getChildAt(0).getWidth() > v.getWidth()) {
            return true;
        } else if (v instanceof HorizontalListView) {
            return true;
        } else if (v instanceof PhotoView) {
            PhotoView photoView = (PhotoView) v;
            // A zoomed PhotoView keeps the drag only while it is actively scaling, so a scale of
            // 2.0 that is not scaling still lets the pager turn.
            return photoView.getScale() > 1.5f && photoView.isScaling();
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (this.enabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (this.enabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
