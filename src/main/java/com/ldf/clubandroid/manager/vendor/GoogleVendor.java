/*
 * Saves the Didomi consent status for the "google" vendor as the ads flag that
 * prepareInterstitialMaster checks before any interstitial request, with null counting as refused.
 */
package com.ldf.clubandroid.manager.vendor;

import android.content.Context;

import com.ldf.clubandroid.master.CustomApp;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public class GoogleVendor extends Vendor {

    public GoogleVendor() {
        super("google");
    }

    @Override
    protected void updateConsent(Context context, Didomi didomi) throws DidomiNotReadyException {
        final Boolean hasConsent = didomi.getUserConsentStatusForVendor(vendorId);
        CustomApp.setAdsManagerEnable(hasConsent != null && hasConsent);
    }

}
