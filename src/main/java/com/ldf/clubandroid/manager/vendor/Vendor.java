/*
 * Base class that pairs a Didomi vendor id with one consent action: load hands the Didomi
 * singleton to the subclass's updateConsent and, if Didomi is not ready, only prints the stack
 * trace and changes nothing.
 */
package com.ldf.clubandroid.manager.vendor;

import android.content.Context;

import androidx.annotation.NonNull;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public abstract class Vendor {

    @NonNull
    protected final String vendorId;

    public Vendor(@NonNull String vendorId) {
        this.vendorId = vendorId;
    }

    public void load(Context context) {
        try {
            updateConsent(context, Didomi.getInstance());
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    protected abstract void updateConsent(Context context, Didomi didomi) throws DidomiNotReadyException;

}
