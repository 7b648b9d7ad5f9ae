/*
 * Splash activity that applies the colour palette, runs the DidomiManager setup, starts the
 * connection and loads the menu. After two seconds it either opens the main drawer directly or
 * first tries to show an interstitial ad. launchApp is the single exit, reached from the timer,
 * the ad callbacks, a failed timing check or a ten-second timeout; the isFinished flag lets only
 * the first of these start the next activity. The incoming data URI and "url" extra are passed on,
 * so links and notifications reach the drawer.
 */
package com.ldf.clubandroid.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ldf.clubandroid.adinterface.DfpInterstitialInterface;
import com.ldf.clubandroid.adinterface.MasterInterstitialInterface;
import com.ldf.clubandroid.adinterface.SmartAdInterstitialInterface;
import com.ldf.clubandroid.manager.DidomiManager;
import com.ldf.clubandroid.manager.MenuManager;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.clubandroid.utils.Utils;
import com.ldf.conf.Constant;
import com.ldf.forummodule.manager.ColorManager;
import com.ldf.forummodule.manager.ConnexionManager;

import java.util.Date;

public class Splashscreen extends AppCompatActivity {
	private MasterInterstitialInterface adObject;

	private boolean isFinished = false;
	/**
	 * Read by the timeout so that an ad that has loaded is not cut short.
	 */
	private boolean adLoaded = false;



	private MasterInterstitialInterface.AdInterstitialCallBack callBack = new MasterInterstitialInterface.AdInterstitialCallBack() {

		@Override
		public void adLoaded() {
			// Records the load time in the "Global" preferences; the app is then waiting for
			// adClosed before it moves on.
			adLoaded = true;
			CustomApp.setInterstitialShown(true);
			Utils.addPrefsLong(Splashscreen.this, "Global", "lastTimeLoaded", new Date().getTime());
		}

		@Override
		public void adClosed() {
			CustomApp.setInterstitialShown(false);
			CustomApp.setInterstitialAsked(false);
			launchApp();
		}

		@Override
		public void adFailed() {
			// A failed ad clears the asked flag and goes straight on.
			CustomApp.setInterstitialAsked(false);
			launchApp();
		}
	};

	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Chooses between the ad path and opening the app directly.
			if (Constant.INTER_FROM_BACKGROUND)
				prepareInterstitial();
			else
				launchApp();
		}
	};

	private void initDidomi() {
		DidomiManager.getInstance().initDidomi(this, new DidomiManager.InitDidomiListener() {
			@Override
			public void onInit() {
			}

			@Override
			public void onError() {
			}
		});
	}


	private void initiateStart() {
		// The message content is ignored; only the two-second delay matters.
		refreshHandler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_splashscreen);

		//Appel DidomiManager
		initDidomi();


		//On enleve la titlebar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) actionBar.hide();

		ColorManager.setPalette(this);
		findViewById(R.id.spl_background).setBackgroundDrawable(MethodsUtils.getActionBarBackground(this, getResources()));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			getWindow().setStatusBarColor(MethodsUtils.getStatusColor(this));


		ConnexionManager.getInstance(this).connect();
		BatchHelper.sendCustomerId();

		MenuManager.getInstance(getApplicationContext()).initMenu();
		initiateStart();
	}

	private void launchApp() {
		// Several paths can call this method, so only the first one starts the drawer and finishes
		// the activity.
		if (isFinished)
			return;
		isFinished = true;
		// Clear-top together with new-task makes the drawer start a fresh stack on top of this
		// splash.
		Intent myIntent = new Intent(getApplicationContext(), GlobalClubDrawer.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (getIntent().getDataString() != null)
			myIntent.setData(Uri.parse(getIntent().getDataString()));
		//notifs
		if (getIntent().getStringExtra("url") != null)
			myIntent.putExtra("url", getIntent().getStringExtra("url"));
		startActivity(myIntent);
		finish();
	}


	//CALL INTERSTITIAL OBJECT
	public void prepareInterstitial() {
		//CHECK TIMING
		if (!Utils.isInterTimingOk(this)) {
			// Too soon for another interstitial, so the ad step is skipped.
			CustomApp.setInterstitialAsked(false);
			launchApp();
			return;
		}

		// Any ad type other than SMART_AD uses the DFP implementation.
		switch (Constant.AD_TYPE) {
			case DFP:
				adObject = new DfpInterstitialInterface();
				break;

			case SMART_AD:
				adObject = new SmartAdInterstitialInterface();
				break;

			default:
				adObject = new DfpInterstitialInterface();
				break;
		}

		adObject.init(this, callBack);
		adObject.loadAd();

		//TIMEOUT
		Handler handler = new Handler();
		// After ten seconds the app opens if no ad has loaded. If one has loaded, the exit waits
		// for adClosed.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!adLoaded)
					launchApp();
			}
		}, 10000);
	}
}
