/*
 * Holds the module's shared settings: the app scheme and a data directory built from the package
 * name, logging and colour defaults, service base URLs for two environments, a user-agent string
 * and two HTML style blocks. The two service base URLs are resolved once, when the class loads,
 * from JVM system properties, and fall back to the production constants when a property is absent.
 * Every field is static, so callers read values directly without creating an instance.
 */
package com.ldf.forummodule.config;

import com.ldf.forummodule.utils.Utils;

@SuppressWarnings("ALL")
public class Config {

    public static final String APP_SCHEME = "netmums";
    public static final String PACKAGE_NAME = "com.netmums.chat";
    /**
     * Built by joining PACKAGE_NAME into the path, so changing that constant moves this directory
     * too.
     */
    public static final String DIR_DATA = "/Android/data/" + PACKAGE_NAME;

    /**
     * This is the only non-final flag here, so code can switch logging on or off at run time.
     */
    public static boolean LOG_ENABLED = true;
    /**
     * ARGB colour that Categorie uses for the forum when the server sends the text "null" as its
     * colour.
     */
    public static final int COLOR_DEFAULT = 0xFFE6005A;

    public static final String SERVER_VERSION = "3";

    // Real environment
    public static final String URL_WS_PROD = "https://www.parentforum.example/coffeehouse/api/";
    public static final String URL_WS_CLUB_PROD = "https://www.parentforum.example/coffeehouse/profile/api/";

    // Staging environment
    public static final String URL_WS_STAGING = "https://preview.parentforum.example/coffeehouse/api/";
    public static final String URL_WS_CLUB_STAGING = "https://preview.parentforum.example/coffeehouse/profile/api/";


    public static final String URL_LOGO_FORUM = "http://a.forumimages.example/ios/";

    public static final Utils.HashType HASH_TYPE =
            Utils.HashType.NONE;
    /**
     * Read once at class load, so setting the property afterwards has no effect; with no property
     * set the production URL is used.
     */
    public static final String URL_WS = System.getProperty("netmums.url.ws", URL_WS_PROD);
    public static final String URL_WS_CLUB = System.getProperty("netmums.url.ws.club", URL_WS_CLUB_PROD);

    public static final boolean GET_DEFAULT_AVATAR = true;

    public static final String URL_RESIZE = null;
    public static final boolean COLOR_LOCKED = false;
    public static final String USER_AGENT = "ParentForum/1.0 (5) android android OS/4.4";

    public static final String WV_CSS = "<style type=\"text/css\">" +
            ".quote {" +
            "width:90%;" +
            "text-align:center;" +
            "padding:3px;" +
            "font-size:12px;" +
            "background-color:#E9EAF0;" +
            "border:1px solid #D5D4D5;" +
            "color:#000;" +
            "}" +
            " body{" +
            "word-break:break-word;" +
            "color:#333333;" +
            "font-size:13px;" +
            "padding:0px;" +
            "margin:0px" +
            "} " +
            "img {" +
            "max-width:100%;" +
            "height:auto;" +
            "}" +
            "</style>";

    /**
     * Same rules as WV_CSS except the body font is 15px instead of 13px and the body padding is
     * 5px instead of none.
     */
    public static final String WV_CSS_BLOG ="<style type=\"text/css\">" +
            ".quote {" +
            "width:90%;" +
            "text-align:center;" +
            "padding:3px;" +
            "font-size:12px;" +
            "background-color:#E9EAF0;" +
            "border:1px solid #D5D4D5;" +
            "color:#000;" +
            "}" +
            " body{" +
            "word-break:break-word;" +
            "color:#333333;" +
            "font-size:15px;" +
            "padding:5px;" +
            "margin:0px" +
            "} " +
            "img {" +
            "max-width:100%;" +
            "height:auto;" +
            "}" +
            "</style>";

}
