// Stand-in for ActionBar-PullToRefresh's library.PullToRefreshAttacher (v0.8 API as the app and its viewdelegates call it).
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.WeakHashMap;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.RecyclerViewDelegate;

/**
 * A reduced copy of the library's attacher: the header just turns visible or gone, where the
 * library animates it in and out, and Options holds only a header transformer, so none of the
 * library's other options, such as its refresh scroll distance, has any effect here.
 */
public class PullToRefreshAttacher implements View.OnTouchListener {

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    public static class Options {
        public HeaderTransformer headerTransformer;
    }

    public static abstract class HeaderTransformer {
        public void onViewCreated(Activity activity, View headerView) {
        }

        public void onReset() {
        }

        public void onPulled(float percentagePulled) {
        }

        public void onRefreshStarted() {
        }

        public abstract boolean showHeaderView();

        public abstract boolean hideHeaderView();
    }

    public static abstract class ViewDelegate {
        public abstract boolean isReadyForPull(View view, float x, float y);
    }

    /** Text and a progress bar that fills as the user pulls and runs while refreshing. */
    public static class DefaultHeaderTransformer extends HeaderTransformer {
        protected View mHeaderView;
        protected TextView mHeaderTextView;
        protected ProgressBar mHeaderProgressBar;

        @Override
        public void onViewCreated(Activity activity, View headerView) {
            mHeaderView = headerView;
            mHeaderTextView = (TextView) headerView.findViewById(R.id.ptr_text);
            mHeaderProgressBar = (ProgressBar) headerView.findViewById(R.id.ptr_progress);
            onReset();
        }

        @Override
        public void onReset() {
            mHeaderProgressBar.setIndeterminate(false);
            mHeaderProgressBar.setProgress(0);
            mHeaderTextView.setText(R.string.ptr_pull_to_refresh);
        }

        @Override
        public void onPulled(float percentagePulled) {
            mHeaderProgressBar.setProgress(Math.round(mHeaderProgressBar.getMax() * percentagePulled));
        }

        @Override
        public void onRefreshStarted() {
            mHeaderTextView.setText(R.string.ptr_refreshing);
            mHeaderProgressBar.setIndeterminate(true);
        }

        @Override
        public boolean showHeaderView() {
            boolean changed = mHeaderView.getVisibility() != View.VISIBLE;
            mHeaderView.setVisibility(View.VISIBLE);
            return changed;
        }

        @Override
        public boolean hideHeaderView() {
            boolean changed = mHeaderView.getVisibility() != View.GONE;
            mHeaderView.setVisibility(View.GONE);
            return changed;
        }
    }

    static class AbsListViewDelegate extends ViewDelegate {
        @Override
        public boolean isReadyForPull(View view, float x, float y) {
            AbsListView list = (AbsListView) view;
            View first = list.getChildAt(0);
            return list.getCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop());
        }
    }

    /** ScrollView, WebView and any other view whose scrollY is 0 at its top. */
    static class ScrollYDelegate extends ViewDelegate {
        @Override
        public boolean isReadyForPull(View view, float x, float y) {
            return view.getScrollY() <= 0;
        }
    }

    /**
     * Fixed at half the pulled view's height, where the library reads this fraction from
     * Options.refreshScrollDistance, whose default is also 0.5.
     */
    private static final float REFRESH_SCROLL_DISTANCE = 0.5f;

    protected final Activity mActivity;
    private final HeaderTransformer mHeaderTransformer;
    private final View mHeaderView;
    private final int mTouchSlop;
    private final WeakHashMap<View, ViewDelegate> mDelegates = new WeakHashMap<View, ViewDelegate>();
    private final WeakHashMap<View, OnRefreshListener> mListeners = new WeakHashMap<View, OnRefreshListener>();
    private float mInitialMotionY;
    private boolean mReadyForPull, mIsBeingDragged, mIsRefreshing;

    protected PullToRefreshAttacher(Activity activity, Options options) {
        mActivity = activity;
        mHeaderTransformer = options != null && options.headerTransformer != null
                ? options.headerTransformer : new DefaultHeaderTransformer();
        mTouchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mHeaderView = LayoutInflater.from(getThemedContext()).inflate(R.layout.ptr_default_header, decor, false);
        mHeaderView.setVisibility(View.GONE);
        decor.addView(mHeaderView);
        mHeaderTransformer.onViewCreated(activity, mHeaderView);
    }

    /** Context the header is inflated with. */
    protected Context getThemedContext() {
        return mActivity;
    }

    /** Height of the bar the header covers; 0 puts the header over the top of the content. */
    protected int getActionBarHeight() {
        return 0;
    }

    protected ViewDelegate getViewDelegate(View view) {
        if (view instanceof AbsListView) return new AbsListViewDelegate();
        if (RecyclerViewDelegate.SUPPORTED_VIEW_CLASS.isInstance(view)) return new RecyclerViewDelegate();
        return new ScrollYDelegate();
    }

    /** How far the pointer has moved in the pull direction (downwards here). */
    protected float getPullDistance(float initialY, float y) {
        return y - initialY;
    }

    public void addRefreshableView(View view, OnRefreshListener refreshListener) {
        addRefreshableView(view, refreshListener, true);
    }

    public void addRefreshableView(View view, OnRefreshListener refreshListener, boolean setTouchListener) {
        mDelegates.put(view, getViewDelegate(view));
        mListeners.put(view, refreshListener);
        if (setTouchListener) view.setOnTouchListener(this);
    }

    public HeaderTransformer getHeaderTransformer() {
        return mHeaderTransformer;
    }

    public final void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            setRefreshComplete();
        } else if (!mIsRefreshing) {
            startRefresh(null);
        }
    }

    public final void setRefreshComplete() {
        mIsRefreshing = mIsBeingDragged = false;
        mHeaderTransformer.hideHeaderView();
        mHeaderTransformer.onReset();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mHeaderView.getVisibility() == View.VISIBLE) placeHeaderView();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ViewDelegate delegate = mDelegates.get(view);
        if (delegate == null || mIsRefreshing) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mReadyForPull = delegate.isReadyForPull(view, event.getX(), event.getY());
                mInitialMotionY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mReadyForPull) break;
                float distance = getPullDistance(mInitialMotionY, event.getY());
                if (!mIsBeingDragged && distance > mTouchSlop) {
                    mIsBeingDragged = true;
                    showHeaderView();
                }
                if (mIsBeingDragged) {
                    float refreshDistance = view.getHeight() * REFRESH_SCROLL_DISTANCE;
                    if (distance >= refreshDistance) {
                        startRefresh(view);
                    } else if (distance < 0) {
                        setRefreshComplete();
                    } else {
                        mHeaderTransformer.onPulled(distance / refreshDistance);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) setRefreshComplete();
                mReadyForPull = false;
                break;
        }
        return false;
    }

    private void startRefresh(View view) {
        mIsRefreshing = true;
        mIsBeingDragged = mReadyForPull = false;
        showHeaderView();
        mHeaderTransformer.onRefreshStarted();
        if (view != null) mListeners.get(view).onRefreshStarted(view);
    }

    private void showHeaderView() {
        placeHeaderView();
        mHeaderTransformer.showHeaderView();
    }

    /** Puts the header over the bar of getActionBarHeight() just above the content. */
    private void placeHeaderView() {
        int[] location = new int[2];
        mActivity.findViewById(android.R.id.content).getLocationInWindow(location);
        int barHeight = getActionBarHeight();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHeaderView.getLayoutParams();
        lp.topMargin = location[1] - barHeight;
        if (barHeight > 0) lp.height = barHeight;
        mHeaderView.setLayoutParams(lp);
    }
}
