/*
 * Turns Firebase Analytics collection on or off from the Didomi consent status for its vendor id,
 * so collection stays off until consent is explicitly granted.
 */
package com.ldf.clubandroid.manager.vendor;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public class FirebaseVendor extends Vendor {

    public FirebaseVendor() {
        super("c:firebase-V9MF4Xif");
    }

    @Override
    protected void updateConsent(Context context, Didomi didomi) throws DidomiNotReadyException {
        final Boolean hasConsent = didomi.getUserConsentStatusForVendor(vendorId);
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(hasConsent != null && hasConsent);
    }

}
