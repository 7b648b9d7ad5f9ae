/*
 * Holds one photo read from JSON: ids, caption, full and thumbnail URLs, view, vote and comment
 * counts, the comments link, embed BB code and album name. Comments are not in that JSON;
 * updateItemPhoto loads them page by page into listCom, and getListCommentaires hands back an
 * empty list until a page has arrived. The setters let callers refresh single fields, such as vote
 * state, without rebuilding the object.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import com.ldf.forummodule.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Photo implements Serializable {
	private static final long serialVersionUID = -3136232805197696456L;
	private List<Comment> listCom;
	private String hrefComment;
	private String bbCode;
	private String album;

	private String id;
	private String title;// Légende
	private String url;
	private String href;
	private String tns1;
	private String tns3;
	private int comCount;// nbr de commentaire
	private int viewCount;// nbr de vue
	private int voteCount;// nbr de Vote
	private boolean hasVoted;

	public Photo(Context ctx, JSONObject json) {
		id = json.optString("id");
		title = json.optString("title");
		href = json.optString("href", "");
		url = json.optString("url");
		tns1 = json.optString("tns1");
		tns3 = json.optString("tns3");
		// The JSON must contain links.comments: these chained calls have no fallback, unlike the
		// album below.
		hrefComment = json.optJSONObject("links").optJSONObject("comments").optString("href");
		comCount = json.optJSONObject("links").optJSONObject("comments").optInt("count");
		viewCount = json.optInt("number_of_views", 0);
		voteCount = json.optInt("number_of_votes", 0);
		hasVoted = json.optBoolean("has_voted", false);
		bbCode = json.optString("embed_bbcode");

		try {
			// The get variants throw when category or its title is absent, and the album then
			// takes the localized default name.
			album = json.getJSONObject("links").getJSONObject("category").getString("title");
		} catch (Exception e) {
			album = ctx.getString(R.string.photoDefaultAlbum);
			e.printStackTrace();
		}
	}

	public String getAlbum() {
		return album;
	}

	public String getBbCode() {
		return bbCode;
	}

	public int getComCount() {
		return comCount;
	}

	public String getHref() {
		return href;
	}

	public String getHrefComment() {
		return hrefComment;
	}

	public String getId() {
		return id;
	}

	/**
	 * Before any page is loaded this returns a new empty list that is not stored; afterwards it
	 * returns the stored list.
	 */
	public List<Comment> getListCommentaires() {
		return listCom == null ? new ArrayList<Comment>() : listCom;
	}

	public String getTitle() {
		return title;
	}

	public String getTns1() {
		return tns1;
	}

	public String getTns3() {
		return tns3;
	}

	public String getUrl() {
		return url;
	}

	public int getViewCount() {
		return viewCount;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public boolean isHasVoted() {
		return hasVoted;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setBbCode(String bbCode) {
		this.bbCode = bbCode;
	}

	public void setComCount(int comCount) {
		this.comCount = comCount;
	}

	public void setHasVoted(boolean hasVoted) {
		this.hasVoted = hasVoted;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setHrefComment(String hrefComment) {
		this.hrefComment = hrefComment;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTns1(String tns1) {
		this.tns1 = tns1;
	}

	public void setTns3(String tns3) {
		this.tns3 = tns3;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}

	public void updateItemPhoto(JSONObject json, int page) {
		try {
			JSONArray jsonArrayCom = json.getJSONArray("resources");
			// Page 1 starts a new list; any other page copies the current comments and appends, so
			// page 1 must come first, or copying the null list throws and the catch leaves
			// everything unchanged.
			List<Comment> temp = (page != 1) ? new ArrayList<Comment>(listCom) : new ArrayList<Comment>();
			for (int i = 0; i < jsonArrayCom.length(); i++) {
				temp.add(new Comment(jsonArrayCom.getJSONObject(i)));
			}
			// Assigned only after every comment has parsed, so a failure part way keeps the
			// previous list and count.
			this.listCom = temp;
			this.comCount = json.optInt("results_count");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
