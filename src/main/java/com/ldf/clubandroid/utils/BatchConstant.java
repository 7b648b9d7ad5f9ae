/*
 * Holds the string names used for Batch analytics: screen tags first, then event groups in which
 * each EVENT_ name is followed by the action values that belong to it, and finally a set of
 * EVENT_KEY_ attribute names. The fields are public static but not final, so any code can reassign
 * them at run time, and every reader then sees the new value.
 */
package com.ldf.clubandroid.utils;

public class BatchConstant {
	
	// Tags
	public static String TAG_LIVE = "live";
	/**
	 * Screen tag values are lower-case snake_case and are passed as plain strings, so changing one
	 * renames the screen in the collected analytics.
	 */
	public static String TAG_FORUM_CATEGORIES = "forum_categories";
	public static String TAG_FORUM_SUB_CATEGORIES = "forum_sub_categories";
	public static String TAG_FORUM_TOPICS = "forum_topics";
	public static String TAG_POSTS = "posts";
	public static String TAG_MESSAGE_DETAILS = "message_details";
	public static String TAG_MESSAGES = "messages";
	public static String TAG_PROFILE = "profile";
	public static String TAG_PHOTO_DETAILS = "photo_details";
	public static String TAG_PHOTOS = "photos";
	public static String TAG_RECOMMENDATION = "recommendation";
	public static String TAG_BLOG_DETAILS = "blog_details";
	public static String TAG_BLOG = "blog";
	public static String TAG_LOGIN = "login";
	public static String TAG_CREATE_PROFILE = "create_profile";
	public static String TAG_LOGIN_SELECTOR = "login_selector";
	public static String TAG_ECRIRE = "ecrire";
	public static String TAG_SETTINGS = "settings";
	public static String TAG_FRIENDS_TYPE_ALL = "friends_type_all";
	public static String TAG_FRIENDS_TYPE_WAITING = "friends_type_waiting";
	public static String TAG_FRIENDS_TYPE_TO_VALIDATE = "friends_type_to_validate";
	
	// Events
	
	public static String EVENT_COMPTE = "compte";
	/**
	 * Each group pairs one event name, such as "compte", with its action values; the actions only
	 * make sense together with their group's event name.
	 */
	public static String EVENT_COMPTE_ACTION_LOGIN_SUCCEED = "login_succeed";
	public static String EVENT_COMPTE_ACTION_LOGIN_FAILED = "login_failed";
	public static String EVENT_COMPTE_ACTION_SIGN_UP = "sign_up";
	public static String EVENT_COMPTE_ACTION_SIGN_UP_SUCCEED = "sign_up_succeed";
	public static String EVENT_COMPTE_ACTION_SIGN_UP_FAILED = "sign_up_failed";
	public static String EVENT_COMPTE_ACTION_LOGOUT = "logout";
	
	public static String EVENT_FAVORIS = "favoris";
	public static String EVENT_FAVORIS_ACTION_ADD = "add";
	public static String EVENT_FAVORIS_ACTION_ADD_FAILED = "add_failed";
	public static String EVENT_FAVORIS_ACTION_ADD_SUCCEED = "add_succeed";
	public static String EVENT_FAVORIS_ACTION_REMOVE_FAILED = "remove_failed";
	public static String EVENT_FAVORIS_ACTION_REMOVE_SUCCEED = "remove_succeed";
	
	public static String EVENT_PARTAGE = "partage";
	public static String EVENT_PARTAGE_ACTION_SHARE = "share";
	
	public static String EVENT_MESSAGE = "message";
	public static String EVENT_MESSAGE_ACTION_SEND_MESSAGE = "send_message";
	
	public static String EVENT_SUGGESTION = "suggestion";
	/**
	 * This action has the same string as its event name, "suggestion"; the two constants can't be
	 * told apart by value.
	 */
	public static String EVENT_SUGGESTION_ACTION_SUGGESTION = "suggestion";
	
	public static String EVENT_CONTENU = "contenu";
	public static String EVENT_CONTENU_ACTION_READ_POST = "read_post";
	public static String EVENT_CONTENU_ACTION_CREATE_POST = "create_post";
	public static String EVENT_CONTENU_ACTION_ANSWER_POST = "answer_post";
	
	public static String EVENT_RUBRIQUE = "rubrique";
	public static String EVENT_RUBRIQUE_ACTION_LISTING_CATEGORY = "listing_category";
	public static String EVENT_RUBRIQUE_ACTION_LISTING_FORUM = "listing_forum";
	/**
	 * Unlike the other actions, this value ends with an underscore; keep it unchanged, because
	 * names are compared as exact strings.
	 */
	public static String EVENT_RUBRIQUE_ACTION_LISTING_SUBJECT = "listing_subjects_";
	
	public static String EVENT_APPLICATIONS = "nos_applications";
	public static String EVENT_APPLICATIONS_ACTION_CLICK = "applications_click";
	public static String EVENT_APPLICATIONS_ACTION_MENU = "applications_menu";
	
	/**
	 * These keys are a separate group from the event names and actions: they name attributes
	 * rather than events.
	 */
	public static String EVENT_KEY_CATEGORY = "category";
	public static String EVENT_KEY_SUB_CATEGORY = "sub_category";
	public static String EVENT_KEY_FORUM = "forum";
	public static String EVENT_KEY_CONTENT_NAME = "content_name";
	public static String EVENT_KEY_CONTENT_ID = "content_id";
	public static String EVENT_KEY_ACTION = "action";
}
