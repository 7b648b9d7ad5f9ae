/*
 * Converts one activity-feed entry from JSON into display fields. The constructor maps log_type to
 * a Type and throws UnsupportedOptionsException for anything else. One init method then reads the
 * entry's related_resource into titre, contenu, image URL, owner, counts and creationDate. Each
 * init catches its own failures, so fields read after the failing line keep their defaults.
 * creationDate stays 0 when the date cannot be parsed, and getCreationDateString turns that into
 * "". For blogs, initBlog also adds the parsed BlogItem to the feed owner's User through
 * UserManager.
 */
package com.ldf.forummodule.dao;

import android.content.Context;

import com.ldf.forummodule.R;
import com.ldf.forummodule.manager.UserManager;
import com.ldf.forummodule.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveItem implements Serializable {

    private static final long serialVersionUID = -3136232805197696456L;
    private int idLive;
    private String titre;
    private String contenu;
    private String urlImage;
    private String ownerToUse;
    private String owner;
    private String ownerImg;
    private Type type;
    private long creationDate;
    private BlogItem itemBlog;
    private int idRef;
    private int nbVue = 0, nbVote = 0;
    private int nbComment = 0;
    private String urlComment;
    private CommentType typeComment;
    private String urlUser;
    private String urlPhotoBlog;
    private String stringContentBlog;
    private JSONObject object;
    /**
     * Shared by every instance. A creation_date not matching this pattern throws ParseException
     * and the date is set to 0; this includes the "" that optString returns for an absent field.
     */
    private static SimpleDateFormat formatterToDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Builds an item without JSON: type stays null and contenu starts as the title.
     */
    public LiveItem(int idLive, String titre, String description, String imageUI) {
        this.idLive = idLive;
        this.titre = titre;
        this.contenu = titre;
        this.urlImage = imageUI;
    }

    /**
     * pseudo is the feed owner's pseudo. It is used in titles and messages and, for blogs, to look
     * up the User.
     */
    public LiveItem(Context context, String pseudo, JSONObject data) throws Forum.UnsupportedOptionsException {
        this.idLive = data.optInt("id", 0);
        String strType = data.optString("log_type");
        // optString yields "" for a missing log_type, which matches none of the names and so
        // throws.
        if (strType.equals("friend_comment"))
            this.type = Type.FRIEND_COMMENT;
        else if (strType.equals("friend"))
            this.type = Type.FRIEND;
        else if (strType.equals("comment"))
            this.type = Type.COMMENT;
        else if (strType.equals("media"))
            this.type = Type.MEDIA;
        else if (strType.equals("blog"))
            this.type = Type.BLOG;
        else {
            throw new Forum.UnsupportedOptionsException();
        }
        // type is always set here, since every other value has already thrown, so exactly one init
        // runs.
        switch (type) {
            case COMMENT:
                initComment(context, data);
                break;
            case FRIEND_COMMENT:
                initFriendComment(pseudo, data);
                break;
            case FRIEND:
                initFriend(context, pseudo, data);
                break;
            case MEDIA:
                initMedia(context, pseudo, data);
                break;
            case BLOG:
                initBlog(pseudo, data, context);
                break;
        }
    }

    /**
     * Unlike the other inits, this one changes state outside the item. If the user's feed holds no
     * BlogItem with the same id, the new one is appended to a copy of the feed, and that copy is
     * stored with setListeFeedBlog(0, ...). The list returned by getFeedBlog is not changed in
     * place.
     */
    private void initBlog(String pseudo, JSONObject data, Context context) {
        try {
            data = data.getJSONObject("related_resource");
            itemBlog = new BlogItem(data);
            // If getUser returns null, the next line throws and the outer catch stops parsing.
            // itemBlog is then set but every field from urlImage on is not.
            User user = UserManager.getInstance(context).getUser(pseudo);
            boolean isAlreadyIn = false;
            List<BlogItem> listeBlog = user.getFeedBlog();
            for (int j = 0; j < listeBlog.size(); j++) {
                if (listeBlog.get(j).getId().equals(itemBlog.getId()))
                    isAlreadyIn = true;
            }
            if (!isAlreadyIn) {
                List<BlogItem> listeBlogFinal = new ArrayList<>(listeBlog);
                listeBlogFinal.add(itemBlog);
                user.setListeFeedBlog(0, listeBlogFinal);
            }
            try {
                urlImage = data.optString("tns1", "");
            } catch (Exception e) {
                try {
                    urlImage = data.optString("tns1", "");
                } catch (Exception e2) {
                    urlImage = "";
                }
            }
            try {
                stringContentBlog = data.optString("description", "");
            } catch (Exception e) {
                stringContentBlog = "";
            }
            nbVote = data.optInt("number_of_votes", 0);
            nbVue = data.optInt("number_of_views", 0);
            try {
                creationDate = (formatterToDate.parse(data.optString("creation_date"))).getTime();
            } catch (ParseException e2) {
                e2.printStackTrace();
                creationDate = 0;
            }
            titre = data.optString("title", "");
            owner = data.getJSONObject("links").getJSONObject("owner").getString("title");
            ownerImg = data.getJSONObject("links").getJSONObject("owner").getString("tns1");
            // contenu is a fixed label from resources; the blog's own description goes to
            // stringContentBlog.
            contenu = context.getString(R.string.liveBlogContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only JSONException is caught here. A runtime exception, such as the one a missing links
     * object causes at the linked_type read, reaches the constructor's caller.
     */
    private void initComment(Context context, JSONObject data) {
        try {
            data = data.getJSONObject("related_resource");
            try {
                // A missing links or commentable object makes this chain throw
                // NullPointerException, and the title falls back to the liveCommentTitle string.
                titre = data.optJSONObject("links").optJSONObject("commentable").optString("title", "");
            } catch (Exception additionalE) {
                titre = context.getString(R.string.liveCommentTitle);
            }
            contenu = context.getString(R.string.liveCommentContent);
            stringContentBlog = data.optString("content", "");
            String linkedType = data.optJSONObject("links").getJSONObject("commentable").getString("linked_type");
            // Only the exact value "article" gives ARTICLE; every other linked_type, an unknown
            // one included, becomes PHOTO.
            if (linkedType.equals("article"))
                typeComment = CommentType.ARTICLE;
            else
                typeComment = CommentType.PHOTO;
            try {
                creationDate = (formatterToDate.parse(data.optString("creation_date"))).getTime();
            } catch (ParseException e2) {
                e2.printStackTrace();
                creationDate = 0;
            }
            urlComment = data.getJSONObject("links").getJSONObject("commentable").getString("href");
            owner = data.getJSONObject("links").getJSONObject("author").getString("title");
            ownerToUse = data.getJSONObject("links").getJSONObject("author").getString("pseudo_rewritten");
            try {
                urlImage = data.optJSONObject("links").optJSONObject("author").optString("tns1", "");
            } catch (Exception additionalE) {
                urlImage = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads creation_date from the outer entry before data is switched to related_resource, while
     * the other types read it from the related resource. The friend's pseudo_rewritten becomes
     * titre and the friend's pseudo becomes owner.
     */
    private void initFriend(Context context, String pseudo, JSONObject data) {
        try {
            try {
                creationDate = (formatterToDate.parse(data.optString("creation_date"))).getTime();
            } catch (ParseException e2) {
                creationDate = 0;
            }
            data = data.getJSONObject("related_resource");
            try {
                titre = data.optString("pseudo_rewritten", "");
            } catch (Exception additionalE) {
                titre = "";
            }
            // A missing href throws JSONException, which skips owner, contenu and urlImage.
            urlUser = data.getString("href");
            owner = data.optString("pseudo", "");
            // The liveFriendMessage format gets the feed owner's pseudo first and the friend's
            // pseudo second.
            contenu = String.format(context.getString(R.string.liveFriendMessage), pseudo, owner);
            try {
                urlImage = data.optString("tns1", "");
            } catch (Exception e) {
                try {
                    urlImage = data.optString("tns1", "");
                } catch (Exception e2) {
                    urlImage = "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every field here has its own fallback, so only a missing or non-object related_resource
     * stops parsing early.
     */
    private void initFriendComment(String pseudo, JSONObject data) {
        try {
            data = data.getJSONObject("related_resource");
            try {
                // Built as the author's title, a ► sign and the feed owner's pseudo. With a
                // missing links or author object the chain throws and titre becomes "".
                titre = data.optJSONObject("links").optJSONObject("author").optString("title", "") + " \u25ba " + pseudo;
            } catch (Exception e) {
                titre = "";
            }
            contenu = data.optString("content", "");
            try {
                creationDate = (formatterToDate.parse(data.optString("creation_date"))).getTime();
            } catch (ParseException e2) {
                e2.printStackTrace();
                creationDate = 0;
            }
            try {
                urlImage = data.optJSONObject("links").optJSONObject("author").optString("tns1", "");
            } catch (Exception e) {
                urlImage = "";
            }
            try {
                // The comment link and count both come from links.urlComment and default to "" and
                // 0.
                setUrlComment(data.optJSONObject("links").optJSONObject("urlComment").optString("href", ""));
            } catch (Exception e) {
                setUrlComment("");
            }
            try {
                setNbComment(data.optJSONObject("links").optJSONObject("urlComment").optInt("count", 0));
            } catch (Exception e) {
                setNbComment(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps related_resource in object for getRelatedRessource. The outer catch takes any
     * exception, so the first unguarded failure ends parsing and the later fields keep their
     * defaults. For example, a null object fails at the vote count after urlImage has fallen back
     * to "".
     */
    private void initMedia(Context context, String pseudo, JSONObject data) {
        try {
            object = data.optJSONObject("related_resource");
            try {
                urlImage = object.optString("url", "");
            } catch (Exception e) {
                urlImage = "";
            }
            nbVote = object.optInt("number_of_votes", 0);
            nbVue = object.optInt("number_of_views", 0);
            try {
                creationDate = (formatterToDate.parse(object.optString("creation_date"))).getTime();
            } catch (ParseException e2) {
                e2.printStackTrace();
                creationDate = 0;
            }
            try {
                // Falls back to liveMediaContentDefault when the category title is missing. The
                // next line reads the same title with no fallback; a failure there leaves
                // urlComment, nbComment, titre and the owner fields unset.
                contenu = String.format(context.getString(R.string.liveMediaContent), object.optJSONObject("links").optJSONObject("category").getString("title"));
            } catch (Exception e) {
                contenu = context.getString(R.string.liveMediaContentDefault);
            }
            stringContentBlog = object.optJSONObject("links").optJSONObject("category").getString("title");
            urlComment = object.optJSONObject("links").optJSONObject("comments").getString("href");
            nbComment = object.optJSONObject("links").optJSONObject("comments").getInt("count");
            titre = object.getString("title");
            owner = object.getJSONObject("links").getJSONObject("owner").getString("title");
            ownerImg = object.getJSONObject("links").getJSONObject("owner").getString("tns1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only for BLOG entries.
     */
    public BlogItem getBlogItem() {
        return itemBlog;
    }

    public String getContenu() {
        return contenu;
    }

    public long getCreationDate() {
        return creationDate;
    }

    /**
     * A creationDate of 0 marks an unparsed date and gives "". Any other value is formatted by
     * Utils.getDateString against cal.
     */
    public String getCreationDateString(Context context, Calendar cal) {
        if (creationDate == 0)
            return "";
        return Utils.getDateString(context, cal, creationDate);
    }

    public int getIdLive() {
        return idLive;
    }

    public int getIdRef() {
        return idRef;
    }

    public int getNbComment() {
        return nbComment;
    }

    public String getOwner() {
        return owner;
    }

    public String getOwnerImg() {
        return ownerImg;
    }

    /**
     * The author's pseudo_rewritten, which only initComment stores.
     */
    public String getOwnerToUse() {
        return ownerToUse;
    }

    /**
     * Set only for MEDIA entries and null otherwise.
     */
    public JSONObject getRelatedRessource() {
        return object;
    }

    /**
     * Holds the blog description for BLOG, the comment text for COMMENT and the category title for
     * MEDIA.
     */
    public String getStringContentBlog() {
        return stringContentBlog;
    }

    public String getTitre() {
        return titre;
    }

    public Type getType() {
        return type;
    }

    /**
     * Set only for COMMENT entries.
     */
    public CommentType getTypeComment() {
        return typeComment;
    }

    public String getUrlComment() {
        return urlComment;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getUrlPhotoBlog() {
        return urlPhotoBlog;
    }

    public void setContenu(String contenu) {
        this.contenu = contenu;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public void setIdLive(int idLive) {
        this.idLive = idLive;
    }

    public void setIdRef(int idRef) {
        this.idRef = idRef;
    }

    public void setNbComment(int nbComment) {
        this.nbComment = nbComment;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setOwnerImg(String ownerImg) {
        this.ownerImg = ownerImg;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setUrlComment(String urlComment) {
        this.urlComment = urlComment;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    /**
     * The log_type values the JSON constructor accepts, written in upper case.
     */
    public enum Type {
        FRIEND, FRIEND_COMMENT, COMMENT, MEDIA, BLOG
    }

    public enum CommentType {
        PHOTO, ARTICLE
    }
}
