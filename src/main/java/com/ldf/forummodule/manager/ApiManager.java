/*
 * Makes blocking JSON calls to the forum server with OkHttp, so they must run off the main thread.
 * GET, DELETE, POST and PUT each build a fresh client. Each one adds a v query parameter with
 * Config.SERVER_VERSION when the URL lacks one, sends a fixed User-Agent and parses the whole body
 * as one JSON object. Session cookies live in the static listCookies, which every call shares: GET
 * and POST can replace it when asked to save, and all four can send it. Each caught failure is
 * logged and gives null, so null means failure to callers.
 */
package com.ldf.forummodule.manager;

import android.net.Uri;
import android.util.Log;

import com.ldf.forummodule.config.Config;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager {

    /**
     * Connect and read timeout in milliseconds for GET, DELETE and PUT. The POST client sets none,
     * so OkHttp's defaults apply there.
     */
    public static final int TIMEOUT = 10000;

    private static final String TAG = "ApiManager";

    /**
     * One list for every host. It is null until first saved or after resetCookies, and each save
     * replaces it whole rather than merging.
     */
    protected static List<Cookie> listCookies;

    public static JSONObject callAPI(String url) {
        // Sends no cookies and saves none.
        return callAPI(url, false, false);
    }

    /**
     * Always sends the stored cookies and never saves new ones. A non-null requestToUse is sent as
     * it is, and url only feeds the default DELETE request.
     */
    public static JSONObject callAPIDel(String url, Request requestToUse) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)

                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return getCookieForUrl(url);
                    }
                })
                .build();
        if (Uri.parse(url).getQueryParameter("v") == null) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("v", Config.SERVER_VERSION)
                    .build().toString();
        }

        JSONObject result = null;

        Request request = requestToUse != null ? requestToUse : new Request.Builder()
                .url(url)
                .header("User-Agent", "ForumClient/1.0 (5) android android OS/4.4")
                .delete()
                .build();
        try {

            Response response = client.newCall(request).execute();
            if (response == null) {
                return null;
            }
            ResponseBody body = response.body();
            // string() reads the whole body. It must be a JSON object, so an array or an empty
            // body raises JSONException and gives null. OkHttp does not throw on error statuses,
            // so an error reply that is JSON comes back as a normal result.
            result = body != null ? new JSONObject(body.string()) : null;
        } catch (IOException e) {
            log("Failed : Bad request IOException " + e.getMessage());
        } catch (JSONException e2) {
            log("Failed : Bad request JSONException " + e2.getMessage());
        } catch (OutOfMemoryError e3) {
            log("Failed : Bad request OutOfMemoryError " + e3.getMessage());
        }
        return result;
    }

    /**
     * url is a path. For example, "login" is sent to Config.URL_WS_CLUB + "login/" and then gets
     * the v parameter.
     */
    public static JSONObject callAPIPost(String url, RequestBody formBody, final boolean usecookieSession, final boolean saveCookieSession) {
        return callAPIPostWithUrl(Config.URL_WS_CLUB + url + "/", formBody, usecookieSession, saveCookieSession);
    }

    public static JSONObject callAPIPostWithUrl(String url, RequestBody formBody, final boolean usecookieSession, final boolean saveCookieSession) {

        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // When saving is on, the cookies from this response replace the whole
                        // stored list.
                        if (saveCookieSession) {
                            saveCookieStore(url, cookies);
                        }

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        if (usecookieSession) {
                            return getCookieForUrl(url);
                        }
                        // A new empty list, so no session cookie is sent.
                        return new ArrayList<>();
                    }
                })

                .build();

        if (Uri.parse(url).getQueryParameter("v") == null) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("v", Config.SERVER_VERSION)
                    .build().toString();
        }

        final Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "ForumClient/1.0 (5) android android OS/4.4")
                .post(formBody)
                .build();

        JSONObject result = null;
        try {

            Response response = client.newCall(request).execute();
            if (response == null) {
                return null;
            }

            ResponseBody body = response.body();
            result = body != null ? new JSONObject(body.string()) : null;


        } catch (IOException e) {
            log("Failed : Bad request IOException " + e.getMessage());
        } catch (JSONException e2) {
            log("Failed : Bad request JSONException " + e2.getMessage());
        } catch (OutOfMemoryError e3) {
            log("Failed : Bad request OutOfMemoryError " + e3.getMessage());
        }
        return result;
    }

   /**
    * Same prefixing as callAPIPost: Config.URL_WS_CLUB, then url, then a slash.
    */
   public static JSONObject callAPIPut(String url, String formBody, final boolean usecookieSession) {
        return callAPIPutWithUrl(Config.URL_WS_CLUB + url + "/", formBody,usecookieSession);
   }

    /**
     * formBody is JSON text sent with content type application/json. Cookies may be sent but are
     * never saved.
     */
    public static JSONObject callAPIPutWithUrl(String url, String formBody, final boolean useCookieSession) {

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)

                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        if (useCookieSession) {
                            return getCookieForUrl(url);
                        }
                        return new ArrayList<>();
                    }
                })
                .build();

        if (Uri.parse(url).getQueryParameter("v") == null) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("v", Config.SERVER_VERSION)
                    .build().toString();
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), formBody);


        final Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "ForumClient/1.0 (5) android android OS/4.4")
                .header("Connection",  "keep-alive")
                .header("Accept", "application/json")
                .put(body)
                .build();

        JSONObject result = null;
        try {

            Response response = client.newCall(request).execute();
            if (response == null) {
                return null;
            }

            ResponseBody responseBody = response.body();
            result = responseBody != null ? new JSONObject(responseBody.string()) : null;


        } catch (IOException e) {
            log("Failed : Bad request IOException " + e.getMessage());
        } catch (JSONException e2) {
            log("Failed : Bad request JSONException " + e2.getMessage());
        } catch (OutOfMemoryError e3) {
            log("Failed : Bad request OutOfMemoryError " + e3.getMessage());
        }
        return result;
    }

    protected static void closeStream(Closeable toClose) {
        if (toClose != null) {
            try {
                toClose.close();
            } catch (Exception e) {
                log("Exception " + e.getMessage());
            }
        }
    }

    /**
     * Ignores url, so every host gets the same cookies. It returns the stored list itself, not a
     * copy.
     */
    public static List<Cookie> getCookieForUrl(HttpUrl url) {
        return listCookies == null ? new ArrayList<Cookie>() : listCookies;
    }

    protected static void log(String msg) {
        if (Config.LOG_ENABLED) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Later calls send no cookies until a response is saved again.
     */
    public static void resetCookies() {
        listCookies = null;
    }

    private static void saveCookieStore(HttpUrl url, List<Cookie> cookiesToUse) {
        listCookies =  cookiesToUse;
    }

    /**
     * The GET behind callAPI(url). The flags decide whether stored cookies are sent and whether
     * the response's cookies replace them.
     */
    public static JSONObject callAPI(String url, final boolean usecookieSession, final boolean saveCookieSession) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)

                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        if (saveCookieSession) {
                            saveCookieStore(url, cookies);
                        }
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        if (usecookieSession) {
                            return getCookieForUrl(url);
                        }
                        return new ArrayList<>();
                    }

                })
                .build();
        if (Uri.parse(url).getQueryParameter("v") == null) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("v", Config.SERVER_VERSION)
                    .build().toString();
        }

        JSONObject result = null;

        Request request = null;
        try {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", "ForumClient/1.0 (5) android android OS/4.4")
                    .get()
                    .build();

            // Gives null without sending when the URL has no host.
            if (request.url().host() == null) {
                return null;
            }

            Response response = client.newCall(request).execute();
            ResponseBody body = response.body();
            result = body != null ? new JSONObject(body.string()) : null;

        } catch (IOException e) {
            log("Failed : Bad request IOException " + url + " : " + e.getMessage());
            e.printStackTrace();
        } catch (JSONException e2) {
            log("Failed : Bad request JSONException " + url + " : " + e2.getMessage());
            e2.printStackTrace();
        } catch (OutOfMemoryError e3) {
            log("Failed : Bad request OutOfMemoryError " + url + " : " + e3.getMessage());
        } catch (IllegalArgumentException e4) {
            log("url = " + url + "/" + e4.getMessage());
        }
        return result;
    }
}
