/*
 * Applies the Didomi consent status for its vendor id to the Batch SDK: only an explicit grant
 * opts Batch in, and a refused or null status opts it out.
 */
package com.ldf.clubandroid.manager.vendor;

import android.content.Context;

import com.batch.android.Batch;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.exceptions.DidomiNotReadyException;

public class BatchVendor extends Vendor {

    public BatchVendor() {
        super("c:batch-2JFUVTqA");
    }

    @Override
    protected void updateConsent(Context context, Didomi didomi) throws DidomiNotReadyException {
        final Boolean hasConsent = didomi.getUserConsentStatusForVendor(vendorId);
        if (hasConsent != null && hasConsent) {
            Batch.optIn(context);
        } else {
            Batch.optOut(context);
        }
    }

}
