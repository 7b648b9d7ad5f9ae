package com.ldf.clubandroid.dao;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * An image queued by DownLoader: its title, its URL and the name of the file it is saved in.
 */
public class ItemDownload implements Serializable {

	/**
	 * A fixed id keeps queued items readable after the class is rebuilt, as long as fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private final String title;
	private final String url;

	public ItemDownload(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The last segment of the URL's path, e.g. "beach.png" for ".../media/beach.png?v=2".
	 */
	public String getFileName() {
		// getLastPathSegment decodes escapes. getName then keeps only what follows a decoded "/".
		return new File(Uri.parse(url).getLastPathSegment()).getName();
	}
}
