/*
 * Reports a RecyclerView as ready for pull only when it cannot scroll further toward its top.
 * Below Ice Cream Sandwich it checks that scrollY is not positive; otherwise it asks ViewCompat
 * whether upward scrolling (direction -1) is possible. The touch coordinates are ignored.
 */
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class RecyclerViewDelegate extends PullToRefreshAttacher.ViewDelegate {

    public static final Class SUPPORTED_VIEW_CLASS = RecyclerView.class;

    @Override
    public boolean isReadyForPull(View view, float x, float y) {
        System.out.println("---HERREEEEEEEEEE");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (view.getScrollY() > 0) {
                return false;
            } else {
                return true;
            }
        } else {

            return !ViewCompat.canScrollVertically(view, -1);
        }
    }
}
