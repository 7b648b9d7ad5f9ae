/*
 * Holds one gallery item view and looks up its child views on first request, caching each so
 * findViewById runs at most once per child per wrapper. Each getter returns the cached view after
 * that; the result is null if the base view has no such child.
 */
package com.ldf.lamosel.gallery;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.lamosel.R;

public class GalleryWrapper {
	private View mBaseView;
	private ImageView mImageSrc;
	private ImageView mImageBackground;
	private ImageView mImageVideo;
	private TextView mCopyright;
	private WebView mWebView;

	public GalleryWrapper(View pBaseView) {
		mBaseView = pBaseView;
	}

	public TextView getMCopyright() {
		if (mCopyright == null) {
			mCopyright = (TextView) mBaseView.findViewById(R.id.copyright);
		}
		return mCopyright;
	}

	public ImageView getMImageBackground() {
		if (mImageBackground == null) {
			mImageBackground = (ImageView) mBaseView.findViewById(R.id.ImageViewBackground);
		}
		return mImageBackground;
	}

	public ImageView getMImageSrc() {
		if (mImageSrc == null) {
			mImageSrc = (ImageView) mBaseView.findViewById(R.id.ImageViewSrc);
		}
		return mImageSrc;
	}
	
	public ImageView getMImageVideo() {
		if (mImageVideo == null) {
			mImageVideo = (ImageView) mBaseView.findViewById(R.id.ImageViewVideo);
		}
		return mImageVideo;
	}

	public WebView getMWebView() {
		if (mWebView == null) {
			mWebView = (WebView) mBaseView.findViewById(R.id.lamosel_webview);
		}
		return mWebView;
	}
}
