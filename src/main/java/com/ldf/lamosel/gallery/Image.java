package com.ldf.lamosel.gallery;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Image implements Serializable {

	private static final long serialVersionUID = 8474099582762811101L;

	public static enum Type {
		Youtube, Laencoder, Image, Gif
	};

	/**
	 * Thumbnail URL pattern in which __code__ marks where a video code goes.
	 */
	private static final String URL_IMG_YOUTUBE = "http://img.youtube.com/vi/__code__/0.jpg";

	private Type type = Type.Image;
	private String at = "";
	private String src = "";
	private String thumb = "";
	private String copyright = "";
	private String urlVideo = null;

	public Image(JSONObject pJson) {
		type = Type.Image;
		try {
			at = pJson.getString("at");
		} catch (JSONException e) {
			at = "";
		}
		try {
			src = pJson.getString("src");
		} catch (JSONException e) {
			src = "";
		}
		try {
			thumb = pJson.getString("thumb");
		} catch (JSONException e) {
			thumb = "";
		}
		this.setTypeFrom(thumb, null);
	}

	/**
	 * Checks in this order: a urlVideo containing "youtube.com/embed/" gives Youtube, one
	 * containing ".mp4" gives Laencoder, a thumbnail containing ".gif" gives Gif, anything else
	 * gives Image. The decision reads the urlVideo field, so it must be set before the call; a
	 * null thumb leaves type as it was.
	 */
	private void setTypeFrom(String thumb, String pVideo) {
		if (thumb != null) {
			if (urlVideo != null && urlVideo.contains("youtube.com/embed/")) {
				this.type = Type.Youtube;
			} else if (urlVideo != null && urlVideo.contains(".mp4")) {
				this.type = Type.Laencoder;
			} else if (thumb.contains(".gif")) {
				this.type = Type.Gif;
			} else {
				this.type = Type.Image;
			}
		}
	}

	public String getAt() {
		return this.at;
	}

	public String getCopyright() {
		return this.copyright;
	}

	public String getSrc() {
		return this.src;
	}

	public String getThumb() {
		return this.thumb;
	}

	public Type getType() {
		return this.type;
	}

	public String getUrlVideo() {
		return this.urlVideo;
	}

	public void setUrlVideo(String pVideo) {
		this.urlVideo = pVideo;
	}

	public Image(JSONObject pJson, String pCopyright) {
		type = Type.Image;
		try {
			at = pJson.getString("at");
		} catch (JSONException e) {
			at = "";
		}
		try {
			src = pJson.getString("src");
		} catch (JSONException e) {
			src = "";
		}
		try {
			thumb = pJson.getString("thumb");
		} catch (JSONException e) {
			thumb = "";
		}
		this.copyright = pCopyright;
		this.setTypeFrom(thumb, null);
	}

	public Image(String pThumb) {
		thumb = pThumb;
		this.setTypeFrom(pThumb, null);
	}

	public Image(String pThumb, String pCopyright) {
		thumb = pThumb;
		this.setTypeFrom(pThumb, null);
		if (!"".equals(pCopyright.trim())) {
			copyright = "© " + pCopyright.replace("©", "");
		}
	}

	public Image(String pThumb, String pCopyright, String pVideo) {
		thumb = pThumb;
		urlVideo = pVideo;
		setTypeFrom(pThumb, pVideo);
		if (!"".equals(pCopyright.trim())) {
			copyright = "© " + pCopyright.replace("©", "");
		}
	}
}
