package com.ldf.lamosel.c2dm;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps the device's registration id and tells PushSetupActivity the outcome ("Status" 1 =
 * registered, 3 = unregistered). The app names no push server of its own, so nothing is sent on.
 */
public class PushDeviceRegistrar {

	public static void registerWithServer(Context context, String regId) {
		// commit, not apply: the id is written before the broadcast, so a receiver reading
		// PushPrefs sees it.
		PushPrefs.get(context).edit().putString("deviceRegistrationID", regId).commit();
		updateUi(context, 1);
	}

	public static void unregisterWithServer(Context context, String regId) {
		PushPrefs.get(context).edit().remove("deviceRegistrationID").commit();
		updateUi(context, 3);
	}

	private static void updateUi(Context context, int status) {
		// setPackage keeps the broadcast inside this app.
		context.sendBroadcast(new Intent(PushSetupActivity.UPDATE_UI_ACTION).setPackage(context.getPackageName()).putExtra("Status", status));
	}
}
