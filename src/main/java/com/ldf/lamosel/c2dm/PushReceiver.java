/*
 * Receives C2DM callbacks. An incoming message's "message" and "title" extras become a
 * notification that opens the launch intent built from the package and class names given through
 * the setters. Registration and unregistration are forwarded to PushDeviceRegistrar, and errors
 * are broadcast to PushSetupActivity so its screen can show a failure.
 */
package com.ldf.lamosel.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.IOException;

public class PushReceiver extends C2DMBaseReceiver {
	//Configuration
	private String mClassName;
	private String mPackageName;
	
	static final String TAG = "PushC2DMReceiver";

	public PushReceiver() {
		// The default constructor passes the log tag as the sender id given to the base receiver.
		this(TAG);
	}

	public PushReceiver(String senderId) {
		super(senderId);
		
		Log.e(TAG, "PushC2DMReceiver : "+senderId);
	}
	
	@Override
	public void onError(Context context, String errorId) {
        // The broadcast carries no "Status" extra, so PushSetupActivity's receiver reads its
        // default of 4, which matches neither success code and takes the error path.
        context.sendBroadcast(new Intent(PushSetupActivity.UPDATE_UI_ACTION));
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			String alert = (String) extras.get("message");
			String title = (String) extras.get("title");
			
			Intent launch = PushLauncherUtils.getLaunchIntent(context, mPackageName, mClassName, intent);
			PushLauncherUtils.generateNotification(context, alert, title, launch);
		}
	}
	
	@Override
	public void onRegistered(Context context, String registrationId) throws IOException {
		PushDeviceRegistrar.registerWithServer(context, registrationId);
	}

	@Override
    public void onUnregistered(Context context) {
		SharedPreferences prefContext = PushPrefs.get(context);
    	// Reads the id stored under "deviceRegistrationID"; if none was stored, null is passed on
    	// to unregisterWithServer.
    	String deviceRegistrationID = prefContext.getString("deviceRegistrationID", null);
        PushDeviceRegistrar.unregisterWithServer(context, deviceRegistrationID);
    }

	public void setmClassName(String mClassName) {
		this.mClassName = mClassName;
	}

	public void setmPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

}
