/*
 * Represents one forum topic, built from a topic listing entry or from a single JSON topic, and
 * caches its MessageSujet objects per page. The listing constructor links it to a SousCategorie
 * and derives its API URL from the parent's. updateFromJSONSujet then loads one page of messages,
 * fills titles, ids and colors still unset up the SousCategorie, Categorie and forum chain, and
 * records the results count. getListMessages and getMessage read the cache under the instance
 * lock. The JSON-only constructor keeps href instead of a parent, and getPushUrl parses href into
 * a deep link.
 */
package com.ldf.forummodule.dao;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.ldf.forummodule.R;
import com.ldf.forummodule.utils.ColorGenerator;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Topic in a sub-category that caches its messages per page. compareTo orders by order, then by
 * id, and gives 0 between two Sujet objects only for the same id.
 */
public class Sujet implements Serializable, Comparable<Object>, Cloneable {

    private static final long serialVersionUID = -7963396306034599180L;
    /**
     * Index in its listing page; compareTo uses it as the first sort key.
     */
    private int order;
    private SousCategorie parent;
    private String id, titre, webUrl, href, lastPostDate, lastPosteur;
    private boolean isClosed, isSticky, isRead, isParticipated, isFav;
    /**
     * resultsCount stays 0 until setResultsCount runs on a message page.
     */
    private int lastPostReadId, lastPosition, resultsCount, color;
    private String posteur, posteurIMG;

    // listMessages : page number as key, value is another map
    // with unique message id as key and message detail object as value
    private LinkedHashMap<Integer, LinkedHashMap<String, MessageSujet>> listMessages;
    // category topic type and API url used to fetch messages
    private String type, urlAPI;
    /**
     * nbMessages is the post count from links.posts.count and takes part in equals. pagenum is the
     * listing page this topic came from.
     */
    private int nbMessages, pagenum;


    /**
     * urlAPI follows the same pattern as the listing constructor: parent URL, /topics/, id, then a
     * trailing slash.
     */
    public Sujet(String id, SousCategorie parent) {
        this.id = id;
        this.listMessages = new LinkedHashMap<Integer, LinkedHashMap<String, MessageSujet>>();
        this.parent = parent;
        // Built from an id alone, most fields stay null.
        this.urlAPI = parent.getUrlApi() + "/topics/" + id + "/";
    }

    private synchronized LinkedHashMap<Integer, LinkedHashMap<String, MessageSujet>> getMessages() {
        return this.listMessages;
    }

    /**
     * Precondition: the page map must exist, which updateFromJSONSujet ensures before adding. The
     * message is stored and true is returned when it is new or does not equal the stored one with
     * the same id. Otherwise the stored message is kept and false is returned.
     */
    public synchronized boolean addMessage(int pageNum, MessageSujet newMessage) {
        boolean doesntExistYet = false;

        Map<String, MessageSujet> messages = this.listMessages.get(pageNum);
        MessageSujet message = messages.get(newMessage.getId());
        if (!newMessage.equals(message)) { // if doesn't exist yet

            messages.put(newMessage.getId(), newMessage);

            doesntExistYet = true;
        }
        return doesntExistYet;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object another) {
        // Gives 0 for a non-Sujet argument or the same id. Equal orders are ranked by id.
        int retval = 0;
        // Example: orders 2 and 2 with ids "a" and "b" give a negative result from the id
        // comparison, and orders 3 and 1 give 1.
        if (another instanceof Sujet) {
            retval = -1; // default
            if (this.order == ((Sujet) another).getOrder())
                retval = this.id.compareTo(((Sujet) another).getId());
            else if (this.order > ((Sujet) another).getOrder())
                retval = 1;
        }
        return retval;
    }


