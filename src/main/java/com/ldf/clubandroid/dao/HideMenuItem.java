/*
 * Holds one menu entry read from a JSON object. Every field goes through the opt methods, so a
 * missing key gives an empty string, 0 or false instead of an exception.
 */
package com.ldf.clubandroid.dao;

import java.util.Date;

import org.json.JSONObject;

/**
 * One drawer menu entry, read from the "MENU" array of the menu config; dates in seconds, 0 = none.
 */
public class HideMenuItem {

	private String titre, titreNonConnecte, url, ictelon, icteloff, imgNameOn, imgNameOff;
	private Date date_debut, date_fin;
	private int version;
	private boolean connectionOnly, fullImage;

	public HideMenuItem(JSONObject json) {
		titre = json.optString("titre");
		titreNonConnecte = json.optString("titreNonConnecte");
		url = json.optString("url");
		ictelon = json.optString("ictelon");
		icteloff = json.optString("icteloff");
		imgNameOn = json.optString("imgNameOn");
		imgNameOff = json.optString("imgNameOff");
		// The JSON values are in seconds and Date takes milliseconds, hence the factor of 1000. A
		// missing or 0 value gives a Date at the epoch, never null.
		date_debut = new Date(json.optLong("date_debut") * 1000);
		date_fin = new Date(json.optLong("date_fin") * 1000);
		version = json.optInt("version");
		connectionOnly = json.optBoolean("connectionOnly");
		fullImage = json.optBoolean("fullImage");
	}

	public String getTitre() {
		return titre;
	}

	public String getTitreNonConnecte() {
		return titreNonConnecte;
	}

	public String getUrl() {
		return url;
	}

	public String getIctelon() {
		return ictelon;
	}

	public String getIcteloff() {
		return icteloff;
	}

	public String getImgNameOn() {
		return imgNameOn;
	}

	public String getImgNameOff() {
		return imgNameOff;
	}

	public Date getDate_debut() {
		return date_debut;
	}

	public Date getDate_fin() {
		return date_fin;
	}

	public int getVersion() {
		return version;
	}

	public boolean isConnectionOnly() {
		return connectionOnly;
	}

	public boolean isFullImage() {
		return fullImage;
	}
}
