/*
 * Base activity whose lifecycle feeds the static visibility and interstitial flags in CustomApp,
 * which all activities built on it share. onStop asks CustomApp whether the app has just gone to
 * the background and, if so, pauses the voting chrono and sends the Batch customer id. The next
 * onResume checks for a new version, restarts the chrono, reconnects the forum and may request an
 * interstitial before marking itself visible.
 */
package com.ldf.clubandroid.master;

import androidx.appcompat.app.AppCompatActivity;

import com.ldf.clubandroid.adinterface.DfpInterstitialInterface;
import com.ldf.clubandroid.adinterface.MasterInterstitialInterface;
import com.ldf.clubandroid.adinterface.SmartAdInterstitialInterface;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.Utils;
import com.ldf.conf.Constant;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.lamosel.version.VersionApplication;
import com.ldf.lamosel.voting.VotingApplication;

import java.util.Date;
import java.util.Map;

public class MasterApplication extends AppCompatActivity {

	///////////////////////////////////////////////////////////////////////////
	// Chrono
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing visibility matters: when another activity opens, its onResume marks the app
		// visible again before this onStop runs, but when the app is left nothing sets it back.
		CustomApp.setInvisible();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// A skip requested through disableNextPause covers exactly one onStop and is then cleared.
		if (CustomApp.isNextPauseDisabled()) {
			CustomApp.disableNextPause(false);
		} else {
			// While an interstitial is on screen the && short-circuits, so background detection
			// does not run and its state is left unchanged.
			if (!CustomApp.isInterstitialShown() && CustomApp.checkIfAppJustGoInBackground(this)) {

				CustomApp.log("---CHRONO pause");
				VotingApplication.getInstance().pauseChrono(this);

				BatchHelper.sendCustomerId();
			}

		}
	}


	///////////////////////////////////////////////////////////////////////////
	// Lifecycle
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void onResume() {
		super.onResume();

		// True only after an onStop of the current activity found the app invisible, so this block
		// runs once per return from the background.
		if (CustomApp.isInBackground()) {

			//Check if new version
			CustomApp.log("---VERSION check");
			VersionApplication.getInstance().checkVersion(this, this, System.getProperty("netmums.url.version", "https://cdn.appmaker.example/mobileapp/version.txt"), true);

			//Restart chrono for voting
			CustomApp.log("---CHRONO restart");
			VotingApplication.getInstance().restartChrono();

			ConnexionManager.getInstance(this).connect();


			//Prepare interstitial in background
			if (!CustomApp.isInterstitialLaunched()) {
				if (Constant.INTER_FROM_BACKGROUND) {
					CustomApp.setInterstitialAsked(true);
					prepareInterstitialMaster();
				}
			}

		}

		// Must run after the check above, because it clears isInBackground and records this
		// activity as the current one.
		CustomApp.setVisible(this);

	}

	@Override
	protected void onPostResume() {
		CustomApp.setInterstitialShowned(false);
		super.onPostResume();
	}

	private MasterInterstitialInterface adObjectInter;

	public void prepareInterstitialMaster() {
		prepareInterstitialMaster(null, null, null);
	}

	/**
	 * Builds the ad object for Constant.AD_TYPE, falling back to DFP, and loads either the default
	 * ad or one targeted by className, depending on whether className is null.
	 */
	public void prepareInterstitialMaster(String className, String dynamicTag, Map<String, String> keyword) {


		// Without ad consent, the request flag is cleared so a later resume can ask again.
		if (!CustomApp.getAdsManagerEnable()) {
			CustomApp.setInterstitialAsked(false);
			return;
		}

		if (!Utils.isInterTimingOk(this)) {
			CustomApp.setInterstitialAsked(false);
			return;
		}

		switch (Constant.AD_TYPE) {
			case DFP:
				adObjectInter = new DfpInterstitialInterface();
				break;
			case SMART_AD:
				adObjectInter = new SmartAdInterstitialInterface();
				break;
			default:
				adObjectInter = new DfpInterstitialInterface();
				break;
		}

		adObjectInter.init(this, callBackInter);

		if (className == null) {
			//Load interstitial
			adObjectInter.loadAd();
		} else {
			//Load interstitial
			adObjectInter.loadAd(className, dynamicTag, keyword);
		}
	}


	private MasterInterstitialInterface.AdInterstitialCallBack callBackInter = new MasterInterstitialInterface.AdInterstitialCallBack() {
		@Override
		public void adClosed() {
			CustomApp.setInterstitialShown(false);
			CustomApp.setInterstitialAsked(false);
		}

		@Override
		public void adFailed() {
			CustomApp.setInterstitialAsked(false);
			CustomApp.setInterstitialShowned(false);
		}

		@Override
		public void adLoaded() {
			// Marking the ad as shown makes onStop skip the stop the ad itself causes; the load
			// time is stored in milliseconds under Global/lastTimeLoaded.
			CustomApp.setInterstitialShown(true);
			CustomApp.setInterstitialShowned(true);

			//Set the last time inter is seen
			Utils.addPrefsLong(MasterApplication.this, "Global", "lastTimeLoaded", new Date().getTime());

		}
	};


	@Override
	public void finish() {

		// Only the task's root activity flags the app as finishing, so its next onStop resets
		// every CustomApp flag through closeApp instead of reporting a move to the background.
		if (isTaskRoot()) {
			BatchHelper.sendCustomerId();
			CustomApp.setAppFinishing();
		}

		super.finish();
	}
}