    /**
     * Compares id, author image, title and message count. A listing refresh that changes any of
     * these therefore replaces the stored topic in SousCategorie.addSujet. TextUtils.equals treats
     * two null strings as equal, but a null id on this instance throws.
     */
    public boolean equals(Object object) {
        boolean isEqual = false;

        if (object instanceof Sujet) {
            Sujet sujet = (Sujet) object;

            if (this.id.equals(sujet.getId())
                    && TextUtils.equals(this.posteurIMG, sujet.getPosteurIMG())
                    && TextUtils.equals(this.titre, sujet.getTitre())
                    && this.nbMessages == sujet.getNbMessages()
                    ) {
                isEqual = true;
            }
        }
        return isEqual;
    }


    public int getColor() {
        return this.color;
    }

    public String getId() {
        return this.id;
    }

    public int getLastPosition() {
        return this.lastPosition;
    }

    public String getLastPostDate() {
        return this.lastPostDate;
    }

    public int getLastPostReadId() {
        return this.lastPostReadId;
    }

    public String getLastPosteur() {
        return this.lastPosteur;
    }

    /**
     * Returns a fresh set on each call, empty for a page never loaded. It is built from a shallow
     * copy of the page map and sorted by MessageSujet's own ordering.
     */
    public synchronized SortedSet<MessageSujet> getListMessages(int pageNum) {
        if (this.listMessages.get(pageNum) == null) {
            return new TreeSet<MessageSujet>();
        } else {
            LinkedHashMap<String, MessageSujet> map = (LinkedHashMap<String, MessageSujet>) this.listMessages.get(pageNum).clone();

            SortedSet<MessageSujet> sorted = new TreeSet<MessageSujet>();
            for (Map.Entry<String, MessageSujet> entry : map.entrySet()) {
                sorted.add(entry.getValue());
            }

            return sorted;
        }
    }

    public synchronized MessageSujet getMessage(int pageNum, String messageId) {
        return this.listMessages.get(pageNum) == null ? null : this.listMessages.get(pageNum).get(messageId);
    }

    public int getNbMessages() {
        return this.nbMessages;
    }

    public int getOrder() {
        return this.order;
    }

    public int getPagenum() {
        return this.pagenum;
    }

    public SousCategorie getParentSousCategorie() {
        return this.parent;
    }

    public String getPosteur() {
        return this.posteur;
    }

    public String getPosteurIMG() {
        return this.posteurIMG;
    }

    /**
     * Takes each id from the segment after its keyword in href, and leaves an id null when its
     * keyword is absent. Example: .../forums/12/categories/5/topics/99/ gives forumId 12,
     * categoryId 5 and topicId 99, plus noSubCategory=YES because there is no /subcategories/.
     * href is set by the JSON-only constructor and carried over by the copy constructor.
     */
    public String getPushUrl() {
        String forumId = null, categoryId = null, subCategoryId = null, topicId = null;
        if (href.contains("/forums/"))
            forumId = href.split("/forums/")[1].split("/")[0];
        if (href.contains("/categories/"))
            categoryId = href.split("/categories/")[1].split("/")[0];
        if (href.contains("/subcategories/"))
            subCategoryId = href.split("/subcategories/")[1].split("/")[0];
        if (href.contains("/topics/"))
            topicId = href.split("/topics/")[1].split("/")[0];
        Uri.Builder builder = Uri.parse("netmums://forums").buildUpon()
                .appendQueryParameter("forumId", forumId)
                .appendQueryParameter("categoryId", categoryId).appendQueryParameter("topicId", topicId);
        if (subCategoryId == null)
            builder.appendQueryParameter("noSubCategory", "YES");
        else
            builder.appendQueryParameter("subcategoryId", subCategoryId);

        return builder.build().toString();
    }

    public int getResultsCount() {
        return this.resultsCount;
    }

    public String getTitre() {
        return this.titre;
    }

    public String getType() {
        return this.type;
    }

    public String getUrlAPI() {
        return this.urlAPI;
    }

    public String getWebUrl() {
        return this.webUrl;
    }

