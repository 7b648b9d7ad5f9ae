package com.ldf.clubandroid.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Photo pager of the gallery: tells its listener of every touch (the bars' auto-hide waits) and
 * of a single tap (the bars show or hide).
 */
public class ScalingViewPager extends EnableViewPager {

	public interface OnGalleryTouchListener {
		void onTouchGallery();

		void onTap();
	}

	private OnGalleryTouchListener listener;
	private final GestureDetector detector;

	public ScalingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// This fires only once a double tap is ruled out, so a double tap on the photo
				// does not toggle the bars.
				if (listener != null)
					listener.onTap();
				return true;
			}
		});
	}

	/**
	 * Passing null stops both callbacks.
	 */
	public void setOnTapListener(OnGalleryTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Seen here before the photo, which takes the touches for its pinch zoom.
		if (listener != null)
			listener.onTouchGallery();
		// The detector only watches. Its result is ignored, so the pager still gets the event.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
