/*
 * Finds the webviewArticle WebView inside the given view on the first call and returns that same
 * instance on later calls.
 */
package com.ldf.clubandroid.wrapper;

import android.view.View;
import android.webkit.WebView;

import com.netmums.chat.R;

public class ArticleWrapper {

    private View baseView = null;

	private WebView webView = null;
	
	public ArticleWrapper(View base) {
		this.baseView = base;
	}

	public WebView getWebView() {
		if (webView == null) {
			webView = (WebView) baseView.findViewById(R.id.webviewArticle);
		}
		return webView;
	}
	
}
