/*
 * Represents one post of a topic, built from JSON together with the page it was loaded from and
 * its parent Sujet. It keeps position, author details, HTML body, the attachment image URLs and a
 * prebuilt quote block. getCitationText rewrites [photo] and [img] tags in that quote into [url]
 * links, resolving attachment ids against the attachment list through findAttachementUrl. The
 * colour is copied from the parent when the object is built, so parent must be non-null.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import com.ldf.forummodule.R;
import com.ldf.forummodule.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSujet implements Serializable, Comparable<MessageSujet> {
	private static final long serialVersionUID = 1046711460092084606L;

	private String content = null;
	private int order;
	private String id;
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm");
	private String auteur;
	private String auteurIMG;
	private String auteurPseudo;
	private long date;
	private int pagenum;	
	private String urlAPI;
	private Sujet parent;
	private int color;
	/**
	 * Stays null when the JSON has no "attachments" array; findAttachementUrl then returns null
	 * for every id.
	 */
	private List<String> attachementsUrl;
	/**
	 * Quote block built in the constructor and rewritten in place by getCitationText.
	 */
	private String citation_content;

	public MessageSujet(Context ctx, int pageNum, Sujet parent, JSONObject jsonData) throws JSONException {
		this.parent = parent;
		pagenum = pageNum;
		id = jsonData.optString("id");
		auteurIMG = jsonData.optString("img");
		urlAPI = jsonData.optString("href");
		content = jsonData.optString("html_content");
		// Example: id 12, pos 3, user_id "7" and content "hi" give
		// "[quotemsg=12,3,7]\nhi\n[/quotemsg]".
		citation_content = "[quotemsg="	+ jsonData.optInt("id") + ","
				+ jsonData.optInt("pos") + "," + jsonData.optString("user_id") + "]\n"
						+ jsonData.optString("content") + "\n[/quotemsg]";
		order = jsonData.optInt("pos");	
		
		try {
			auteur = jsonData.optJSONObject("links").optJSONObject("author").optString("title", "");
		} catch (Exception e) {
			// Reached when links or author is missing and the chained call throws; the localized
			// default author name is used.
			auteur = ctx.getString(R.string.topicDefaultAuthor);
		}
		try {
			auteurPseudo = jsonData.optJSONObject("links").optJSONObject("author").optString("pseudo_rewritten", "");
		} catch (Exception e) {
			auteurPseudo = null;
		}
		try {
			// kk is the 1-24 hour field; an absent or malformed creation_date leaves date at 0.
			date = format.parse(jsonData.optString("creation_date")).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			date = 0;
		}
		// Replaces the "img" value read above with the author's tns1 thumbnail, or "" when links
		// or author is missing, so the "img" value is never kept.
		try {
			JSONObject json = jsonData.optJSONObject("links").optJSONObject("author");
			auteurIMG = json.optString("tns1", "");

		} catch (Exception e) {
			auteurIMG = "";
		}

		JSONArray atc = jsonData.optJSONArray("attachments");
		if(atc!=null){
			attachementsUrl = new ArrayList<String>();
			for(int i=0; i<atc.length(); i++){
				// getJSONObject and getString throw JSONException, which the constructor passes
				// on, if an entry is not an object or lacks "image".
				JSONObject item = atc.getJSONObject(i);
				attachementsUrl.add(item.getString("image"));

			}
		}
		// The int is copied once, so later changes to the parent's colour are not seen here.
		color = parent.getColor();
	}

	/**
	 * Returns the first attachment URL containing the id as a whole path segment: "45" matches
	 * ".../45/a.jpg" but not ".../145/a.jpg".
	 */
	private String findAttachementUrl(String idAtt){
		if(attachementsUrl!=null){
			for(String s : attachementsUrl)
				if(s.contains("/"+idAtt+"/"))
					return s;
			return null;
		}else
			return null;
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof MessageSujet))
			return false;
		MessageSujet ms = (MessageSujet) o;

		// Equality depends on order, id, author image and content.
		if(ms.getOrder() != order || !ms.getId().equals(id) || !ms.getAuteurImg().equals(auteurIMG))
			return false;
		return ms.getContent().equals(content);
	}

	public String getAuteur() {
		return auteur;
	}

	public String getAuteurImg() {
		return auteurIMG;
	}

	public String getAuteurPseudo() {
		return auteurPseudo;
	}

	/**
	 * Process citation's contents to show attachments as link instead of showing
	 * them as images
	 * @return The citation
	 */
	public String getCitationText(){
		if(citation_content!=null){
			Pattern p;
			Matcher m;
			String[] opts = {"photo","img"};
			for(String opt : opts){
				if(citation_content.contains("["+opt)){
					// Matches either a paired [opt...][/opt] span or a lone [opt...] tag; the lazy
					// .*? makes each match end at the first closing.
					p = Pattern.compile("\\["+opt+".*?\\[/"+opt+"\\]|\\["+opt+".*?\\]");
					m = p.matcher(citation_content);

					while(m.find()){
						String item = m.group();
						String tmp = item.replace("["+opt, "");
						String url = null;
						if(tmp.startsWith("=")){
							tmp=tmp.substring(1);
							try{
								if(!tmp.startsWith("http://") && !tmp.startsWith("https://"))
									url = findAttachementUrl(tmp.split(",")[0]);
								else{
									if(tmp.contains(" "))
										url = tmp.split(" ")[0];
									else
										url = tmp.split("\\]")[0];
								}
							}catch( Exception e){

							}
						}else if(tmp.startsWith("]") && tmp.endsWith("[/"+opt+"]"))
							url = tmp.substring(1).split("\\[/"+opt+"\\]")[0];

						// GIF and unresolved tags stay as they are; every identical occurrence of
						// the others becomes [url=U]U[/url].
						if(url!=null && !url.endsWith(".gif"))
							citation_content = citation_content.replace(item, "[url="+url+"]"+url+"[/url]");
					}
				}
			}
		}
		return citation_content;
	}

	public int getColor() {
		return color;
	}

	public String getContent() {
		return content;
	}

	public long getDate() {
		return date;
	}

	public String getDateString(Context ctx, Calendar calendar) {
		return Utils.getDateString(ctx, calendar, date);
	}

	public String getId() {
		return id;
	}

	public int getOrder() {
		return order;
	}

	public int getPagenum() {
		return pagenum;
	}

	public Sujet getParentSujet() {
		return parent;
	}

	public String getUrlAPI() {
		return urlAPI;
	}

	public void setAuteurPseudo(String auteurPseudo) {
		this.auteurPseudo = auteurPseudo;
	}

	@Override
	public int compareTo(MessageSujet another) {
		// Ascending by pos; equal positions give 1.
		return (order < another.getOrder()) ? -1 : 1;
	}

}