    public boolean isClosed() {
        return this.isClosed;
    }


    public boolean isFav() {
        return this.isFav;
    }

    /**
     * True once a last read post is recorded but the topic is not flagged as read.
     */
    public boolean isPartiallyRead() {
        return this.lastPostReadId != 0 && !this.isRead;
    }

    public boolean isParticipated() {
        return this.isParticipated;
    }

    public boolean isRead() {
        return this.isRead;
    }

    public boolean isSticky() {
        return this.isSticky;
    }

    public void setFav(boolean isFav) {
        this.isFav = isFav;
    }

    public void setLastPostReadId(int lastPostReadId) {
        this.lastPostReadId = lastPostReadId;
    }

    public void setPosteur(String posteur) {
        this.posteur = posteur;
    }

    /**
     * Defaults to 0 when results_count is missing, unlike SousCategorie, which defaults to 1.
     */
    public void setResultsCount(JSONObject object) {
        this.resultsCount = object.optInt("results_count", 0);
    }

    /**
     * Loads one page of messages. With overWrite, or when the page was never loaded, the page
     * starts empty. Otherwise new messages are merged into the existing page and unchanged ones
     * are kept.
     */
    public synchronized void updateFromJSONSujet(Context context, int pageNum, JSONObject object, boolean overWrite) throws JSONException {
        JSONArray array = object.getJSONArray("resources");
        int length = array.length();

        // get topic(sujet) title & update parent color and title
        int k = (length <= 1) ? 0 : 1;
        // Metadata comes from the second resource when there are two or more, and from the first
        // otherwise, the same rule SousCategorie uses.
        if (length > 0) {
            JSONObject linksTopic = array.optJSONObject(k).optJSONObject("links").optJSONObject("topic");
            if (linksTopic != null) {
                this.titre = linksTopic.optString("title");
            }

            JSONObject linksForum = array.optJSONObject(k).optJSONObject("links").optJSONObject("forum");
            if (linksForum != null) {
                // set forum color and title if necessary
                if (this.parent.getParentCategorie().getParentForum().getTitre() == null) {
                    this.parent.getParentCategorie().getParentForum().setTitre(linksForum.optString("title"));
                }
                // set color to categories
                int color = Color.parseColor(linksForum.getString("color"));
                // Forum title, color and id are each filled only while unset (null, 0 or "0"). The
                // forum color is set here first so that the category and sub-category colors below
                // can derive from it.
                if (this.parent.getParentCategorie().getParentForum().getColor() == 0) {
                    this.parent.getParentCategorie().getParentForum().setColor(color);
                }
                // parent forum id
                if (this.parent.getParentCategorie().getParentForum().getIdForum().equals("0")) {// parent forum's id is not set
                    this.parent.getParentCategorie().getParentForum().setIdForum(linksForum.getInt("id_forum") + "");
                }
            }

            // set category color, title from topic(s)
            JSONObject linksCategory = array.optJSONObject(k).optJSONObject("links").optJSONObject("category");
            if (linksCategory != null) {
                String title = linksCategory.optString("title");
                if (this.parent.getParentCategorie().getTitre() == null) {// parent category's title is not set
                    this.parent.getParentCategorie().setTitle(title);
                }

                if (this.parent.getParentCategorie().getColor() == 0) {
                    this.parent.getParentCategorie().setColor(ColorGenerator.stringColor(this.parent.getParentCategorie().getParentForum().getColor(), title));
                }
            }

            // set sub-category color, title from topic(s)
            JSONObject linksSubCategory = array.optJSONObject(k).optJSONObject("links").optJSONObject("subcategory");
            if (linksSubCategory != null) {
                if (this.parent.getTitre() == null)// parent sub-category's title is not set
                    this.parent.setTitle(linksSubCategory.optString("title"));

                if (this.parent.getColor() == 0) {
                    this.parent.setColor(ColorGenerator.stringColor(this.parent.getParentCategorie().getParentForum().getColor(), linksSubCategory.optString("title")));
                }
            } else {
                // Without a sub-category link, the parent gets a localized default title and
                // inherits the category color.
                if (this.parent.getTitre() == null)// parent sub-category's title is not set
                    this.parent.setTitle(context.getString(R.string.topicDefaultParentTitle));

                if (this.parent.getColor() == 0) {
                    this.parent.setColor(this.parent.getParentCategorie().getColor());
                }
            }
        }

        // Now add messages
        if (this.listMessages.get(pageNum) == null || overWrite) {
            this.listMessages.put(pageNum, new LinkedHashMap<String, MessageSujet>());
        }

        for (int i = 0; i < length; i++) {
            // Each message is built with this topic and page number. addMessage relies on the page
            // map prepared just above.
            MessageSujet newMessage = new MessageSujet(context, pageNum, this, array.getJSONObject(i));
            this.addMessage(pageNum, newMessage);
        }

        // Records results_count from this message page, replacing the 0 set at construction.
        this.setResultsCount(object);
    }

