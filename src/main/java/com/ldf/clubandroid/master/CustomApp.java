package com.ldf.clubandroid.master;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.androidquery.callback.BitmapAjaxCallback;
import com.atinternet.tracker.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ldf.clubandroid.manager.ComscoreManager;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.clubandroid.utils.Utils;

/**
 * Holds process-wide static state shared by every activity: interstitial flags, foreground and
 * background tracking, and consent preferences.
 */
public class CustomApp extends Application {

    ///////////////////////////////////////////////////////////////////////////
    // Developer tool
    ///////////////////////////////////////////////////////////////////////////
    public static final boolean LOG_ENABLED = false;

    ///////////////////////////////////////////////////////////////////////////
    // Interstitial
    ///////////////////////////////////////////////////////////////////////////
    private static boolean isInterstitialShowned = false;
    /**
     * Set between adLoaded and adClosed; while true, onStop does not treat leaving the activity as
     * going to background.
     */
    private static boolean isInterstitialShown = false;
    /**
     * Guards against asking for a second interstitial while one is pending; every failure path
     * must reset it.
     */
    private static boolean isInterstitialAsked = false;
    public static final String TAG = "AppCycle";
    public static final String PREF_NAMESPACE = "CustomAppPref";
    public static final String PREF_ADS_MANAGER_ENABLED = "adsManagerEnabled";
    public static final String PREF_AT_INTERNET_MANAGER_ENABLED = "atManagerEnabled";

    public static boolean isInterstitialLaunched() {
        return isInterstitialAsked;
    }

    public static boolean isInterstitialShowned() {
        return isInterstitialShowned;
    }

    public static boolean isInterstitialShown() {
        return isInterstitialShown;
    }

    public static void setInterstitialAsked(boolean isAsked) {
        isInterstitialAsked = isAsked;
    }

    public static void setInterstitialShowned(boolean isShowned) {
        isInterstitialShowned = isShowned;
    }

    public static void setInterstitialShown(boolean isShown) {
        isInterstitialShown = isShown;
    }


    ///////////////////////////////////////////////////////////////////////////
    // Enum list
    ///////////////////////////////////////////////////////////////////////////

    public enum AdType {
        DFP, SMART_AD
    }


    ///////////////////////////////////////////////////////////////////////////
    // Logging
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Debug log, only written when LOG_ENABLED is set.
     *
     * @param log message to write
     */
    public static void log(String log) {
        if (LOG_ENABLED) {
            Log.e(TAG, log);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // Instance and tracker
    ///////////////////////////////////////////////////////////////////////////

    private static Application mInstance;
    private static Tracker mAtTracker;

    public static Application getInstance() {
        return mInstance;
    }

    public static Tracker getAtTracker(Context context) {
        if (mAtTracker == null) mAtTracker = new Tracker(context, new AtInternetConfig(context));
        return mAtTracker;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Visibility event
    ///////////////////////////////////////////////////////////////////////////

    private static boolean isVisible;
    private static boolean isInBackground;
    private static boolean isAppFinishing;
    private static Object currentActivity;



    /**
     * Returns true once per trip to background, only when the stopping activity is the last one to
     * call setVisible; onPause must have cleared isVisible first.
     */
    public static boolean checkIfAppJustGoInBackground(Object object) {

        //Next task used to detect the case where we are onStop because
        //we just instantiated another activity. In this case isVisible
        //or isInBackgorund are already set to true, we can return false

        if (object != currentActivity) {
            // An older activity stopping after a newer one resumed is not a background transition.
            return false;
        }

        //When you press Back Button, ex Activity 1 resume Activity 2,
        //the current and unique activity task is final, so we reset all
        //boolean value to ready a new cycle.

        if (isAppFinishing) {
            // The root activity finished, so the app is closing rather than going to background;
            // all flags are reset for the next launch.
            closeApp();
            return false;
        }

        //This is the normal cycle.
        //Example Activity 1 start Activity 2, Activity 1 onStop and boolean
        //value will be set to false, then Activity 2 onStart which will set
        //to true

        //If just isVisible is true, we don't return already has been
        //warned true value otherwise return true.
        boolean needToWarn = (!isInBackground && !isVisible);

        //Check for now phone is in background to prevent next onStop
        isInBackground = !isVisible;

        // Example: onPause sets isVisible false, then onStop returns true and sets isInBackground;
        // a second onStop then returns false.
        return needToWarn;
    }

    /**
     * Resets every static flag so that a relaunch within the same process starts as fresh.
     */
    private static void closeApp() {
        isAppFinishing = false;
        isVisible = false;
        isInBackground = false;
        isInterstitialShown = false;
        isInterstitialShowned = false;
        isInterstitialAsked = false;
        isNextStopDisabled = false;
    }

    public static boolean isInBackground() {
        return isInBackground;
    }

    public static boolean isAppFinishing() {
        return isAppFinishing;
    }

    public static void setAppFinishing() {
        isAppFinishing = true;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public static void setInvisible() {
        isVisible = false;
    }


    /**
     * The activity passed here becomes the one whose onStop can signal background.
     */
    public static void setVisible(Object object) {
        currentActivity = object;
        isVisible = true;
        isInBackground = false;
    }


    /**
     * One-shot: onStop consumes and clears it, so exactly one stop is ignored.
     */
    private static boolean isNextStopDisabled;

    public static void disableNextPause(boolean isDisabled) {
        isNextStopDisabled = isDisabled;
    }

    public static boolean isNextPauseDisabled() {
        return isNextStopDisabled;
    }

    /**
     * Defaults to false, so ads stay off until GoogleVendor has written a consent.
     */
    public static Boolean getAdsManagerEnable() {
        return Utils.getPrefBool(getInstance(), PREF_NAMESPACE, PREF_ADS_MANAGER_ENABLED, false);
    }

    public static Boolean getAtInternetManagerEnable() {
        return Utils.getPrefBool(getInstance(), PREF_NAMESPACE, PREF_AT_INTERNET_MANAGER_ENABLED, false);
    }

    public static void setAdsManagerEnable(Boolean pEnable) {
        Utils.addPrefBool(getInstance(), PREF_NAMESPACE, PREF_ADS_MANAGER_ENABLED, pEnable);
    }

    public static void setAtInternetManagerEnable(Boolean pEnable) {
        Utils.addPrefBool(getInstance(), PREF_NAMESPACE, PREF_AT_INTERNET_MANAGER_ENABLED, pEnable);
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Needed before any class outside the primary dex is loaded, so it must come right after
        // super.
        MultiDex.install(base);
    }

    @Override
    public void onLowMemory() {
        BitmapAjaxCallback.clearCache();
        super.onLowMemory();
    }

    @Override
    public void onCreate() {
        // The return value is unused; the call creates the external cache directory if it is
        // missing.
        getExternalCacheDir();
        BitmapAjaxCallback.setIconCacheLimit(80);
        BitmapAjaxCallback.setCacheLimit(80);

        super.onCreate();

        // Must be set before the helpers below and the consent getters, which read the instance.
        mInstance = this;

        TagHelper.init(this);

        BatchHelper.init(this, getApplicationContext());

        ComscoreManager.initiatePublisher();
        ComscoreManager.startPublisher(this);

        FirebaseApp.initializeApp(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
}
