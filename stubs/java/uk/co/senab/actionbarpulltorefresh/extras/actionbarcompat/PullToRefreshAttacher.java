// Stand-in for ActionBar-PullToRefresh's extras.actionbarcompat.PullToRefreshAttacher: the header sits over the AppCompat action bar.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {

    public static PullToRefreshAttacher get(Activity activity, Options options) {
        return new PullToRefreshAttacher(activity, options);
    }

    protected PullToRefreshAttacher(Activity activity, Options options) {
        super(activity, options);
    }

    private ActionBar getSupportActionBar() {
        return mActivity instanceof AppCompatActivity ? ((AppCompatActivity) mActivity).getSupportActionBar() : null;
    }

    @Override
    protected Context getThemedContext() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar != null ? actionBar.getThemedContext() : mActivity;
    }

    @Override
    protected int getActionBarHeight() {
        ActionBar actionBar = getSupportActionBar();
        return actionBar != null && actionBar.isShowing() ? actionBar.getHeight() : 0;
    }
}
