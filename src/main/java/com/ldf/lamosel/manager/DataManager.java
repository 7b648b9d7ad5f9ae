/*
 * Loads one event description into an EvenementItem held by a singleton. getEvenement(handler,
 * context, domain, project) first parses the cached JSON, or the bundled raw resource when there
 * is no cache, on a new thread, then starts an AsyncTask that fetches the remote JSON and reparses
 * and caches it when its "version" is higher. Parsing sends message 0 to the handler once the item
 * is built and message 1 after both icons are passed to ImageLoader. That method must run before
 * anything else, because parsing uses the context and handler it stores.
 */
package com.ldf.lamosel.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.ldf.forummodule.manager.CacheManager;
import com.ldf.lamosel.R;
import com.ldf.lamosel.gallery.ImageArticle;
import com.ldf.lamosel.imageloader.ImageLoader;
import com.ldf.lamosel.model.EvenementItem;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

    private static DataManager instance = null;

    /**
     * Built on first call, which also calls ImageLoader.getInstance() before the DataManager is
     * created.
     */
    public static DataManager getInstance(){
        if(instance == null){
            ImageLoader.getInstance();
            instance = new DataManager();
        }

        return instance;
    }

    private Handler mRefreshHandler;
    /**
     * Replaced by the project argument in getEvenement, then passed to CacheManager with the key
     * "Evenement" for both loading and saving.
     */
    public String DIR_DATA = "/Android/data";
    private Context mContext;
    private String URL_EVENEMENT;
    private EvenementItem evenement = new EvenementItem();
    public List<Integer> listVues = new ArrayList<>();
    public ArrayList<ImageArticle> listInfoGallery =new ArrayList<ImageArticle>();

    public void getEvenement(Handler refreshHandler, Context context, String domain_app,String project) {
        DIR_DATA = project;
        URL_EVENEMENT = domain_app;
        mRefreshHandler = refreshHandler;

        mContext = context;
        final JSONObject cache = CacheManager.loadCache(project, "Evenement");
        if(cache != null){
            Runnable runnable = new Runnable(){
                public void run() {
                    //Initialisation JSON evenement
                    jsonTraitement(cache, false);
                }
            };
            Thread mThread = new Thread(runnable);
            mThread.start();

        }else{
            InputStream mIS = context.getResources().openRawResource(R.raw.evenement);
            try {
                // The buffer is sized from available() and decoded with the platform default
                // charset.
                byte[] buffer = new byte[mIS.available()];
                while (mIS.read(buffer) != -1);
                // Only the parsing of the JSON text happens on the caller's thread; jsonTraitement
                // runs on the new thread.
                final JSONObject jsonLocal = new JSONObject(new String(buffer));
                Runnable runnable = new Runnable(){
                    public void run() {
                        jsonTraitement(jsonLocal, false);
                    }
                };
                Thread mThread = new Thread(runnable);
                mThread.start();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally{
                // Runs on success and on both failures, so the raw resource stream is closed
                // either way.
                closeStream(mIS);
            }
        }

        // Started whichever local source was used, so it can run alongside the local parse thread
        // and the handler may receive messages from both.
        new UpdateEvenementTask().execute(0);
    }

    /**
     * A null context counts as not large, so isMobile returns true for it.
     */
    public static boolean isLarge(Context context) {
        if(context == null){
            return false;
        }else{
            return context.getResources().getBoolean(R.bool.isLarge);
        }
    }

    public static boolean isMobile(Context context){
        return !isLarge(context);
    }

    private class UpdateEvenementTask extends AsyncTask<Integer, Object, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... params) {
            // An empty POST body with no media type.
            RequestBody body = RequestBody.create(null, new byte[0]);
            JSONObject json = ApiManager.callAPI(URL_EVENEMENT,body);
            JSONObject currentjson = CacheManager.loadCache(DIR_DATA, "Evenement");
            try {
                // Both versions default to 0. With no cache, a remote version 3 gives 3 > 0, so it
                // is parsed and cached; a failed fetch leaves newVersion 0, which never exceeds a
                // cached version of 0 or more.
                int newVersion = 0;
                int currentVersion = 0;
                if(json != null)
                    newVersion = json.getInt("version");
                if(currentjson != null)
                    currentVersion = currentjson.getInt("version");
                if(newVersion > currentVersion) {
                    if (jsonTraitement(json, true)) {
                        // The cache is rewritten only when parsing succeeded, so JSON missing a
                        // field does not replace the stored copy.
                        CacheManager.createCache(json, DIR_DATA, "Evenement");
                    }
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {

        }
    }

    /**
     * Returns false for null input or any missing or mistyped key. evenement is reset first, so
     * after a failure getEvenement() returns an empty item. The cache flag becomes the clearCache
     * argument of each image download: true on the network path, false for local data.
     */
    private Boolean jsonTraitement(JSONObject jsonObject,Boolean cache) {
        if(jsonObject == null){
            return false;
        }
        evenement = new EvenementItem();
        try {
            String title = jsonObject.getString("title");
            String image = jsonObject.getString("icon");
            String image2 = jsonObject.getString("icon2");
            String urlWebApp = jsonObject.getString("urlWebApp");
            boolean active = jsonObject.getBoolean("visible");
            int position = jsonObject.getInt("position");
            // Fills the placeholder from a string resource, so "img/__RESOLUTION__/a.png" with
            // resolution "hd" becomes "img/hd/a.png".
            image = image.replace("__RESOLUTION__",mContext.getString(R.string.resolution));
            image2 = image2.replace("__RESOLUTION__",mContext.getString(R.string.resolution));
            evenement = new EvenementItem(title,urlWebApp,image, image2, active, position);
            // Sent before any image work, so the handler can show the text fields first.
            mRefreshHandler.sendEmptyMessage(0);
            // Only the first icon is checked for a '/', and nothing is downloaded for an inactive
            // event.
            if (image.contains("/") && evenement.getActive()) {
                saveImage(image,cache);
                saveImage(image2,cache);
                mRefreshHandler.sendEmptyMessage(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e("DATAMANAGER", "Message : IOException " + e.getMessage());
            }
        }
    }

    public EvenementItem getEvenement() {
        return evenement;
    }
    public ArrayList<ImageArticle> getListImageArticle() {
        return listInfoGallery;
    }

    /**
     * Replaces the list reference; the caller's list is stored, not a copy.
     */
    public void setListImageArticle(ArrayList<ImageArticle> list) {
        this.listInfoGallery = list;
    }

    protected void saveImage(String url, boolean clearCache) {
        ImageLoader.getInstance().download(url,clearCache);
    }
}
