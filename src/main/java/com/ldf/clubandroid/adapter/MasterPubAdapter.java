/*
 * Wraps another BaseAdapter and adds one ad row, either first or after the last wrapped item, and
 * uses a null from getItem as the marker for it. When the ad is on top, wrapped positions shift by
 * one. View types are offset by one, so the ad row is type 0 and wrapped types start at 1. On
 * inflation, the ad row gets a banner object chosen by Constant.AD_TYPE, which is initialised and
 * asked to load; clean() destroys it.
 */
package com.ldf.clubandroid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.ldf.clubandroid.adinterface.DfpBannerInterface;
import com.ldf.clubandroid.adinterface.MasterBannerInterface;
import com.ldf.clubandroid.adinterface.SmartAdBannerInterface;
import com.ldf.clubandroid.wrapper.PubWrapper;
import com.ldf.conf.Constant;
import com.netmums.chat.R;

public class MasterPubAdapter extends BaseAdapter {

    private PubWrapper mWrapper;
    private LinearLayout pubLayout;

    private BaseAdapter mAdapter;
    private MasterBannerInterface adObject;
    private Activity mActivity;
    private LayoutInflater mInflater;
    private boolean isLoading;
    private String customTagKey;

    private static final int TYPE_PUB = 0;
    private static final int TYPE_ELSE = 1;

    private boolean mPubOnTop;

    /**
     * The banner object reports its loading state here, so isLoading can change during init.
     */
    private MasterBannerInterface.AdLoadingCallBack callBack = new MasterBannerInterface.AdLoadingCallBack() {
        @Override
        public void setLoading(boolean loading) {
            isLoading = loading;
        }
    };

    public MasterPubAdapter(Activity ctx, BaseAdapter baseAdapter, boolean pubOnTop, String adName) {
        mActivity = ctx;
        mAdapter = baseAdapter;
        mInflater = LayoutInflater.from(ctx);
        mPubOnTop = pubOnTop;
        customTagKey = adName;
    }

    private int getPositionForRealItems(int position) {
        // With the ad on top, row 3 maps to wrapped item 2; with the ad at the bottom, positions
        // pass through unchanged.
        return mPubOnTop ? position - 1 : position;
    }

    /**
     * If choosing, initialising or loading the banner throws, both fields are cleared, so clean()
     * skips destroying it.
     */
    private void initPub(PubWrapper wrapper) {
        try {
            pubLayout = wrapper.getSelView();
            isLoading = false;

            switch (Constant.AD_TYPE) {
                case SMART_AD:
                    adObject = new SmartAdBannerInterface();
                    break;
                case DFP:
                    adObject = new DfpBannerInterface();
                    break;
                // Any ad type other than the two listed falls back to DFP.
                default:
                    adObject = new DfpBannerInterface();
                    break;
            }

            adObject.init(mActivity, pubLayout, callBack);

            // isLoading is checked after init, because the callback may already have set it there.
            if (pubLayout != null && adObject != null && !isLoading && customTagKey != null) {
                adObject.loadAd(customTagKey);
                isLoading = true;
            }

        } catch (Exception e) {
            pubLayout = null;
            adObject = null;
            e.printStackTrace();
        }
    }

    /**
     * Destroys only the banner held by the most recently created or bound ad row.
     */
    public void clean() {
        if (mWrapper != null && mWrapper.getSelView() != null && adObject != null) {
            adObject.destroyAd();
        }
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public int getCount() {
        return mAdapter.getCount() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null return marks the ad row, so a wrapped item that is itself null would also be treated
     * as the ad row.
     */
    @Override
    public Object getItem(int position) {
        if (mPubOnTop) {
            if (position == 0) return null;
            return mAdapter.getItem(position - 1);
        } else {
            // With the ad at the bottom, it sits at the index equal to the wrapped count.
            if (position >= mAdapter.getCount()) return null;
            return mAdapter.getItem(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item == null) return TYPE_PUB;
        // Adding TYPE_ELSE turns wrapped type 0 into 1, so it never collides with the ad type;
        // getViewTypeCount adds one to match.
        return TYPE_ELSE + mAdapter.getItemViewType(getPositionForRealItems(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_PUB:
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.pub_layout_bas, null);
                    convertView.setTag(R.id.KEYS_0, mWrapper = new PubWrapper(convertView));
                    // The banner is set up only on fresh inflation; a recycled ad row keeps its
                    // loaded ad.
                    initPub(mWrapper);
                } else {
                    mWrapper = (PubWrapper) convertView.getTag(R.id.KEYS_0);
                }
                break;
            default:
                convertView = mAdapter.getView(getPositionForRealItems(position),
                        convertView, parent);
                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount() + 1;
    }
}
