// Stand-in for Smart AdServer's SASAdView (no served artifact): a plain ad container. With no ad
// server, loadAd reports failure once through adLoadingFailed, on the main looper; no ad is ever
// shown, so no state change is ever reported.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

public class SASAdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());

    public SASAdView(Context context) {
        super(context);
    }

    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
        main.post(() -> handler.adLoadingFailed(new Exception("No ad server for site " + siteId + ", page " + pageId + ", format " + formatId)));
    }

    /**
     * The listener is dropped, unlike the real view, which keeps it and notifies it.
     */
    public void addStateChangeListener(OnStateChangeListener listener) {
    }

    public void onDestroy() {
        main.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    public interface AdResponseHandler {
        void adLoadingCompleted(SASAdElement element);

        void adLoadingFailed(Exception e);
    }

    public interface OnStateChangeListener {
        void onStateChanged(StateChangeEvent event);
    }

    public static class StateChangeEvent {
        private final int type;

        public StateChangeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
