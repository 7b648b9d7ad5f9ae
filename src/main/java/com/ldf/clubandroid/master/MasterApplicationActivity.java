/*
 * FragmentActivity base that runs the same CustomApp visibility and interstitial cycle as
 * MasterApplication. Its onStop only pauses the voting chrono, its return from the background does
 * not reconnect the forum, and its finish sends no Batch customer id. Because the flags are
 * static, activities on either base share one foreground state and one pending interstitial.
 */
package com.ldf.clubandroid.master;

import androidx.fragment.app.FragmentActivity;

import com.ldf.clubandroid.adinterface.DfpInterstitialInterface;
import com.ldf.clubandroid.adinterface.MasterInterstitialInterface;
import com.ldf.clubandroid.adinterface.SmartAdInterstitialInterface;
import com.ldf.clubandroid.utils.Utils;
import com.ldf.conf.Constant;
import com.ldf.lamosel.version.VersionApplication;
import com.ldf.lamosel.voting.VotingApplication;

import java.util.Date;
import java.util.Map;

public class MasterApplicationActivity extends FragmentActivity {

	///////////////////////////////////////////////////////////////////////////
	// Chrono
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void onPause() {
		super.onPause();
		// Marks the app invisible before onStop, so a stop with no other activity resuming in
		// between reads as a move to the background.
		CustomApp.setInvisible();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (CustomApp.isNextPauseDisabled()) {
			CustomApp.disableNextPause(false);
		} else {
			// checkIfAppJustGoInBackground returns false when this is not the current activity, as
			// happens after starting another one, and it is not called at all while an
			// interstitial is shown.
			if (!CustomApp.isInterstitialShown() && CustomApp.checkIfAppJustGoInBackground(this)) {

				CustomApp.log("---CHRONO pause");
				VotingApplication.getInstance().pauseChrono(this);
			}

		}
	}


	///////////////////////////////////////////////////////////////////////////
	// Lifecycle
	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void onResume() {
		super.onResume();

		// Example: after Home is pressed, onStop here sets isInBackground; on return it is still
		// true, so the version check, the chrono restart and the optional interstitial run once.
		if (CustomApp.isInBackground()) {

			//Check if new version
			CustomApp.log("---VERSION check");
			VersionApplication.getInstance().checkVersion(this, this, System.getProperty("netmums.url.version", "https://cdn.appmaker.example/mobileapp/version.txt"), true);

			//Restart chrono for voting
			CustomApp.log("---CHRONO restart");
			VotingApplication.getInstance().restartChrono();

			//Prepare interstitial in background
			if (!CustomApp.isInterstitialLaunched()) {
				if (Constant.INTER_FROM_BACKGROUND) {
					CustomApp.setInterstitialAsked(true);
					prepareInterstitialMaster();
				}
			}

		}

		// Comes after the check above because it clears isInBackground and makes this the current
		// activity.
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

	public void prepareInterstitialMaster(String className, String dynamicTag, Map<String, String> keyword) {


		// Without ad consent, or when the timing check fails, the asked flag is cleared so a later
		// return from the background can request again.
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

		// The callback is bound before loading so that load, fail and close results reach the
		// shared flags.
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
			// A shown interstitial makes onStop ignore the stop it causes.
			CustomApp.setInterstitialShown(true);
			CustomApp.setInterstitialShowned(true);

			//Set the last time inter is seen
			Utils.addPrefsLong(MasterApplicationActivity.this, "Global", "lastTimeLoaded", new Date().getTime());

		}
	};


	@Override
	public void finish() {

		// Only the root activity marks the app as finishing, which makes its next onStop reset the
		// shared flags.
		if (isTaskRoot()) {
			CustomApp.setAppFinishing();
		}

		super.finish();
	}
}
