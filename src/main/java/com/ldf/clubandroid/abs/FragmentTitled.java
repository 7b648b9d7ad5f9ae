/*
 * Abstract fragment base that subclasses fill with a title, a second title and a height, and that
 * holds one resize callback set from outside.
 */
package com.ldf.clubandroid.abs;

import androidx.fragment.app.Fragment;

public abstract class FragmentTitled extends Fragment{

	public abstract String getTitle();

	public abstract String getMasterUserTitle();

	public abstract int getHeight();

	protected OnResizeListener onResizeListener;

	public void setOnResizeListener(OnResizeListener listener) {
		onResizeListener = listener;
	}

	/**
	 * Callback handed the fragment and an int value whenever a subclass invokes it through
	 * onResizeListener.
	 */
	public static abstract class OnResizeListener {
		public abstract void onResize(Fragment f, int x);
	}
}
