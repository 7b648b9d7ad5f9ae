package com.ldf.clubandroid.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.ldf.clubandroid.dao.HideMenuItem;
import com.ldf.clubandroid.view.R;
import com.ldf.forummodule.manager.CacheManager;
import com.ldf.forummodule.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gestionnaire du menu.
 * <p>
 * Celui ci se base sur un principe de cache:
 * <p>
 * - On charge le menucconfig android
 * - On parse les urls des logos et on les sauvegarde en local
 * - On pioche les images locales lorsqu'il s'agit de les afficher dans la liste des items.
 *
 */
public class MenuManager {

    /**
     * Action broadcastée lors de la mise a jour du menu.
     */
    public static final String NOTIF_MENU_INIT = "netmums-menuinit";

    /**
     * Liste des items du menu
     */
    private static List<HideMenuItem> itemsMenu;

    private static MenuManager instance;
    private static Context mContext;

    private static int currentVersion;

    /**
     * Logos cache on external storage, split into on/ and off/ subfolders for selected and
     * unselected states.
     */
    private static final String STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.netmums.chat/menus-img/";

    private static final String LOGO_ON_DIRECTORY = STORAGE_DIRECTORY + "on/";
    private static final String LOGO_OFF_DIRECTORY = STORAGE_DIRECTORY + "off/";


    private MenuManager() {
    }

