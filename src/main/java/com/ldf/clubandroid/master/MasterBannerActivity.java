/*
 * Adds two banner slots to MasterApplication. pubLayout loads ads targeted by class name, dynamic
 * tag, keywords and web URL, while pubLayout2 loads only once a custom tag key is set. Each slot
 * gets its implementation from Constant.AD_TYPE in onPostCreate, and its own isLoading flag, set
 * when a load starts and updated by its callback, keeps reloadPub from requesting twice. The
 * setters store targeting that later reloads and interstitial requests use.
 */
package com.ldf.clubandroid.master;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.ldf.clubandroid.adinterface.DfpBannerInterface;
import com.ldf.clubandroid.adinterface.MasterBannerInterface;
import com.ldf.clubandroid.adinterface.SmartAdBannerInterface;
import com.ldf.clubandroid.utils.StringOperation;
import com.ldf.conf.Constant;
import com.netmums.chat.R;

import java.util.HashMap;
import java.util.Map;

public class MasterBannerActivity extends MasterApplication {

	private LinearLayout pubLayout;
    private MasterBannerInterface adObject;
	protected boolean isLoading;

	private LinearLayout pubLayout2;
    private MasterBannerInterface adObject2;
	protected boolean isLoading2;

	private MasterBannerInterface.AdLoadingCallBack callBack = new MasterBannerInterface.AdLoadingCallBack() {
		@Override
		public void setLoading(boolean pLoading) {
			isLoading = pLoading;
		}
	};

	private MasterBannerInterface.AdLoadingCallBack callBack2 = new MasterBannerInterface.AdLoadingCallBack() {
		@Override
		public void setLoading(boolean pLoading) {
			isLoading2 = pLoading;
		}
	};

    private String dynamicTag = "";
    private String webUrl = "";
    private Map<String, String> keyword = new HashMap<>();
    private boolean isPubVisible = true;
    private String customTagKey = null;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Each slot is set up in its own try, so an exception while setting up one slot nulls only
        // that slot; reloadPub, setPubVisible and onDestroy then skip it.
        try {

			isLoading = false;
			pubLayout = (LinearLayout) findViewById(R.id.pubLayout);

			switch (Constant.AD_TYPE) {
				case DFP:
					adObject = new DfpBannerInterface();
					break;
				case SMART_AD:
					adObject = new SmartAdBannerInterface();
					break;
				default:
					adObject = new DfpBannerInterface();
					break;
			}

			adObject.init(this, pubLayout, callBack);

        } catch (Exception e) {
            pubLayout = null;
            adObject = null;
        }

		try {

			isLoading2 = false;
			pubLayout2 = (LinearLayout) findViewById(R.id.pubLayout2);

			switch (Constant.AD_TYPE) {
				case DFP:
					adObject2 = new DfpBannerInterface();
					break;
				case SMART_AD:
					adObject2 = new SmartAdBannerInterface();
					break;
				default:
					adObject2 = new DfpBannerInterface();
					break;
			}

			adObject2.init(this, pubLayout2, callBack2);

		} catch (Exception e) {
			pubLayout2 = null;
			adObject2 = null;
		}
    }

	/**
	 * Class-targeted request using the stored dynamic tag and keywords; when INTER_ON_RESUME is
	 * off it does nothing.
	 */
	public void prepareInterstitial() {
		if (Constant.INTER_ON_RESUME) {
			prepareInterstitialMaster(getClass().getName(), dynamicTag, keyword);
		}
	}

	public boolean isPubVisible() {
		return isPubVisible;
	}

	public void reloadPub() {

		//Simple banner
		if (pubLayout != null && adObject != null) {
			if (!isLoading) {
				adObject.loadAd(getClass().getName(), dynamicTag, keyword, webUrl);
				// Set right after the request so a second reloadPub before the callback reports
				// does not load again.
				isLoading = true;
			}
		}

		//Custom banner
		if (pubLayout2 != null && adObject2 != null) {

			if (!isLoading2) {
				// With no key set through setCustomTagKey, the custom slot stays empty.
				if (customTagKey != null) {
					adObject2.loadAd(customTagKey);
					isLoading2 = true;
				}
			}
		}
	}

	/**
	 * A Handler created without a Looper binds to the thread that builds the activity, so reloads
	 * posted to it run after onConfigurationChanged returns.
	 */
	private Handler refreshPub = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			reloadPub();
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshPub.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {

		if (adObject != null) {
			adObject.destroyAd();
		}

		if (adObject2 != null) {
			adObject2.destroyAd();
		}

		super.onDestroy();
	}

	public void setCustomTagKey(String customTagKey) {

		// A null key is ignored and keeps the previous one, so a set key cannot be cleared.
		if (customTagKey == null) {
			return;
		}

		this.customTagKey = customTagKey;
	}

	public void setDynamicTag(String dynK) {

		if (dynK == null) {
			return;
		}

		// Example: "Home & Garden" becomes "Home  Garden", then "HomeGarden", then "homegarden",
		// before the accent and space helper runs.
		dynK = dynK.replace("&", "");
		dynK = dynK.replace(" ", "");
		dynK = dynK.toLowerCase();
		dynamicTag = StringOperation.sansAccentEspace(dynK);

	}

	public void setKeyword(Map<String, String> pKeyword) {
		// Stored as given, so a null map is passed on to later banner loads.
		keyword = pKeyword;
	}

	public void setPubVisible(boolean pPubVisible) {
		// The flag is kept even when neither slot exists, so isPubVisible still reports it.
		isPubVisible = pPubVisible;
		if (adObject != null) {
			adObject.setPubVisible(isPubVisible);
		}
		if (adObject2 != null) {
			adObject2.setPubVisible(isPubVisible);
		}
	}

	public void setWebUrl(String pWebUrl) {

		if (pWebUrl == null) {
			return;
		}

		webUrl = pWebUrl;
	}

	public void prepareInterstitial(Map<String, String> pKeywordInterstitial) {

		//Interstitial
		if (Constant.INTER_ON_RESUME) {
			// Uses the given keywords in place of the stored keyword map, still gated by
			// INTER_ON_RESUME.
			prepareInterstitialMaster(getClass().getName(), dynamicTag, pKeywordInterstitial);
		}

	}

}
