/*
 * Registers a comScore publisher configuration with the Analytics SDK, then starts the SDK with a
 * context. Callers run initiatePublisher first so the client is added before Analytics.start.
 */
package com.ldf.clubandroid.manager;

import android.content.Context;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;

public class ComscoreManager {

    private static PublisherConfiguration mPublisherConfig;
    public static void initiatePublisher() {
        //setup Comscore Publisher
        mPublisherConfig = new PublisherConfiguration.Builder()
                .publisherId("YOUR_PUBLISHER_ID")
                .build();
        //comscore setup
        Analytics.getConfiguration().addClient(mPublisherConfig);
    }
    public static void startPublisher(Context mContext){
        Analytics.start(mContext);
    }
}
