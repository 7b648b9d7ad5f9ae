/*
 * Thin wrappers around private SharedPreferences files, named by their pref argument, plus two
 * small checks. The add methods store values with apply, which writes to disk in the background.
 * The get methods return the caller's default when the context is missing or the key is absent.
 */
package com.ldf.clubandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.netmums.chat.R;

import java.util.Date;

public class Utils
{

    /**
     * A null context makes this a silent no-op, so the value is simply not saved.
     */
    public static void addPrefBool(Context ctx, String pref, String prefName, boolean value)
    {
        if (ctx == null)
        {
            return;
        }
        SharedPreferences settings = ctx.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(prefName, value);
        editor.apply();
    }
    public static void addPrefString(Context ctx, String pref, String prefName, String value)
    {
        if (ctx == null)
        {
            return;
        }
        SharedPreferences settings = ctx.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(prefName, value);
        editor.apply();
    }

    public static void addPrefInt(Context ctx, String pref, String prefName, int value)
    {
        if (ctx == null)
        {
            return;
        }
        SharedPreferences settings = ctx.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(prefName, value);
        editor.apply();
    }

    /**
     * Unlike the other add methods, there is no null-context check here.
     */
    public static void addPrefsLong(Context context, String prefsName, final String key, final long value)
    {
        final SharedPreferences sharedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }
    public static boolean getPrefBool(Context context, String prefName, String key, boolean defValue)
    {
        if (context == null) {
            return defValue;
        }
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }
    public static String getPrefString(Context context, String prefName, String key, String defValue)
    {
        if (context == null) {
            return defValue;
        }
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }


    public static int getPrefInt(Context context, String prefName, String key, int defValue)
    {
        if (context == null) {
            return defValue;
        }
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    /**
     * The null-context case is handled by catching the NullPointerException, so it returns
     * defaultValue just like the other getters.
     */
    public static long getPrefsLong(Context context, String prefsName, String key, long defaultValue)
    {
        try {

            final SharedPreferences sharedPrefs= context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            return sharedPrefs.getLong(key, defaultValue);
        }catch (NullPointerException e)
        {
            return defaultValue;
        }
    }

    /**
     * True when more than 600000 ms, that is ten minutes, have passed since the "lastTimeLoaded"
     * long in "Global". A missing value reads as 0, so it is true on first use.
     */
    public static boolean isInterTimingOk(Context context){

        long last =getPrefsLong(context,"Global", "lastTimeLoaded",0);
        long now = new Date().getTime();
        return now-last > 600000;

    }

    /**
     * Reads a boolean resource, so the answer follows whichever resource qualifiers match the
     * current configuration.
     */
    public static boolean isLarge(Context context){
        return context.getResources().getBoolean(R.bool.isLarge);

    }

}
