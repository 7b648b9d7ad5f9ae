/*
 * Sends analytics events through the tag manager to the AT tracker. init loads the tag manager
 * container, waiting up to two seconds. When the load succeeds, it registers a CustomTagCallback
 * under three function-call tag names and stores the AT campaign lifetime setting in preferences.
 * It does both again whenever a refreshed container becomes available. The push methods put events
 * into the tag manager's data layer, and when the container fires the matching function-call tags,
 * CustomTagCallback reads the tag parameters and sends a screen view, navigation or touch through
 * the AT tracker. The static context mActivity is shared by the pushes, the settings read and the
 * callbacks, so init or getInstance must have run with a non-null context first.
 */
package com.ldf.clubandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.Gesture;
import com.atinternet.tracker.Gestures;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.Screens;
import com.atinternet.tracker.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.ldf.clubandroid.master.CustomApp;
import com.netmums.chat.R;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A class used to manage the Google Tag Manager functionality.
 */
public class TagHelper
{
    private static final String CONTAINER_ID = "GTM-XXXXXXX";
    private static final boolean IS_TEST = false;
    /**
     * These names must match the function-call tags in the container, because
     * registerCallbacksForContainer uses them as keys and execute switches on them.
     */
    private static final String METHODE_AT_PAGE = "ATSendView";
    private static final String METHODE_AT_NAVIGATION = "ATSendNavigation";
    private static final String METHODE_AT_TOUCH = "ATSendTouch";


    /**
     * The context given to init, then the last non-null Activity passed to getInstance. All tag
     * pushes and tracker callbacks use this context.
     */
    private static Context mActivity;

    private static TagHelper instance;

    /**
     * Passing null keeps the context that was stored earlier, so callers without an activity at
     * hand can still push events.
     */
    public static TagHelper getInstance(Activity activity)
    {
        if (instance == null)
        {
            instance = new TagHelper();
        }
        if (activity != null)
        {
            mActivity = activity;
        }
        return instance;
    }


    /**
     * Initializes GTM container for use. Calling this method starts an async process which can take up to 2 seconds.
     *
     * @param context the app context
     */
    public static void init(final Context context)
    {
        TagManager tagManager = TagManager.getInstance(context);
        mActivity = context;

        // Verbose logging is only enabled in test mode.
        tagManager.setVerboseLoggingEnabled(IS_TEST);


        // Prefers a downloaded container and falls back to the bundled raw resource. If no result
        // arrives within two seconds, the callback receives a holder whose status is not
        // successful.
        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault(CONTAINER_ID, R.raw.gtm_pkvs7sw);
        pending.setResultCallback(new ResultCallback<ContainerHolder>()
        {
            @Override
            public void onResult(ContainerHolder containerHolder)
            {
                ContainerHolderSingleton.setContainerHolder(containerHolder);
                Container container = containerHolder.getContainer();
                // On failure, the holder is still stored, but no tags are registered and no
                // settings are read. Pushed events then reach no callback until a container
                // becomes available.
                if (!containerHolder.getStatus().isSuccess())
                {
                    CustomApp.log("failure loading container");

                    return;
                }

                ContainerHolderSingleton.setContainerHolder(containerHolder);
                ContainerLoadedCallback.registerCallbacksForContainer(container);
                // The listener repeats the registration and the settings read for each new
                // container version, so both stay in step after refresh.
                containerHolder.setContainerAvailableListener(new ContainerLoadedCallback());
                getSettingTags(container);
                containerHolder.refresh();
            }
        }, 2, TimeUnit.SECONDS);
    }

    // All the settings tags are here
    private static synchronized void getSettingTags(Container container)
    {
        // The container value is a long, but it is stored as an int preference under
        // "AT"/"campaignLifetime". Values beyond the int range wrap around.
        Utils.addPrefInt(mActivity,"AT","campaignLifetime",(int)container.getLong("AT_CampaignLifeTime"));


    }

