package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;
import android.webkit.WebView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class WebViewBottomDelegate extends PullToRefreshAttacher.ViewDelegate {

    public static final Class SUPPORTED_VIEW_CLASS = WebView.class;

    @Override
    public boolean isReadyForPull(View view, float x, float y) {
        // Ready once the offset reaches one view height. For example, height 800 needs scrollY >=
        // 800.
        return view.getScrollY() >= view.getHeight();
    }
}
