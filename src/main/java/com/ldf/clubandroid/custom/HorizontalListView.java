/*
 * Lays out adapter rows side by side from left to right, each as wide as the first row's natural
 * width, and scrolls them by drag and fling. The gesture detector only changes scrollX or starts
 * the Scroller, then asks for a layout. onLayout does all placement: it moves every child into
 * per-view-type recycle lists, clamps scrollX, and rebuilds only the rows that overlap the visible
 * width, reusing recycled views. While a fling runs, each layout reads the Scroller's position and
 * posts another layout request, which drives the animation. The adapter's data-set observer turns
 * a change into a new layout and an invalidation into a full reset.
 */
package com.ldf.clubandroid.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * List laid out from left to right with rows of equal width (the first row's), scrolled and flung
 * with a finger. Only the visible rows are attached; the others are kept for reuse by view type.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * scrollX is the pixel offset of the list's left edge from row 0. firstPosition is the adapter
	 * position of child 0 and maps child indexes to positions and back.
	 */
	private int scrollX, itemWidth, firstPosition, selectedPosition = INVALID_POSITION;
	/**
	 * Views kept for reuse, keyed by adapter view type. They are filled at each layout and by
	 * getItemWidth, and emptied by reset.
	 */
	private final SparseArray<LinkedList<View>> recycled = new SparseArray<>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling, so the finger takes over from the current offset.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the old x minus the new x, so dragging left raises scrollX.
				// Clamping is left to onLayout.
				scrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling, which has negative velocity,
				// must move towards a larger scrollX. The fling is bounded to 0..getMaxScrollX().
				scroller.fling(scrollX, 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				int position = positionAt(e.getX());
				if (position != INVALID_POSITION)
					performItemClick(getChildAt(position - firstPosition), position, adapter.getItemId(position));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int position = positionAt(e.getX());
				if (position != INVALID_POSITION && getOnItemLongClickListener() != null)
					getOnItemLongClickListener().onItemLongClick(HorizontalListView.this,
							getChildAt(position - firstPosition), position, adapter.getItemId(position));
			}
		});
	}

	/**
	 * Returns the position of the attached child whose span contains x, with the left edge
	 * inclusive and the right exclusive, or INVALID_POSITION when no child does.
	 */
	private int positionAt(float x) {
		for (int i = 0; i < getChildCount(); i++) {
			if (x >= getChildAt(i).getLeft() && x < getChildAt(i).getRight())
				return firstPosition + i;
		}
		return INVALID_POSITION;
	}

	private int getMaxScrollX() {
		// Total row width minus the view width, never below 0. For example, 10 rows of 120 px in a
		// 480 px view give 720.
		return adapter == null ? 0 : Math.max(0, adapter.getCount() * itemWidth - getWidth());
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter listAdapter) {
		if (adapter != null)
			adapter.unregisterDataSetObserver(observer);
		adapter = listAdapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		reset();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(selectedPosition - firstPosition);
	}

	@Override
	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	/**
	 * Selects the row and scrolls so that it is centred, as far as the ends allow.
	 */
	@Override
	public void setSelection(int position) {
		selectedPosition = position;
		// Example: position 5 with 100 px rows in a 400 px view gives 500 - 150 = 350, so row 5
		// spans 150 to 250. onLayout clamps values past either end.
		scrollX = position * itemWidth - (getWidth() - itemWidth) / 2;
		requestLayout();
	}

	/**
	 * Width of one row, measured from the first row when none is laid out yet.
	 */
	public int getItemWidth() {
		// The row is measured unconstrained, so its natural width becomes the width of every row.
		// The measured view goes to the recycle list so the next layout reuses it.
		if (itemWidth == 0 && adapter != null && adapter.getCount() > 0) {
			View first = obtainView(0);
			first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemWidth = first.getMeasuredWidth();
			recycle(0, first);
		}
		return itemWidth;
	}

	/**
	 * Forgets the scroll, the row width and the kept rows, then lays the list out again.
	 */
	public void reset() {
		scrollX = 0;
		itemWidth = 0;
		recycled.clear();
		// Children are detached without triggering a layout pass; requestLayout then asks for one.
		removeAllViewsInLayout();
		requestLayout();
	}

	private View obtainView(int position) {
		LinkedList<View> list = recycled.get(adapter.getItemViewType(position));
		// The adapter gets a waiting recycled view of the same type, or null so that it creates a
		// new one.
		View view = adapter.getView(position, list == null ? null : list.poll(), this);
		// Rows without layout params get wrap-content width and full height, because
		// addViewInLayout needs params.
		if (view.getLayoutParams() == null)
			view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	private void recycle(int position, View view) {
		int type = adapter.getItemViewType(position);
		if (recycled.get(type) == null)
			recycled.put(type, new LinkedList<View>());
		recycled.get(type).add(view);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every current child goes back to the recycle lists before the visible range is rebuilt,
		// so each layout reuses views rather than creating them.
		for (int i = 0; i < getChildCount(); i++)
			recycle(firstPosition + i, getChildAt(i));
		removeAllViewsInLayout();
		// With no rows or a zero row width nothing is laid out, which also keeps the divisions
		// below from dividing by zero.
		if (adapter == null || adapter.getCount() == 0 || getItemWidth() == 0)
			return;
		// While a fling runs, its current offset is taken and another layout is posted for the
		// next loop. This repeats until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollX = scroller.getCurrX();
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
		// The clamp comes after the fling step, so both drag and fling stay within
		// 0..getMaxScrollX().
		scrollX = Math.max(0, Math.min(scrollX, getMaxScrollX()));
		firstPosition = scrollX / itemWidth;
		// Example: scrollX 250 with 100 px rows and a 400 px width gives first 2 and last
		// min(count-1, 650/100 = 6). Row 2 is then drawn at x = -50, partly off the left edge.
		int last = Math.min(adapter.getCount() - 1, (scrollX + getWidth()) / itemWidth);
		int height = bottom - top;
		for (int position = firstPosition; position <= last; position++) {
			View child = obtainView(position);
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			int x = position * itemWidth - scrollX;
			child.layout(x, 0, x + itemWidth, height);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The non-short-circuit | makes both the detector and the normal dispatch see every event.
		// The event counts as handled if either one handles it.
		return gestureDetector.onTouchEvent(ev) | super.dispatchTouchEvent(ev);
	}
}