    /**
     * Builds a topic from a listing entry. order is its index in the page and pagenum is the
     * listing page.
     */
    public Sujet(int order, String type, int pageNum, SousCategorie parent, JSONObject sujet) {
        this.order = order;
        this.parent = parent;
        this.type = type;
        this.pagenum = pageNum;

        this.lastPostReadId = sujet.optInt("last_post_read_id", 0);
        this.lastPosition = sujet.optInt("last_position", 0);// 0 by default
        this.resultsCount = 0; // default, updated later when we fetch topic content


        // posteur and posteurIMG first read top-level keys, then are always overwritten below from
        // links.author, or set to empty strings when that object is missing.
        this.posteur = sujet.optString("posteur");
        this.id = sujet.optString("id");
        this.posteurIMG = sujet.optString("img");
        this.titre = sujet.optString("title");
        this.webUrl = sujet.optString("web_url");

        this.lastPostDate = sujet.optString("last_post_date");


        this.isClosed = sujet.optBoolean("is_closed", false);
        // Any flag_owntopic value other than 1 or 3 sets neither flag.
        this.isParticipated = (sujet.optInt("flag_owntopic", 0) == 1);// 1 this topic is replied
        this.isRead = sujet.optBoolean("is_read", false);
        this.isSticky = sujet.optBoolean("is_sticky", false);
        this.isFav = (sujet.optInt("flag_owntopic", 0) == 3);// its a favi topic


        try {
            // optJSONObject returns null for a missing key. A missing links or posts object
            // therefore throws NullPointerException in the chain, and the catch applies the
            // default.
            this.nbMessages = sujet.optJSONObject("links").optJSONObject("posts").optInt("count", 0);
        } catch (Exception e) {
            this.nbMessages = 0;
        }

        try {
            this.lastPosteur = sujet.optJSONObject("links").optJSONObject("last_author").optString("title", "");
        } catch (Exception e) {
            this.lastPosteur = "";
        }
        try {
            this.posteurIMG = sujet.optJSONObject("links").optJSONObject("author").optString("tns1", "");
        } catch (Exception e) {
            this.posteurIMG = "";
        }
        try {
            this.posteur = sujet.optJSONObject("links").optJSONObject("author").optString("title", "");
        } catch (Exception e) {
            this.posteur = "";
        }

        this.listMessages = new LinkedHashMap<Integer, LinkedHashMap<String, MessageSujet>>();
        // Color starts as the forum color of the parent chain, and urlAPI is the parent API URL
        // plus /topics/, the id and a trailing slash.
        this.color = parent.getParentCategorie().getParentForum().getColor();
        this.urlAPI = parent.getUrlApi() + "/topics/" + id + "/";
    }

