/*
 * Holds one forum member's profile, login details, notification flags and paged content lists.
 * Most profile fields come from updateUser, which reads a server JSON object, and the lists come
 * from the setters. The paged setters take an offset: 1 starts a fresh list and any other value
 * appends to the list already held. Most list getters return a new copy, so a caller's edits do
 * not reach the stored list. getListPostUser and getListeAlbums instead return the stored list
 * itself once one is set.
 */
package com.ldf.forummodule.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class User implements Serializable {

    /**
     * Fixed serialization id; changing it stops earlier serialized User objects from being read
     * back.
     */
    private static final long serialVersionUID = -839688448080182402L;

    private String uid;

    /**
     * Filled from the JSON key "pseudo" or by the two-argument constructor.
     */
    private String pseudoDisplay;

    /**
     * Filled from "pseudo_rewritten" or by the one-argument constructor, and read and written
     * through getPseudoToUse and setPseudoToUse.
     */
    private String pseudoRewritten;
    private int gender;

    /**
     * Taken from the JSON key "id", and 0 when that key is absent; it has no setter.
     */
    private int idUser;

    /**
     * Set only by the two-argument constructor or setMdp; updateUser leaves it as it is, so it
     * survives a profile refresh.
     */
    private String mdp;

    private String email;
    /**
     * Written only by updateUser from "encrypted_email"; it has no setter.
     */
    private String encryptedEmail;

    private String siteInternet;

    private String firstName;

    private String lastName;

    private String avatar;

    private String hash;

    private String fbAccessToken;

    private String grade;

    /**
     * Unread thread count from "nb_unread_thread", which getMessageCount returns as text.
     */
    private int messageCount;
    /**
     * Post count from "nb_posts"; only updateUser writes it.
     */
    private int nbPost;

    /**
     * updateUser sets all eight flags, each with its own default when the key is missing: isFriend
     * and isPushComment default to true, the rest to false.
     */
    private boolean isFriend, isFriendToValidate, isFriendInvited,
            displayEmail, displayWebsite, isPushComment, isPushFriend,
            isPushMessage;

    /**
     * Each list stays null until it is first set, and the getters turn null into a new empty list.
     */
    private List<PostUser> listPostUser;
    private List<MPThread> listMessagePrives;
    private List<BlogItem> listFeedBlog;
    private List<LiveItem> listFeedLive;
    /**
     * Chosen over listFeedLive when the isAll flag passed to the feed getter or setter is true.
     */
    private List<LiveItem> listFeedLiveAll;
    private List<AlbumPhoto> listeAlbums;
    private List<AvatarItem> listAvatars;

    /**
     * The main friend list, stored under type "". The invited and to-validate lists below use the
     * types "invited/" and "to_validate/".
     */
    private List<Ami> listeAmis;

    private List<Ami> listeAmisInvited;
    private List<Ami> listeAmisToValidate;

    /**
     * Leaves every field null, 0 or false until updateUser or the setters fill it.
     */
    public User() {

    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getEncryptedEmail() {
        return encryptedEmail;
    }

    public String getFbAccessToken() {
        return fbAccessToken;
    }

    public List<BlogItem> getFeedBlog() {
        return listFeedBlog == null ? new ArrayList<BlogItem>() : new ArrayList<>(listFeedBlog);
    }

    public List<LiveItem> getFeedLive(boolean isAll) {
        // isAll true reads listFeedLiveAll and false reads listFeedLive; either way the caller
        // gets a copy.
        return isAll ? (listFeedLiveAll == null ? new ArrayList<LiveItem>() : new ArrayList<>(listFeedLiveAll)) : (listFeedLive == null ? new ArrayList<LiveItem>() : new ArrayList<>(listFeedLive));
    }

    public String getFirstName() {
        return firstName;
    }

    public int getGender() {
        return gender;
    }

    public String getGrade() {
        return grade;
    }

    public String getHash() {
        return hash;
    }

    public int getIdUser() {
        return idUser;
    }

    public String getLastName() {
        return lastName;
    }

    public List<MPThread> getListMPThread() {
        return listMessagePrives == null ? new ArrayList<MPThread>() : new ArrayList<>(listMessagePrives);
    }

    public List<PostUser> getListPostUser() {
        // Once set, returns the stored list itself, so a caller's changes alter this user's posts.
        // The empty list returned while the field is unset is not stored.
        return listPostUser == null ? new ArrayList<PostUser>() : listPostUser;
    }

    public List<AlbumPhoto> getListeAlbums() {
        return listeAlbums == null ? new ArrayList<AlbumPhoto>() : listeAlbums;
    }

    /**
     * "invited/" and "to_validate/" pick those lists, and any other value, "" included, gives the
     * main list. type must not be null.
     */
    public List<Ami> getListeAmis(String type) {
        if (type.equals("invited/")) {
            return listeAmisInvited == null ? new ArrayList<Ami>() : new ArrayList<>(listeAmisInvited);
        } else if (type.equals("to_validate/")) {
            return listeAmisToValidate == null ? new ArrayList<Ami>() : new ArrayList<>(listeAmisToValidate);
        } else {
            return listeAmis == null ? new ArrayList<Ami>() : new ArrayList<>(listeAmis);
        }

    }

    public List<Ami> getListeAmisInvited() {
        return listeAmisInvited == null ? new ArrayList<Ami>() : new ArrayList<>(listeAmisInvited);
    }

    public List<Ami> getListeAmisToValidate() {
        return listeAmisToValidate == null ? new ArrayList<Ami>() : new ArrayList<>(listeAmisToValidate);
    }

    public List<AvatarItem> getListeAvatars() {
        return listAvatars == null ? new ArrayList<AvatarItem>() : new ArrayList<>(listAvatars);
    }

    public String getMdp() {
        return mdp;
    }

    /**
     * Turns the int into text by concatenation, so 3 becomes "3".
     */
    public String getMessageCount() {
        return "" + messageCount;
    }

    public int getNbPost() {
        return nbPost;
    }

    public String getPseudoDisplay() {
        return pseudoDisplay;
    }

    /**
     * Returns the rewritten pseudo, not the display one.
     */
    public String getPseudoToUse() {
        return pseudoRewritten;
    }

    public String getSiteInternet() {
        return siteInternet;
    }

    public String getUid() {
        return uid;
    }

    public boolean isDisplayEmail() {
        return displayEmail;
    }

    public boolean isDisplayWebsite() {
        return displayWebsite;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public boolean isFriendInvited() {
        return isFriendInvited;
    }

    public boolean isFriendToValidate() {
        return isFriendToValidate;
    }

    public boolean isPushComment() {
        return isPushComment;
    }

    public boolean isPushFriend() {
        return isPushFriend;
    }

    public boolean isPushMessage() {
        return isPushMessage;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDisplayEmail(boolean displayEmail) {
        this.displayEmail = displayEmail;
    }

    public void setDisplayWebsite(boolean displayWebsite) {
        this.displayWebsite = displayWebsite;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public void setFriendInvited(boolean friendInvited) {
        isFriendInvited = friendInvited;
    }

    public void setFriendToValidate(boolean friendToValidate) {
        isFriendToValidate = friendToValidate;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setListAvatars(List<AvatarItem> listAvatars) {
        // Stores a copy, so later changes to the caller's list do not show here. A null argument
        // throws NullPointerException.
        this.listAvatars = new ArrayList<>(listAvatars);
    }

    public void setListPostUser(List<PostUser> listPostUser, int offsetInt) {
        // Offset 1 discards what is held; any other offset appends. For example, offset 1 with 20
        // posts leaves 20, and then offset 2 with 20 more leaves 40, in order.
        List<PostUser> items = offsetInt == 1 ? new ArrayList<PostUser>() : new ArrayList<>(getListPostUser());
        items.addAll(listPostUser);
        this.listPostUser = items;
    }

    public void setListeAlbums(List<AlbumPhoto> listeAlbums, int offsetInt) {
        // Albums use the same rule: offset 1 replaces the list and any other offset appends.
        List<AlbumPhoto> items = offsetInt == 1 ? new ArrayList<AlbumPhoto>() : new ArrayList<>(getListeAlbums());
        items.addAll(listeAlbums);
        this.listeAlbums = items;
    }

    /**
     * Unlike getListeAmis, an unknown type is ignored here rather than written to the main list.
     * The list passed in is stored as it is, not copied.
     */
    public void setListeAmis(List<Ami> listeAmis, String type) {
        if (type.equals("")) {
            this.listeAmis = listeAmis;
        } else if (type.equals("to_validate/")) {
            this.listeAmisToValidate = listeAmis;
        } else if (type.equals("invited/")) {
            this.listeAmisInvited = listeAmis;
        }
    }

    public void setListeFeedBlog(int offsetInt, List<BlogItem> listItems) {
        // Same offset rule as the posts: offset 1 starts empty and any other offset appends to the
        // current blog feed.
        List<BlogItem> items = offsetInt == 1 ? new ArrayList<BlogItem>() : new ArrayList<>(getFeedBlog());
        items.addAll(listItems);
        this.listFeedBlog = items;
    }

    public void setListeFeedLive(List<LiveItem> listItems, int offsetInt, boolean isAll) {
        // Only offset 1 starts from an empty list. Other offsets copy the feed that isAll selects,
        // so that feed must already have been set.
        List<LiveItem> items = offsetInt == 1 ? new ArrayList<LiveItem>() : (isAll ? new ArrayList<>(listFeedLiveAll) : new ArrayList<>(listFeedLive));
        items.addAll(listItems);

        if (isAll) {
            listFeedLiveAll = items;
        } else {
            listFeedLive = items;
        }
    }

    public void setMdp(String mdp) {
        this.mdp = mdp;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setMessagesPrive(List<MPThread> listMPThread, int offsetInt) {
        // With an offset other than 1 this copies listMessagePrives directly, so a first page must
        // already be stored.
        List<MPThread> items = offsetInt == 1 ? new ArrayList<MPThread>() : new ArrayList<>(listMessagePrives);
        items.addAll(listMPThread);
        this.listMessagePrives = items;
    }

    public void setPseudoDisplay(String pseudo) {
        this.pseudoDisplay = pseudo;
    }

    public void setPseudoToUse(String pseudoToUse) {
        this.pseudoRewritten = pseudoToUse;
    }

    public void setPushComment(boolean pushComment) {
        isPushComment = pushComment;
    }

    public void setPushFriend(boolean pushFriend) {
        isPushFriend = pushFriend;
    }

    public void setPushMessage(boolean pushMessage) {
        isPushMessage = pushMessage;
    }

    public void setSiteInternet(String siteInternet) {
        this.siteInternet = siteInternet;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Overwrites every field it reads on each call, so a key missing from obj resets that field to
     * its default instead of keeping the old value. mdp, uid, the names, the access token and all
     * lists are left untouched.
     */
    public void updateUser(JSONObject obj) {
        // With no default given, optString returns "" for a missing key.
        pseudoDisplay = obj.optString("pseudo");
        pseudoRewritten = obj.optString("pseudo_rewritten");

        email = obj.optString("email", "");
        messageCount = obj.optInt("nb_unread_thread", 0);
        nbPost = obj.optInt("nb_posts", 0);
        idUser = obj.optInt("id", 0);

        // Turns the literal text "null" into "", as is done for the website below.
        email = email == null || email.equals("null") ? "" : email;

        siteInternet = obj.optString("personal_website", "");
        siteInternet = siteInternet == null || siteInternet.equals("null") ? "" : siteInternet;

        // The avatar is read from the key "tns1".
        avatar = obj.optString("tns1", "");

        hash = obj.optString("hash", "");
        encryptedEmail = obj.optString("encrypted_email", "");
        grade = obj.optString("forum_grade", "");

        isFriend = obj.optBoolean("is_friend", true);
        isFriendInvited = obj.optBoolean("is_friend_invited", false);
        isFriendToValidate = obj.optBoolean("is_friend_to_validate", false);

        // These two default to false when their keys are missing.
        displayEmail = obj.optBoolean("display_email");
        displayWebsite = obj.optBoolean("display_personal_website");

        isPushComment = obj.optBoolean("push_new_media_comment", true);
        isPushFriend = obj.optBoolean("push_friend_request", false);
        isPushMessage = obj.optBoolean("push_new_thread", false);
    }

    /**
     * Keeps only the display pseudo and mdp; every other field keeps its default.
     */
    public User(String pseudo, String mdp) {
        this.pseudoDisplay = pseudo;
        this.mdp = mdp;
    }

    /**
     * Keeps only the rewritten pseudo.
     */
    public User(String pseudoRewritten) {
        this.pseudoRewritten = pseudoRewritten;
    }
}
