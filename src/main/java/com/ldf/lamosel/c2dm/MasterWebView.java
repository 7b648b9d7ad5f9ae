package com.ldf.lamosel.c2dm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * A full-screen web view with JavaScript on, in a layout that getLayout gives to setContentView.
 */
public class MasterWebView extends WebView {

	protected final FrameLayout mLayout;

	@SuppressLint("SetJavaScriptEnabled")
	public MasterWebView(Context context) {
		super(context);
		// DOM storage is on for pages that use localStorage.
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		mLayout = new FrameLayout(context);
		// The view already has mLayout as its parent. Callers must show getLayout(), because
		// adding this view elsewhere throws.
		mLayout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getLayout() {
		return mLayout;
	}

	/** True while a page's full-screen view (a video) is shown. */
	public boolean inCustomView() {
		// The base has no full-screen view. HTML5WebView overrides this method and hideCustomView.
		return false;
	}

	public void hideCustomView() {
	}
}
