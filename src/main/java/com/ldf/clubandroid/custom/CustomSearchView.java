/*
 * A SearchView that, after each measure, compares its right edge and on-screen x with the last
 * values sent. When either has changed, it broadcasts them as the extras "right" (relative to its
 * parent) and "left" (screen position).
 */
package com.ldf.clubandroid.custom;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

public class CustomSearchView extends SearchView {

    private int right = 0, left = 0;

    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int[] location = new int[2];
        getLocationOnScreen(location);
        int startX = location[0];
        if(getRight() != right || startX != left) {
            right = getRight();
            left = startX;
            getContext().sendBroadcast(new Intent("netmums-Searchview").putExtra("right", right).putExtra("left", left));
        }
    }

}