    /**
     * Builds a topic without a parent or order. href is required, and a missing one throws
     * JSONException. color is parsed from links.forum.color.
     */
    public Sujet(JSONObject sujet) throws JSONException {
        this.lastPostReadId = sujet.optInt("last_post_read_id", 0);
        this.lastPosition = sujet.optInt("last_position", 0);
        this.resultsCount = 0; // default, will be updated when we fetch sub topic content

        this.id = sujet.optString("id");
        this.titre = sujet.optString("title");
        this.webUrl = sujet.optString("web_url");
        this.href = sujet.getString("href");
        this.lastPostDate = sujet.optString("last_post_date");

        this.isClosed = sujet.optBoolean("is_closed", false);
        this.isParticipated = (sujet.optInt("flag_owntopic", 0) == 1);// 1 this topic is replied
        this.isRead = sujet.optBoolean("is_read", false);
        this.isSticky = sujet.optBoolean("is_sticky", false);
        this.isFav = (sujet.optInt("flag_owntopic", 0) == 3);// its a favi topic

        try {
            this.posteurIMG = sujet.optJSONObject("links").optJSONObject("author").optString("tns1");
        } catch (Exception e) {
            this.nbMessages = 0;
        }
        try {
            this.nbMessages = sujet.optJSONObject("links").optJSONObject("posts").optInt("count", 0);
        } catch (Exception e) {
            this.nbMessages = 0;
        }

        try {
            this.lastPosteur = sujet.optJSONObject("links").optJSONObject("last_author").optString("title", "");
        } catch (Exception e) {
            this.lastPosteur = "";
        }
        try {
            this.posteur = sujet.optJSONObject("links").optJSONObject("author").optString("title", "");
        } catch (Exception e) {
            this.posteur = "";
        }
        this.listMessages = new LinkedHashMap<Integer, LinkedHashMap<String, MessageSujet>>();
        this.color = Color.parseColor(sujet.optJSONObject("links").optJSONObject("forum").optString("color"));
    }


    /**
     * Copies every field. listMessages gets a new outer map and new per-page maps, but the
     * MessageSujet objects themselves are shared with toClone.
     */
    public Sujet(Sujet toClone) {
        this.order = toClone.order;
        this.id = toClone.id;
        this.webUrl = toClone.webUrl;
        this.href = toClone.href;
        this.posteurIMG = toClone.posteurIMG;
        this.titre = toClone.titre;
        this.lastPostDate = toClone.lastPostDate;
        this.lastPosteur = toClone.lastPosteur;
        this.lastPostReadId = toClone.lastPostReadId;
        this.lastPosition = toClone.lastPosition;
        this.urlAPI = toClone.urlAPI;
        this.type = toClone.type;
        this.pagenum = toClone.pagenum;
        this.isClosed = toClone.isClosed;
        this.isSticky = toClone.isSticky;
        this.isRead = toClone.isRead;
        this.nbMessages = toClone.nbMessages;
        this.resultsCount = toClone.resultsCount;
        this.color = toClone.color;
        this.posteur = toClone.posteur;
        this.parent = toClone.parent;
        this.isParticipated = toClone.isParticipated;
        this.isFav = toClone.isFav;
        LinkedHashMap<Integer, LinkedHashMap<String, MessageSujet>> clonedMessages = new LinkedHashMap<Integer, LinkedHashMap<String, MessageSujet>>();
        for (Map.Entry<Integer, LinkedHashMap<String, MessageSujet>> entry : toClone.listMessages.entrySet()) {
            Integer key = entry.getKey();
            LinkedHashMap<String, MessageSujet> allMessages = new LinkedHashMap<String, MessageSujet>();
            for (Map.Entry<String, MessageSujet> messageEntry : entry.getValue().entrySet()) {
                allMessages.put(messageEntry.getKey(), messageEntry.getValue());
            }
            clonedMessages.put(key, allMessages);
        }
        this.listMessages = clonedMessages;
    }
}
