/*
 * Posts a request body to a URL with OkHttp and parses the reply as a JSON object. Every failure
 * (network error, unparsable body, out of memory) is logged with the URL and turned into a null
 * result rather than thrown, so callers only need a null check.
 */
package com.ldf.lamosel.manager;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {

    private static final String TAG = "ApiManager";

    /**
     * Milliseconds, applied separately to connecting and to reading, so a stalled call can wait
     * about 5000 ms in each phase.
     */
    public static final int TIMEOUT = 5000;

    public static JSONObject callAPI(String url, RequestBody body) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response = null;
        JSONObject data = null;

        try {
            // execute() blocks until the reply arrives, so this must run off the main thread, as
            // DataManager does from doInBackground.
            response = client.newCall(request).execute();

            if (response == null){
                return null;
            }

            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // The body must be a JSON object; an array or plain text raises JSONException,
                // which is caught below and leaves data null. The HTTP status is not checked, so
                // any reply with a JSON object body is returned.
                data = new JSONObject(responseBody.string());
            }
        }catch (IOException e) {
            Log.e(TAG, "Failed : Bad request IOException " + url + " : " + e.getMessage());
        } catch (JSONException e) {
            Log.e(TAG, "Failed : Bad request JSONException " + url + " : " + e.getMessage());
        }catch (OutOfMemoryError e) {
            Log.e(TAG, "Failed : Bad request OutOfMemoryError " + url + " : " + e.getMessage());
        }
        return data;
    }

    /**
     * Tolerates a null stream and logs rather than throws if closing fails.
     */
    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException " + e.getMessage());
            }
        }
    }
}
