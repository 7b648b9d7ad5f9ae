package com.ldf.clubandroid.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;

import com.ldf.clubandroid.dao.ApplicationItem;
import com.ldf.forummodule.manager.ApiManager;
import com.ldf.forummodule.manager.CacheManager;
import com.netmums.chat.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of the app list, font cache and config mode; state lives in statics, so
 * every getInstance call shares it.
 */
public class DataManager {
	
	/** Intents */
	public static final String INTENT_APPLICATIONS = "NosApplications";
	public static final String INTENT_ACCUEIL = "netmumsfinish-accueil";

	/**  URL */
	public static final String URL_NOS_APPLIS = System.getProperty("netmums.url.apps", "http://apps.catalog.example/app-tv/list/android/mobile?id=18369&lang=fr");
	public static final String URL_CONFIG_MODE = System.getProperty("netmums.url.config", "http://dev.config.example/app/config.json");

	/**
	 * Compteur de lancement de l'appli pour l'affichage du motion lead.
	 */
	public static int NB_MOTION_LEAD = 10;
	private static int currentCountMotionLead = 0;

	/**
	 * Handler
	 */
	private Handler handlerMode;


	private static HashMap<String, Typeface> listFont;

	private static DataManager instance;
	private static Context mContext;

	private List<ApplicationItem> listApp = new ArrayList<>();
	
	
	
	private void closeStream(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
	
	
	/**
	 * A null context keeps the previously stored one, so the first call must pass a non-null
	 * context before getFont or list loading is used.
	 */
	public static DataManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataManager();
		}

		if (listFont == null ) {
			listFont = new HashMap<>();
		}
		if (context != null) {
			mContext = context;
		}
		return instance;
	}

	/**
	 * True only once the counter exceeds NB_MOTION_LEAD, then resets to zero; with the limit 10,
	 * the 11th count triggers it.
	 */
	public static boolean isMotionLeadNeeded() {
		boolean ret = currentCountMotionLead > NB_MOTION_LEAD;

		// on reset pour les prochains tests.
		if (ret) {
			currentCountMotionLead = 0;
		}
		return ret;
	}

	/**
	 * Parse la liste des application NETMUMS.
	 * A appuler lors de l'init ou de la mise a jour d'une liste.
	 *
	 * @param jsonData Données à parser
	 * @return Si la parsing a réussi
	 */
	private synchronized boolean parseJsonApplications(JSONObject jsonData) {
		// A null payload counts as a failed parse, so callers send no broadcast.
		if (jsonData == null) {
			return false;
		}

		try {
			// Builds into a local list and swaps it in at the end, so a JSONException midway
			// leaves the previous list untouched.
			List<ApplicationItem> listApp = new ArrayList<>();
			JSONArray array = jsonData.getJSONArray("r");
			for (int i = 0; i < array.length(); i++) {
				ApplicationItem app = new ApplicationItem(array.getJSONObject(i));
				// Drops the entry for this app's own package so it never lists itself.
				if (!app.getPackageName().equals(mContext.getApplicationContext().getPackageName())) {
					listApp.add(app);
				}
			}
			// on s'assure de reassigner une instance non nulle
			this.listApp = new ArrayList<>(listApp);
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reccupere le mode de l'application definie sur serveur .json
	 */
	public void getConfigMode(Context mContext, Handler callBack) {
		// Only the last handler passed is kept; concurrent calls all report to it.
		handlerMode = callBack;
		new Thread(new GetConfigModeTask(mContext)).start();
	}

	/**
	 * Permet de retourner une police via son nom
	 * La police sera gardé en mémoire pour eviter de futures chargements
	 * 
	 * @param name
	 *            Nom de la police (policename.extension)
	 * @return La police
	 */
	public Typeface getFont(String name){
		// Fonts load from assets/fonts/ once and are reused; listFont is not synchronized, so
		// calls are expected from one thread.
		if (listFont.get(name) != null) {
			return listFont.get(name);
		} else {
			listFont.put(name, Typeface.createFromAsset(mContext.getAssets(), "fonts/" + name));
			return listFont.get(name);
		}
	}
	
	/*
	 * ############### OUTILS ##########################
	 */
	
	/**
	 * Retourne la liste des applications
	 * 
	 * @return Liste des applications
	 */
	public List<ApplicationItem> getListApps() {
		return listApp == null ? new ArrayList<ApplicationItem>() : listApp;

		
	}

	/**
	 * Broadcasts at once from memory, else parses the cache or the bundled raw file on a worker
	 * thread; in every case a network refresh then runs.
	 */
	public void getNosApplications() {

		//Si la liste en memoire vive est vide on charge la liste en cache
		if ((listApp != null && listApp.size() != 0)) {
			//La liste est déjà en mémoire vive
			mContext.sendBroadcast(new Intent(INTENT_APPLICATIONS));
		}else {
			final JSONObject cache = CacheManager.loadCache("/Android/data/com.netmums.chat", "applications");
			if (cache != null) {
				// Si un cache a été trouvé, on le lit immédiatement.
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (parseJsonApplications(cache)) {
							mContext.sendBroadcast(new Intent(INTENT_APPLICATIONS));
						}
					}
				}).start();

			} else {
				// Sinon on récupère la liste d'applications par défaut au lancement de l'application
				new Thread(new Runnable() {

					@Override
					public void run() {
						InputStream in = mContext.getResources().openRawResource(R.raw.applications);
						try {
							int n;
							// available() only sizes the chunk buffer; the loop reads until -1 so
							// the whole resource is collected even if it is larger.
							byte[] buffer = new byte[in.available()];
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							while ((n = in.read(buffer)) != -1) {
								baos.write(buffer, 0, n);
							}
							byte[] array = baos.toByteArray();
							JSONObject applications = new JSONObject(new String(array));
							if (parseJsonApplications(applications)) {
								mContext.sendBroadcast(new Intent(INTENT_APPLICATIONS));
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							closeStream(in);
						}
					}
				}).start();
			}
		}
		// Une fois les donnees affichees on met a jour la liste des applications netmums
		new Thread(new UpdateNosApplisTask()).start();
		
	}

	private class UpdateNosApplisTask implements Runnable {

		@Override
		public void run() {
			// Une fois les donnees affichees on met a jour la liste des applications netmums
			JSONObject jsonData = ApiManager.callAPI(DataManager.URL_NOS_APPLIS, false, false);
			if (jsonData == null) {
				return;
			}

			// The cache is rewritten only after the new payload parses, so a malformed response
			// never replaces a good cache.
			if(parseJsonApplications(jsonData)){
				CacheManager.createCache(jsonData, "/Android/data/com.netmums.chat",
						"applications");
				mContext.sendBroadcast(new Intent(DataManager.INTENT_APPLICATIONS));
			}
		}
	}

	/**
	 * Always sends what=1: obj is the "mode" string, or an empty string when the call fails or the
	 * key is missing.
	 */
	private class GetConfigModeTask implements Runnable {

		private Context mContext;

		public GetConfigModeTask(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public void run() {
			JSONObject jsonData = ApiManager.callAPI(URL_CONFIG_MODE, false, false);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = "";

			if (jsonData == null ) {
				handlerMode.sendMessage(msg);
			} else {
				String mode = null;
				try {
					mode = jsonData.getString("mode");
				} catch (JSONException e) {
					handlerMode.sendMessage(msg);
					return;
				}
				msg.obj = mode;
				handlerMode.sendMessage(msg);
			}
		}
	}

}
