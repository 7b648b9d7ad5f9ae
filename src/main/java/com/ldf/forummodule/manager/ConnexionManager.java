/*
 * Keeps the signed-in user and a connection flag as static state behind a lazily created instance,
 * and runs the forum module's network calls on AsyncTasks or plain threads. Each task calls
 * ApiManager with a URL built from Config and a path template, parses the "resource"/"resources"
 * JSON envelope into model objects, and stores them on the User, an MPThread or instance fields
 * that getters read later. Every outcome is reported as a broadcast intent through the stored
 * context, so getInstance must have received a context first. Many tasks dereference the static
 * user, so they assume a prior sign-in or cache load. Image upload uses its own OkHttp client so
 * it can report progress and be cancelled.
 */
package com.ldf.forummodule.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.custom.CountingRequestBody;
import com.ldf.forummodule.custom.UpLoadProgressInterceptor;
import com.ldf.forummodule.dao.Ami;
import com.ldf.forummodule.dao.AvatarItem;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.LiveItem;
import com.ldf.forummodule.dao.MPThread;
import com.ldf.forummodule.dao.MessagePrive;
import com.ldf.forummodule.dao.SearchResult;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.dialog.DialogProgressFragmentAbs;
import com.ldf.forummodule.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not a strict singleton: erase() drops the instance, and the next getInstance builds a new one
 * and resets the static user and flag, while search results live per instance.
 */
public class ConnexionManager {

    /**
     * Broadcast actions sent for each outcome. The feed-live actions get "-true" or "-false"
     * appended, and the friend-list actions get the list suffix appended, so receivers must
     * register for those suffixed forms.
     */
    public static final String NOTIF_CONNEXION = "netmums-connexion";
    public static final String NOTIF_ERROR_CONNEXION = "netmums-errorconnexion";
    public static final String NOTIF_ACCOUNT_CREATED = "netmums-accountcreated";
    public static final String NOTIF_ACCOUNT_CREATE_ERR = "netmums-accounterr";
    public static final String NOTIF_VERIF_OK = "netmums-verif-ok";
    public static final String NOTIF_DECONNEXION = "netmums-deconnexion";
    public static final String NOTIF_FEED_LIVE_OK = "netmums-live-ok";
    public static final String NOTIF_FEED_LIVE_ERR = "netmums-live-err";
    public static final String NOTIF_MESSAGES_OK = "netmums-messages-ok";
    public static final String NOTIF_MESSAGES_ERR = "netmums-messages-err";
    public static final String NOTIF_AMIS_OK = "netmums-amis-ok";
    public static final String NOTIF_AMIS_ERR = "netmums-amis-err";
    public static final String NOTIF_MPTHREAD_OK = "netmums-mpthread-ok";
    public static final String NOTIF_MPTHREAD_ERR = "netmums-mpthread-err";
    public static final String NOTIF_MESSAGES_PRIVE_OK = "netmums-messagesprive-ok";
    public static final String NOTIF_MESSAGES_PRIVE_ERR = "netmums-messagesprive-err";
    public static final String NOTIF_POST_MESSAGE_PRIVE_ERR = "netmums-postmessageprive-err";
    public static final String NOTIF_POST_MESSAGE_PRIVE_OK = "netmums-postmessageprive-ok";
    public static final String NOTIF_POST_MESSAGE_SUJET_ERR = "netmums-postmessage-err";
    public static final String NOTIF_POST_MESSAGE_SUJET_OK = "netmums-postmessage-ok";
    public static final String NOTIF_REMOVE_MESSAGE_ERR = "netmumsremove-message-err";
    public static final String NOTIF_REMOVE_MESSAGE_OK = "netmumsremove-message-ok";
    public static final String NOTIF_POST_NEW_MP_THREAD_ERR = "netmums-postmpthread-err";
    public static final String NOTIF_POST_NEW_MP_THREAD_OK = "netmums-postmpthread-ok";
    public static final String NOTIF_UPLOAD_OK = "netmums-upload-ok";
    public static final String NOTIF_UPLOAD_ERR = "netmums-upload-err";
    public static final String NOTIF_POST_NOTE_BLOG_OK = "netmums-postnoteblog-ok";
    public static final String NOTIF_POST_NOTE_BLOG_ERR = "netmums-postnoteblog-err";
    public static final String NOTIF_REMOVE_PHOTO_OK = "netmums-remove-photo-ok";
    public static final String NOTIF_REMOVE_PHOTO_ERR = "netmums-remove-photo-err";
    public static final String NOTIF_SEND_COMMENT_OK = "netmums-comment-ok";
    public static final String NOTIF_SEND_COMMENT_ERR = "netmums-comment-err";
    public static final String NOTIF_RELATED_OK = "netmums-related-ok";
    public static final String NOTIF_RELATED_ERR = "netmums-related-err";
    public static final String NOTIF_VIEW_VOTE_OK = "netmums-viewvote-ok";
    public static final String NOTIF_VIEW_VOTE_ERR = "netmums-viewvote-err";
    public static final String NOTIF_SET_AVATAR_OK = "netmums-set-avatar-ok";
    public static final String NOTIF_SET_AVATAR_ERR = "netmums-set-avatar-err";
    public static final String NOTIF_AVATAR_OK = "netmums-avatar-ok";
    public static final String NOTIF_AVATAR_ERR = "netmums-avatar-err";
    public static final String NOTIF_TOPIC_RECHERCHE_OK = "netmums-recherche-topic-ok";
    public static final String NOTIF_TOPIC_RECHERCHE_ERR = "netmums-recherche-topic-err";
    public static final String NOTIF_NOT_CONNECTED = "netmums-not-connected";
    public static final String NOTIF_AMIS_RECHERCHE_OK = "netmums-recherche-ami-ok";
    public static final String NOTIF_AMIS_RECHERCHE_ERR = "netmums-recherche-ami-err";
    public static final String NOTIF_POST_TOPIC_OK = "netmums-posttopic-ok";
    public static final String NOTIF_POST_TOPIC_ERR = "netmums-posttopic-err";

