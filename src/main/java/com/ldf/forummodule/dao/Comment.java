/*
 * Serializable blog comment built from one JSON resource: the content, the author's title and tns1
 * from links.author, and the creation date parsed into epoch milliseconds. getDateString formats
 * that timestamp through Utils for a given context and calendar.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import com.ldf.forummodule.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

public class Comment implements Serializable {

    private static final long serialVersionUID = -3136232805197696456L;

    private String description;
    private String pseudo;
    private String avatar;
    private long date;

    public String getAvatar() {
        return avatar;
    }

    public String getDescription() {
        return description;
    }

    public String getPseudo() {
        return pseudo;
    }

    public void setAvatar(String pAvatar) {
        this.avatar = pAvatar;
    }

    public long getDate() {
        return date;
    }

    public void setDescription(String pDescription) {
        this.description = pDescription;
    }

    public void setPseudo(String pPseudo) {
        this.pseudo = pPseudo;
    }

    public void setDate(long date) {
        this.date = date;
    }
    public String getDateString(Context context, Calendar calendar) {
        return Utils.getDateString(context, calendar, date);
    }

    public Comment(JSONObject pObject) {
        this.description = pObject.optString("content", "");
        // links.author must exist: a missing links or author object yields null and the chained
        // call throws, while a missing title or tns1 gives an empty string.
        this.pseudo = pObject.optJSONObject("links").optJSONObject("author").optString("title", "");
        this.avatar = pObject.optJSONObject("links").optJSONObject("author").optString("tns1", "");

        // A new formatter for each comment; kk is the 1–24 hour field, and a missing or
        // unparseable creation_date leaves the date at 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");

        try {
            this.date = format.parse(pObject.optString("creation_date")).getTime();
        } catch (ParseException e1) {
            e1.printStackTrace();
            this.date = 0;
        }
    }
}