    /**
     * Tells the tag manager that an item was touched.
     *
     * @param chapter1 the first category or chapter describing the screen (the home screen for instance)
     * @param clickName the name of the item or button being clicked, (for instance the left menu)
     */
    public void pushATClic(final String chapter1, final String clickName)
    {
        final TagManager tagManager = TagManager.getInstance(mActivity);
        final DataLayer dataLayer = tagManager.getDataLayer();
        Map<String, Object> map = DataLayer.mapOf(
                "AT_Chapter1", chapter1,
                "AT_ClickName", clickName);
        dataLayer.pushEvent("AT_SendTouch", map);
    }

    public void pushATNavigation(final String chapter1, final String clickName)
    {
        final TagManager tagManager = TagManager.getInstance(mActivity);
        final DataLayer dataLayer = tagManager.getDataLayer();
        Map<String, Object> map = DataLayer.mapOf(
                "AT_Chapter1", chapter1,
                "AT_ClickName", clickName);
        dataLayer.pushEvent("AT_SendNavigation", map);
    }


    /**
     * Several values are sent under two keys each. section1 goes under AT_Section and AT_Chapter1,
     * section2 under AT_Chapter2 and AT_Section2, section3 under AT_Section3 and AT_Chapter3, and
     * screenTitle under AT_Titre and AT_Page.
     */
    public void pushATPage(final String contentID, final String contentTye, final String section1,
                           final String section2, final String section3, final String screenTitle,
                           final String webUrl, final String keyWord, final String publicationDate)
    {

        final TagManager tagManager = TagManager.getInstance(mActivity);
        final DataLayer dataLayer = tagManager.getDataLayer();
        Map<String, Object> map = DataLayer.mapOf(
                "AT_ContentID", contentID,
                "AT_ContentType", contentTye,
                "AT_Section", section1,
                "AT_Titre", screenTitle,
                "AT_UrlWeb", webUrl,
                "AT_MotsCles", keyWord,
                "AT_DatePublication", publicationDate,
                "AT_Chapter1", section1,
                "AT_Page", screenTitle,
                "AT_Chapter2", section2,
                "AT_Section2", section2,
                "AT_Section3", section3,
                "AT_Chapter3", section3);
        dataLayer.pushEvent("AT_SendView", map);

    }

    /** Holds the loaded container holder.
     */
    public static class ContainerHolderSingleton
    {
        /**
         * Set on every load result, successful or not. It is read only through getContainerHolder.
         */
        private static ContainerHolder containerHolder;

        private ContainerHolderSingleton()
        {
            // Singleton class
        }

        public static ContainerHolder getContainerHolder()
        {
            return containerHolder;
        }

        public static void setContainerHolder(ContainerHolder c)
        {
            containerHolder = c;
        }
    }


    /**
     * Registers the callbacks again whenever a new container becomes available.
     */
    private static class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener
    {
        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion)
        {
            // We load each container when it becomes available.
            Container container = containerHolder.getContainer();
            registerCallbacksForContainer(container);
            getSettingTags(container);

        }