    public static final String METHOD_POST_TOPIC = "";
    public static final String METHOD_POST_MESSAGE_TOPIC = "";
    /**
     * Search templates are appended to Config.URL_WS, while the other paths are appended to
     * Config.URL_WS_CLUB; their placeholders are filled with String.replace in SearchTask.
     */
    public static final String METHOD_SEARCH_TOPIC_GLOBAL = "forums/search/__SEARCH__/?results_per_page=__NB__&page=__PAGE__";
    public static final String METHOD_SEARCH_TOPIC_FORUM = "forums/search/__SEARCH__/?results_per_page=__NB__&page=__PAGE__&search_forums=__FORUM__";
    /**
     * The page and results_per_page written here are not sent as-is: GetFeedLive and GetMPThread
     * cut the URL at "page=" and rebuild the query with their own page and page size.
     */
    public static final String METHOD_GET_FEED_LIVE_ALL = "users/__USER__/friends/feed/all/?page=1&results_per_page=200";
    public static final String METHOD_GET_FEED_LIVE_ME = "users/__USER__/feed/all/?page=1&results_per_page=200";
    public static final String METHOD_GET_MESSAGES = "users/__USER__/threads/?page=1&results_per_page=200";
    public static final String METHOD_GET_LIST_AMIS = "users/__USER__/friends/";
    /**
     * Suffixes appended to METHOD_GET_LIST_AMIS to choose a friend list; GetAmis reuses the same
     * suffix as the User list key and on its broadcast action.
     */
    public static final String CONFIG_AMIS_TOUS = "";
    public static final String CONFIG_AMIS_TO_VALIDATE = "to_validate/";
    public static final String CONFIG_AMIS_INVITED = "invited/";
    public static final String METHOD_NEW_MP_THREAD = "users/__USER__/threads/";
    public static final String METHOD_GET_THREAD = "users/__USER__/threads/__THREAD_ID__/";
    public static final String METHOD_AUTH = "auth";
    public static final String METHOD_USER = "users";
    public static final String METHOD_SOCIAL_AUTH = "ext_auth";
    public static final String METHOD_DEFAULT_AVATARS = "users/@default/avatars/";
    public static final String METHOD_USER_AVATARS = "users/__USER__/avatars/";
    public static final String METHOD_USER_DATA = "users/__USER__/";
    public static final String METHOD_SEARCH_AMI = "users/?q=s=__SEARCH__";
    public static final String METHOD_NEW_NOTE_BLOG = "users/__USER__/medias/articles/";
    public static final String METHOD_POST_AVATAR = "users/__USER__/avatars/";
    public static final String METHOD_POST_ALBUM = "users/__USER__/categories/mobile/medias/photos/";
    public static final String METHOD_DELETE_THREAD = "users/__USER__/threads/__THREAD_ID__/";

    /**
     * Live-feed page size, used both in the request and to derive totalPage in the OK broadcast.
     */
    private static final int NB_COMMENT = 20;
    /**
     * Page size for private threads and their messages; also used to derive the current page from
     * counts already loaded.
     */
    private static final int NB_MESSAGE_PRIVE = 20;

    /**
     * Set only while manageImageUploading runs, so the progress listener can cancel the call;
     * cleared in that method's finally block.
     */
    private Call mCancelableCall;
    /**
     * Last topic search page, replaced wholesale by SearchTask and read through getSearchResult().
     */
    private List<SearchResult> listResultTopicSearch;
    /**
     * Last user search result, written by FriendsRequest or setListAmisRecherche and read through
     * getFriendsRequest().
     */
    private List<Ami> listAmisRecherche;

    private static ConnexionManager instance;
    /**
     * Context for every broadcast; replaced by each getInstance call that passes a non-null
     * context.
     */
    private static Context mContext;
    /**
     * Shared by all instances; set by sign-in, account creation or getUserCache, and cleared by
     * signOut or a new instance.
     */
    private static User user;
    private static boolean isConnected;

    /**
     * Needs both the flag and a user, because destroy() clears only the flag and getUserCache()
     * can set the user without touching the flag.
     */
    public static boolean isConnected() {
        return isConnected && user != null;
    }

    public static User getUser() {
        return user;
    }

    public static boolean isInit() {
        return instance != null;
    }

    /**
     * Only drops the flag: user, instance, cache and cookies stay, so connect() can restore the
     * session later.
     */
    public static void destroy() {
        isConnected = false;
    }

    /**
     * A null context keeps the stored one, so later callers may pass null once a context is set.
     * Creating the instance resets user and flag, so after erase() the session must be rebuilt
     * with connect() or signIn.
     */
    public static ConnexionManager getInstance(Context context) {
        if (context != null)
            mContext = context;

        if (instance == null) {
            isConnected = false;
            user = null;
            instance = new ConnexionManager();
        }

        return instance;
    }

    /**
     * Full sign-in: with forced false, VerifyConnection adopts userCo as the static user on
     * success and broadcasts NOTIF_CONNEXION.
     */
    public void signIn(User userCo) {
        signIn(userCo, false);
    }

    /**
     * Argument order matters: CreateUser reads params[0] as pseudo, params[1] as email and
     * params[2] as password.
     */
    public void createUser(String pseudo, String mail, String password) {
        CreateUser createUser = new CreateUser();
        Utils.execute(createUser, pseudo, mail, password);
    }

    /**
     * With forced true this is a verification only: the current static user is kept and refreshed,
     * success sends NOTIF_VERIF_OK, and a server rejection signs the session out.
     */
    public void signIn(User userCo, boolean forced) {
        VerifyConnection verifyConnection = new VerifyConnection();
        Utils.execute(verifyConnection, userCo, forced);
    }

