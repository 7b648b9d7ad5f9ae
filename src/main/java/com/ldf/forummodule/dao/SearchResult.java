/*
 * Holds one search hit: a plain-text excerpt with images removed, its date, forum id, title and
 * colour, topic title and href. Forum and topic data are read with get methods, so the constructor
 * throws JSONException when any of them is missing. getPushUrl builds the same deep link as
 * PostUser from the href.
 */
package com.ldf.forummodule.dao;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;

import com.ldf.forummodule.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult implements Serializable{
	private static final long serialVersionUID = 5478958423657821466L;

	private String id;

	private String content;

	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private long date;

	private int forumId;
	private String forumTitle;
	private int forumColor;
	private String topicTitle;
	private String href;

	public SearchResult(JSONObject json) throws JSONException {
		// The formatter is static, so this sets the time zone for every instance; creation_date is
		// read as Europe/Paris time.
		format.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));

		id = json.optString("id");
		// Image tags become spaces before the HTML is stripped, then newlines are flattened to
		// spaces so the excerpt fits on one line.
		content = Html.fromHtml(json.optString("parsed_content").replaceAll("(<(/)img>)|(<img.+?>)", " ")).toString().replace("\n", " ");
		try {
			date = format.parse(json.optString("creation_date")).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			date = 0;
		}

		JSONObject forum = json.getJSONObject("links").getJSONObject("forum");
		forumId = forum.getInt("id_forum");
		forumTitle = forum.getString("title");
		// Color.parseColor throws IllegalArgumentException for an unrecognised colour string, and
		// nothing here catches it.
		forumColor = Color.parseColor(forum.getString("color"));

		topicTitle = json.getJSONObject("links").getJSONObject("topic").getString("title");

		this.href = json.getString("href");
	}

	public String getContent(){ return content; }

	public String getDateString(Context ctx, Calendar calendar) {
		return Utils.getDateString(ctx, calendar, date);
	}

	public int getForumColor() {
		return forumColor;
	}

	public int getForumId() {
		return forumId;
	}

	public String getForumTitle() {
		return forumTitle;
	}

	public String getPushUrl(){
		// Each id is the path segment after its marker; "/subcategories/" does not contain
		// "/categories/", so the two are not confused.
		String forum  = href.contains("/forums/")       ? this.href.split("/forums/")[1].split("/")[0]       : null;
		String categ  = href.contains("/categories/")   ? this.href.split("/categories/")[1].split("/")[0]   : null;
		String subcat = href.contains("/subcategories/")? this.href.split("/subcategories/")[1].split("/")[0] : null;
		String topic  = href.contains("/topics/")       ? this.href.split("/topics/")[1].split("/")[0]       : null;

		Uri.Builder uB = Uri.parse("netmums" + "://" + "forums").buildUpon()
				.appendQueryParameter("forumId", forum)
				.appendQueryParameter("categoryId", categ)
				.appendQueryParameter("topicId", topic);
		if(subcat==null)
			uB.appendQueryParameter("noSubCategory", "YES");
		else
			uB.appendQueryParameter("subcategoryId", subcat);

		return uB.build().toString();
	}

	public String getTopicTitle() {
		return topicTitle;
	}
}
