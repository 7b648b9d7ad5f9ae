/*
 * Wraps the Didomi consent SDK in a singleton. initDidomi initializes the SDK, registers a ready
 * callback and an event listener, and arms a watchdog on refreshHandler that reports onError if
 * the SDK is still not ready after two delays. When the notice is hidden, every vendor in the list
 * loads the current consent. A consent_didomi flag in shared preferences records that the user has
 * answered. isFirstCallDone combines that flag with the SDK's own check, and resetDidomi clears
 * both.
 */
package com.ldf.clubandroid.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ldf.clubandroid.manager.vendor.AtInternetVendor;
import com.ldf.clubandroid.manager.vendor.BatchVendor;
import com.ldf.clubandroid.manager.vendor.FirebaseVendor;
import com.ldf.clubandroid.manager.vendor.GoogleVendor;
import com.ldf.clubandroid.manager.vendor.Vendor;
import com.ldf.clubandroid.master.CustomApp;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.EventListener;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.exceptions.DidomiNotReadyException;
import io.didomi.sdk.functionalinterfaces.DidomiCallable;

import java.util.ArrayList;
import java.util.List;

public class DidomiManager {

    private static final DidomiManager ourInstance = new DidomiManager();

    /**
     * While true, watchdog ticks treat the SDK as not ready; the onReady callback clears it.
     */
    private boolean shouldRefresh = true;
    /**
     * Marks that the watchdog already waited once; nothing in this class sets it back to false.
     */
    private boolean firstRefreshDone = false;
    /**
     * Watchdog interval in milliseconds: with two ticks, onError fires about 4000 ms after
     * initDidomi if the SDK is not ready.
     */
    private int delay = 2 * 1000;
    /**
     * Replaced on each initDidomi call and read later by the ready callback and the watchdog, both
     * of which may run after initDidomi returns.
     */
    private InitDidomiListener mListener;
    private List<Vendor> vendors = new ArrayList<>();

    private static String LOG_TAG = "DidomiManager";

    /**
     * updateConsent loads vendors in this insertion order: Firebase, Google, Batch, then AT
     * Internet.
     */
    private DidomiManager() {
        vendors.add(new FirebaseVendor());
        vendors.add(new GoogleVendor());
        vendors.add(new BatchVendor());
        vendors.add(new AtInternetVendor());
    }

    private static Didomi getDidomiInstance(){
        return Didomi.getInstance();
    }

    public static DidomiManager getInstance() {
        return ourInstance;
    }

    /**
     * Stores the flag with apply, so the write is asynchronous; isFirstCallDone reads it back.
     */
    public void firstCallDone(Context ctx){
        ctx.getSharedPreferences("com.ldf.netmums", Context.MODE_PRIVATE).edit().putBoolean("consent_didomi", true).apply();
    }

    public void initDidomi(final Context context, InitDidomiListener listener) {

        this.mListener = listener;

        Log.d(LOG_TAG, "initDidomi - start");


        try {
            Log.d(LOG_TAG, "initDidomi - try start");

            getDidomiInstance().initialize(CustomApp.getInstance(),
                    "YOUR_DIDOMI_API_KEY"
                    , null, null, null, false, null, "YOUR_DIDOMI_NOTICE_ID");

            // The watchdog is armed only after initialize returns; if initialize throws, the catch
            // reports onError and no tick is scheduled.
            refreshHandler.sendEmptyMessageDelayed(0, this.delay);

            getDidomiInstance().onReady(new DidomiCallable() {
                @Override
                public void call() throws Exception {

                    Log.d(LOG_TAG, "initDidomi - onReady");

                    // Clearing this makes any pending watchdog tick do nothing once readiness
                    // arrives first.
                    shouldRefresh = false;

                    mListener.onInit();
                }
            });

            getDidomiInstance().addEventListener(new EventListener() {
                @Override
                public void consentChanged(ConsentChangedEvent event) {
                    Log.d(LOG_TAG, "Didomi - EventListener : consentChanged");
                    firstCallDone(context);
                }

                @Override
                public void hideNotice(HideNoticeEvent event) {
                    Log.d(LOG_TAG, "Didomi - EventListener : consentChanged");
                    firstCallDone(context);
                    // Closing the notice pushes the current consent to every vendor.
                    updateConsent(context);
                }

                @Override
                public void showNotice(ShowNoticeEvent event) {
                    Log.d(LOG_TAG, "Didomi - EventListener : showNotice");

                }
            });

            Log.d(LOG_TAG, "initDidomi - try end");

        }catch (Exception e){

            Log.d(LOG_TAG, "initDidomi - Exception : " + e.getMessage());

            e.printStackTrace();

            listener.onError();
        }


        Log.d(LOG_TAG, "initDidomi - end");


    }


    /**
     * True only when the flag is set and the SDK says consent need not be collected; for example,
     * flag true but collection still required gives false, and a not-ready SDK is logged and also
     * gives false.
     */
    public boolean isFirstCallDone(Context ctx){
         SharedPreferences prefs = ctx.getSharedPreferences("com.ldf.netmums", Context.MODE_PRIVATE);

        try{
            return prefs.getBoolean("consent_didomi", false) && !getDidomiInstance().shouldConsentBeCollected();
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void resetDidomi(final Context ctx){

        // If the SDK is not ready, nothing is reset and the stored flag keeps its value.
        if (getDidomiInstance().isReady()) {
            try {
                getDidomiInstance().reset();
                ctx.getSharedPreferences("com.ldf.netmums", Context.MODE_PRIVATE).edit().putBoolean("consent_didomi", false).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showNotice(AppCompatActivity activity) {
        getDidomiInstance().setupUI(activity);
    }

    public void showPreferences(AppCompatActivity activity) {

        // setupUI runs first; a not-ready SDK is logged and no preferences screen is opened.
        getDidomiInstance().setupUI(activity);
        try {
            getDidomiInstance().showPreferences(activity);
        } catch (DidomiNotReadyException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built without a Looper argument, so it posts to the looper of the thread that first loads
     * DidomiManager.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Trace: first tick after 2000 ms sets firstRefreshDone and re-posts; a second tick at
            // about 4000 ms with shouldRefresh still true calls onError.
            if (shouldRefresh) {

                if (firstRefreshDone) {
                    // Si l'init est lente, le handler est rappelé une seconde et dernière fois,
                    // puis une erreur est signalée
                    mListener.onError();
                } else {
                    firstRefreshDone = true;
                    refreshHandler.sendEmptyMessageDelayed(0, delay);
                }

            }
        }
    };

    /**
     * onInit is called on SDK readiness; onError is called on an initialization exception or a
     * watchdog timeout.
     */
    public interface InitDidomiListener {
        void onInit();

        void onError();
    }

    /**
     * Calls load on each vendor in list order with the same context; an exception from one vendor
     * stops the remaining ones.
     */
    public void updateConsent(Context context) {
        for (Vendor vendor : vendors) {
            vendor.load(context);
        }
    }
}
