package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;
import android.webkit.WebView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class WebViewBottomDelegate extends PullToRefreshAttacher.ViewDelegate {

    public static final Class SUPPORTED_VIEW_CLASS = WebView.class;

    @Override
    public boolean isReadyForPull(View view, float x, float y) {
        // Ready once the bottom of the view reaches the scaled content. For example, height 800 and
        // content 2000 at scale 1 need scrollY >= 1200.
        final WebView webView = (WebView) view;
        return webView.getScrollY() + webView.getHeight() >= (int) (webView.getContentHeight() * webView.getScale());
    }
}
