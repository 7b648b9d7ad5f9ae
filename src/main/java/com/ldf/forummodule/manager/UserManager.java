/*
 * Caches one User per pseudo in a process-wide map and fetches that user's profile, albums, album
 * photos, single photos, photo comments, blog articles and article comments, and forum posts from
 * the club web service. Each public launch or get method resolves the User or cached item on the
 * caller's thread, then starts a new Thread running one of the private Runnables. That Runnable
 * builds a URL from a path template plus paging parameters and calls ApiManager. It stores the
 * parsed results on the shared User, AlbumPhoto, Photo or BlogItem objects and reports the outcome
 * only by broadcasting an Intent through the static Context. getInstance must run before any other
 * call so that the map and the Context exist.
 */
package com.ldf.forummodule.manager;

import android.content.Context;
import android.content.Intent;

import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.dao.PostUser;
import com.ldf.forummodule.dao.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManager {
    /**
     * Page size for blog and forum-post lists; also used to turn the number of items already
     * loaded into the next page number.
     */
    private static final int NB_ITEM = 25;
    /**
     * Page size for the photos inside one album.
     */
    private static final int NB_PHOTOS = 10;
    /**
     * Page size for comment pages of photos and blog articles.
     */
    private static final int NB_COMMENT = 25;
    /**
     * Page size for album lists; the totalPage extra of the album broadcast is derived from it
     * too.
     */
    private static final int NB_ALBUM = 5;

    /**
     * Broadcast actions sent by the worker threads; receivers register for these strings to learn
     * whether a fetch finished or failed.
     */
    public static final String NOTIF_PHOTOS_COMMENT_OK = "netmums-photos-comment-ok";
    public static final String NOTIF_PHOTOS_COMMENT_ERR = "netmums-photos-comment-err";

    public static final String NOTIF_FEED_BLOG_OK = "netmums-blog-ok";
    public static final String NOTIF_FEED_BLOG_ERR = "netmums-blog-err";

    public static final String NOTIF_POSTUSER_OK = "netmums-postuser-ok";
    public static final String NOTIF_POSTUSER_ERR = "netmums-postuser-err";

    public static final String NOTIF_USER_OK = "netmums-user-ok";
    public static final String NOTIF_USER_ERR = "netmums-user-err";

    public static final String NOTIF_ALBUM_OK = "netmums-album-ok";
    public static final String NOTIF_ALBUM_ERR = "netmums-album-err";

    public static final String NOTIF_PHOTOS_OK = "netmums-photos-ok";
    public static final String NOTIF_PHOTOS_ERR = "netmums-photos-err";

    public static final String NOTIF_PHOTO_ID_OK = "netmums-photo-id-ok";
    public static final String NOTIF_PHOTO_ID_ERR = "netmums-photo-id-err";

    /**
     * Endpoint templates appended to Config.URL_WS_CLUB; __USER__ and the other double-underscore
     * tokens are replaced with String.replace before the call.
     */
    public static final String METHOD_GET_INFOS = "users/__USER__/";
    public static final String METHOD_GET_POSTUSER = "users/__USER__/forum_posts/";
    /**
     * This template already carries a query string; GetFeedBlog cuts everything from "?page=" on
     * and appends its own paging, so these values are never sent.
     */
    public static final String METHOD_GET_LIST_BLOG = "users/__USER__/medias/articles/?page=1&results_per_page=200";
    public static final String METHOD_GET_ALBUMS = "users/__USER__/categories/";
    public static final String METHOD_GET_LIST_PHOTOS = "users/__USER__/categories/__CATEGORYID__/medias/photos/";
    public static final String METHOD_GET_PHOTO = "users/__USER__/medias/photos/__PHOTO_ID__/";
    public static final String METHOD_GET_BLOG_DETAIL = "users/__USER__/medias/articles/__ARTICLE_ID__/";

    /**
     * Static state shared by every thread: the singleton, the Context used for all broadcasts, and
     * the pseudo-to-User cache.
     */
    private static UserManager instance;
    private static Context mContext;
    private static HashMap<String, User> listUser;

    /**
     * Drops the singleton so the next getInstance builds a new instance with an empty user cache;
     * the stored Context stays.
     */
    public static void erase() {
        instance = null;
    }

    /**
     * A null argument keeps the previously stored Context; a non-null one replaces it for all
     * threads, including ones already running.
     */
    public static UserManager getInstance(Context mC) {
        if (mC != null)
            mContext = mC;
        // The cache is created together with the instance, so it only starts empty on the first
        // call or after erase.
        if (instance == null) {
            listUser = new HashMap<String, User>();
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * Synchronized because worker threads call it too; it creates and stores a User on first
     * lookup, so a pseudo keeps mapping to the same object until erase and the result is never
     * null.
     */
    public synchronized User getUser(String pseudo) {
        if (listUser.get(pseudo) == null)
            listUser.put(pseudo, new User(pseudo));
        return listUser.get(pseudo);
    }

    /*
     * **********************************
     * *** GET User Informations Blocs ***
     * **********************************
     */

    public void getUserInfos(String pseudo) {
        // Resolves the User now so the thread updates the cached object the caller can read after
        // NOTIF_USER_OK.
        User u = getUser(pseudo);
        new Thread(new GetInfos(u)).start();
    }

    private class GetInfos implements Runnable {

        private User user;

        public GetInfos(User u) {
            this.user = u;
        }

        /**
         * Looks the User up again by getPseudoToUse and loads the profile into it; a reply with an
         * "error" key, or one whose "resource" object is missing or fails to apply, ends in
         * NOTIF_USER_ERR.
         */
        @Override
        public void run() {

            user = getUser(user.getPseudoToUse());
            if (user == null) {
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
                return;
            }
            JSONObject jso = ApiManager.callAPI(Config.URL_WS_CLUB + METHOD_GET_INFOS.replace("__USER__", user.getPseudoToUse()), true, false);
            if (jso == null) {
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
                return;
            }
            if (jso.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
            } else {
                try {
                    JSONObject resource = jso.getJSONObject("resource");
                    user.updateUser(resource);
                    mContext.sendBroadcast(new Intent(NOTIF_USER_OK));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
                }
            }
        }

    }

    /**
     * Passes url as the parameter of a PUT to the same user endpoint that getUserInfos reads; the
     * reply is reported with the same NOTIF_USER actions, so receivers cannot tell the two calls
     * apart.
     */
    public void setFriend(User u, String url) {
        new Thread(new SetIsFriend(u, url)).start();
    }

    private class SetIsFriend implements Runnable {

        private User user;
        private String param;

        public SetIsFriend(User u, String param) {
            this.user = u;
            this.param = param;
        }

        /**
         * Updates the User from the "resource" of the PUT reply, so the local copy matches what
         * the server returned after the change.
         */
        @Override
        public void run() {
            user = getUser(user.getPseudoToUse());
            JSONObject jso = ApiManager.callAPIPutWithUrl(Config.URL_WS_CLUB + METHOD_GET_INFOS.replace("__USER__", user.getPseudoToUse()),
                    param, true);
            if (jso == null) {
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
                return;
            }
            if (jso.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
            } else {
                try {
                    JSONObject resource = jso.getJSONObject("resource");
                    user.updateUser(resource);
                    mContext.sendBroadcast(new Intent(NOTIF_USER_OK));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_USER_ERR));
                }
            }

        }

    }

    /*
     * ***************************
     * *** GET User ALBUMS Blocs ***
     * ***************************
     */

    // GET ALBUMS
    public void launchAlbumsGetting(String pseudo) {
        // Passing -1 makes the thread pick the page after the albums already loaded.
        User user = getUser(pseudo);
        new Thread(new GetAlbums(user, -1)).start();
    }

    public void launchAlbumsGetting(String pseudo, int pageForced) {
        User user = getUser(pseudo);
        new Thread(new GetAlbums(user, pageForced)).start();
    }

    // ------------ ThreadAlbum ------------------//
    private class GetAlbums implements Runnable {
        /**
         * Loads one page of albums for a user; pageForced is -1 for the next page, or an explicit
         * page number.
         */
        private User user;
        private int pageForced;

        public GetAlbums(User user, int pageForced) {
            this.user = user;
            this.pageForced = pageForced;
        }

        @Override
        public void run() {

            // Next page from the albums held so far, by integer division: 12 albums and NB_ALBUM 5
            // give 1 + 2 = 3.
            if (pageForced == -1) {
                pageForced = 1 + (user.getListeAlbums().size() / NB_ALBUM);
            }
            int page = pageForced;
            String url = Config.URL_WS_CLUB + METHOD_GET_ALBUMS.replace("__USER__", user.getPseudoToUse());
            // The albums template has no query string, so this cut only matters if the resolved
            // URL already carries one.
            if (url.contains("?page=")) {
                url = url.split("\\?page=")[0];
            }
            url += "?page=" + page + "&results_per_page=" + NB_ALBUM;

            JSONObject jso = ApiManager.callAPI(url, true, false);

            if (jso == null) {
                // The error broadcast reports the previous page, floored at 1: a failed page 3
                // reports 2, a failed page 1 reports 1.
                mContext.sendBroadcast(new Intent(NOTIF_ALBUM_ERR).putExtra("page", pageForced != 1 ? pageForced - 1 : 1));
                return;
            }
            if (jso.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_ALBUM_ERR).putExtra("page", pageForced != 1 ? pageForced - 1 : 1));
            } else {
                try {
                    JSONArray resources = jso.getJSONObject("resource").getJSONArray("resources");
                    List<AlbumPhoto> arrayList = new ArrayList<AlbumPhoto>();

                    for (int n = 0; n < resources.length(); n++) {
                        AlbumPhoto item = new AlbumPhoto(resources.getJSONObject(n), user.getPseudoToUse());
                        // Albums whose isAccessible is false are dropped before storing, so a page
                        // may hold fewer than NB_ALBUM entries.
                        if (item.isAccessible()) {
                            arrayList.add(item);
                        }
                    }
                    // The page number goes with the list so User can place it; how it merges with
                    // earlier pages is decided inside User.
                    user.setListeAlbums(arrayList, pageForced);

                    // totalPage is results_count / NB_ALBUM + 1; a missing count reads as 0 and
                    // gives 1 page, while 12 albums give 3.
                    int total = jso.optJSONObject("resource").optInt("results_count");
                    mContext.sendBroadcast(new Intent(NOTIF_ALBUM_OK).putExtra("page", pageForced).putExtra("totalPage", total / NB_ALBUM + 1));

                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_ALBUM_ERR).putExtra("page", pageForced != 1 ? pageForced - 1 : 1));
                }
            }
        }
    }

    /**
     * Always starts with -1, so the page is computed from the photos already in the album.
     */
    public void launchPhotosAlbumGetting(AlbumPhoto a) {
        new Thread(new GetPhotosAlbum(a, -1)).start();
    }

    private class GetPhotosAlbum implements Runnable {

        private AlbumPhoto album;
        private int pageForced;
        /**
         * Filled in run from the album's own pseudo, not passed by the caller.
         */
        private User user;

        public GetPhotosAlbum(AlbumPhoto a, int pageForced) {
            this.pageForced = pageForced;
            this.album = a;
        }

        @Override
        public void run() {
            // Resolves the owner so __USER__ in the album URL can be replaced with getPseudoToUse.
            user = getUser(album.getPseudo());
            int page = pageForced;
            if (pageForced == -1) {
                int size = album.getListePhotos().size();
                // Example: 25 photos loaded and NB_PHOTOS 10 give page 1 + 2 = 3.
                page = 1 + (size / NB_PHOTOS);
            }

            // The album carries its own URL, which may already include a query string; anything
            // from "?page=" on is replaced.
            String url = album.getUrl().replace("__USER__", user.getPseudoToUse());
            if (url.contains("?page=")) {
                url = url.split("\\?page=")[0];
            }
            url += "?page=" + page + "&results_per_page=" + NB_PHOTOS;
            JSONObject jso = ApiManager.callAPI(url, true, false);
            if (jso == null) {
                mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_ERR).putExtra("album", album));
                return;
            }

            // This branch keys on "error_code" rather than "error". A 403 is reported as success
            // with an empty album (total count 0, count extra 0), so receivers see an empty album
            // rather than an error; any other code, or a missing one read as 0, is a failure.
            if (jso.has("error_code")) {
                int code = jso.optInt("error_code", 0);
                switch (code) {
                    case 403:
                        album.setTotalCount(0);
                        mContext.sendBroadcast(
                                new Intent(NOTIF_PHOTOS_OK).putExtra("album", album).putExtra("count", 0));
                        break;
                    default:
                        mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_ERR).putExtra("album", album));
                }
            } else {
                try {
                    JSONObject resource = jso.getJSONObject("resource");
                    JSONArray resources = resource.getJSONArray("resources");
                    // vider la liste
                    List<Photo> arrayPhoto = new ArrayList<Photo>(album.getListePhotos());
                    if (pageForced == 1)
                        arrayPhoto = new ArrayList<Photo>();

                    for (int n = 0; n < resources.length(); n++) {
                        arrayPhoto.add(new Photo(mContext, resources.getJSONObject(n)));
                    }
                    // The album is updated in place and also sent as an Intent extra, so
                    // AlbumPhoto must be Serializable or Parcelable for putExtra to accept it.
                    album.setListePhotos(arrayPhoto);

                    // count is the server's results_count, 0 when absent.
                    mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_OK).putExtra("album", album).putExtra("count",
                            jso.optJSONObject("resource").optInt("results_count")));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_ERR).putExtra("album", album));
                }
            }
        }

    }

    /**
     * Fetches one photo by id without reading or changing any cached user or album.
     */
    public void launchPhotoGetting(String ID, String pseudo) {
        new Thread(new GetPhoto(ID, pseudo)).start();
    }

    private class GetPhoto implements Runnable {

        private String idSpecial;
        private String pseudo;

        public GetPhoto(String id, String pseudo) {
            this.idSpecial = id;
            this.pseudo = pseudo;
        }

        @Override
        public void run() {
            // Both tokens come straight from the arguments; neither is resolved through the user
            // cache.
            String url = Config.URL_WS_CLUB + METHOD_GET_PHOTO.replace("__USER__", pseudo).replace("__PHOTO_ID__", idSpecial);
            JSONObject jso = ApiManager.callAPI(url, true, false);
            if (jso == null || jso.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_PHOTO_ID_ERR));
                return;
            }

            // Wraps the photo in a new one-photo AlbumPhoto built from the photo's own album data,
            // so the receiver gets an album even when the real one was never loaded; a missing
            // "resource" reaches Photo as null.
            Photo photo = new Photo(mContext, jso.optJSONObject("resource"));
            AlbumPhoto album = new AlbumPhoto(photo.getAlbum(), pseudo);
            List<Photo> arrayList = new ArrayList<Photo>();
            arrayList.add(photo);
            album.setListePhotos(arrayList);
            mContext.sendBroadcast(new Intent(NOTIF_PHOTO_ID_OK).putExtra("album", album));
        }

    }

    /**
     * -1 means the thread computes the next comment page from the comments already loaded.
     */
    public Photo launchPhotoCommentGetting(Photo photo, String pseudo) {
        return launchPhotoCommentGetting(photo, pseudo, -1);
    }

    public Photo launchPhotoCommentGetting(Photo photo, String pseudo, int pageForced) {
        // Searches every album of the user for a photo with the same id; break leaves only the
        // inner loop, so a match in a later album replaces an earlier one. The cached instance is
        // returned so the caller holds the object the thread will update; with no match the
        // argument itself is used.
        User currentUser = getUser(pseudo);
        Photo realPhoto = photo;

        for (int n = 0; n < currentUser.getListeAlbums().size(); n++) {
            for (int m = 0; m < currentUser.getListeAlbums().get(n).getListePhotos().size(); m++) {
                if (photo.getId().equals(currentUser.getListeAlbums().get(n).getListePhotos().get(m).getId())) {
                    realPhoto = currentUser.getListeAlbums().get(n).getListePhotos().get(m);
                    break;
                }
            }
        }

        new Thread(new PhotoCommentGetting(photo, currentUser, pageForced)).start();
        return realPhoto;
    }

    /**
     * Loads one page of comments into a Photo; the constructor repeats the caller's id search so
     * both work on the same instance.
     */
    private class PhotoCommentGetting implements Runnable {

        private Photo item;
        private int pageForced;

        public PhotoCommentGetting(Photo item, User currentUser, int pageForced) {
            this.pageForced = pageForced;
            this.item = item;
            for (int n = 0; n < currentUser.getListeAlbums().size(); n++) {
                for (int m = 0; m < currentUser.getListeAlbums().get(n).getListePhotos().size(); m++) {
                    if (item.getId().equals(currentUser.getListeAlbums().get(n).getListePhotos().get(m).getId())) {
                        this.item = currentUser.getListeAlbums().get(n).getListePhotos().get(m);
                        break;
                    }
                }
            }
        }

        @Override
        public void run() {
            // With a null item the thread ends without broadcasting, so no receiver is notified.
            if (item == null)
                return;

            // Example: 30 comments loaded and NB_COMMENT 25 give page 1 + 1 = 2.
            int size = item.getListCommentaires().size();
            int page = pageForced;
            if (pageForced == -1) {
                page = 1 + (size / NB_COMMENT);
            }
            String url = item.getHrefComment();
            // Keeps the comment link up to its first "page=" and appends new paging:
            // ".../comments/?page=1&results_per_page=10" becomes
            // ".../comments/?page=2&results_per_page=25". A link without "page=" is called
            // unchanged.
            if (url.contains("page="))
                url = url.split("page=")[0] + "page=" + page + "&results_per_page=" + NB_COMMENT;

            JSONObject jso = ApiManager.callAPI(url, true, false);

            if (jso == null) {
                mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_COMMENT_ERR));
                return;
            }
            if (jso.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_COMMENT_ERR));
            } else {
                try {
                    JSONObject resource = jso.getJSONObject("resource");
                    // The page number is passed on so the Photo decides where the new comments go.
                    item.updateItemPhoto(resource, page);

                    // The broadcast carries the photo id so receivers can ignore comments for
                    // other photos; count is -1 when results_count is absent.
                    int count = resource.optInt("results_count", -1);
                    mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_COMMENT_OK).putExtra("id", item.getId()).putExtra("count", count));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_PHOTOS_COMMENT_ERR));
                }
            }
        }

    }

    /*
     * *********************************
     * *** GET User Blog ITEM Blocs/Comment ***
     * *********************************
     */

    public BlogItem launchArticleGetting(BlogItem item, String pseudo) {
        // -1 lets the thread choose the next comment page.
        return launchArticleGetting(item, pseudo, -1);
    }

    public BlogItem launchArticleGetting(BlogItem item, String pseudo, int pageForced) {
        // Resolves the cached BlogItem with the same id from the user's feed (first match),
        // returns it to the caller, and falls back to the argument when the feed lacks it.
        User u = getUser(pseudo);
        BlogItem realItem = item;
        for (int n = 0; n < u.getFeedBlog().size(); n++) {
            if (item.getIdSpecial().equals(u.getFeedBlog().get(n).getIdSpecial())) {
                realItem = u.getFeedBlog().get(n);
                break;
            }
        }
        new Thread(new GetArticleDetail(item, u, pageForced)).start();
        return realItem;
    }

    /**
     * Makes sure an article's details are loaded, then fetches a page of its comments.
     */
    private class GetArticleDetail implements Runnable {

        private BlogItem item;
        private User user;
        private int pageForced;

        public GetArticleDetail(BlogItem i, User u, int pageForced) {
            this.pageForced = pageForced;
            this.user = u;
            this.item = i;
            for (int n = 0; n < u.getFeedBlog().size(); n++) {
                if (i.getIdSpecial().equals(u.getFeedBlog().get(n).getIdSpecial())) {
                    this.item = u.getFeedBlog().get(n);
                    break;
                }
            }
        }

        @Override
        public void run() {
            // Every broadcast from this thread appends "-" and the article id to the action, so a
            // receiver must register for the id it is showing.
            if (this.user == null) {
                mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR + "-" + item.getIdSpecial()));
                return;
            }

            // A null comment link means the details were never loaded; construct fills the item
            // from the detail endpoint, and the comment step below uses the link it leaves on the
            // item.
            if (item.getComHref() == null) {
                String url = Config.URL_WS_CLUB + METHOD_GET_BLOG_DETAIL.replace("__USER__", user.getPseudoToUse())
                        .replace("__ARTICLE_ID__", item.getIdSpecial()) + "?convert_app_url=true";
                JSONObject jso = ApiManager.callAPI(url, true, false);
                if (jso == null || jso.has("error")) {
                    mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR + "-" + item.getIdSpecial()));
                    return;
                }
                item.construct(jso.optJSONObject("resource"));
            }

            int size = item.getListCom().size();
            int page = pageForced;
            if (pageForced == -1) {
                // Same next-page rule as photo comments: 50 comments give page 1 + 2 = 3.
                page = 1 + (size / NB_COMMENT);
            }
            String url = item.getComHref();
            // Same rewrite as for photo comments: text before the first "page=" is kept and the
            // new page and NB_COMMENT are appended.
            if (url.contains("page="))
                url = url.split("page=")[0] + "page=" + page + "&results_per_page=" + NB_COMMENT;

            JSONObject jso = ApiManager.callAPI(url, true, false);

            if (jso == null) {
                mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR + "-" + item.getIdSpecial()));
                return;
            }

            if (jso.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR + "-" + item.getIdSpecial()));
            } else {
                try {
                    JSONObject resource = jso.getJSONObject("resource");
                    // page tells the BlogItem which slice the comments belong to.
                    item.updateItemBlog(resource, page);
                    int count = resource.optInt("results_count", -1);
                    mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_OK + "-" + item.getIdSpecial()).putExtra("count", count));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR + "-" + item.getIdSpecial()));
                }
            }
        }
    }

    /*
     * *********************************
     * *** GET User Blog Blocs ***
     * *********************************
     */

    public void launchFeedBlogGetting(String pseudo) {
        // -1 asks for the page after the items already in the feed.
        User u = getUser(pseudo);
        new Thread(new GetFeedBlog(-1, u)).start();
    }

    public void launchFeedBlogGetting(String pseudo, int pageForced) {
        User u = getUser(pseudo);
        new Thread(new GetFeedBlog(pageForced, u)).start();
    }

    // ----------------- GET Threads ----------------//
    private class GetFeedBlog implements Runnable {

        /**
         * Fetches one page of the user's blog articles into the User's feed list.
         */
        private User user;
        private int pageForced;

        public GetFeedBlog(int pageForced, User u) {
            this.pageForced = pageForced;
            this.user = u;
        }

        @Override
        public void run() {

            // Looks the User up again by getPseudoToUse, so the result lands in the entry cached
            // under that pseudo.
            user = getUser(user.getPseudoToUse());
            int size = user.getFeedBlog().size();
            int page = pageForced;
            if (pageForced == -1) {
                page = 1 + (size / NB_ITEM);
            }
            String url = Config.URL_WS_CLUB + METHOD_GET_LIST_BLOG.replace("__USER__", user.getPseudoToUse());

            // Removes the template's own "?page=1&results_per_page=200"; with 30 items loaded the
            // query sent becomes "?page=2&results_per_page=25&convert_app_url=true".
            if (url.contains("?page=")) {
                url = url.split("\\?page=")[0];
            }
            url += "?page=" + page + "&results_per_page=" + NB_ITEM + "&convert_app_url=true";

            JSONObject jso = ApiManager.callAPI(url, true, false);

            if (jso == null) {
                mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR));
                return;
            }

            // Only an "errors" key counts as failure here, unlike the "error" key checked by the
            // other fetchers.
            if (jso.has("errors")) {
                mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR));
            } else {
                try {
                    JSONObject resource = jso.getJSONObject("resource");
                    JSONArray resources = resource.getJSONArray("resources");
                    List<BlogItem> arrayList = new ArrayList<BlogItem>();

                    for (int n = 0; n < resources.length(); n++) {
                        // A malformed article is skipped on its own so the rest of the page is
                        // still stored.
                        try {
                            arrayList.add(new BlogItem(resources.getJSONObject(n)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The arguments here are page first, then the list, the reverse of the other
                    // User setters.
                    user.setListeFeedBlog(page, arrayList);

                    int count = jso.optJSONObject("resource").optInt("results_count", -1);
                    mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_OK).putExtra("count", count));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_FEED_BLOG_ERR));
                }
            }
        }

    }

    // ----------------- GET POST USER Threads ---------------- //
    public void launchPostUserGetting(String pseudo) {
        // -1 asks for the page after the forum posts already loaded.
        User u = getUser(pseudo);
        new Thread(new GetPostUser(-1, u)).start();
    }

    public void launchPostUserGetting(String pseudo, int pageForced) {
        User u = getUser(pseudo);
        new Thread(new GetPostUser(pageForced, u)).start();
    }

    /**
     * Fetches one page of the user's forum posts.
     */
    private class GetPostUser implements Runnable {

        private User user;
        private int pageForced;

        public GetPostUser(int pageForced, User u) {
            this.user = u;
            this.pageForced = pageForced;
        }

        @Override
        public void run() {
            // Looks the User up by getPseudoToUse so the posts are stored on that cache entry.
            user = getUser(user.getPseudoToUse());
            if (user == null) {
                mContext.sendBroadcast(new Intent(NOTIF_POSTUSER_ERR));
                return;
            }
            int size = user.getListPostUser().size();
            int page = pageForced;
            if (pageForced == -1) {
                page = 1 + (size / NB_ITEM);
            }
            String url = Config.URL_WS_CLUB + METHOD_GET_POSTUSER.replace("__USER__", user.getPseudoToUse());

            if (url.contains("?page=")) {
                url = url.split("\\?page=")[0];
            }
            url += "?page=" + page + "&results_per_page=" + NB_ITEM;

            JSONObject jso = ApiManager.callAPI(url, true, false);
            if (jso == null) {
                mContext.sendBroadcast(new Intent(NOTIF_POSTUSER_ERR));
                return;
            }
            if (jso.has("error")) {
                mContext.sendBroadcast(new Intent(NOTIF_POSTUSER_ERR));
            } else {
                try {
                    // Unlike the other list replies, "resources" and "results_count" are read from
                    // the top level of the reply, not from a "resource" object.
                    JSONArray resources = jso.getJSONArray("resources");
                    List<PostUser> arrayList = new ArrayList<PostUser>();

                    for (int n = 0; n < resources.length(); n++) {
                        try {
                            // Each post that fails to parse is skipped so one bad entry does not
                            // lose the whole page.
                            arrayList.add(new PostUser(mContext, resources.getJSONObject(n)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    user.setListPostUser(arrayList, page);

                    int count = jso.optInt("results_count", -1);
                    mContext.sendBroadcast(new Intent(NOTIF_POSTUSER_OK).putExtra("count", count));
                } catch (Exception e) {
                    e.printStackTrace();
                    mContext.sendBroadcast(new Intent(NOTIF_POSTUSER_ERR));
                }
            }
        }

    }
}
