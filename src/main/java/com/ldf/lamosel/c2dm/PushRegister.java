/*
 * Shows the push setup screen once. On a check where neither the "asked" flag nor a saved setup
 * screen is stored, it posts a delayed message whose handler opens PushSetupActivity with
 * "firstLaunch" set and then records the flag so later checks skip it. The one lazily created
 * instance keeps the context from the last checkPushRegister call.
 */
package com.ldf.lamosel.c2dm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

public class PushRegister {

	private Context mContext;

	private static PushRegister instance;

	private static final String prefName = "pushAskedGCM";
	
	public static PushRegister getInstance() {
		if (instance == null) {
			instance = new PushRegister();
		}
		
		return instance;
	}

	public void checkPushRegister(Activity context) {
		// Stored so the delayed handler and the preference helpers can use it; each call replaces
		// it.
		mContext = context;

		if (!getPushAsked() && !isAlreadyVisitited()) {
			//Wait for 3 seconds
			launchPopup.sendEmptyMessageDelayed(0, 3000);
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the instance.
	 */
	private Handler launchPopup = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent(mContext, PushSetupActivity.class);
			intent.putExtra("firstLaunch", true);
			mContext.startActivity(intent);

			// Set after the screen is started, so the popup is shown at most once while the flag
			// stays stored.
			setPushAsked(true);
		}
	};

	/**
	 * The push was already asked for this application
	 */
	private boolean getPushAsked() {
		SharedPreferences prefContext = PushPrefs.get(mContext);
		return prefContext.getBoolean(prefName, false);
	}

	private boolean isAlreadyVisitited() {
		SharedPreferences prefContext = PushPrefs.get(mContext);
		// Any value under this key means PushSetupActivity has already saved a screen, so the
		// popup is not needed.
		return prefContext.contains("savedScreenIdGCM");
	}
	
	/**
	 * Save that the push was asked or not
	 */
	private void setPushAsked(boolean value) {
		SharedPreferences prefContext = PushPrefs.get(mContext);
		SharedPreferences.Editor prefEditor = prefContext.edit();
		prefEditor.putBoolean(prefName, value);
		prefEditor.commit();
	}
}
