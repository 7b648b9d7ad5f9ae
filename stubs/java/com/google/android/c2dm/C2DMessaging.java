// Stand-in for the C2DM client library's C2DMessaging (never published; the push service itself
// was retired and is not rebuilt): register makes and stores a registration id and unregister
// clears it, each then hands the REGISTRATION intent the service would have sent to the app's
// C2DMBaseReceiver service (declared in the manifest with that action).
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class C2DMessaging {
    static final String PREFS = "com.google.android.c2dm", REGISTRATION_ID = "dm_registration";
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    public static void register(Context context, String senderId) {
        String id = UUID.randomUUID().toString();
        prefs(context).edit().putString(REGISTRATION_ID, id).commit();
        context.startService(new Intent(REGISTRATION).setPackage(context.getPackageName()).putExtra("registration_id", id));
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove(REGISTRATION_ID).commit();
        context.startService(new Intent(REGISTRATION).setPackage(context.getPackageName()).putExtra("unregistered", context.getPackageName()));
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(REGISTRATION_ID, "");
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
