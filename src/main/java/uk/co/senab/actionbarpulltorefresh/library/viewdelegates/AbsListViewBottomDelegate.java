/*
 * Decides whether an AbsListView is scrolled to its end, so that the pull-to-refresh attacher may
 * start a pull. An empty list counts as ready. Otherwise the last adapter item must be visible,
 * with its bottom edge inside the list height. A touch over a fast-scroll bar that is always
 * visible is then refused. The helpers for the scrollbar side and visibility call the platform on
 * Honeycomb and later, and use fixed fallbacks (right side, not always visible) before that.
 */
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class AbsListViewBottomDelegate extends PullToRefreshAttacher.ViewDelegate {

    public static final Class SUPPORTED_VIEW_CLASS = AbsListView.class;

    /**
     * Returns the side the vertical scrollbar sits on; before Honeycomb it is always reported as
     * right.
     */
    int getVerticalScrollbarPosition(AbsListView absListView) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? CompatV11.getVerticalScrollbarPosition(absListView)
                : Compat.getVerticalScrollbarPosition(absListView);
    }

    boolean isFastScrollAlwaysVisible(AbsListView absListView) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                ? CompatV11.isFastScrollAlwaysVisible(absListView)
                : Compat.isFastScrollAlwaysVisible(absListView);
    }


    @Override
    public boolean isReadyForPull(View view, float x, float y) {
        System.out.println("isReady");
        boolean isReady = false;
        final AbsListView absListView = (AbsListView) view;

        // An empty list has nothing to scroll, so a pull may start at once.
        if (absListView.getCount() == 0) {
            isReady = true;
        } else if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
            System.out.println("last");
            // The last visible position equals count minus one here, so the last on-screen child
            // is the last adapter item. For example, count 20 needs last visible position 19.
            final View lastVisibleChild = absListView.getChildAt(absListView.getChildCount() - 1);
            if (lastVisibleChild != null) {
                // The last child must end within the list: a bottom of 810 in a height of 800 is
                // not ready, 800 is.
                isReady = lastVisibleChild.getBottom() <= absListView.getHeight();
                System.out.println("lastVisibleChild.getBottom()>"+lastVisibleChild.getBottom()+"//absListView.getHeight()>"+absListView.getHeight());
            }
        }

        if (isReady) {
            // If a fastscroll ui is always visible, make sure we don't pull when on top of it
            if (absListView.isFastScrollEnabled() && isFastScrollAlwaysVisible(absListView)) {
                // Any other scrollbar position leaves isReady unchanged.
                switch (getVerticalScrollbarPosition(absListView)) {
                    case View.SCROLLBAR_POSITION_RIGHT:
                        // With right 480 and scrollbar width 20, x must be below 460.
                        isReady = x < absListView.getRight() - absListView.getVerticalScrollbarWidth();
                        break;
                    case View.SCROLLBAR_POSITION_LEFT:
                        // The touch must lie to the right of the scrollbar width measured from the
                        // left edge.
                        isReady = x > absListView.getVerticalScrollbarWidth();
                        break;
                }
            }
        }
        return isReady;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static class CompatV11 {
        static int getVerticalScrollbarPosition(AbsListView view) {
            return view.getVerticalScrollbarPosition();
        }

        static boolean isFastScrollAlwaysVisible(AbsListView view) {
            return view.isFastScrollAlwaysVisible();
        }
    }

    /**
     * Fallback used before Honeycomb, where the platform queries are not called.
     */
    static class Compat {
        static int getVerticalScrollbarPosition(AbsListView view) {
            return View.SCROLLBAR_POSITION_RIGHT;
        }

        static boolean isFastScrollAlwaysVisible(AbsListView view) {
            return false;
        }
    }
}
