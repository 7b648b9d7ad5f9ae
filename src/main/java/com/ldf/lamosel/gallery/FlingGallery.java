/*
 * Keeps one page view on screen. show asks the adapter for the view at a position, reusing the
 * last view made for that position's view type, and replaces the frame's child with it. Paging
 * moves the index by one and ignores positions outside the adapter, so turning past either end
 * does nothing. setAdapter must run before any paging.
 */
package com.ldf.lamosel.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Shows one page of its adapter at a time; a fling (or moveNext/movePrevious) turns to the next or
 * previous page. Every touch also goes to the gesture detector, for the host's tap listener.
 */
public class FlingGallery extends FrameLayout {

	private BaseAdapter mAdapter;
	/**
	 * One reusable view per adapter view type, indexed by getItemViewType.
	 */
	private View[] mRecycled;
	private int mCurrentPosition;

	private final GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only mostly horizontal flings turn the page; a leftward fling, such as velocityX
			// -1200 against velocityY 300, goes to the next page.
			if (Math.abs(velocityX) <= Math.abs(velocityY))
				return false;
			if (velocityX < 0)
				moveNext();
			else
				movePrevious();
			return true;
		}
	});

	public FlingGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(BaseAdapter adapter, int position) {
		mAdapter = adapter;
		mRecycled = new View[adapter.getViewTypeCount()];
		show(position);
	}

	private void show(int position) {
		if (position < 0 || position >= mAdapter.getCount())
			return;
		mCurrentPosition = position;
		int type = mAdapter.getItemViewType(position);
		removeAllViews();
		mRecycled[type] = mAdapter.getView(position, mRecycled[type], this);
		addView(mRecycled[type]);
	}

	public GestureDetector getmGestureDetector() {
		return mGestureDetector;
	}

	public int getmCurrentPosition() {
		return mCurrentPosition;
	}

	public void moveNext() {
		show(mCurrentPosition + 1);
	}

	public void movePrevious() {
		show(mCurrentPosition - 1);
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		onGalleryTouchEvent(event);
		super.dispatchTouchEvent(event);
		// Returning true keeps the rest of each gesture coming here even when no child takes the
		// down event.
		return true;
	}
}
