/*
 * Sends one-way tracking hits. sendUserTracking encodes its values into a query string and starts
 * a background SendTracking task. That task appends the query string to HOST and issues a GET with
 * a TIMEOUT-millisecond connect and read limit. Network and memory failures are only logged, and
 * nothing is returned to the caller.
 */
package com.ldf.forummodule.manager;

import android.os.AsyncTask;
import android.util.Log;

import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.utils.Utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AmazonManager {
    public static final String ACTION_LIKE = "like";
    public static final String ACTION_MODERATE = "moderate";
    public static final String ACTION_POST = "post";
    public static final String ACTION_REGISTER = "register";
    public static final String ACTION_VIEW = "view";
    private static final String HOST = "https://tracking.example/none.gif";
    private static final String TAG = "AmazonManager";
    /**
     * Milliseconds.
     */
    public static final int TIMEOUT = 10000;
    public static final String TYPE_CATEGORY = "category";
    public static final String TYPE_FORUM = "forum";
    public static final String TYPE_TOPICS = "topics";

    /**
     * A null argument is ignored, and a failure to close is logged instead of thrown.
     */
    private static void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                log("Exception " + e.getMessage());
            }
        }
    }

    /**
     * Logs at error level only when Config.LOG_ENABLED is set; skipping null covers onPostExecute
     * getting a null result.
     */
    private static void log(String message) {
        if (Config.LOG_ENABLED && message != null) {
            Log.e(TAG, message);
        }
    }

    /**
     * Only position and email are URL-encoded, so "a b" becomes "a+b". The other values go into
     * the URL exactly as given. If encoding fails, that parameter is sent empty.
     */
    public static void sendUserTracking(String idForum, String pseudo, String typeToUse, String actionToUse, int offset, int idUser, String position, String emailToUse, String sessionIdToUse) {
        String posEncodded = "";
        try {
            posEncodded = URLEncoder.encode(position, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String emailEncodded = "";
        try {
            emailEncodded = URLEncoder.encode(emailToUse, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // With sample values the query reads
        // "?o=and&id=12&sid=bob&t=forum&a=view&nb=0&u=7&l=...&e=...&sess=...&" before hl is added.
        String url = "?" + "o=and&" + "id=" + idForum + "&" + "sid=" + pseudo + "&";
        url = url + "t=" + typeToUse + "&";
        url = url + "a=" + actionToUse + "&";
        url = url + "nb=" + offset + "&";
        url = url + "u=" + idUser + "&";
        url = url + "l=" + posEncodded + "&";
        url = url + "e=" + emailEncodded + "&";
        url = url + "sess=" + sessionIdToUse + "&";
        // hl carries the current time in milliseconds, so two hits with identical values still
        // have different URLs.
        Utils.execute(new SendTracking(), url + "hl=" + System.currentTimeMillis());
    }

    /**
     * params[0] is the query string built above. Each run builds its own OkHttpClient.
     */
    private static class SendTracking extends AsyncTask<String, Object, String> {

        protected String doInBackground(String... params) {
            String result = null;
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();

            log("URL AMAZON " + HOST + params[0]);
            try {
                Request request = new Request.Builder()
                        .url(HOST + params[0])
                        .addHeader("User-Agent", "ForumClient/1.0 (5) android android OS/4.4")
                        .get()
                        .build();
                // Returns null without sending when the built URL has no host.
                if (request.url().host() == null) {
                    return null;
                }


                Response response = client.newCall(request).execute();
                ResponseBody body = response.body();

                // This gives the stream object's default toString text, not the body, so the
                // logged result only shows that a body arrived.
                result = body != null ? body.byteStream().toString() : null;
                // Closing the Response also releases its body and connection.
                closeStream(response);


            } catch (IOException e) {
                log("Failed : Bad request IOException " + HOST + " : " + e.getMessage());
            } catch (OutOfMemoryError e2) {
                log("Failed : Bad request OutOfMemoryError " + HOST + " : " + e2.getMessage());
            }
            // Still null when the request failed or the body was absent.
            return result;
        }

        /**
         * AsyncTask runs this on the main thread once doInBackground returns.
         */
        public void onPostExecute(String result) {
            log(result);
        }
    }
}
