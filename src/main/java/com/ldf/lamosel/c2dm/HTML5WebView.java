/*
 * Lets a page's full-screen element take over the layout inherited from MasterWebView. The chrome
 * client adds the element to that frame and hides the page; hiding reverses both steps and tells
 * the page through its callback. Only one such view is kept, and a second request is refused.
 */
package com.ldf.lamosel.c2dm;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;

/**
 * MasterWebView that also shows a page's full-screen view (HTML5 video) over the page until the
 * page or the user ends it.
 */
public class HTML5WebView extends MasterWebView {

	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCallback;
	private final WebChromeClient mChromeClient = new WebChromeClient() {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			mCustomView = view;
			mCallback = callback;
			mLayout.addView(view);
			setVisibility(View.GONE);
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView == null)
				return;
			mLayout.removeView(mCustomView);
			mCustomView = null;
			setVisibility(View.VISIBLE);
			mCallback.onCustomViewHidden();
		}
	};

	public HTML5WebView(Context context) {
		super(context);
		setWebChromeClient(mChromeClient);
	}

	@Override
	public boolean inCustomView() {
		return mCustomView != null;
	}

	@Override
	public void hideCustomView() {
		// Goes through the chrome client, so a close from the app runs the same steps as the
		// page's own.
		mChromeClient.onHideCustomView();
	}
}
