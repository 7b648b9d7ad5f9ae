// Stand-in for the pull-to-refresh fork's extras.actionbarcompat.PullToRefreshBottomAttacher: a pull upwards at the bottom of a list refreshes.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.AbsListViewBottomDelegate;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.WebViewBottomDelegate;

public class PullToRefreshBottomAttacher extends PullToRefreshAttacher {

    private View.OnTouchListener mOnTouchListener;

    public static PullToRefreshBottomAttacher get(Activity activity, Options options) {
        return new PullToRefreshBottomAttacher(activity, options);
    }

    protected PullToRefreshBottomAttacher(Activity activity, Options options) {
        super(activity, options);
    }

    /** Sees each touch before the attacher; returning true consumes it. */
    public void setOnTouchListener(View.OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    @Override
    protected ViewDelegate getViewDelegate(View view) {
        return view instanceof WebView ? new WebViewBottomDelegate() : new AbsListViewBottomDelegate();
    }

    @Override
    protected float getPullDistance(float initialY, float y) {
        return initialY - y;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (mOnTouchListener != null && mOnTouchListener.onTouch(view, event)) return true;
        return super.onTouch(view, event);
    }
}
