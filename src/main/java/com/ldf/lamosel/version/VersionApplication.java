/*
 * Checks a remote JSON document for a newer app version. When the installed app is current, it
 * instead asks VotingApplication whether to show a rating prompt. checkVersion stores the
 * activity, context and mode, then starts a background thread. That thread fetches the JSON, fills
 * in the alert text, title, market link, version code and voting entry, and broadcasts the raw
 * JSON. The popup activities later read these fields back through getInstance, so the instance
 * that ran the check must be the singleton. In notification-only mode the outcome is sent as a
 * broadcast instead of opening a popup after a 10-second delay.
 */
package com.ldf.lamosel.version;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ldf.lamosel.R;
import com.ldf.lamosel.voting.VotingApplication;
import com.ldf.lamosel.voting.VotingApplicationPopup;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionApplication {
    private Context mContext;
    private Activity mActivity;
    private String mAlertText;
    private String mAlertTitle;
    /**
     * Filled from the server's marketLink key and read by VersionApplicationPopup when the user
     * accepts the update.
     */
    private String mMarketLink = "";
    /**
     * Empty means the default URL is used. Once an overload sets it, it stays on the instance and
     * applies to later calls that pass no URL.
     */
    private String mUrl = "";
    /**
     * When the server sets exception to true, versionIsUpToDate reports true, so no update is
     * offered. mOnlyNotification picks broadcasts over popups.
     */
    private boolean mException,mOnlyNotification = false;

	/**
	 * Read by both popup activities; UNSPECIFIED leaves their orientation untouched.
	 */
	private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * Timeout in milliseconds
     */
    private final int TIMEOUT = 10000;
    /**
     * Version code from the server, compared with the installed one in versionIsUpToDate.
     */
    private int mVersionCode;
    /**
     * First object of the server's voting array, or null when that array is absent or empty;
     * passed to VotingApplication.
     */
    private JSONObject jsonVoting;
    public static final String VERSION_UPDATE_NOTIFICATION = "version_update_available";

    /**
     * @return Single instance of VersionApplication
     */
    public static VersionApplication getInstance() {
        // Created lazily; the popup activities rely on getting back this same instance.
        if (instance == null) {
            instance = new VersionApplication();
        }
        return instance;
    }
    /**
     * Check if a new version of the application is available. <br/>
     * <br/><b>Example:</b>
     * <pre><code>new VersionApplication().checkVersion(this, this);</code></pre>
     * @param activity
     * @param context
     */
    public void checkVersion(Activity activity,Context context) {    	
    	// Shows popups by default rather than sending broadcasts.
    	this.checkVersion(activity,context, false);
    }
    public void checkVersion(Activity activity,Context context,int screenOrientation) {
    	// The orientation and URL set by these overloads are stored on the instance before
    	// delegating, so they persist for later calls.
    	setScreenOrientation(screenOrientation);
    	checkVersion(activity,context);
    }
    public void checkVersion(Activity activity,Context context,int screenOrientation,boolean notificationOnly) {
    	setScreenOrientation(screenOrientation);
    	checkVersion(activity,context,notificationOnly);
    }
    public void checkVersion(Activity activity,Context context,String url) {
    	this.mUrl = url;
    	checkVersion(activity,context);
    }
    public void checkVersion(Activity activity,Context context,String url,boolean notificationOnly) {
    	this.mUrl = url;
    	checkVersion(activity,context,notificationOnly);
    }
    public void checkVersion(Activity activity,Context context,String url,int screenOrientation) {
    	this.mUrl = url;
    	setScreenOrientation(screenOrientation);
    	checkVersion(activity,context);
    }
    public void checkVersion(Activity activity,Context context,String url,int screenOrientation,boolean notificationOnly) {
    	this.mUrl = url;
    	setScreenOrientation(screenOrientation);
    	checkVersion(activity,context,notificationOnly);
    }
    /**
     * Check if a new version of the application is available. <br/>
     * <br/><b>Example:</b>
     * <pre><code>new VersionApplication().checkVersion(this, this);</code></pre>
     * @param activity
     * @param context
     */
    public void checkVersion(Activity activity,Context context, boolean onlyNotification) {
        // Stored before the thread starts because the thread, both handlers and versionIsUpToDate
        // read these fields.
        mContext = context;
        mActivity = activity;
        mOnlyNotification = onlyNotification;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Connecting and reading each time out after TIMEOUT, which is 10 seconds.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(TIMEOUT,TimeUnit.MILLISECONDS)
                            .readTimeout(TIMEOUT,TimeUnit.MILLISECONDS)
                            .build();

                    String url;
                    // Without an explicit URL, a system property takes precedence over the
                    // URL_VERSION string resource.
                    if("".equals(mUrl))url =  System.getProperty("netmums.url.version", mActivity.getString(R.string.URL_VERSION));
                    else url = mUrl;

                    Request request = new Request.Builder()
                            .url(url)
                            .get()
                            .build();

                    // A blocking call, which is why the whole check runs on its own thread.
                    Response response = client.newCall(request).execute();
                    ResponseBody entity = response.body();
                    if (entity != null) {
                        JSONObject json = new JSONObject(entity.string());
                        // These three keys are required: if one is missing, the lookup throws and
                        // the outer catch ends the check with no broadcast or popup.
                        mException = json.getBoolean("exception");
                        mVersionCode = json.getInt("versionCode");
                        mMarketLink = json.getString("marketLink");
                        try {
                            // Texts are keyed by Locale.toString(), for example "en_US". When the
                            // langue object has no such key, the fr_FR entry is used.
                            if (json.has("langue")) {
                                Locale locale = Locale.getDefault();
                                if (json.getJSONObject("langue").has(locale.toString())) {
                                    mAlertText = json.getJSONObject("langue").getJSONObject(locale.toString()).getString("alertText");
                                    mAlertTitle = json.getJSONObject("langue").getJSONObject(locale.toString()).getString("alertTitle");
                                } else {
                                    mAlertText = json.getJSONObject("langue").getJSONObject("fr_FR").getString("alertText");
                                    mAlertTitle = json.getJSONObject("langue").getJSONObject("fr_FR").getString("alertTitle");
                                }
                            } else {
                                mAlertText = json.getString("alertText");
                                mAlertTitle = json.getString("alertTitle");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // If the localized lookup throws, the top-level alertText and
                            // alertTitle are tried next. If those are missing too, the app's
                            // string resources are used.
                            try {
                                mAlertText = json.getString("alertText");
                                mAlertTitle = json.getString("alertTitle");
                            } catch (JSONException e2) {
                                e.printStackTrace();
                                mAlertText = mContext.getString(R.string.alert_vote);
                                mAlertTitle = mContext.getString(R.string.alert_dialog_update_title);
                            }
                        }

                        try {
                            // Only the first voting entry is kept. A missing or malformed array
                            // leaves jsonVoting null, and VotingApplication then uses its
                            // defaults.
                            if (json.getJSONArray("voting").length() != 0) {
                                jsonVoting = json.getJSONArray("voting").getJSONObject(0);
                            } else jsonVoting = null;
                        } catch (JSONException e) {
                            jsonVoting = null;
                        }

                        // Limited to this app's package. The action is the package name plus a
                        // fixed suffix, and the whole JSON travels in the json extra.
                        mContext.sendBroadcast(new Intent(mContext.getPackageName()+"LamoselVersionningUpdateDone").setPackage(mContext.getPackageName()).putExtra("json", json.toString()));
                    }
                    // Without the store package nothing is shown. An outdated version takes
                    // priority over voting, which is only checked when the app is current.
                    // Example: installed versionCode 12, server versionCode 13 and exception false
                    // lead to the update offer.
                    if (!isIntentAvailable()) {
                        Log.i("VersionApplication", "No market available");
                        return;
                    } else if (!versionIsUpToDate()) {
                        // Notification-only mode sends the package name plus
                        // VERSION_UPDATE_NOTIFICATION; otherwise the popup opens 10 seconds later.
                        if (mOnlyNotification)
                            mContext.sendBroadcast(new Intent(mContext.getPackageName() + VERSION_UPDATE_NOTIFICATION));
                        else
                            startUpdatePopup.sendEmptyMessageDelayed(0, 10000);
                    } else if(VotingApplication.getInstance().checkPopupVoting(mContext,jsonVoting)){
                        if (mOnlyNotification)
                            mContext.sendBroadcast(new Intent(mContext.getPackageName() + VotingApplication.VOTING_NOTIFICATION));
                        else
                            startVotingPopup.sendEmptyMessageDelayed(0, 10000);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Handler() binds to the Looper of the thread that constructs this object. The popup activity
     * is therefore started on that thread, not on the network thread.
     */
    private Handler startUpdatePopup = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	mActivity.startActivity(new Intent(mActivity, VersionApplicationPopup.class));
        }
    };

    private Handler startVotingPopup = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	mActivity.startActivity(new Intent(mActivity, VotingApplicationPopup.class));
        }
    };

    public Context getContext() {
        return mContext;
    }
    public int getScreenOrientation() {
		return screenOrientation;
	}
    public String getmAlertText() {
        return mAlertText;
    }
	public String getmAlertTitle() {
		return mAlertTitle;
	}

	public String getmMarketLink() {
		return mMarketLink;
	}

	/**
	 * Looks up the com.android.vending package. NameNotFoundException means it is absent, and the
	 * result stays false.
	 */
	public boolean isIntentAvailable() {
        boolean isIntentAvailable = false;
        try {
            mContext.getPackageManager().getApplicationInfo("com.android.vending", 0);
            isIntentAvailable = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isIntentAvailable;
    }
	public void setScreenOrientation(int screenOrientation) {
		this.screenOrientation = screenOrientation;
	}
	public void setmAlertTitle(String mAlertTitle) {
		this.mAlertTitle = mAlertTitle;
	}
	public boolean versionIsUpToDate() throws PackageManager.NameNotFoundException {
        // Reports up to date when the server sets the exception flag, or when the installed
        // versionCode is at least the server's, so equal codes count as current.
        if(mException) return true;
        else return (mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode >= mVersionCode);
    }
	private static VersionApplication instance;
	public VersionApplication() {}
}
