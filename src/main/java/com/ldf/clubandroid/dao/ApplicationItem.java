package com.ldf.clubandroid.dao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the publisher's other apps, read from the "r" array of the apps list.
 */
public class ApplicationItem {

	private final String packageName, titre, thumb;

	public ApplicationItem(JSONObject json) throws JSONException {
		// getString throws when a key is missing, so an entry without all three keys is rejected
		// whole.
		packageName = json.getString("package");
		titre = json.getString("titre");
		thumb = json.getString("thumb");
	}

	public String getPackageName() {
		return packageName;
	}

	public String getTitre() {
		return titre;
	}

	public String getThumb() {
		return thumb;
	}
}
