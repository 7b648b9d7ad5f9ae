/*
 * Fetches forum data from a web service (forums, categories, sub-categories, topic lists, topic
 * messages, flagged topics and smileys), keeps it in model objects and a file cache, and reports
 * each outcome by an Android broadcast. Most launch methods first apply a cached JSON object to
 * the model, so a screen can show something at once. Then, if a connection exists, they start a
 * background task that calls ApiManager, updates the same model object and, for most kinds,
 * rewrites the cache before broadcasting a NOTIF_ action, often with a suffix such as the order,
 * page or filter. State is shared through the single instance from getInstance, which also
 * replaces the static Context used for broadcasts. erase and viderCache drop that instance, so the
 * next getInstance rebuilds it from the cache.
 */
package com.ldf.forummodule.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ldf.forummodule.R;
import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.Club;
import com.ldf.forummodule.dao.DrapeauxResult;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.MessageSujet;
import com.ldf.forummodule.dao.Smiley;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumManager {

    /**
     * Single shared instance; null until getInstance first runs, and null again after erase or
     * viderCache.
     */
    private static ForumManager instance = null;
    private List<Smiley> listSmilies;
    /**
     * Static and overwritten by every getInstance call, so broadcasts, toasts and connection
     * checks made by any task use the Context passed most recently.
     */
    private static Context mContext;
    /**
     * Holds the forum list; filled from the cache in the constructor and updated in place by
     * ForumsTask.
     */
    public Club club = new Club();
    /**
     * MessagesTask objects in start order, used by launchMessagesRequest to cancel the oldest; a
     * new pool is created only together with a new instance.
     */
    public static Queue<MessagesTask> messageTaskPool;
    /**
     * Flagged-topic results keyed by the flag string given to AllDrapeauxTask; the map is created
     * lazily on that task's background thread.
     */
    private HashMap<String, DrapeauxResult> mDrapeaux;

    public final String URL_FORUM = Config.URL_WS + "forums/";
    /**
     * CategoriesTask replaces __ID_FORUM__ with the forum id, so id 7 gives
     * .../forums/7/categories/.
     */
    public static final String URL_CATEGORIES =
            Config.URL_WS + "forums/__ID_FORUM__/categories/";
    public static final String URL_SOUS_CATEGORIES =
            Config.URL_WS + "forums/__ID_FORUM__/categories/__ID_CATE__/subcategories/";
    /**
     * AllDrapeauxTask fills __FLAG__ with the flag key and __NB__ with MESSAGE_PER_PAGE, so the
     * first page asks for 35 results.
     */
    public static final String URL_DRAPEAUX =
            Config.URL_WS + "forums/flags/__FLAG__/?v=3&results_per_page=__NB__";

    /**
     * Page size sent with topic-list requests and per-forum flag requests.
     */
    public static final int SUJET_PER_PAGE = 30;
    /**
     * Page size sent with message requests and with the first page of all flagged topics.
     */
    public static final int MESSAGE_PER_PAGE = 35;
    /**
     * Extra name under which CategoriesTask puts the updated forum in its end broadcast.
     */
    public static final String KEY_RESULT_CATEGORIES = "KEY_RESULT_CATEGORIES";

    /**
     * Broadcast action names; several are sent with a suffix appended (order, page or filter), so
     * a receiver must register the combined string.
     */
    public static final String NOTIF_ERR_REQUEST =
            "netmums-err_req";
    public static final String NOTIF_END_REQUEST_CATEGORIES =
            "netmums-end_req_categories";
    public static final String NOTIF_END_REQUEST_MESSAGES_SUJET =
            "netmums-end_req_messages_sujet";
    public static final String NOTIF_MESSAGE_SUJET_REFRESH =
            "netmums-need-message-sujet-refresh";
    public static final String NOTIF_END_REQUEST_FORUMS =
            "netmums-end_req_forums";
    public static final String NOTIF_END_REQUEST_SUJETS_DRAPEAUX =
            "netmums-end_req_sujets_drapeaux";
    public static final String NOTIF_END_REQUEST_SOUS_CATEGORIES =
            "netmums-end_req_sous_categories";
    public static final String NOTIF_END_REQUEST_SUJETS =
            "netmums-end_req_sujets";
    public static final String NOTIF_SMILIES_ERR =
            "netmums-smilies_err";
    public static final String NOTIF_SMILIES_OK =
            "netmums-smilies_ok";
    public static final String NOTIF_SIGNALER_ERR =
            "netmums-signaler_err";
    public static final String NOTIF_SIGNALER_OK =
            "netmums-signaler_ok";
    public static final String NOTIF_FAVORIS_ERR =
            "netmums-favoris_err";
    public static final String NOTIF_FAVORIS_OK =
            "netmums-favoris-ok";
    public static final String INTENT_ACCUEIL =
            "intent_accueil";

    /**
     * Private, so instances come only from getInstance; seeds club from the cached forum JSON, and
     * a cache that fails to parse is only logged.
     */
    private ForumManager() {
        JSONObject cache = getCacheForums();
        if (cache != null) {
            try {
                club.updateFromJSONClub(cache);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the singleton without touching the cache or the old task pool; the next getInstance
     * builds a new instance and a new pool.
     */
    public static void erase() {
        instance = null;
    }

    /**
     * A null forum yields null, which callers treat the same as no cache.
     */
    private JSONObject getCacheCategories(Forum forum) {
        if (forum == null) {
            return null;
        }
        return CacheManager.loadCache(Config.DIR_DATA,
                "cache-categories-" + forum.getId());
    }

    private JSONObject getCacheForums() {
        return CacheManager.loadCache(Config.DIR_DATA,
                "cache-forums");
    }

    /**
     * The name combines sub-category id, sujet id and page, so sub-category 12, sujet 345, page 2
     * gives cache-messagessujet-12-345.2; a sujet with no parent sub-category has no name and
     * yields null.
     */
    private JSONObject getCacheMessagesSujet(
            Sujet sujet, int page) {
        if (sujet.getParentSousCategorie() == null) {
            return null;
        }
        return CacheManager.loadCache(Config.DIR_DATA,
                "cache-messagessujet-" + sujet.getParentSousCategorie().getId() + "-"
                        + sujet.getId() + "." + page);
    }

    private JSONObject getCacheSmilies() {
        return CacheManager.loadCache(Config.DIR_DATA,
                "cache-smilies");
    }

    /**
     * Built from the parent forum id and the category id; saveCacheSousCategories must build
     * exactly the same string.
     */
    private JSONObject getCacheSousCategories(Categorie categorie) {
        return CacheManager.loadCache(Config.DIR_DATA,
                "cache-souscategories-" + categorie.getParentForum().getId() + "-"
                        + categorie.getId());
    }

    /**
     * The name holds every request dimension, so orders, keys and pages never overwrite each
     * other; category 4, sub-category 12, key all, filter recent, page 2 gives
     * cache-sujets-4-12-all-recent.2.
     */
    private JSONObject getCacheSujets(
            SousCategorie souscategorie, String filter, int page, String key) {
        return CacheManager.loadCache(Config.DIR_DATA,
                "cache-sujets-" + souscategorie.getParentCategorie().getId()
                        + "-" + souscategorie.getId() + "-" + key + "-" + filter + "."
                        + page);
    }

    /**
     * Each call replaces the static Context even when the instance already exists.
     */
    public static ForumManager getInstance(Context context) {
        mContext = context;

        if (instance == null) {
            instance = new ForumManager();
            messageTaskPool = new LinkedList<>();
        }
        return instance;
    }

    /**
     * Expects the list under resource.resources. On null input or any parse error it returns false
     * and keeps the previous listSmilies, which is replaced only after every entry has parsed.
     */
    private boolean parseSmileys(JSONObject json) {
        if (json == null) {
            return false;
        }

        List<Smiley> list = new ArrayList<>();
        try {
            JSONObject result = json.optJSONObject("resource");
            JSONArray resources = result.optJSONArray("resources");

            for (int i = 0; i < resources.length(); ++i) {
                list.add(new Smiley(resources.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        listSmilies = list;
        return true;
    }

    /**
     * Each save method must build the same name as its matching getCache method, or the cached
     * data is never found again.
     */
    public void saveCacheCategories(Forum forum, JSONObject json) {
        CacheManager.createCache(json, Config.DIR_DATA,
                "cache-categories-" + forum.getId());
    }

    public void saveCacheForums(JSONObject json) {
        CacheManager.createCache(json, Config.DIR_DATA,
                "cache-forums");
    }

    public void saveCacheMessagesSujet(Sujet sujet, JSONObject json, int page) {
        // Like the matching loader, a sujet without a parent sub-category has no cache name.
        if (sujet.getParentSousCategorie() == null) {
            return;
        }
        CacheManager.createCache(json, Config.DIR_DATA,
                "cache-messagessujet-" + sujet.getParentSousCategorie().getId() + "-"
                        + sujet.getId() + "." + page);
    }

    public void saveCacheSmilies(JSONObject json) {
        CacheManager.createCache(json, Config.DIR_DATA,
                "cache-smilies");
    }

    public void saveCacheSousCategories(Categorie categorie, JSONObject json) {
        CacheManager.createCache(json, Config.DIR_DATA,
                "cache-souscategories-" + categorie.getParentForum().getId() + "-"
                        + categorie.getId());
    }

    public void saveCacheSujets(SousCategorie souscategorie, JSONObject json, String filter,
                                 int page, String key) {
        CacheManager.createCache(json, Config.DIR_DATA,
                "cache-sujets-" + souscategorie.getParentCategorie().getId()
                        + "-" + souscategorie.getId() + "-" + key + "-" + filter + "."
                        + page);
    }

    /**
     * Empties the whole data folder and drops the singleton. The object the caller still holds
     * keeps working with an empty club, while the next getInstance starts from a cache that is now
     * empty.
     */
    public void viderCache() {
        club = new Club();
        CacheManager.deleteFolderContent(Config.DIR_DATA);
        instance = null;
    }

    /**
     * Runs on a plain thread rather than an AsyncTask and reports only through the
     * NOTIF_FAVORIS_OK or NOTIF_FAVORIS_ERR broadcasts.
     */
    public void executeFavoris(final boolean isFav, final Sujet sujet) {
        new Thread(new FavorisTask(sujet, isFav)).start();
    }

    /**
     * Returns null both when no flag request has finished yet and when this key was never loaded
     * or was reset.
     */
    public DrapeauxResult getDrapeaux(String key) {
        if (mDrapeaux == null || mDrapeaux.get(key) == null) {
            return null;
        }
        return mDrapeaux.get(key);
    }

    public Set<Forum> getListForums() {
        return club.getListForums();
    }

    public List<Smiley> getListSmilies() {
        return listSmilies;
    }

    /**
     * Cached categories are applied synchronously, so the returned forum may already be filled;
     * fresh data follows later with NOTIF_END_REQUEST_CATEGORIES.
     */
    public Forum launchCategoriesRequest(Forum forum) {
        JSONObject cache = getCacheCategories(forum);
        if (cache != null) {
            try {
                forum.updateFromJSONForum(mContext, cache);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Offline, the caller gets only the cached state, and NOTIF_ERR_REQUEST is sent.
        if (!Utils.hasWebConnection(mContext)) {
            mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
        } else {
            CategoriesTask task = new CategoriesTask();
            Utils.execute(task, forum);
        }
        return forum;
    }

    /**
     * Chooses among three requests. With no forum and nothing stored for key, it fetches the first
     * page of all flagged topics. With no forum and a stored result, it fetches the next page from
     * that result's href. With a forum, it fetches one page of that forum's topics; page is used
     * only in this case.
     */
    public Forum launchDrapeauxRequest(Forum forum, String filter, int page, String key) {
        if (!Utils.hasWebConnection(mContext)) {
            mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
            return forum;
        }

        if (forum == null && (mDrapeaux == null || mDrapeaux.get(key) == null)) {
            AllDrapeauxTask task = new AllDrapeauxTask();
            Utils.execute(task, filter, key);
        } else if (forum == null) {
            AllDrapeauxTask task = new AllDrapeauxTask();
            // Passing the next-page href as third argument makes AllDrapeauxTask append to the
            // stored result instead of replacing it.
            Utils.execute(task, filter, key, mDrapeaux.get(key).getNextPageHref());
        } else {
            DrapeauxTask task = new DrapeauxTask();
            Utils.execute(task, forum, filter, page, key);
        }
        return forum;
    }

    /**
     * Returns the forums known right now, from cache or an earlier request; the refreshed set is
     * announced by NOTIF_END_REQUEST_FORUMS.
     */
    public Set<Forum> launchForumsRequest() {
        if (!Utils.hasWebConnection(mContext)) {
            mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
        } else {
            ForumsTask task = new ForumsTask();
            Utils.execute(task);
        }
        return getListForums();
    }

    /**
     * The cached page is applied with false as last argument and the network page with true, so
     * the sujet can tell the two apart. The caller gets the sujet at once and the fresh page
     * later.
     */
    public Sujet launchMessagesRequest(Sujet sujet, int page) {
        JSONObject cache = getCacheMessagesSujet(sujet, page);

        if (cache != null) {
            try {
                sujet.updateFromJSONSujet(mContext, page, cache, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!Utils.hasWebConnection(mContext)) {
            mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
        } else {
            MessagesTask task = new MessagesTask();
            Utils.execute(task, sujet, page);
            // Keep only the most recent requests: cancel the oldest one
            messageTaskPool.add(task);
            // After the fifth add the head is removed and cancelled, leaving four tracked tasks.
            // Finished tasks are not removed from the pool, so the one cancelled may already be
            // done, and then cancel has no effect.
            if (messageTaskPool.size() >= 5) {
                messageTaskPool.remove().cancel(true);
            }
        }
        return sujet;
    }

    /**
     * Serves what it already has first: in-memory smileys or, failing that, the cache trigger
     * NOTIF_SMILIES_OK at once. If online, the refresh may then send a second OK or an ERR. With
     * no cache and no network, only NOTIF_SMILIES_ERR is sent.
     */
    public void launchSmiliesRequest() {
        if (listSmilies == null || listSmilies.isEmpty()) {
            JSONObject cache = getCacheSmilies();

            if (cache != null) {
                parseSmileys(cache);
                mContext.sendBroadcast(new Intent(NOTIF_SMILIES_OK));
            }
        } else {
            mContext.sendBroadcast(new Intent(NOTIF_SMILIES_OK));
        }

        if (!Utils.hasWebConnection(mContext)) {
            mContext.sendBroadcast(new Intent(NOTIF_SMILIES_ERR));
        } else {
            // parseSmileys replaces listSmilies only on success, and the cache is rewritten only
            // in that case.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = ApiManager.callAPI(Config.URL_WS_CLUB + "smileys/", true,
                                false);

                        if (parseSmileys(json)) {
                            saveCacheSmilies(json);
                            mContext.sendBroadcast(new Intent(NOTIF_SMILIES_OK));
                        } else {
                            mContext.sendBroadcast(new Intent(NOTIF_SMILIES_ERR));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mContext.sendBroadcast(new Intent(NOTIF_SMILIES_ERR));
                    }
                }
            }).start();
        }
    }

    /**
     * Same cache-then-network pattern as categories, ending with
     * NOTIF_END_REQUEST_SOUS_CATEGORIES.
     */
    public Categorie launchSousCategoriesRequest(Categorie categorie) {
        JSONObject cache = getCacheSousCategories(categorie);
        if (cache != null) {
            try {
                categorie.updateFromJSONSousCategories(mContext, cache);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!Utils.hasWebConnection(mContext)) {
            mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
        } else {
            SousCategorieTask task = new SousCategorieTask();
            Utils.execute(task, categorie);
        }
        return categorie;
    }

    /**
     * A null sub-category returns null at once, with no broadcast.
     */
    public SousCategorie launchSujetsRequest(
            SousCategorie sousCategorie, String order, int page, String key) {
        if (sousCategorie == null) {
            return sousCategorie;
        }

        // The cache is read only when the list for this order and page is missing or empty, so
        // data already in memory is not replaced by older cached JSON. A cache hit is announced at
        // once with NOTIF_END_REQUEST_SUJETS plus the order.
        if (sousCategorie.getListSujets(order, page) == null
                || sousCategorie.getListSujets(order, page).size() == 0) {
            JSONObject cache = getCacheSujets(sousCategorie, order, page, key);

            if (cache != null) {
                try {
                    sousCategorie.updateFromJSONSousCategories(order,
                            page, cache);
                    mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_SUJETS + order));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Even after a cache hit the network refresh still runs and later sends the same suffixed
        // broadcast again.
        if (!Utils.hasWebConnection(mContext)) {
            mContext.sendBroadcast(new Intent(NOTIF_ERR_REQUEST));
        } else {
            SujetsTask task = new SujetsTask();
            Utils.execute(task, sousCategorie, order, page, key);
        }
        return sousCategorie;
    }

    /**
     * The report is started with AsyncTask.execute directly; its outcome comes back as
     * NOTIF_SIGNALER_OK or NOTIF_SIGNALER_ERR.
     */
    public void notifyBadPost(final MessageSujet message, String motif) {
        new AlertTask().execute(message, motif);
    }

    /**
     * Forgets the flag result stored under this string, so the next forum-less
     * launchDrapeauxRequest with the same key starts again at the first page.
     */
    public void resetDrapeaux(String filter) {
        if (mDrapeaux != null && mDrapeaux.get(filter) != null) {
            mDrapeaux.remove(filter);
        }
    }

    /**
     * Marks or unmarks a topic with a PUT on the topic's API URL.
     */
    private class FavorisTask implements Runnable {

        private Sujet sujet;
        private boolean isFav;

        public FavorisTask(Sujet sujet, boolean isFav) {
            this.sujet = sujet;
            this.isFav = isFav;
        }

        @Override
        public void run() {
            try {
                // The body sets flag_owntopic to 3 when isFav is true, else -1, and
                // last_post_read_id to the first message of page 1; isFav true with message id 42
                // gives {"flag_owntopic":3,"last_post_read_id":42}.
                JSONObject json = ApiManager.callAPIPutWithUrl(sujet.getUrlAPI(),
                        "{\"flag_owntopic\":" + (isFav ? 3 : -1) + ",\"last_post_read_id\":"
                                + sujet.getListMessages(1).first().getId() + "}",
                        true);

                // A null response, an error field and any exception, including one while reading
                // page 1's first message, all end in NOTIF_FAVORIS_ERR; the isFav extra tells
                // receivers which action it was.
                if (json == null) {
                    mContext.sendBroadcast(new Intent(NOTIF_FAVORIS_ERR)
                            .putExtra("isFav", isFav));
                } else {
                    if (json.has("error")) {
                        mContext.sendBroadcast(new Intent(NOTIF_FAVORIS_ERR)
                                .putExtra("isFav", isFav));
                    } else {
                        mContext.sendBroadcast(new Intent(NOTIF_FAVORIS_OK)
                                .putExtra("isFav", isFav));
                    }
                }
            } catch (Exception e) {
                mContext.sendBroadcast(new Intent(NOTIF_FAVORIS_ERR)
                        .putExtra("isFav", isFav));
            }
        }
    }

    /**
     * Loads one page of a topic's messages; the params are the Sujet and the Integer page.
     */
    private class MessagesTask extends AsyncTask<Object, Object, String> {

        /**
         * Set in the background and read in onPostExecute; a null response also sets it, because
         * calling getJSONObject on null throws inside the try.
         */
        private boolean error;

        @Override
        protected String doInBackground(Object... params) {
            error = false;
            JSONObject json = ApiManager.callAPI(
                    ((Sujet) params[0]).getUrlAPI() + "posts/?page=" + params[1]
                            + "&results_per_page="
                            + MESSAGE_PER_PAGE + "&convert_app_url=true", true, false);
            try {
                JSONObject resource = json.getJSONObject("resource");
                ((Sujet) params[0]).updateFromJSONSujet(mContext, (Integer) params[1],
                        resource, true);
                saveCacheMessagesSujet((Sujet) params[0], resource,
                        (Integer) params[1]);
            } catch (Exception e) {
                e.printStackTrace();
                error = true;
            }
            // The page as a string becomes the suffix of the page-specific broadcast, so page 3
            // gives NOTIF_END_REQUEST_MESSAGES_SUJET followed by 3.
            return "" + params[1];
        }

        @Override
        public void onPostExecute(String key) {
            // onPostExecute runs on the main thread, so the toast can be shown here. On error no
            // end broadcast is sent, and a task cancelled from messageTaskPool gets onCancelled
            // instead, sending nothing.
            if (error) {
                Toast.makeText(mContext,
                        mContext.getString(R.string.topicGetError), Toast.LENGTH_SHORT)
                        .show();
            } else {
                mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_MESSAGES_SUJET));
                mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_MESSAGES_SUJET + key));
            }
        }
    }

    /**
     * Params are the SousCategorie, the order string, the Integer page and the key: key picks the
     * URL path and cache name, while order picks the list inside the model and the broadcast
     * suffix.
     */
    private class SujetsTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {
            // Key recent and page 2 give the sub-category URL followed by
            // /topics/recent/?page=2&results_per_page=30.
            JSONObject json = ApiManager.callAPI(
                    ((SousCategorie) params[0]).getUrlApi() + "/topics/" + params[3]
                            + "/?page=" + params[2]
                            + "&results_per_page=" + SUJET_PER_PAGE, true, false);

            try {
                JSONObject resource = json.getJSONObject("resource");
                ((SousCategorie) params[0]).updateFromJSONSousCategories((String) params[1],
                        (Integer) params[2], resource);
                saveCacheSujets((SousCategorie) params[0], resource, (String) params[1],
                        (Integer) params[2], (String) params[3]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return (String) params[1];
        }

        @Override
        public void onPostExecute(String key) {
            // Sent even after a failed request, so this broadcast alone does not show whether new
            // data arrived.
            mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_SUJETS + key));
        }
    }

    private class AlertTask extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            MessageSujet message = (MessageSujet) params[0];
            String motif = (String) params[1];
            // The alert URL is the parent topic's API URL plus posts/, the message id and alert/.
            String urlAlert = message.getParentSujet().getUrlAPI() + "posts/"
                    + message.getId() + "/alert/";

            JSONObject data = new JSONObject();
            try {
                data.put("message", motif);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The reason travels as a JSON string in the content form field; hash_check is added
            // only for a logged-in user.
            MultipartBody.Builder body = new MultipartBody.Builder();
            body.setType(MultipartBody.FORM);
            body.addFormDataPart("content", data.toString());
            if (ConnexionManager.isConnected()) {
                body.addFormDataPart("hash_check", ConnexionManager.getUser().getHash());
            }

            JSONObject json = ApiManager.callAPIPostWithUrl(urlAlert,
                    body.build(), true, false);

            // Success means a response arrived and it has no error field.
            return json != null && !json.has("error");
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                mContext.sendBroadcast(new Intent(NOTIF_SIGNALER_OK));
            } else {
                mContext.sendBroadcast(new Intent(NOTIF_SIGNALER_ERR));
            }
        }
    }

    /**
     * Refreshes the club's forum list from URL_FORUM; failures are only logged, and the end
     * broadcast is sent in every case.
     */
    private class ForumsTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {
            JSONObject json = ApiManager.callAPI(URL_FORUM);

            try {
                JSONObject resource = json.getJSONObject("resource");
                club.updateFromJSONClub(resource);
                saveCacheForums(resource);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_FORUMS));
        }
    }

    /**
     * Returns the updated forum, or null on any failure; the broadcast carries the forum extra
     * only on success.
     */
    private class CategoriesTask extends AsyncTask<Forum, Object, Forum> {

        @Override
        protected Forum doInBackground(Forum... params) {
            JSONObject json = ApiManager.callAPI(
                    URL_CATEGORIES.replace("__ID_FORUM__", params[0].getId()));

            try {
                JSONObject resource = json.getJSONObject("resource");
                params[0].updateFromJSONForum(mContext, resource);
                saveCacheCategories(params[0], resource);
                return params[0];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Forum forum) {
            Intent intent = new Intent(NOTIF_END_REQUEST_CATEGORIES);
            if (forum != null) {
                intent.putExtra(KEY_RESULT_CATEGORIES, forum);
            }
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Fetches sub-categories from the category's own URL, then updates the category and its cache.
     */
    private class SousCategorieTask extends AsyncTask<Categorie, Object, String> {

        @Override
        protected String doInBackground(Categorie... params) {
            JSONObject sousCategories = ApiManager.callAPI(params[0].getUrl() + "/subcategories/");

            try {
                JSONObject resource = sousCategories.getJSONObject("resource");
                params[0].updateFromJSONSousCategories(mContext, resource);
                saveCacheSousCategories(params[0], resource);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_SOUS_CATEGORIES));
        }
    }

    /**
     * Params are the Forum, filter, Integer page and key: key goes into the URL path, while filter
     * and page tell the forum where to store the result; nothing is cached.
     */
    private class DrapeauxTask extends AsyncTask<Object, Object, String> {

        @Override
        protected String doInBackground(Object... params) {
            Forum forum = (Forum) params[0];
            JSONObject drapeaux = ApiManager.callAPI(
                    forum.getUrlAPI() + "/topics/" + params[3]
                            + "/?page=" + params[2]
                            + "&results_per_page=" + SUJET_PER_PAGE, true, false);

            try {
                JSONObject resource = drapeaux.getJSONObject("resource");
                forum.updateFromJSONDrapeaux(mContext, (String) params[1],
                        (Integer) params[2], resource);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return (String) params[1];
        }

        @Override
        public void onPostExecute(String key) {
            // The suffix is the filter, as in AllDrapeauxTask, so one listener can serve both
            // tasks.
            mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_SUJETS_DRAPEAUX + key));
        }
    }

    /**
     * Params are the filter, the flag key and an optional next-page URL; the result is stored in
     * mDrapeaux under the flag key, while the broadcast uses the filter.
     */
    private class AllDrapeauxTask extends AsyncTask<String, Object, String> {

        @Override
        protected String doInBackground(String... params) {
            // A third parameter holds the URL of the next page to append
            boolean isNext = params.length > 2 && !params[2].isEmpty();
            JSONObject drapeaux = ApiManager.callAPI(isNext ? params[2] :
                            URL_DRAPEAUX.replace("__FLAG__", params[1])
                                    .replace("__NB__", String.valueOf(MESSAGE_PER_PAGE)),
                    true,
                    false);

            try {
                if (mDrapeaux == null) {
                    mDrapeaux = new HashMap<>();
                }
                DrapeauxResult resultDrapeaux = mDrapeaux.get(params[1]);

                // Appends only when a next page was asked for and a result already exists;
                // otherwise a new result replaces any stored one.
                if (isNext && resultDrapeaux != null) {
                    resultDrapeaux.add(drapeaux);
                } else {
                    resultDrapeaux = new DrapeauxResult(drapeaux);
                    mDrapeaux.put(params[1], resultDrapeaux);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns the filter, which becomes the broadcast suffix.
            return params[0];
        }

        @Override
        public void onPostExecute(String key) {
            mContext.sendBroadcast(new Intent(NOTIF_END_REQUEST_SUJETS_DRAPEAUX + key));
        }
    }
}
