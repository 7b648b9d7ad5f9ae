/*
 * Decides whether to ask the user to rate the app and keeps its counters in the "version"
 * SharedPreferences. The chrono methods time a session, and stopChrono counts it if it ran long
 * enough. checkDaySinceLastUpdate resets the counters whenever a higher installed versionCode
 * appears. checkPopupVoting loads the prompt texts and link, refreshes the day count, and returns
 * true only when every threshold is met. VotingApplicationPopup then reads the texts through
 * getInstance.
 */
package com.ldf.lamosel.voting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.ldf.lamosel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class VotingApplication {
    public static final String VOTING_NOTIFICATION = "app_voting";
	private String mTitle,mMarketLink,mMsg;
	/**
	 * timeVisitingApp holds the current session's accumulated milliseconds, in memory only.
	 */
	private long daySinceLastUpdate = 0,timeVisitingApp = 0;
	private SharedPreferences settings;
	private Calendar startChronoTime;

	/**
	 * Thresholds: 7 days since the last version change, 3 counted sessions, and 60000 ms of
	 * counted time. A session counts only if it lasts over 10000 ms.
	 */
	public static long APP_MIN_DAYS_BEFORE_POPUP = 7,APP_VISIT = 3,
			APP_VISIT_MIN_TIME = 10000, APP_VISIT_TOTAL_TIME = 60000;

	public static VotingApplication getInstance(){
		if(instance == null) instance = new VotingApplication();
		return instance;
	}
	private static VotingApplication instance;
	public VotingApplication() { }

	/**
	 * With no voting JSON, the default texts and a market link built from the package name are
	 * used. Otherwise texts follow the same locale, fr_FR, top-level and resource fallback as the
	 * update alert, and url falls back on its own.
	 */
	private void init(Context mContext, JSONObject jsonVoting){
		if(jsonVoting == null){
			mMarketLink = "market://details?id=" + mContext.getPackageName();
			mTitle = mContext.getString(R.string.alert_dialog_update_title);
			mMsg = mContext.getString(R.string.alert_vote);
		}else{
			try {
				if (jsonVoting.has("langue")) {
					Locale locale = Locale.getDefault();
					if (jsonVoting.getJSONObject("langue").has(locale.toString())) {
						mTitle = jsonVoting.getJSONObject("langue").getJSONObject(locale.toString()).getString("title");
						mMsg = jsonVoting.getJSONObject("langue").getJSONObject(locale.toString()).getString("msg");
					} else {
						mTitle = jsonVoting.getJSONObject("langue").getJSONObject("fr_FR").getString("title");
						mMsg = jsonVoting.getJSONObject("langue").getJSONObject("fr_FR").getString("msg");
					}
				} else {
					mTitle = jsonVoting.getString("title");
					mMsg = jsonVoting.getString("msg");
				}
			} catch (JSONException e) {
				try {
					mTitle = jsonVoting.getString("title");
					mMsg = jsonVoting.getString("msg");
				} catch (JSONException e2) {
					mTitle = mContext.getString(R.string.alert_dialog_update_title);
					mMsg = mContext.getString(R.string.alert_vote);
				}
			}
			try {
				mMarketLink = jsonVoting.getString("url");
			} catch (JSONException e) {
				mMarketLink = "market://details?id=" + mContext.getPackageName();
			}
		}
	}

	public void checkDaySinceLastUpdate(Context mContext){
		try {
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			SharedPreferences settings = mContext.getSharedPreferences("version", Context.MODE_PRIVATE);
			
			// An installed versionCode above the stored one restarts the cycle: the new code and
			// today's date are stored, voting is re-enabled and the counters are cleared.
			if(settings.getInt("version1",0) < versionCode){
				SharedPreferences.Editor edit = settings.edit();
				edit.putInt("version1", versionCode);
				edit.commit();
				edit.putString("date", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
				
				edit.putBoolean("enable", true);
				edit.putLong("time", 0);
				edit.putInt("nombre", 0);
				edit.commit();
			}else{
				String lastDate = settings.getString("date",""); 
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Date d=null;
				try {
					d = sdf.parse(lastDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Calendar cal1 = Calendar.getInstance();
				cal1.setTime(d);
				Calendar cal2 = Calendar.getInstance();
				// Counts whole days by integer division; the stored date has no time and parses as
				// midnight. Example: 10 days and 15 hours elapsed gives 10.
				daySinceLastUpdate = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (24 * 60 * 60 * 1000);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public boolean checkPopupVoting(Context mContext,JSONObject jsonVoting){
		init(mContext, jsonVoting);
		checkDaySinceLastUpdate(mContext);
		SharedPreferences settings = mContext.getSharedPreferences("version", Context.MODE_PRIVATE);
		
		int nombre = settings.getInt("nombre",0);
		long time = settings.getLong("time", 0);
		// All four conditions must hold. For example, 8 days, 3 sessions and 75000 ms pass, while
		// 2 sessions fail however much time was recorded.
		if(settings.getBoolean("enable", true) && (daySinceLastUpdate >= APP_MIN_DAYS_BEFORE_POPUP) && (nombre >= APP_VISIT) && (time >= APP_VISIT_TOTAL_TIME)){
			return true;
		}
		return false;
	}	
	
	public String getmMarketLink() {
		return mMarketLink;
	}

	public String getmMsg() {
		return mMsg;
	}

	public String getmTitle() {
		return mTitle;
	}

	/**
	 * Adds the time since the last start or restart to the session total. It does nothing before
	 * startChrono or restartChrono has run.
	 */
	public void pauseChrono(Context context) {
		if(startChronoTime == null) return;
		
		settings = context.getSharedPreferences("version", Context.MODE_PRIVATE);

		Calendar stopTime=Calendar.getInstance();
				
		long temps = stopTime.getTimeInMillis() - startChronoTime.getTimeInMillis();
		this.timeVisitingApp += temps;

		settings.edit().commit();
	}

	/**
	 * Resumes timing after pauseChrono.
	 */
	public void restartChrono() {
		startChronoTime = Calendar.getInstance();
	}

	public void setmMsg(String mMsg) {
		this.mMsg = mMsg;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	/**
	 * Begins a session and resets the in-memory total, discarding time left from an unfinished
	 * earlier session.
	 */
	public void startChrono(Context context) {
		settings = context.getSharedPreferences("version", Context.MODE_PRIVATE);

		startChronoTime = Calendar.getInstance();
		timeVisitingApp = 0;
    	
	}

	public void stopChrono(Context context) {
		// settings is only assigned in startChrono or pauseChrono, so calling this before either
		// does nothing.
		if(settings == null) return;

		pauseChrono(context);

		settings = context.getSharedPreferences("version", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();

		// Only sessions over 10000 ms count. A 15000 ms session adds one visit and 15000 ms; an
		// 8000 ms session changes nothing.
		if(timeVisitingApp > APP_VISIT_MIN_TIME){
			edit.putInt("nombre", settings.getInt("nombre",0)+1);
			edit.putLong("time", timeVisitingApp + settings.getLong("time",0));
		}
		edit.commit();
	}

}
