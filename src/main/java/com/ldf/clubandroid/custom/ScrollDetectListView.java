/*
 * Reports the vertical direction of each touch drag on a list once per gesture, and reports a stop
 * after scrolling pauses. onTouchEvent stores the starting Y, fixes a direction on the first move,
 * and calls the listener once the finger passes minScrollDetect pixels. It then latches until
 * ACTION_UP or ACTION_CANCEL. onScrollChanged and the handler share scrollDirection, so
 * onScrollStop fires only after a direction was set.
 */
package com.ldf.clubandroid.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ldf.forummodule.utils.Utils;

public class ScrollDetectListView extends ListView{
	public interface OnScrollDirectionListener{
		void onScrollUp();
		void onScrollDown();
		void onScrollStop();
	}
	
	private int initialY = 0;
	private boolean watchTouch;
	private boolean changeDirectionDetected;
	private OnScrollDirectionListener listener;
	/**
	 * -1 means no direction yet, 1 means the finger first moved up, 0 means it first moved down.
	 */
	private int scrollDirection;
	/**
	 * Stays 0, so any movement counts, until a listener is registered; then it becomes 10 dp in
	 * pixels.
	 */
	private int minScrollDetect;
	
	@SuppressLint("NewApi")
	public ScrollDetectListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollDetectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public ScrollDetectListView(Context context) {
		super(context);
	}
	
	private Handler handlerDelai = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Clearing the direction here keeps repeated messages from reporting a second stop for
        	// the same gesture.
        	if (scrollDirection != -1){
        		scrollDirection = -1;
        		if (listener != null){
        			listener.onScrollStop();
        		}
        	}
        }
    };
    
    
    
	@SuppressLint("NewApi")
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Each scroll change cancels the pending stop and, while the list can still scroll down,
		// reschedules it, so the stop is reported one second after the last change.
		handlerDelai.removeMessages(0);
		if (l == 0) {
			if (canScrollVertically(1)) {
				handlerDelai.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event after a gesture ends starts tracking, whatever its action.
		if (!watchTouch && !changeDirectionDetected){
			watchTouch = true;
			initialY = (int) ev.getY();
			scrollDirection = -1;
		}
		
		else if (watchTouch && ev.getAction() == MotionEvent.ACTION_MOVE && !changeDirectionDetected){
			if (scrollDirection == -1){
				scrollDirection = ev.getY() < initialY ? 1 : 0;
			}
			
			// Example: initialY 500 and threshold 30; a move to 460 sets direction 1 and, since 40
			// > 30, calls onScrollDown once; the latch then blocks further calls until the finger
			// lifts.
			if (ev.getY() < initialY && initialY - ev.getY() > minScrollDetect && scrollDirection == 1){
				if (listener != null){
					listener.onScrollDown();
				}
				changeDirectionDetected = true;
			}
			
			else if (ev.getY() > initialY && ev.getY() - initialY > minScrollDetect && scrollDirection == 0){
				if (listener != null){
					listener.onScrollUp();
				}
				changeDirectionDetected = true;
			}
		}
		
		else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP){
			changeDirectionDetected = false;
			watchTouch = false;
		}
		
		return super.onTouchEvent(ev);
	}

	public void setOnScrollChangedListener(
			OnScrollDirectionListener onScrollChangedListener) {
		this.listener = onScrollChangedListener;
		this.minScrollDetect = Utils.convertDpToPixel(10.0f, getContext());
	}
}
