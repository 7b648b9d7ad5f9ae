/*
 * Reads the Didomi consent status for its vendor id and saves it as the AT Internet enable flag in
 * the app preferences, counting a null (undecided) status as refused.
 */
package com.ldf.clubandroid.manager.vendor;

import android.content.Context;

import com.ldf.clubandroid.master.CustomApp;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public class AtInternetVendor extends Vendor {

    public AtInternetVendor() {
        super("c:at-internet");
    }

    @Override
    protected void updateConsent(Context context, Didomi didomi) throws DidomiNotReadyException {
        final Boolean hasConsent = didomi.getUserConsentStatusForVendor(vendorId);
        CustomApp.setAtInternetManagerEnable(hasConsent != null && hasConsent);
    }

}
