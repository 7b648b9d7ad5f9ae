/*
 * Builds the map that CustomApp.getAtTracker passes to the AT Internet Tracker, reading values
 * from the "AT" preferences with empty strings for missing site and log servers and a default
 * campaign lifetime of 3.
 */
package com.ldf.clubandroid.master;

import android.content.Context;

import com.ldf.clubandroid.utils.Utils;

import java.util.HashMap;

final class AtInternetConfig extends HashMap<String, Object> {

    AtInternetConfig(Context context) {
        put("site", Utils.getPrefString(context, "AT", "idSite", ""));
        put("log", Utils.getPrefString(context, "AT", "logServer", ""));
        put("logSSL", Utils.getPrefString(context, "AT", "logServerSSL", ""));
        put("campaignLastPersistence", true);
        put("campaignLifetime", Utils.getPrefInt(context, "AT", "campaignLifetime", 3));
    }

}
