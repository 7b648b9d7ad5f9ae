/*
 * Summarizes one of the user's own posts for a list: a plain-text excerpt as title, the topic
 * title and link, forum title and colour, date, and whether the post opened its topic. getPushUrl
 * turns the topic href into an app deep link carrying forum, category, subcategory and topic ids.
 */
package com.ldf.forummodule.dao;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.format.DateFormat;

import com.ldf.forummodule.R;
import com.ldf.forummodule.utils.ColorGenerator;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * Les postes que l'utilisateur a fait sur les sujets
 */
public class PostUser {
	private String title;

	private String subTitle;

	private long date;
	/**
	 * kk is the 1-24 hour field; an unparsable creation_date leaves date at 0.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
	private String href;
	private boolean isFirst;
	private int color;
	private String forumTitle;
	private String forumTitleFormated = "";

	public PostUser(Context ctx, JSONObject json) {
		try {
			date = format.parse(json.optString("creation_date")).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			date = 0;
		}
		title = json.optString("parsed_content","");
		// HTML is reduced to plain text and trimmed; an empty result takes the localized default
		// title.
		title = Html.fromHtml(title).toString().trim();
		if(title.length()==0)
			title = ctx.getString(R.string.postUserDefaultTitle);

		// Position 1 marks the post that started the topic.
		isFirst = json.optInt("pos")==1;
		try {
			// Only a missing links or topic object, seen as NullPointerException, is caught; both
			// fields then become "".
			href = json.optJSONObject("links").optJSONObject("topic").optString("href");
			subTitle = json.optJSONObject("links").optJSONObject("topic").optString("title", "");
		} catch (NullPointerException e) {
			e.printStackTrace();
			href = "";
			subTitle = "";
		}

		try {
			// A missing or unparsable forum colour falls back to 0 before
			// ColorGenerator.stringColor combines it with the title.
			color = Color.parseColor(json.optJSONObject("links").optJSONObject("forum").optString("color", "0x00000000"));
		} catch (Exception e) {
			e.printStackTrace();
			color = 0;
		}
		color = ColorGenerator.stringColor(color, title);

		try {
			forumTitle = json.optJSONObject("links").optJSONObject("forum").optString("title");
		} catch (NullPointerException e) {
			e.printStackTrace();
			forumTitle = "";
		}
		// Without a forum title forumTitleFormated stays "", which getForum returns.
		if(!forumTitle.isEmpty())
			forumTitleFormated = String.format(ctx.getString(R.string.postUserForumTitle), forumTitle);
	}

	public int getColor() {
		return color;
	}

	public long getDate() {
		return date;
	}

	public CharSequence getDateString() {
		// 0 marks a date that could not be parsed and is shown as empty.
		if(date == 0){
			return "";
		}else{
			return DateFormat.format("dd/MM/yyyy", date);
		}
	}

	public String getForum() {
		return forumTitleFormated;
	}

	public String getHref() {
		return href;
	}

	public String getPushUrl(){
		// Example: href ".../forums/3/categories/8/topics/55" gives forum "3", categ "8", topic
		// "55" and subcat null, so noSubCategory=YES is added.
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

	public String getSubTitle() {
		return subTitle;
	}

	public String getTitle() {
		return title;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
