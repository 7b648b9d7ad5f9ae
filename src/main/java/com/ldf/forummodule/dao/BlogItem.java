/*
 * Serializable blog article model filled from a JSON resource, plus a list of comments that is
 * loaded page by page. construct reads the article fields, takes the comment count and comments
 * href from links.comments, derives idSpecial from the article href and parses the creation date
 * into epoch milliseconds. updateItemBlog then loads a page of comments: page 1 replaces the list,
 * later pages append to it, and the item is marked completed once a page has loaded. getDateString
 * passes the stored timestamp to Utils for display.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import com.ldf.forummodule.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlogItem  implements Serializable {
    private static final long serialVersionUID = -3136232805197696456L;

    private String id;
    private String title;
    private String description;
    private String html;
    private int vues;
    private int vote;
    private String href;
    private String idSpecial;
    private String comHref;
    private int comCount;
    private long date;
    private List<Comment> listCom;
    private boolean hasVoted;
    /**
     * Pattern for creation_date strings, shared by every instance; kk is the 1–24 hour-of-day
     * field.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
    /**
     * Becomes true only when updateItemBlog finishes a page without error, or through the setter.
     */
    private boolean isCompleted;


    public String getComHref() {
        return comHref;
    }

    public String getDescription() {
        return description;
    }

    public String getHref() {
        return href;
    }

    public String getHtml() {
        return html;
    }

    public String getId() {
        return id;
    }

    public String getIdSpecial() {
        return idSpecial;
    }

    public List<Comment> getListCom() {
        return listCom == null ? new ArrayList<Comment>() : listCom;
    }

    public String getTitle() {
        return title;
    }

    public int getVote() {
        return vote;
    }

    public int getVues() {
        return vues;
    }

    public boolean isHasVoted() {
        return hasVoted;
    }

    public void setComHref(String pComHref) {
        this.comHref = pComHref;
    }


    public void setDescription(String pDescription) {
        this.description = pDescription;
    }


    public void setHasVoted(boolean pHasVoted) {
        this.hasVoted = pHasVoted;
    }


    public void setHref(String pHref) {
        this.href = pHref;
    }

    public void setHtml(String pHtml) {
        this.html = pHtml;
    }

    public void setId(String pId) {
        this.id = pId;
    }

    public void setIdSpecial(String pIdSpecial) {
        this.idSpecial = pIdSpecial;
    }

    public void setListCom(List<Comment> pListCom) {
        this.listCom = pListCom;
    }

    public void setTitle(String pTitle) {
        this.title = pTitle;
    }


    public void setVote(int pVote) {
        this.vote = pVote;
    }

    public void setVues(int pVues) {
        this.vues = pVues;
    }

    public void setComCount(int comCount) {
        this.comCount = comCount;
    }

    public int getComCount() {
        return comCount;
    }


    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Leaves every field except idSpecial at its default until construct or the setters run.
     */
    public BlogItem(String pIDSpecial) {
        this.idSpecial = pIDSpecial;
    }

    public String getDateString(Context context, Calendar calendar) {
        return Utils.getDateString(context, calendar, date);
    }

    public void construct(JSONObject pObject) {
        this.title = pObject.optString("title", "");
        this.description = pObject.optString("description", "");
        this.html = pObject.optString("html_content", "");
        this.vues = pObject.optInt("number_of_views", 0);
        this.vote = pObject.optInt("number_of_votes", 0);
        this.hasVoted = pObject.optBoolean("has_voted", false);
        this.id = pObject.optString("id", "");
        // Requires links.comments in the JSON; without it the chained optJSONObject call yields
        // null and throws.
        this.comHref = pObject.optJSONObject("links").optJSONObject("comments").optString("href", "");
        this.href = pObject.optString("href", "");

        try {
           // Takes the path segment after /articles/, e.g. an href ".../articles/abc-12/comments"
           // gives "abc-12"; with no /articles/ in the href index 1 is out of bounds, the trace is
           // printed and idSpecial keeps its earlier value.
           this.idSpecial = this.href.split("/articles/")[1].split("/")[0];
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        this.comCount = pObject.optJSONObject("links").optJSONObject("comments").optInt("count", 0);
        try {
            // A missing creation_date arrives as an empty string, which fails to parse, so date is
            // set to 0.
            this.date = format.parse(pObject.optString("creation_date")).getTime();
        } catch (ParseException e1) {
            e1.printStackTrace();
            this.date = 0;
        }
    }

    public void updateItemBlog(JSONObject pObject, int pageNumber) {
        try {
            JSONArray mRessources = pObject.getJSONArray("resources");
            List<Comment> tmp;
            // Page 1 starts a new list; any other page copies the current comments, so listCom
            // must already be set or the copy throws and the catch leaves the item unchanged.
            if (pageNumber == 1) {
                tmp = new ArrayList<>();
            } else {
                tmp = new ArrayList<>(listCom);
            }
            for (int i = 0; i < mRessources.length(); i++) {
                tmp.add(new Comment(mRessources.getJSONObject(i)));
            }
            this.setListCom(tmp);
            // The count comes from results_count, the server's total, not from the number of
            // comments loaded so far; it is 0 when absent.
            this.setComCount(pObject.optInt("results_count", 0));
            this.setCompleted(true);

        } catch (Exception e) {
            // Any failure, such as a missing resources array, is printed before the list is
            // replaced, so the list, count and completed flag stay as they were.
            e.printStackTrace();
        }
    }

    public BlogItem(JSONObject pObject) {
        this.construct(pObject);
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }
}
