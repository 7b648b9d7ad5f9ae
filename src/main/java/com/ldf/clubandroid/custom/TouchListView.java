/*
 * A ListView that gives up a touch gesture when it has been more horizontal than vertical. Every
 * event reaching onInterceptTouchEvent is first passed to the custom listener. The view then adds
 * up the absolute x and y movement since ACTION_DOWN. Once the x total is larger, the list stops
 * intercepting, so a child can keep the gesture.
 */
package com.ldf.clubandroid.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TouchListView extends ListView{
	private float lastX;
	private float lastY;
	/**
	 * Totals of absolute movement per axis, so going back and forth still counts as distance.
	 */
	private float xDistance;
	private float yDistance;
	private View.OnTouchListener listener;

	public TouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchListView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) { 
		if (listener != null){
			// The listener's return value is ignored and does not affect interception.
			listener.onTouch(this, ev);
		}
        switch (ev.getAction()) { 
            case MotionEvent.ACTION_DOWN: 
                xDistance = yDistance = 0f; 
                lastX = ev.getX(); 
                lastY = ev.getY(); 
                break; 
            case MotionEvent.ACTION_MOVE: 
                final float curX = ev.getX(); 
                final float curY = ev.getY(); 
                xDistance += Math.abs(curX - lastX); 
                yDistance += Math.abs(curY - lastY); 
                lastX = curX; 
                lastY = curY; 
                // Example: a move of 10 px right and 3 px down gives 10 > 3, so the list does not
                // intercept and the child keeps the event.
                if (xDistance > yDistance) 
                    return false; 
        }
        return super.onInterceptTouchEvent(ev); }

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	
	}

	public void setCustomTouchListener(View.OnTouchListener listener) {
		this.listener = listener; 
	} 
}
