package com.ldf.clubandroid.utils;

import android.app.Application;
import android.content.Context;

import com.batch.android.Batch;
import com.batch.android.BatchActivityLifecycleHelper;
import com.batch.android.BatchEventData;
import com.batch.android.Config;
import com.ldf.conf.Constant;

import java.util.Map;

public class BatchHelper {

    /**
     * The context parameter is not used; only the API key and the lifecycle callbacks are set.
     */
    public static void init(Application app, Context context) {
        Batch.setConfig(new Config(Constant.BATCH_API_KEY));
        app.registerActivityLifecycleCallbacks(new BatchActivityLifecycleHelper());
    }

    /**
     * Permet de taguer un ecran (analytics), pas de retour de l'API
     *
     * @param tag Key du tag
     */
    public static void tagScreen(String tag) {
        // A screen is recorded as an event named after the tag, with no data attached.
        Batch.User.trackEvent(tag);
    }

    /**
     * Permet de taguer un event (analytics), pas de retour de l'API
     *
     * @param name
     * @param values
     */
    public static void tagEvent(String name, Map<String, String> values) {
        BatchEventData data = new BatchEventData();

        // values must not be null; every entry is copied into the event data.
        for (Map.Entry<String, String> value : values.entrySet()) {
            data.put(value.getKey(), value.getValue());
        }
        Batch.User.trackEvent(name, null, data);
    }

    /**
     * Tag une info profile
     *
     * @param key
     */
    public static void tagProfileInfo(String key, Boolean bol) {
        // A null bol throws when it is unboxed.
        Batch.User.editor().setAttribute(key, bol.booleanValue()).save();
    }

    public static void registerPush() {

    }

    public static void sendCustomerId() {

    }
}