    /**
     * Restores the session from the cache and reports connected at once, before the server
     * confirms; the verification sign-in then runs in the background and signs out if the server
     * rejects it. With no cached user nothing is broadcast and the flag is returned as it stands.
     */
    public boolean connect() {
        getUserCache();
        if (user != null) {
            isConnected = true;
            mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_CONNEXION));
            signIn(user, true);
        }
        return isConnected;
    }

    /**
     * Overwrites the static user with whatever CacheManager returns under the key "User",
     * replacing any user already in memory.
     */
    public User getUserCache() {

        user = (User) CacheManager.loadCacheObject(Config.DIR_DATA, "User");
        return user;
    }

    /**
     * Clears memory, the cached "User" entry (by writing null under the same key) and ApiManager's
     * cookies before broadcasting, so a later connect() finds no session.
     */
    public void signOut() {
        isConnected = false;
        user = null;
        CacheManager.createCacheObject(null, Config.DIR_DATA, "User");
        ApiManager.resetCookies();
        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_DECONNEXION));
    }

    /**
     * Drops only the instance; the static user, flag and context stay until the next getInstance,
     * which resets user and flag.
     */
    public static void erase() {
        instance = null;
    }

    public void setListAmisRecherche(List<Ami> listAmisRecherche) {
        this.listAmisRecherche = listAmisRecherche;
    }

    /**
     * Never returns null: an empty list stands for no search done yet.
     */
    public List<Ami> getFriendsRequest() {
        if (listAmisRecherche != null)
            return listAmisRecherche;
        else return new ArrayList<>();
    }

    /**
     * Posts the new account as a JSON string in a multipart "content" field. On success it builds
     * the static user from the pseudo and a hash of the password, fills it from the returned
     * "resource" and caches it.
     */
    private class CreateUser extends AsyncTask<Object, Object, Boolean> {
        /**
         * Raw response kept so onPostExecute can tell a missing response from a server refusal.
         */
        private JSONObject object = null;

        @Override
        protected Boolean doInBackground(Object... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The email is taken from params[1] and the password from params[2], matching
                // createUser's argument order.
                jsonObject.put("pseudo", params[0]);
                jsonObject.put("password", params[2]);
                jsonObject.put("href", Config.URL_WS_CLUB + "/users/");
                jsonObject.put("type", "user");
                jsonObject.put("email", params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // The server expects the JSON as text inside a form field, not as a JSON request body.
            RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("content", jsonObject.toString()).build();

            JSONObject json = ApiManager.callAPIPost(METHOD_USER, requestBody, false, true);

            object = json;
            // Null means no usable response and an "error" key means the server refused; both
            // return false, and onPostExecute tells them apart through object.
            if (json == null) {
                return false;
            } else if (json.has("error")) {
                return false;
            }
            // The user holds a hash of the password bytes computed with Config.HASH_TYPE, not the
            // password itself; getBytes() uses the platform default charset.
            user = new User((String) params[0], Utils.getHash(((String) params[2]).getBytes(), Config.HASH_TYPE));

            // A missing "resource" is only logged: the account still counts as created, but the
            // user is then neither refreshed nor cached.
            try {
                user.updateUser(object.getJSONObject("resource"));
                CacheManager.createCacheObject(user, Config.DIR_DATA, "User");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Runs on the main thread. A successful creation counts as a sign-in, so both the
         * account-created and the connection broadcasts go out.
         */
        @Override
        public void onPostExecute(Boolean success) {
            if (success) {
                isConnected = true;
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_ACCOUNT_CREATED));
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_CONNEXION));
            } else {
                // Extras let receivers choose a message: reseau true means no response; an error
                // response whose JSON text contains "406" anywhere also gets a second boolean
                // extra; any other refusal gets reseau false alone.
                if (object == null) {
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_ACCOUNT_CREATE_ERR).putExtra("reseau", true));
                } else if (object.has("error") && object.toString().contains("406")) {
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_ACCOUNT_CREATE_ERR).putExtra("reseau", false).putExtra("yopmail", true));
                } else {
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_ACCOUNT_CREATE_ERR).putExtra("reseau", false));
                }
            }
        }
    }

    /**
     * Authenticates by pseudo and password, or through the external-auth endpoint when the user
     * has a uid. params[0] is the User and params[1] the forced flag.
     */
    private class VerifyConnection extends AsyncTask<Object, Object, Boolean> {

        /**
         * Assigned only after a non-null response, so when the request returned nothing
         * onPostExecute sees false and reports a plain connection error.
         */
        private boolean verifOnly;
        /**
         * True only when the server answered with an "error" key, which separates a rejected login
         * from a network failure.
         */
        private boolean unauthorized = false;

        @Override
        protected Boolean doInBackground(Object... params) {
            User userCo = (User) params[0];

            JSONObject json;
            // Without a uid the pseudo and the extra fixed values go in the query string, and the
            // user's stored password value goes in a multipart "password" field.
            if (userCo.getUid() == null)
                json = ApiManager.callAPIPostWithUrl(Uri.parse(Config.URL_WS_CLUB + METHOD_AUTH).buildUpon().appendQueryParameter("pseudo", userCo.getPseudoDisplay()).appendQueryParameter("connected", "3").appendQueryParameter("max_domain", "2").build().toString(), new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("password", userCo.getMdp()).build(), false, true);
            else {
                // With a uid the client value is "facebook" when a Facebook token is held, and
                // "google" otherwise.
                String clientName;
                if (userCo.getFbAccessToken() == null) {
                    clientName = "google";
                } else {
                    clientName = "facebook";
                }
                String url = Uri.parse(Config.URL_WS_CLUB + METHOD_SOCIAL_AUTH).buildUpon().appendQueryParameter("client", clientName).build().toString();
                // Fields the app has no value for are sent as empty strings; the Facebook name and
                // token are added only for that client.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("birthday", "");
                    jsonObject.put("city", "");
                    jsonObject.put("country", "");
                    jsonObject.put("email", userCo.getEmail());
                    if (clientName.equals("facebook")) {
                        jsonObject.put("facebook_name", "");
                        jsonObject.put("facebook_token", userCo.getFbAccessToken());
                    }
                    jsonObject.put("first_name", userCo.getFirstName());
                    jsonObject.put("force_join", "1");
                    jsonObject.put("last_name", userCo.getLastName());
                    jsonObject.put("postcode", "");
                    jsonObject.put("pseudo", userCo.getPseudoDisplay());
                    // Gender is sent as its decimal string form.
                    jsonObject.put("sex", String.valueOf(userCo.getGender()));
                    jsonObject.put("uid", userCo.getUid());
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("content", jsonObject.toString()).build();

                json = ApiManager.callAPIPostWithUrl(url, requestBody, false, true);
            }
            if (json == null) {
                return false;
            }
            verifOnly = (boolean) params[1];
            // A rejection wipes the cached user so a later connect() does not retry the same
            // credentials; the in-memory user is cleared only later, by signOut in verification
            // mode.
            if (json.has("error")) {
                unauthorized = true;
                CacheManager.createCacheObject(null, Config.DIR_DATA, "User");
                return false;
            }

            // In verification mode the existing static user is refreshed, not userCo, so a check
            // started from connect() updates the object it restored.
            if (!verifOnly) {
                user = userCo;
            }

            // Failures here are only logged: the login still counts as successful even if the user
            // was not refreshed or cached. In verification mode a null static user is skipped.
            try {
                if (user != null) {
                    user.updateUser(json.getJSONObject("resource"));
                    CacheManager.createCacheObject(user, Config.DIR_DATA, "User");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        /**
         * Runs on the main thread; it maps the three results (success, rejection, no response) to
         * broadcasts, with the mode deciding which.
         */
        @Override
        public void onPostExecute(Boolean success) {
            if (success) {
                isConnected = true;
                if (!verifOnly)
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_CONNEXION));
                else {
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_VERIF_OK));
                }
            } else {
                // A rejected verification ends the session through signOut, while a rejected
                // explicit sign-in only clears the flag and reports an error.
                if (unauthorized) {
                    isConnected = false;
                    if (verifOnly) {
                        signOut();
                        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_DECONNEXION));
                    } else {
                        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_ERROR_CONNEXION));
                    }
                } else {
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_ERROR_CONNEXION));
                }
            }
        }
    }

    /**
     * The search runs on a new thread; fullResults chooses the page size (25 rather than 3) and a
     * null forum searches all forums.
     */
    public void searchTopics(String search, int pageForced, String forum, boolean fullResults) {
        SearchTask searchTask = new SearchTask(search, pageForced, forum, fullResults);
        Thread thread = new Thread(searchTask);
        thread.start();
    }

    /**
     * isFriend picks the friends' feed rather than the user's own; pageForced is the 1-based page
     * to fetch.
     */
    public void launchFeedLiveGetting(int pageForced, boolean isFriend) {
        GetFeedLive getFeedLive = new GetFeedLive(pageForced, isFriend);
        Thread thread = new Thread(getFeedLive);
        thread.start();
    }

    /**
     * Fetches the user's avatars, then the default ones, before checking either. Defaults are
     * appended after the user's own and are optional; only a failing user list reports
     * NOTIF_AVATAR_ERR. The combined list replaces the user's avatar list.
     */
    public void launchAvatarsGetting() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = Config.URL_WS_CLUB + METHOD_USER_AVATARS.replace("__USER__", user.getPseudoToUse());
                JSONObject json = ApiManager.callAPI(url, true, false);

                JSONObject jsonDefault = ApiManager.callAPI(Config.URL_WS_CLUB + METHOD_DEFAULT_AVATARS, true, false);

                if (json == null || json.has("error")) {
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_AVATAR_ERR));
                } else {
                    try {
                        JSONArray avatars = json.getJSONObject("resource").getJSONArray("resources");
                        List<AvatarItem> list = new ArrayList<>();
                        for (int i = 0; i < avatars.length(); i++) {
                            list.add(new AvatarItem(avatars.getJSONObject(i)));
                        }

                        // A failing default list is only logged, so the user's own avatars are
                        // still delivered.
                        if (jsonDefault != null && !jsonDefault.has("error")) {
                            try {
                                JSONArray defaults = jsonDefault.getJSONObject("resource").getJSONArray("resources");

                                for (int i = 0; i < defaults.length(); i++) {
                                    list.add(new AvatarItem(defaults.getJSONObject(i)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        user.setListAvatars(list);
                        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_AVATAR_OK));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_AVATAR_ERR));
                    }
                }
            }
        }).start();
    }

    /**
     * Marks the chosen avatar as current with a PUT to its own URL under the avatar list. On
     * success the upload-OK action is also sent with the avatar's tns1 URL, so receivers that
     * refresh after an avatar upload refresh here too.
     */
    public void setAvatar(final AvatarItem avatarItem) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = ApiManager.callAPIPutWithUrl(Config.URL_WS_CLUB + METHOD_POST_AVATAR.replace("__USER__", user.getPseudoToUse()) + avatarItem.getId() + "/", "{\"is_current\": true}", true);

                if (json == null || json.has("error")) {
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_SET_AVATAR_ERR));
                } else {
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_SET_AVATAR_OK));
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_UPLOAD_OK).putExtra("url", avatarItem.getTns1()));
                }
            }
        }).start();
    }

    /**
     * Checks the raw flag, not isConnected(); when it is false only NOTIF_NOT_CONNECTED is sent
     * and no request is made.
     */
    public void sendViewVote(String id, boolean isVote, String url, int nbBefore) {
        if (isConnected) {
            ViewVoteTask task = new ViewVoteTask(id, isVote, url, nbBefore);
            Thread thread = new Thread(task);
            thread.start();
        } else {
            mContext.sendBroadcast(new Intent(NOTIF_NOT_CONNECTED));
        }
    }

    /**
     * Same gate as sendViewVote; the comment is posted to the given URL on a new thread.
     */
    public void sendComment(String comment, String url) {
        if (isConnected) {
            SendComment sendComment = new SendComment(url, comment);
            Thread thread = new Thread(sendComment);
            thread.start();
        } else {
            mContext.sendBroadcast(new Intent(NOTIF_NOT_CONNECTED));
        }
    }

    /**
     * Same gate as sendViewVote; urlToRemove is the full URL that receives the DELETE.
     */
    public void removePhoto(String urlToRemove) {
        if (isConnected) {
            RemovePhoto removePhoto = new RemovePhoto(urlToRemove);
            Thread thread = new Thread(removePhoto);
            thread.start();
        } else {
            mContext.sendBroadcast(new Intent(NOTIF_NOT_CONNECTED));
        }
    }

    /**
     * typeAmis is appended to the friends path, for example one of the CONFIG_AMIS_ suffixes, and
     * also becomes the broadcast suffix.
     */
    public void launchAmisGetting(String typeAmis) {
        GetAmis getAmis = new GetAmis(typeAmis);
        Thread thread = new Thread(getAmis);
        thread.start();
    }

    public void launchMPThreadGetting(int pageForced) {
        GetMPThread getMessages = new GetMPThread(pageForced);
        Thread thread = new Thread(getMessages);
        thread.start();
    }

    /**
     * -1 tells GetMPThread to derive the next page from the threads already loaded.
     */
    public void launchMPThreadGetting() {
        GetMPThread getMessages = new GetMPThread(-1);
        Thread thread = new Thread(getMessages);
        thread.start();
    }

    public List<SearchResult> getSearchResult() {
        if (listResultTopicSearch != null)
            return listResultTopicSearch;
        else return new ArrayList<>();
    }

    /**
     * pageForced counts back from the newest page: 1 is the last API page, as GetMessagesPrive
     * computes.
     */
    public void launchMessagesPriveGetting(MPThread mpThread, int pageForced) {
        GetMessagesPrive getMessagesPrive = new GetMessagesPrive(mpThread, pageForced);
        Thread thread = new Thread(getMessagesPrive);
        thread.start();
    }

    public void launchMessagePriveRemoving(MPThread mpThread) {
        RemoveMessagePrive removeMessagePrive = new RemoveMessagePrive(mpThread);
        Thread thread = new Thread(removeMessagePrive);
        thread.start();
    }

    public void getRelatedRessource(LiveItem currentRelated) {
        GetRelatedRessource getRelatedRessource = new GetRelatedRessource(currentRelated);
        Thread thread = new Thread(getRelatedRessource);
        thread.start();
    }

    /**
     * Shows the progress dialog on the calling thread before the worker starts, since
     * manageImageUploading reports progress and cancellation through it. Album uploads go to the
     * mobile photos path with Config's version parameter; avatars go to the avatar list. The
     * bitmap is recycled afterwards in every case, so callers must not reuse it.
     */
    public void uploadImage(final AppCompatActivity context, final Bitmap bitmap, final String nom, final boolean isAvatar, final DialogProgressFragmentAbs mDialog) {
        mDialog.show(context.getSupportFragmentManager(), "Progress");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url;
                    if (!isAvatar) {
                        url = Config.URL_WS_CLUB + METHOD_POST_ALBUM.replace("__USER__", user.getPseudoToUse());
                        // The version parameter is added only when the URL has none, so one
                        // already present is kept.
                        if (Uri.parse(url).getQueryParameter("v") == null) {
                            url = Uri.parse(url).buildUpon().appendQueryParameter("v", Config.SERVER_VERSION).build().toString();
                        }
                    } else {
                        url = Config.URL_WS_CLUB + METHOD_POST_AVATAR.replace("__USER__", user.getPseudoToUse());
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", isAvatar ? "avatar" : "photo");
                    jsonObject.put("description", "");
                    jsonObject.put("href", url);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect; the whole encoded
                    // image is held in memory before sending.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] bitmapdata = stream.toByteArray();
                    // One form carries the JSON descriptor, the user's hash as hash_check, and the
                    // image as part "file" named nom plus ".png".
                    RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("content", jsonObject.toString())
                            .addFormDataPart("hash_check", user.getHash())
                            .addPart(
                                    Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + nom + ".png\""),
                                    RequestBody.create(MediaType.parse("image/png"), bitmapdata))
                            .build();


                    // Blocks until the upload ends, fails or is cancelled;
                    // dismissAllowingStateLoss avoids an exception if the activity has already
                    // saved its state.
                    JSONObject json = manageImageUploading(requestBody, url, mDialog);
                    mDialog.dismissAllowingStateLoss();
                    // A cancelled or failed upload comes back as null and reports
                    // NOTIF_UPLOAD_ERR.
                    if (json == null || json.has("error")) {
                        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_UPLOAD_ERR));
                    } else {
                        // Avatars report their tns1 image URL; album photos report embed_bbcode so
                        // it can be placed in a message. A missing key still sends the OK
                        // broadcast, with an empty string.
                        if (isAvatar) {
                            String urlImage = "";
                            try {
                                urlImage = json.getJSONObject("resource").getString("tns1");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_UPLOAD_OK).putExtra("url", urlImage));
                        } else {
                            String bbCode = "";
                            try {
                                bbCode = json.getJSONObject("resource").getString("embed_bbcode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_UPLOAD_OK).putExtra("bbCode", bbCode));
                        }
                    }

                } catch (Exception e1) {
                    // An exception thrown before the upload returns skips the dismissal and the
                    // broadcast; it is only logged.
                    e1.printStackTrace();
                } finally {
                    if (bitmap != null) {
                        // Runs after success, failure or exception, so the bitmap is always
                        // released once the worker ends.
                        bitmap.recycle();
                    }
                }
            }
        }).start();
    }

    /**
     * Same name as the getter, but this overload starts a user search whose result that getter
     * returns later.
     */
    public void getFriendsRequest(String search) {
        new Thread(new FriendsRequest(search)).start();
    }

    /**
     * recipients must be JSON array text; malformed text throws inside the try and reports
     * NOTIF_POST_NEW_MP_THREAD_ERR.
     */
    public void postNewMessagePriveThread(final String recipients, final String titre, final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = Config.URL_WS_CLUB + METHOD_NEW_MP_THREAD.replace("__USER__", user.getPseudoToUse());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("title", titre);
                    jsonObject.put("content", message);
                    jsonObject.put("type", "thread");
                    jsonObject.put("href", url);
                    jsonObject.put("recipients", new JSONArray(recipients));

                    RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("content", jsonObject.toString())
                            .addFormDataPart("hash_check", user.getHash())
                            .build();


                    JSONObject json = ApiManager.callAPIPostWithUrl(url, requestBody, true, false);

                    if (json == null || json.has("error")) {
                        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_POST_NEW_MP_THREAD_ERR));
                    } else {
                        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_POST_NEW_MP_THREAD_OK));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_POST_NEW_MP_THREAD_ERR));
                }
            }
        }).start();
    }

    /**
     * Posts a blog article in the same form as the other posts: JSON descriptor in "content" plus
     * the user's hash_check.
     */
    public void postNewNoteBlog(final String titre, final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = Config.URL_WS_CLUB + METHOD_NEW_NOTE_BLOG.replace("__USER__", user.getPseudoToUse());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("title", titre);
                    jsonObject.put("content", message);
                    jsonObject.put("type", "article");
                    jsonObject.put("href", url);

                    RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("content", jsonObject.toString())
                            .addFormDataPart("hash_check", user.getHash())
                            .build();


                    JSONObject json = ApiManager.callAPIPostWithUrl(url, requestBody, true, false);

                    if (json == null || json.has("error")) {
                        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_POST_NOTE_BLOG_ERR));
                    } else {
                        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_POST_NOTE_BLOG_OK));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_POST_NOTE_BLOG_ERR));
                }
            }
        }).start();
    }

    /**
     * Fire and forget: the result is ignored and nothing is broadcast. The body is built by
     * concatenation, so the three push flags appear as JSON true/false literals.
     */
    public void updatePrefs() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiManager.callAPIPutWithUrl(Config.URL_WS_CLUB + METHOD_USER_DATA.replace("__USER__", user.getPseudoToUse()), "{\"push_new_thread\":" + user.isPushMessage() + ",\"push_friend_request\":" + user.isPushFriend() + ",\"push_new_media_comment\":" + user.isPushComment() + "}", true);
            }
        }).start();
    }

    /**
     * The thread's own API URL plus "messages/" is both the request target and the href inside the
     * payload.
     */
    public void postMessagePrive(final MPThread mpThread, final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = mpThread.getUrlAPI() + "messages/";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("content", message);
                    jsonObject.put("type", "post");
                    jsonObject.put("href", url);

                    RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("content", jsonObject.toString())
                            .addFormDataPart("hash_check", user.getHash())
                            .build();


                    JSONObject json = ApiManager.callAPIPostWithUrl(url, requestBody, true, false);

                    if (json == null || json.has("error")) {
                        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_POST_MESSAGE_PRIVE_ERR));
                    } else {
                        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_POST_MESSAGE_PRIVE_OK));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_POST_MESSAGE_PRIVE_ERR));
                }
            }
        }).start();
    }

    /**
     * The topic's API URL plus "posts/" is both target and href; any exception, including a JSON
     * one, reports the error action.
     */
    public void postMessageSujet(final Sujet sujet, final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = sujet.getUrlAPI() + "posts/";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("content", message);
                    jsonObject.put("type", "post");
                    jsonObject.put("href", url);

                    RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("content", jsonObject.toString())
                            .addFormDataPart("hash_check", user.getHash())
                            .build();


                    JSONObject json = ApiManager.callAPIPostWithUrl(url, requestBody, true, false);

                    if (json == null || json.has("error")) {
                        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_POST_MESSAGE_SUJET_ERR));
                    } else {
                        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_POST_MESSAGE_SUJET_OK));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_POST_MESSAGE_SUJET_ERR));
                }
            }
        }).start();
    }

    /**
     * Appends "/topics/last/" with a leading slash to the sub-category URL; the title and first
     * message travel together in one post.
     */
    public void postNewTopic(final SousCategorie sousCateg, final String title, final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = sousCateg.getUrlApi() + "/topics/last/";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("title", title);
                    jsonObject.put("content", message);
                    jsonObject.put("type", "post");
                    jsonObject.put("href", url);

                    RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("content", jsonObject.toString())
                            .addFormDataPart("hash_check", user.getHash())
                            .build();


                    JSONObject json = ApiManager.callAPIPostWithUrl(url, requestBody, true, false);

                    if (json == null || json.has("error")) {
                        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_POST_TOPIC_ERR));
                    } else {
                        mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_POST_TOPIC_OK));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_POST_TOPIC_ERR));
                }
            }
        }).start();
    }

    /**
     * Builds a separate OkHttp client for each upload: the interceptor wraps the body to report
     * bytes written, and the cookie jar supplies ApiManager's cookies while ignoring any the
     * response sets. Returns the parsed JSON, or null on I/O failure, cancellation, a non-JSON
     * body or out-of-memory.
     */
    private JSONObject manageImageUploading(final RequestBody requestBody, String urlMedia, final DialogProgressFragmentAbs mDialog) {

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new UpLoadProgressInterceptor(new CountingRequestBody.Listener() {
                    @Override
                    public void onRequestProgress(long bytesWritten, final long contentLength) {

                        // Cancellation is polled on each progress callback; once the dialog asks,
                        // the call is cancelled, execute() fails with an IOException and the
                        // method returns null.
                        if (mDialog.isCancelAsked()) {
                            if (mCancelableCall != null && !mCancelableCall.isCanceled()) {
                                mCancelableCall.cancel();
                            }
                        } else {
                            // Progress is a percentage of contentLength, for example 512000 of
                            // 2048000 bytes gives 25; the update is posted to the dialog's handler
                            // because this callback runs on the uploading thread.
                            final int progress = (int) (((float) bytesWritten / contentLength) * 100);
                            mDialog.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The dialog may already be gone when the posted runnable
                                        // runs, hence the null checks.
                                        if (mDialog != null && mDialog.getDialog() != null)
                                            ((ProgressDialog) mDialog.getDialog()).setProgress(progress);
                                    } catch (ArithmeticException e) {
                                        if (mDialog != null && mDialog.getDialog() != null)
                                            ((ProgressDialog) mDialog.getDialog()).setProgress(0);
                                    }
                                }
                            });
                        }
                    }
                }))
                .cookieJar(new CookieJar() {
                    // Cookies set by the upload response are not stored.
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {//add needed cookies
                        return ApiManager.getCookieForUrl(url);
                    }
                })
                .build();

        // Adds its own v value only when the URL has none; album URLs already carry Config's
        // version from uploadImage, so this applies to avatar uploads.
        if (Uri.parse(urlMedia).getQueryParameter("v") == null) {
            urlMedia = Uri.parse(urlMedia).buildUpon().appendQueryParameter("v", "2").build().toString();
        }


        Request requestOkHttp = new Request.Builder()
                .url(urlMedia)
                .header("User-Agent", "Netmums/1.0 (5) android android OS/4.4")
                .post(requestBody)
                .build();

        // Stored before execute() so the progress listener, running during the send, can cancel
        // this exact call.
        mCancelableCall = client.newCall(requestOkHttp);


        JSONObject json = null;
        try {
            // execute() blocks the worker thread. The status code is not checked, so any JSON
            // body, error envelope included, is returned for the caller to inspect; a null body
            // yields null.
            Response response = mCancelableCall.execute();
            if (response != null) {
                ResponseBody body = response.body();
                if (body != null) {
                    try {
                        json = new JSONObject(body.string());
                    } catch (IOException e) {

                        ApiManager.log("Failed : Bad request IOException " + e.getMessage());
                        return null;
                    }
                }
            }
        } catch (IOException e) {
            ApiManager.log("Failed : Bad request IOException " + e.getMessage());
            return null;
        } catch (JSONException e) {
            ApiManager.log("Failed : Bad request JSONException " + e.getMessage());
            return null;
        } catch (OutOfMemoryError e) {
            ApiManager.log("Failed : Bad request OutOfMemoryError " + e.getMessage());
            return null;
        } finally {
            // Clears the handle on every exit so a late progress callback cannot cancel a finished
            // call.
            mCancelableCall = null;
        }

        return json;
    }

    /**
     * Loads one page of either the friends' activity or the user's own feed into the User and
     * reports page counts.
     */
    private class GetFeedLive implements Runnable {

        private int pageForced;
        private boolean mFriend;

        public GetFeedLive(int page, boolean isFriend) {
            pageForced = page;
            mFriend = isFriend;
        }

        @Override
        public void run() {
            String url = Config.URL_WS_CLUB + (mFriend ? METHOD_GET_FEED_LIVE_ALL : METHOD_GET_FEED_LIVE_ME).replace("__USER__", user.getPseudoToUse());
            // Replaces the template's query, for example page 3 gives
            // "...feed/all/?page=3&results_per_page=20".
            if (url.contains("page=")) {
                url = url.split("page=")[0] + "page=" + pageForced + "&results_per_page=" + NB_COMMENT;
            }

            JSONObject json = ApiManager.callAPI(url, true, false);

            if (json == null || json.has("error")) {
                // A failure reports the previous page, never below 1, so the receiver can roll
                // back its page counter; the "-true"/"-false" suffix separates the two feeds.
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_FEED_LIVE_ERR + "-" + mFriend).putExtra("page", pageForced != 1 ? pageForced - 1 : 1));
            } else {

                try {

                    JSONArray resources = json.getJSONObject("resource").getJSONArray("resources");

                    List<LiveItem> list = new ArrayList<>();

                    // Items that fail to parse are skipped one by one, and friend-comment items
                    // are left out of the list.
                    for (int i = 0; i < resources.length(); i++) {
                        try {
                            LiveItem live = new LiveItem(mContext, user.getPseudoToUse(), resources.getJSONObject(i));
                            if (live.getType() != LiveItem.Type.FRIEND_COMMENT)
                                list.add(live);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    user.setListeFeedLive(list, pageForced, mFriend);


                    // totalPage is results_count / 20 + 1 with integer division, for example 45
                    // results give 3; a missing count (-1) gives 1.
                    int results_count = json.getJSONObject("resource").optInt("results_count", -1);
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_FEED_LIVE_OK + "-" + mFriend).putExtra("totalPage", results_count / NB_COMMENT + 1).putExtra("page", pageForced));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_FEED_LIVE_ERR + "-" + mFriend).putExtra("page", pageForced != 1 ? pageForced - 1 : 1));
                }
            }
        }
    }

    /**
     * Loads one friend list, chosen by the type suffix, into the User under that suffix.
     */
    private class GetAmis implements Runnable {

        private String type;

        public GetAmis(String type) {
            this.type = type;
        }

        @Override
        public void run() {
            // For example the suffix "invited/" gives ".../friends/invited/", and the broadcast
            // becomes NOTIF_AMIS_OK followed by "invited/".
            String url = Config.URL_WS_CLUB + METHOD_GET_LIST_AMIS.replace("__USER__", user.getPseudoToUse()) + type;
            JSONObject json = ApiManager.callAPI(url, true, false);

            if (json == null || json.has("error")) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_AMIS_ERR + type));
            } else {

                try {

                    JSONArray resources = json.getJSONObject("resource").getJSONArray("resources");

                    List<Ami> list = new ArrayList<>();

                    // A JSONException on any item makes the whole fetch report an error rather
                    // than skipping that item.
                    for (int i = 0; i < resources.length(); i++) {
                        list.add(new Ami(resources.getJSONObject(i)));
                    }
                    user.setListeAmis(list, type);
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_AMIS_OK + type));
                } catch (JSONException e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_AMIS_ERR + type));
                }
            }
        }
    }

    /**
     * Loads a page of private-message threads into the User and reports the total and unread
     * counts.
     */
    private class GetMPThread implements Runnable {
        private int pageForced;

        public GetMPThread(int pageForced) {
            this.pageForced = pageForced;
        }

        @Override
        public void run() {

            // Returns without any broadcast when no user is signed in; the check is repeated after
            // the network call because signOut may clear the user meanwhile.
            if (user == null)
                return;

            // With -1 the next page follows from the threads already loaded: 40 threads give 40 /
            // 20 + 1 = page 3, while 35 give page 2, which fetches the partly filled page again.
            int currentPage = user.getListMPThread().size() / NB_MESSAGE_PRIVE + 1;
            int page = pageForced == -1 ? currentPage : pageForced;
            String url = Config.URL_WS_CLUB + METHOD_GET_MESSAGES.replace("__USER__", user.getPseudoToUse());
            if (url.contains("page=")) {
                url = url.split("page=")[0] + "page=" + page + "&results_per_page=" + NB_MESSAGE_PRIVE;
            }
            // Appended with "&" because the rebuilt URL already has a query string.
            url += "&convert_app_url=true";

            JSONObject json = ApiManager.callAPI(url, true, false);

            if (json == null) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_MPTHREAD_ERR));
            } else if (json.has("error")) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_MPTHREAD_ERR));
            } else {

                try {

                    JSONArray messages = json.getJSONObject("resource").getJSONArray("resources");

                    List<MPThread> list = new ArrayList<>();

                    for (int i = 0; i < messages.length(); i++) {
                        try {
                            // A thread that fails to parse is skipped and logged; the rest of the
                            // page is still stored.
                            MPThread thread = new MPThread(mContext, messages.getJSONObject(i));

                            list.add(thread);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (user == null)
                        return;

                    user.setMessagesPrive(list, page);


                    // A missing total defaults to -1 and a missing unread count to 0, and both are
                    // sent as extras.
                    int results_count = json.getJSONObject("resource").optInt("results_count", -1);
                    int result_unread_count = json.getJSONObject("resource").optInt("nb_unread_thread", 0);

                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_MPTHREAD_OK).putExtra("count", results_count).putExtra("count_unread", result_unread_count));

                } catch (JSONException e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_MPTHREAD_ERR));
                }
            }
        }
    }

    /**
     * Loads one page of messages of a private thread into that MPThread; a thread known only by
     * its id is first fetched and constructed.
     */
    private class GetMessagesPrive implements Runnable {

        private MPThread mpThread;
        private int pageForced;

        public GetMessagesPrive(MPThread mess, int pageForced) {
            this.mpThread = mess;
            this.pageForced = pageForced;
        }

        @Override
        public void run() {
            // A null title marks a thread not yet loaded; it must be constructed first so its
            // message count is known before paging.
            if (mpThread.getTitre() == null) {
                String url = Config.URL_WS_CLUB + METHOD_GET_THREAD.replace("__USER__", user.getPseudoToUse()).replace("__THREAD_ID__", "" + mpThread.getId());
                JSONObject json = ApiManager.callAPI(url + "?convert_app_url=true", true, false);

                if (json == null || json.has("error")) {
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_MESSAGES_PRIVE_ERR));
                    return;
                }

                try {
                    // optJSONObject gives null when "resource" is missing; a construct failure of
                    // that exception type is only logged and paging continues.
                    mpThread.construct(mContext, json.optJSONObject("resource"));
                } catch (Forum.UnsupportedOptionsException e) {
                    e.printStackTrace();
                }
            }

            // currentPage is the last API page: 45 messages give 44 / 20 + 1 = 3, and exactly 40
            // give 2, where 40 / 20 + 1 would point at an empty page.
            int currentPage = (mpThread.getNbMessage() - 1) / NB_MESSAGE_PRIVE + 1;

            // pageForced counts back from the last page
            int apiPage = currentPage + 1 - pageForced;

            // With 3 pages, pageForced 1 requests API page 3 (the newest) and pageForced 3
            // requests page 1.
            String url = Config.URL_WS_CLUB + METHOD_GET_THREAD.replace("__USER__", user.getPseudoToUse()).replace("__THREAD_ID__", "" + mpThread.getId()) + "messages/?page=" + apiPage + "&results_per_page=" + NB_MESSAGE_PRIVE;
            JSONObject json = ApiManager.callAPI(url + "&convert_app_url=true", true, false);

            if (json == null || json.has("error")) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_MESSAGES_PRIVE_ERR).putExtra("page", pageForced != 1 ? pageForced - 1 : 1));
            } else {

                try {
                    int results_count = json.getJSONObject("resource").optInt("results_count", -1);
                    JSONArray messages = json.getJSONObject("resource").getJSONArray("resources");

                    // A TreeSet orders messages by MessagePrive's natural ordering and drops any
                    // that compare equal.
                    SortedSet<MessagePrive> list = new TreeSet<>();

                    for (int i = 0; i < messages.length(); i++) {
                        try {
                            list.add(new MessagePrive(mContext, messages.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mpThread.setListMessagesPrive(list, pageForced);
                    // totalPage is (results_count - 1) / 20 + 1: 45 gives 3, 40 gives 2, and a
                    // missing count (-1) gives 1.
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_MESSAGES_PRIVE_OK).putExtra("totalPage", ((results_count - 1) / NB_MESSAGE_PRIVE) + 1).putExtra("page", pageForced));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_MESSAGES_PRIVE_ERR).putExtra("page", pageForced != 1 ? pageForced - 1 : 1));
                }
            }
        }
    }

    /**
     * Runs one topic search against the general service base and stores the result page on the
     * instance.
     */
    private class SearchTask implements Runnable {

        private String mSearch;
        private int mPage;
        private String mForum;
        private String mNb;

        public SearchTask(String search, int pageForced, String forum, boolean fullResults) {
            this.mSearch = search;
            this.mPage = pageForced;
            this.mForum = forum;
            // Kept as text because it is both put into the URL and parsed back to compute maxPage.
            this.mNb = !fullResults ? "3" : "25";
        }

        @Override
        public void run() {
            String url = Config.URL_WS + (mForum == null ? METHOD_SEARCH_TOPIC_GLOBAL : METHOD_SEARCH_TOPIC_FORUM);
            // The one-argument URLEncoder.encode uses the platform default charset and turns
            // spaces into "+".
            url = url.replace("__SEARCH__", URLEncoder.encode(mSearch));
            url = url.replace("__PAGE__", String.valueOf(mPage));
            url = url.replace("__NB__", mNb);
            if (mForum != null)
                url = url.replace("__FORUM__", mForum);
            JSONObject json = ApiManager.callAPI(url, true, false);

            if (json == null) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_TOPIC_RECHERCHE_ERR).putExtra("text", mSearch).putExtra("page", mPage).putExtra("forum", mForum));
            } else if (json.has("error")) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_TOPIC_RECHERCHE_ERR).putExtra("text", mSearch).putExtra("page", mPage).putExtra("forum", mForum));
            } else {

                try {

                    // Search responses hold "resources" and "results_count" at the top level, not
                    // under "resource" as elsewhere.
                    JSONArray resources = json.getJSONArray("resources");

                    List<SearchResult> list = new ArrayList<>();

                    for (int i = 0; i < resources.length(); i++) {
                        list.add(new SearchResult(resources.getJSONObject(i)));
                    }
                    listResultTopicSearch = list;
                    // With 60 results at 25 per page, (59 / 25) + 1 = 3. One page, or zero
                    // results, gives -1, which tells receivers there is no paging; a missing count
                    // throws and reports the error action.
                    int maxPage = (json.getInt("results_count") - 1) / Integer.parseInt(mNb) + 1;
                    if (maxPage <= 1)
                        maxPage = -1;
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_TOPIC_RECHERCHE_OK).putExtra("text", mSearch).putExtra("page", mPage).putExtra("forum", mForum).putExtra("maxPage", maxPage));

                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_TOPIC_RECHERCHE_ERR).putExtra("text", mSearch).putExtra("page", mPage).putExtra("forum", mForum));
                }
            }
        }
    }

    /**
     * Searches users by text and keeps the result on the instance for getFriendsRequest().
     */
    private class FriendsRequest implements Runnable {

        private String search;

        public FriendsRequest(String search) {
            this.search = search;
        }

        @Override
        public void run() {
            String url = Config.URL_WS_CLUB + METHOD_SEARCH_AMI.replace("__SEARCH__", URLEncoder.encode(search));

            JSONObject json = ApiManager.callAPI(url, true, false);
            if (json == null) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_AMIS_RECHERCHE_ERR).putExtra("text", search));
            } else if (json.has("error")) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_AMIS_RECHERCHE_ERR).putExtra("text", search));
            } else {

                try {

                    JSONArray resources = json.getJSONObject("resource").getJSONArray("resources");

                    List<Ami> list = new ArrayList<>();

                    for (int i = 0; i < resources.length(); i++) {
                        list.add(new Ami(resources.getJSONObject(i)));
                    }
                    // Replaces the previous result, so only the latest search can be read back.
                    listAmisRecherche = list;

                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_AMIS_RECHERCHE_OK).putExtra("text", search));

                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_AMIS_RECHERCHE_ERR).putExtra("text", search));
                }
            }
        }
    }

    /**
     * Deletes a whole private thread through its thread URL and reports the result.
     */
    private class RemoveMessagePrive implements Runnable {

        private MPThread mpThread;

        public RemoveMessagePrive(MPThread mpThread) {
            this.mpThread = mpThread;
        }

        @Override
        public void run() {

            String url = Config.URL_WS_CLUB + METHOD_DELETE_THREAD.replace("__USER__", user.getPseudoToUse()).replace("__THREAD_ID__", "" + mpThread.getId());
            JSONObject json = ApiManager.callAPIDel(url, null);

            if (json == null) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_REMOVE_MESSAGE_ERR));
            } else if (json.has("error")) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_REMOVE_MESSAGE_ERR));
            } else {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_REMOVE_MESSAGE_OK));
            }
        }
    }

    /**
     * Deletes the resource at the given URL, which is used as-is without any base prefix.
     */
    private class RemovePhoto implements Runnable {
        String href;

        public RemovePhoto(String url) {
            this.href = url;
        }

        @Override
        public void run() {
            JSONObject json = ApiManager.callAPIDel(href, null);

            if (json == null) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_REMOVE_PHOTO_ERR));
            } else if (json.has("error")) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_REMOVE_PHOTO_ERR));
            } else {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_REMOVE_PHOTO_OK));
            }
        }
    }

    /**
     * Unlike the other posts, sends the comment as a raw JSON body rather than a multipart form,
     * and without hash_check; href is both the target and a payload field.
     */
    private class SendComment implements Runnable {

        String mCommentaire, href;

        public SendComment(String url, String comment) {
            this.mCommentaire = comment;
            this.href = url;
        }

        @Override
        public void run() {

            JSONObject json = new JSONObject();
            try {
                json.put("content", mCommentaire);
                json.put("href", href);
                json.put("type", "comment");
            } catch (Exception e) {
                // A JSON failure is only logged, and the request still goes out with whatever
                // fields were set.
                e.printStackTrace();
            }

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
            JSONObject object = ApiManager.callAPIPostWithUrl(href, requestBody, true, false);

            if (object == null) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_SEND_COMMENT_ERR));
            } else if (object.has("error")) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_SEND_COMMENT_ERR));
            } else {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_SEND_COMMENT_OK));
            }
        }
    }

    /**
     * Fetches the comments URL of a live item and hands the resource JSON to receivers as text
     * along with the item itself.
     */
    private class GetRelatedRessource implements Runnable {

        private LiveItem mLive;

        public GetRelatedRessource(LiveItem live) {
            this.mLive = live;
        }

        @Override
        public void run() {
            JSONObject json = ApiManager.callAPI(mLive.getUrlComment(), true, false);

            if (json == null || json.has("error")) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_RELATED_ERR));
            } else {
                // putExtra with the LiveItem requires it to be Serializable or Parcelable; the
                // JSON travels as a string, and the owner's pseudo is added for the receiver.
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_RELATED_OK).putExtra("live", mLive).putExtra("json", json.optJSONObject("resource").toString()).putExtra("pseudo", mLive.getOwnerToUse()));
            }
        }
    }

    /**
     * Writes a new view or vote count computed on the client: the caller's previous value plus
     * one, rather than asking the server to increment.
     */
    private class ViewVoteTask implements Runnable {

        private boolean isVote;
        private int nombreBefore;
        private String url, id;

        public ViewVoteTask(String id, boolean isVote, String url, int nombre) {
            this.id = id;
            this.isVote = isVote;
            this.url = url;
            this.nombreBefore = nombre;
        }

        @Override
        public void run() {
            int newNombre = nombreBefore + 1;

            // For example nbBefore 7 with isVote true sends {"number_of_votes":8}, and the OK
            // broadcast returns 8 with the item id.
            JSONObject json = ApiManager.callAPIPutWithUrl(url, "{\"" + (isVote ? "number_of_votes" : "number_of_views") + "\":" + newNombre + "}", true);

            if (json == null) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_VIEW_VOTE_ERR).putExtra("isVote", isVote));
            } else if (json.has("error")) {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_VIEW_VOTE_ERR).putExtra("isVote", isVote));
            } else {
                mContext.sendBroadcast(new Intent(ConnexionManager.NOTIF_VIEW_VOTE_OK).putExtra("isVote", isVote).putExtra("nombre", newNombre).putExtra("id", id));
            }
        }
    }
}
