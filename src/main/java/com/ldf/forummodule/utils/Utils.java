package com.ldf.forummodule.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Patterns;

import com.ldf.forummodule.config.Config;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

import java.util.Calendar;

public class Utils {

    public enum HashType {NONE}

    /** The only hash type the app's config names, NONE, sends the text itself. */
    public static String getHash(byte[] data, HashType type) {
        // type is never read, so a new HashType value would still send the text as is. Bytes are
        // decoded with the platform charset.
        return new String(data);
    }

    public static int convertDpToPixel(float dp, Context context) {
        // Rounded to the nearest pixel. For example, 48 dp at density 1.5 gives 72 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        // The thread pool runs tasks in parallel. Plain AsyncTask.execute would queue them one
        // after another.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static boolean hasWebConnection(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, for example in airplane mode, this returns false.
        return info != null && info.isConnected();
    }

    /** Time from now in words ("5 minutes ago", "Yesterday"), the date itself past a week. */
    public static String getDateString(Context context, Calendar now, long date) {
        return DateUtils.getRelativeTimeSpanString(date, now.getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String getUrlResize(String url, int width, int height) {
        return getUrlResize(url, width, height, true);
    }

    /** Config.URL_RESIZE is the resizing service; without one the image is loaded as it is. */
    public static String getUrlResize(String url, int width, int height, boolean crop) {
        if (Config.URL_RESIZE == null || url == null)
            return url;
        return Config.URL_RESIZE + "?w=" + width + "&h=" + height + "&crop=" + crop + "&url=" + Uri.encode(url);
    }

    public static String getUrlResizeDip(String url, int width, int height, Context context) {
        // width and height are in dp and are converted to pixels first.
        return getUrlResize(url, convertDpToPixel(width, context), convertDpToPixel(height, context));
    }

    /** Members' post HTML kept to what the post pages show (text styles, quotes, links, images), without script. */
    public static String cleanPostHtml(String html) {
        return Jsoup.clean(html, Safelist.basicWithImages().addTags("div").addAttributes(":all", "class").addProtocols("a", "href", "netmums"));
    }

    public static boolean isEmailCorrect(String email) {
        // The domain needs a dot, so "eve@example" fails.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isLarge(Context context) {
        return com.ldf.clubandroid.utils.Utils.isLarge(context);
    }
}
