/*
 * Builds a private message from a JSON object of type "message", reading its id, creation time,
 * author name, thumbnail and rewritten pseudo, and its HTML body. Missing or malformed fields fall
 * back to defaults instead of failing, except a wrong type, which is rejected. The date is kept as
 * epoch milliseconds and handed to Utils for display. compareTo sorts messages newest first.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import com.ldf.forummodule.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class MessagePrive implements Serializable, Comparable<MessagePrive> {
	private static final long serialVersionUID = -7542406331605924043L;
	private int id;

	/**
	 * Shared by every instance; turns the server's creation_date text into epoch milliseconds.
	 */
	private static SimpleDateFormat formatterToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private long date;
	private static SimpleDateFormat formatterToString = new SimpleDateFormat("dd/MM/yyyy");

	private String author;
	private String authorIMG;
	private String pseudo;
	private String messageContent;	

	/**
	 * A missing "type" reads as "", so it is rejected the same as any other type that is not
	 * "message".
	 */
	public MessagePrive(Context ctx, JSONObject jsonData) throws Forum.UnsupportedOptionsException {
		if(!jsonData.optString("type","").equals("message"))
			throw new Forum.UnsupportedOptionsException();

		id = jsonData.optInt("id", -1);
		try {
			// optString gives "" when creation_date is absent; parse then throws ParseException
			// and date falls back to 0.
			date = formatterToDate.parse(jsonData.optString("creation_date")).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			date = 0;
		}
		try {
			// If "links" or "author" is missing, optJSONObject returns null and the chained call
			// throws NullPointerException, which is caught here so author becomes "".
			author = jsonData.optJSONObject("links").optJSONObject("author").optString("title", "");
		} catch (Exception e) {
			e.printStackTrace();
			author = "";
		}
		try {
			// Thumbnail and rewritten pseudo come from the same links.author object as the author
			// name above.
			authorIMG = jsonData.optJSONObject("links").optJSONObject("author").optString("tns1", "");
			pseudo = jsonData.optJSONObject("links").optJSONObject("author").optString("pseudo_rewritten", "");
		} catch (Exception e) {
			e.printStackTrace();
			authorIMG = "";
		}
		messageContent = jsonData.optString("html_content","");
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorIMG() {
		return authorIMG;
	}

	public long getDate() {
		return date;
	}

	public String getDateString(Context ctx, Calendar calendar) {
		return Utils.getDateString(ctx, calendar, date);
	}

	public int getId() {
		return id;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getPseudo() {
		return pseudo;
	}

	@Override
	public int compareTo(MessagePrive another) {
		// Sorts newest first, equal dates by id, highest first; only the same id gives 0.
		return date != another.getDate() ? (date < another.getDate() ? 1 : -1) : Integer.compare(another.getId(), id);
	}
}