    private static void closeStream(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Trailing separator keeps a sibling like "on-x" from matching "on"; canonical paths resolve
     * ".." in image names.
     */
    private static boolean isInsideDirectory(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Permet de créer le repo si il n'existe pas ou autre
     *
     * @param path chemin
     */
    private static void dirChecker(String path) {
        // Drops the trailing slash the directory constants end with before creating the folders.
        File file = new File(path.substring(0, path.length() - 1));
        if (!file.isDirectory()) {
            file.mkdirs();
        }
    }

    /**
     * Telecharge une image
     *
     * @param url Url de l'image
     * @return Bitmap téléchargé
     */
    private static Bitmap downloadBitmap(String url) {
        // A new client per image with 10 s connect and read timeouts; any non-200 code, empty body
        // or exception yields null.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (response.code() != 200) {
                response.close();
                return null;
            }
            InputStream in = null;
            ResponseBody rBody = response.body();
            if (rBody == null) {
                return null;
            }
            try {
                in = rBody.byteStream();
                return BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    in.close();
                }
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Detruit l'instance.
     */
    public static void erase() {
        instance = null;
    }

    /**
     * @param context Contexte (force a l'attribut mContext a une nouvelle valeur si non null)
     * @return Instance singleton
     */
    public static MenuManager getInstance(Context context) {

        if (context != null) {
            mContext = context;
        }
        // First call or after erase(): resets version and items and makes sure both logo folders
        // exist.
        if (instance == null) {
            currentVersion = 0;
            instance = new MenuManager();
            itemsMenu = new ArrayList<>();

            dirChecker(LOGO_ON_DIRECTORY);
            dirChecker(LOGO_OFF_DIRECTORY);
        }
        return instance;
    }

    /**
     * Met le logo d'un item de menu dans une imageview
     *
     * @param imgView Vue ou appliquer l'image
     * @param on      Vrai si l'item de menu est selectionné
     * @param item    Item concerné
     * @return bitmap du logo
     */
    public static Bitmap setLogo(final ImageView imgView, final boolean on, HideMenuItem item) {
        imgView.setVisibility(View.VISIBLE);
        File file = new File(LOGO_OFF_DIRECTORY + item.getImgNameOff());
        if (on) {
            file = new File(LOGO_ON_DIRECTORY + item.getImgNameOn());
        }
        // A missing file or a name escaping its folder hides the view and returns null.
        if (!file.exists() || !isInsideDirectory(on ? LOGO_ON_DIRECTORY : LOGO_OFF_DIRECTORY, file)) {
            imgView.setVisibility(View.INVISIBLE);
            return null;
        } else {
            try {
                Bitmap bit = BitmapFactory.decodeFile(file.getAbsolutePath());
                imgView.setImageBitmap(bit);
                imgView.setVisibility(View.VISIBLE);
                return bit;
            } catch (Exception e) {
                e.printStackTrace();
                imgView.setVisibility(View.INVISIBLE);
            }
        }
        return null;
    }

    /**
     * Stocke une image
     *
     * @param dir         répertoire où stocker la fille
     * @param img         nom de l'image
     * @param url         url de l'image
     * @param overwrite   Vrai si elle doit etre ecrasée
     * @param offresource Vrai si elle doit etre tiré d ans les ressource sou pas.
     */
    private void storeImage(String dir, String img, String url, boolean overwrite, boolean offresource) {
        // Skips names that would land outside dir, and existing files unless overwrite is true.
        File file = new File(dir + img);
        if (!isInsideDirectory(dir, file)) {
            return;
        }
        if (file.exists() && !overwrite) {
            return;
        }
        Bitmap image = null;
        if (offresource) {
            image = getImageFromRessources(img);
        } else {
            image = downloadBitmap(url);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (image == null) return;
        // Images are re-encoded to PNG whatever their source format; quality 100 is ignored for
        // PNG.
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        try {
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recupere image bundlee dans le package.
     *
     * @param name Nom da l'image dans le package / drawables
     * @return Bitmap
     */
    public Bitmap getImageFromRessources(String name) {
        Bitmap bm = null;
        try {
            // Reflection on the generated drawable class; an unknown name gives null and nothing
            // is stored.
            int rId = R.drawable.class.getField(name).getInt(null);
            bm = BitmapFactory.decodeResource(mContext.getResources(), rId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Obtient l'item par son url.
     *
     * @param url Url de l'item ciblé par l'onglet.
     * @return L'item de menu
     */
    public HideMenuItem getItemMenu(String url) {
        for (HideMenuItem item : itemsMenu) {
            if (url.equals(item.getUrl())) {
                return item;
            }
        }
        return null;
    }

    /**
     * @return Liste des items de menus
     */
    public List<HideMenuItem> getItemsMenu() {
        return itemsMenu == null ? new ArrayList<HideMenuItem>() : itemsMenu;
    }

    public void initMenu() {
        // Already-loaded items win; cache and bundled file are only read when the list is null or
        // empty.
        if ((itemsMenu != null && itemsMenu.size() != 0)) {
            return;
        }
        JSONObject json = CacheManager.loadCache("/Android/data/com.netmums.chat",
                "Menu-json");
        if (json != null) {
            currentVersion = json.optInt("MENU_VERSION", 0);
            parseMenu(json, false);
        } else {
            InputStream in = mContext.getResources().openRawResource(com.netmums.chat.R.raw.menuconfigandroid);
            try {
                int n;
                byte[] buffer = new byte[in.available()];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while ((n = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, n);
                }
                byte[] array = baos.toByteArray();
                json = new JSONObject(new String(array));
                currentVersion = json.optInt("MENU_VERSION", 0);
                parseMenu(json, false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeStream(in);
            }
        }
    }

    /**
     * Items are kept only while active and within this app's version; the list is replaced only
     * when the whole array parses.
     */
    public synchronized void parseMenu(JSONObject data, boolean updateImages) {
        if (data == null) {
            return;
        }

        List<HideMenuItem> itemsMenu = new ArrayList<>();
        try {
            JSONArray array = data.getJSONArray("MENU");
            int length = array.length();

            Calendar now = Calendar.getInstance();
            int versionCode;
            try {
                versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionCode = 0;
            }

            for (int j = 0; j < length; j++) {
                HideMenuItem item = new HideMenuItem(array.getJSONObject(j));
                if (!"".equals(item.getIcteloff())) {
                    // A URL without "http" is taken as a bundled drawable name instead of a
                    // download.
                    storeImage(LOGO_OFF_DIRECTORY, item.getImgNameOff(), item.getIcteloff(), updateImages, !item.getIcteloff().contains(
                            "http"));
                }
                if (!"".equals(item.getIctelon())) {
                    storeImage(LOGO_ON_DIRECTORY, item.getImgNameOn(), item.getIctelon(), updateImages, !item.getIctelon().contains("http"));
                }
                boolean ok = true;
                if (item.getDate_debut().after(now.getTime())) {
                    ok = false;
                }
                // An end date of epoch 0 means no end; otherwise the item is dropped from the end
                // moment on.
                if (item.getDate_fin().getTime() != 0 && !item.getDate_fin().after(now.getTime())) {
                    ok = false;
                }

                // Hides items needing a newer versionCode; if the package lookup fails,
                // versionCode 0 hides every item with a positive version.
                if (item.getVersion() > versionCode) ok = false;

                if (ok) {
                    itemsMenu.add(item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // on s'assure de reassigner une instance non nulle
        MenuManager.itemsMenu = itemsMenu;
    }

    /**
     * The argument is the menu JSON text itself, not a URL to fetch.
     */
    public void initMenu(String menuJson) {
        Utils.execute(new GetItemMenuTask(), menuJson);
    }

    /**
     * Task de mise a jour du menu
     *
     */
    private class GetItemMenuTask extends AsyncTask<String, Object, Boolean> {

        @Override
        protected void onPreExecute() {
            // Loads the local menu on the UI thread first so currentVersion is set before the
            // comparison in doInBackground.
            initMenu();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            JSONObject jsonData = null;
            try {
                jsonData = new JSONObject(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonData == null) {
                return false;
            }
            int lastVersion = jsonData.optInt("MENU_VERSION", 0);
            // Only a strictly higher MENU_VERSION refreshes images, cache and broadcast; equal or
            // lower versions are ignored.
            if (lastVersion > currentVersion) {
                // Nouveau menu sur serveur
                parseMenu(jsonData, true);
                CacheManager.createCache(jsonData, "/Android/data/com.netmums.chat",
                        "Menu-json");
                currentVersion = lastVersion;
                return true;
            }


            return false;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                mContext.sendBroadcast(new Intent(NOTIF_MENU_INIT));
            }
        }
    }


}