        /**
         * A separate callback instance is made for each tag name, and all of them share the same
         * static context.
         */
        public static void registerCallbacksForContainer(Container container)
        {
            // Register the custom function call tags to the container.
            container.registerFunctionCallTagCallback(METHODE_AT_PAGE, new CustomTagCallback());
            container.registerFunctionCallTagCallback(METHODE_AT_NAVIGATION, new CustomTagCallback());
            container.registerFunctionCallTagCallback(METHODE_AT_TOUCH, new CustomTagCallback());
        }
    }

    /**
     * Turns fired function-call tags into AT tracker hits. The parameter names it reads, such as
     * chapter1 or contentTitle, are the names the container passes, not the AT_ keys pushed into
     * the data layer.
     */
    private static class CustomTagCallback implements Container.FunctionCallTagCallback
    {
        @Override
        public void execute(String tagName, Map<String, Object> parameters)
        {
            Log.d("TAGHELPER","execute "+tagName);
            Tracker AT = CustomApp.getAtTracker(mActivity);
            // Nothing is sent when there is no tracker yet or when the app has AT tracking turned
            // off.
            if (AT == null || !CustomApp.getAtInternetManagerEnable()) {
                return;
            }



            switch (tagName)
            {
                case METHODE_AT_PAGE:
                {
                    Screens screens = AT.Screens();
                    Screen screen;
                    String chapter1 = parameters.get("chapter1").toString();
                    String chapter2 = parameters.get("chapter2").toString();
                    String chapter3 = parameters.get("chapter3").toString();
                    // Picks the deepest chapter level the data supports. For example, chapter1
                    // "home", chapter2 "" and chapter3 "news" fails the first two tests and adds
                    // the screen with chapter1 only, so chapter3 is dropped. If chapter2 is set
                    // but chapter1 is empty, two chapters are still passed, with the first one
                    // empty.
                    if (!TextUtils.isEmpty(chapter3) && !TextUtils.isEmpty(chapter2) && !TextUtils.isEmpty(chapter1))
                    {
                        screen = screens.add(parameters.get("contentTitle").toString(), chapter1, chapter2, chapter3);
                    }
                    else if (!TextUtils.isEmpty(chapter2))
                    {
                        screen = screens.add(parameters.get("contentTitle").toString(), chapter1, chapter2);
                    }
                    else if (!TextUtils.isEmpty(chapter1))
                    {
                        screen = screens.add(parameters.get("contentTitle").toString(), chapter1);
                    }
                    else
                    {
                        screen = screens.add(parameters.get("contentTitle").toString());
                    }
                    // The level-2 value is 4 when the isLarge resource is true and 3 otherwise.
                    screen.setLevel2(Utils.isLarge(mActivity)?4:3);
                    // Custom variables 1 to 9 always carry the same fields in the same order, and
                    // the AT reports depend on these indices.
                    screen.CustomVars().add(1, parameters.get("contentID").toString(), CustomVar.CustomVarType.App);
                    screen.CustomVars().add(2, parameters.get("contentType").toString(), CustomVar.CustomVarType.App);
                    screen.CustomVars().add(3, parameters.get("section").toString(), CustomVar.CustomVarType.App);
                    screen.CustomVars().add(4, parameters.get("section2").toString(), CustomVar.CustomVarType.App);
                    screen.CustomVars().add(5, parameters.get("section3").toString(), CustomVar.CustomVarType.App);
                    screen.CustomVars().add(6, parameters.get("contentTitle").toString(), CustomVar.CustomVarType.App);
                    screen.CustomVars().add(7, parameters.get("webUrl").toString(), CustomVar.CustomVarType.App);
                    screen.CustomVars().add(8, parameters.get("keyword").toString(), CustomVar.CustomVarType.App);
                    screen.CustomVars().add(9, parameters.get("publicationDate").toString(), CustomVar.CustomVarType.App);
                    screen.sendView();
                    break;
                }
                case METHODE_AT_NAVIGATION:
                {

                    final Gestures gest = AT.Gestures();
                    Gesture gesture;
                    if (TextUtils.isEmpty(parameters.get("chapter1").toString()))
                    {
                        gesture = gest.add(parameters.get("clickName").toString());
                    }
                    else
                    {
                        gesture = gest.add(parameters.get("clickName").toString(), parameters.get("chapter1").toString());
                    }
                    // Navigation and touch differ only in the final send call, and both omit the
                    // chapter when chapter1 is empty.
                    gesture.setLevel2(Utils.isLarge(mActivity)?4:3).sendNavigation();
                    break;
                }

                case METHODE_AT_TOUCH:
                {
                    final Gestures gest = AT.Gestures();
                    Gesture gesture;
                    if (TextUtils.isEmpty(parameters.get("chapter1").toString()))
                    {
                        gesture = gest.add(parameters.get("clickName").toString());
                    }
                    else
                    {
                        gesture = gest.add(parameters.get("clickName").toString(), parameters.get("chapter1").toString());
                    }
                    gesture.setLevel2(Utils.isLarge(mActivity)?4:3).sendTouch();
                    break;

                }
            }

        }

    }
}
