/*
 * Drives the app's start-up under Robolectric against the local web service and checks consent
 * dialogs, vendor switches, tracking hits, interstitial timing, update and rating prompts, the
 * other-apps list and the blocking config mode. Most tests go through start(), which runs the
 * splash, takes the intent it starts and opens the hub with it. dialog(), menu() and prompt() then
 * idle the main looper and pick out the shown dialog, the menu entry or the tagged fragment.
 * Shared state lives in statics such as the CustomApp flags, the ConnexionManager singleton and
 * the server. For that reason loggedOut() rebuilds the session before each test, and the
 * config-mode test puts the server back in a finally block.
 */
package com.ldf.clubandroid.view;

import static com.ldf.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.batch.android.Batch;
import com.ldf.clubandroid.dao.ApplicationItem;
import com.ldf.clubandroid.manager.DidomiConstants;
import com.ldf.clubandroid.manager.DidomiManager;
import com.ldf.clubandroid.master.CustomApp;
import com.ldf.clubandroid.utils.BatchHelper;
import com.ldf.clubandroid.utils.TagHelper;
import com.ldf.clubandroid.utils.Utils;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.lamosel.c2dm.TypeWebApp;
import com.ldf.lamosel.version.VersionApplication;
import com.ldf.lamosel.voting.VotingApplication;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.webservice.WebService;

/** Consent, analytics, ads, update and rating prompts, other apps and the config mode, from the start and the hub. */
@RunWith(RobolectricTestRunner.class)
public class VendorsTest {
    /**
     * The Robolectric application for the current test; its shadow records started activities,
     * which the tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the web service once for the whole class, before any test builds an activity that
     * calls it.
     */
    @BeforeClass
    public static void server() {
        WebService.startForApp();
    }

    /**
     * Erasing and then recreating the ConnexionManager singleton gives each test a fresh manager
     * bound to this test's application, so no session from an earlier test carries over.
     */
    @Before
    public void loggedOut() {
        ConnexionManager.erase();
        ConnexionManager.getInstance(app);
    }

    /** Splashscreen (which starts consent) hands over to the hub, as at a cold start. */
    private Intent splash() {
        // setup() runs create, start and resume, so the splash does its start-up work here.
        Robolectric.buildActivity(Splashscreen.class).setup();
        // Advancing the main looper's clock two seconds lets work that the splash posted within
        // that delay run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        // Returns the started intent so start() can open the hub with whatever extras the splash
        // set; it is null if nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private GlobalClubDrawer start() {
        // Builds the hub from the splash's own intent rather than a bare one, matching a cold
        // start.
        return Robolectric.buildActivity(GlobalClubDrawer.class, splash()).setup().get();
    }

    private static AlertDialog dialog() {
        // Idles first so that a dialog posted to the main looper is showing before the latest one
        // is read; the cast expects the AndroidX AlertDialog, unlike prompt(), which reads the
        // framework one.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void menu(GlobalClubDrawer hub, int entry) {
        ((ListView) hub.findViewById(R.id.menu_list)).performItemClick(null, entry, entry);
        // Idling lets the screen that the click swaps in attach before the caller looks up its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noticeAndPrivacySettingsApplyConsentToEachVendor() {
        GlobalClubDrawer hub = start();
        // The first dialog after start is the consent notice; its positive button accepts, and the
        // next asserts check that through the CustomApp flags.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CustomApp.getAdsManagerEnable());
        assertTrue(CustomApp.getAtInternetManagerEnable());
        // With Batch left enabled, a screen tag is expected to reach Batch's tracked events.
        BatchHelper.tagScreen("vendors-agreed");
        assertTrue(Batch.User.getTrackedEvents().contains("vendors-agreed"));

        menu(hub, 4);
        hub.findViewById(R.id.reglages_privacy).performClick();
        AlertDialog preferences = dialog();
        ListView vendors = preferences.getListView();
        // Items are compared to the string "google", and clicking that row toggles only that
        // vendor; after saving, the ads flag drops while AtInternet stays on and Batch stays opted
        // in.
        for (int i = 0; i < vendors.getCount(); i++)
            if ("google".equals(vendors.getItemAtPosition(i)))
                vendors.performItemClick(null, i, i);
        preferences.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CustomApp.getAdsManagerEnable());
        assertTrue(CustomApp.getAtInternetManagerEnable());
        assertFalse(Batch.isOptedOut(app));
    }

    @Test
    public void choosingAtTheFirstStartListsTheAppsVendorsAndAppliesEachAnswer() {
        start();
        // The neutral button on the notice opens the vendor preferences instead of accepting.
        dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog preferences = dialog();
        ListView vendors = preferences.getListView();
        List<Object> listed = new ArrayList<>();
        for (int i = 0; i < vendors.getCount(); i++) listed.add(vendors.getItemAtPosition(i));
        // Compared as a set, so any list order passes, but the list must hold exactly these four
        // vendors and no others.
        assertEquals(Set.of(DidomiConstants.Vendors.Batch, DidomiConstants.Vendors.Google, DidomiConstants.Vendors.AtInternet,
                DidomiConstants.Vendors.Firebase), new HashSet<>(listed));
        int atInternet = listed.indexOf(DidomiConstants.Vendors.AtInternet);
        // Only the AtInternet row is clicked before saving, so the asserts show that untouched
        // vendors end refused: ads off and Batch opted out.
        vendors.performItemClick(null, atInternet, atInternet);
        preferences.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CustomApp.getAdsManagerEnable());
        assertTrue(CustomApp.getAtInternetManagerEnable());
        assertTrue(Batch.isOptedOut(app));
    }

    @Test
    public void unansweredConsentCountsAsRefused() {
        // Only the splash runs, so the notice that the hub shows is never answered.
        splash();
        CustomApp.setAdsManagerEnable(true);
        CustomApp.setAtInternetManagerEnable(true);
        Batch.optIn(app);
        // Everything was switched on by hand just before, so updateConsent must turn each flag
        // back off and opt Batch out when no answer exists.
        DidomiManager.getInstance().updateConsent(app);
        assertFalse(CustomApp.getAdsManagerEnable());
        assertFalse(CustomApp.getAtInternetManagerEnable());
        assertTrue(Batch.isOptedOut(app));
    }

    @Test
    public void privacyLinkOpensTheWebPageWhichLeadsBackToTheHub() {
        GlobalClubDrawer hub = start();
        menu(hub, 4);
        // The privacy link starts an activity instead of loading inside the hub; the test builds
        // that intent into a TypeWebApp below.
        hub.findViewById(R.id.rgpdGlobal).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        ActivityController<TypeWebApp> web = Robolectric.buildActivity(TypeWebApp.class, page).setup();
        ViewGroup content = web.get().findViewById(android.R.id.content);
        // The WebView is expected as the first child of the first child of the content frame; a
        // layout change there breaks this lookup.
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        ShadowWebView view = shadowOf(webView);
        assertEquals("https://www.club.example/info/privacy-policy", view.getLastLoadedUrl());
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, so the market link next has no handler and the client must still
        // report it as handled.
        shadowOf(app).checkActivities(true);
        assertTrue("a link no app opens is skipped", view.getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=x"));
        // A pause followed by a resume is an ordinary interruption and must not start any
        // activity.
        web.pause().resume();
        assertNull("a pause keeps the page", shadowOf(app).getNextStartedActivity());
        // Back arrives as a key-up event and the checks run only after a pause, so they hold
        // whichever of those steps starts the hub; the web screen must also be finishing.
        web.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        web.pause();
        assertEquals(GlobalClubDrawer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.get().isFinishing());
    }

    @Test
    public void tagManagerEventsReachAtInternetOnlyWithConsent() {
        // Idles so that posted start-up work has run before the AT preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The default of 3 differs from the expected 30, so the assert fails if the key was never
        // written.
        assertEquals(30, Utils.getPrefInt(app, "AT", "campaignLifetime", 3));
        List<String> hits = CustomApp.getAtTracker(app).getHits();
        int before = hits.size();
        // AtInternet is still off here, so the page push must add no hit.
        TagHelper.getInstance(null).pushATPage("12", "Listing", "Forum", "Due dates", "", "Spring babies", "", "", "");
        assertEquals(before, hits.size());
        CustomApp.setAtInternetManagerEnable(true);
        // After enabling, one click and one page push add exactly two hits, in that order.
        TagHelper.getInstance(null).pushATClic("Compte", "Connexion");
        TagHelper.getInstance(null).pushATPage("12", "Listing", "Forum", "Due dates", "", "Spring babies", "", "", "");
        assertEquals(before + 2, hits.size());
        // The click hit carries its chapters joined by "::", URL-encoded as %3A%3A, and ends with
        // the click=A marker.
        assertTrue(hits.get(before).contains("p=Compte%3A%3AConnexion") && hits.get(before).endsWith("&click=A"));
        // The page hit skips the empty chapter: Forum, Due dates, empty, Spring babies gives
        // p=Forum%3A%3ADue%20dates%3A%3ASpring%20babies, with the space as %20 and the first two
        // arguments sent as x1 and x2.
        assertTrue(hits.get(before + 1).contains("p=Forum%3A%3ADue%20dates%3A%3ASpring%20babies") && hits.get(before + 1).contains("&x1=12&x2=Listing"));
    }

    @Test
    public void interstitialNeedsAdsConsentAndTenMinutesSinceTheLast() {
        GlobalClubDrawer hub = start();
        // 9 * 60000 = 540000 ms, nine minutes before now, which falls inside the ten-minute gap.
        Utils.addPrefsLong(hub, "Global", "lastTimeLoaded", new Date().getTime() - 9 * 60000);
        // Each attempt sets the asked flag again, so both calls start from a pending request.
        CustomApp.setInterstitialAsked(true);
        hub.prepareInterstitialMaster();
        assertFalse("no consent: nothing asked, and a later resume may ask again", CustomApp.isInterstitialLaunched());
        CustomApp.setInterstitialAsked(true);
        CustomApp.setAdsManagerEnable(true);
        hub.prepareInterstitialMaster();
        assertFalse("too soon: the request is dropped", CustomApp.isInterstitialLaunched());
        // 10 * 60000 + 1000 = 601000 ms puts the last load one second past ten minutes, so the
        // timing check passes.
        Utils.addPrefsLong(hub, "Global", "lastTimeLoaded", new Date().getTime() - 10 * 60000 - 1000);
        assertTrue(Utils.isInterTimingOk(hub));
    }

    @Test
    public void forumListCarriesOneBannerRow() throws InterruptedException {
        ListView forums = start().findViewById(R.id.forums_listview);
        // The list fills asynchronously, so the test waits for four rows; index 3, the last row,
        // must inflate the banner layout.
        waitFor(() -> forums.getAdapter() != null && forums.getAdapter().getCount() == 4);
        assertEquals(R.id.pubLayoutList, forums.getAdapter().getView(3, null, forums).getId());
    }

    /** Sends the hub to the background and back, which checks the version file. */
    private GlobalClubDrawer backFromBackground() {
        // A package named as the store app, with its ApplicationInfo, is installed so the package
        // manager knows it when the prompts run.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
        // App-cycle flags left by earlier tests' screens start afresh, as in a new process.
        CustomApp.disableNextPause(false);
        CustomApp.setVisible(app);
        // Marking the app visible and then checking for the move to the background makes the
        // resume below count as a return from the background.
        CustomApp.checkIfAppJustGoInBackground(app);
        ActivityController<GlobalClubDrawer> hub = Robolectric.buildActivity(GlobalClubDrawer.class, new Intent(app, GlobalClubDrawer.class)).setup();
        // The full pause, stop, restart, start and resume cycle is what a real return from the
        // background drives.
        hub.pause().stop().restart().start().resume();
        return hub.get();
    }

    private static android.app.AlertDialog prompt(GlobalClubDrawer hub, String tag) throws InterruptedException {
        // The prompt appears as a tagged DialogFragment after background work, so the test polls
        // until the fragment exists before reading its dialog.
        waitFor(() -> hub.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (android.app.AlertDialog) ((DialogFragment) hub.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void olderVersionGetsTheUpdatePromptWhichOpensTheStore() throws Exception {
        // Forcing the installed versionCode to 0 makes it older than the version the service
        // reports.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        android.app.AlertDialog update = prompt(backFromBackground(), "version");
        assertEquals("A new version of the app is available.", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must start a store intent for this app's package.
        assertEquals("market://details?id=com.netmums.chat", shadowOf(app).getNextStartedActivity().getDataString());
        // The served version (1) is up to date for an install at 1 or later.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;
        assertTrue(VersionApplication.getInstance().versionIsUpToDate());
    }

    @Test
    public void updatePromptWithoutAStoreAppJustCloses() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        android.app.AlertDialog update = prompt(backFromBackground(), "version");
        // Activity checks are turned on after the prompt is built, so only the button's store
        // intent fails to resolve; the prompt must close instead of crashing.
        shadowOf(app).checkActivities(true);
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(update.isShowing());
    }

    private static String daysAgo(int days) {
        // days * 86400000L multiplies in long, since in int it would overflow past 24 days; for 7
        // days it is 604800000 ms, formatted as dd/MM/yyyy like the stored date.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(new Date().getTime() - days * 86400000L));
    }

    @Test
    public void ratingPromptAfterAWeekOfVisitsCanBeTurnedOff() throws Exception {
        SharedPreferences version = app.getSharedPreferences("version", 0);
        // Seeds the version preferences exactly at the thresholds: seven days, three visits and
        // 60000 ms of use.
        version.edit().putInt("version1", 5).putString("date", daysAgo(7)).putInt("nombre", 3).putLong("time", 60000).commit();
        android.app.AlertDialog rating = prompt(backFromBackground(), "voting");
        assertEquals("Please rate it in the store.", ((TextView) rating.findViewById(android.R.id.message)).getText().toString());
        // The negative button is the opt-out; getBoolean defaults to true, so the assert passes
        // only if enable was written as false.
        rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(version.getBoolean("enable", true));
    }

    @Test
    public void ratingWaitsForSevenDaysThreeVisitsAndAMinuteOfUse() {
        SharedPreferences version = app.getSharedPreferences("version", 0);
        VotingApplication voting = VotingApplication.getInstance();
        version.edit().putInt("version1", 5).putString("date", daysAgo(7)).putInt("nombre", 3).putLong("time", 60000).commit();
        // The baseline has every value at its threshold and returns true; each later edit moves
        // one value just below its limit and restores it before the next.
        assertTrue(voting.checkPopupVoting(app, null));
        // Six days is one day short.
        version.edit().putString("date", daysAgo(6)).commit();
        assertFalse(voting.checkPopupVoting(app, null));
        // Two visits instead of three.
        version.edit().putString("date", daysAgo(7)).putInt("nombre", 2).commit();
        assertFalse(voting.checkPopupVoting(app, null));
        // 59999 ms is one millisecond short of a minute.
        version.edit().putInt("nombre", 3).putLong("time", 59999).commit();
        assertFalse(voting.checkPopupVoting(app, null));
        // A new version starts the count again.
        version.edit().putInt("version1", 4).putLong("time", 60000).commit();
        assertFalse(voting.checkPopupVoting(app, null));
        // The call with the changed version1 also resets nombre to 0.
        assertEquals(0, version.getInt("nombre", -1));
    }

    @Test
    public void otherAppsEntryListsTheCatalogueWithoutThisApp() throws InterruptedException {
        GlobalClubDrawer hub = start();
        menu(hub, 5);
        ListView apps = hub.findViewById(R.id.applications_list);
        // Waits for exactly one entry: the catalogue with this app left out.
        waitFor(() -> apps.getCount() == 1);
        assertEquals("Family recipes", ((ApplicationItem) apps.getItemAtPosition(0)).getTitre());
        // Checks both the item data and the text that the adapter's row view binds from it.
        assertEquals("Family recipes", ((TextView) apps.getAdapter().getView(0, null, apps).findViewById(R.id.titleApp)).getText().toString());
        apps.performItemClick(null, 0, 0);
        // Clicking the row starts a store intent for that app's package.
        assertEquals("market://details?id=com.netmums.recipes", shadowOf(app).getNextStartedActivity().getDataString());
    }

    private static void configMode(String mode) throws Exception {
        // PUTs {"mode": mode} to the URL in the netmums.url.config system property; mode goes into
        // the JSON unescaped, so it must hold no quotes, and closing the response frees the
        // connection.
        new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("netmums.url.config"))
                .put(RequestBody.create(MediaType.parse("application/json"), "{\"mode\":\"" + mode + "\"}")).build()).execute().close();
    }

    private Intent preLaunch() throws InterruptedException {
        // The launcher entry must be TemporarySplashscreen, whose next screen depends on the
        // config mode.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(TemporarySplashscreen.class.getName(), launcher.getComponent().getClassName());
        // A url extra rides on the launch intent so the test can check that it is passed on.
        Robolectric.buildActivity(TemporarySplashscreen.class, launcher.putExtra("url", "netmums://message")).setup();
        // A one-element array holds the result because the lambda can capture only effectively
        // final locals; the || stops polling once an intent is taken, since getNextStartedActivity
        // removes it from the queue.
        Intent[] next = new Intent[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void configModeSplashBlocksTheApp() throws Exception {
        Intent normal = preLaunch();
        // In normal mode the pre-launch hands over to Splashscreen and forwards the url extra
        // unchanged.
        assertEquals(Splashscreen.class.getName(), normal.getComponent().getClassName());
        assertEquals("netmums://message", normal.getStringExtra("url"));
        try {
            // The change sits inside try so that finally resets the mode to normal even if an
            // assert fails, keeping later tests off the blocking path.
            configMode("splash");
            Intent blocked = preLaunch();
            assertEquals(BlockingScreen.class.getName(), blocked.getComponent().getClassName());
            BlockingScreen screen = Robolectric.buildActivity(BlockingScreen.class, blocked).setup().get();
            assertEquals(app.getString(R.string.blocking_text), ((TextView) screen.findViewById(R.id.blocking_text)).getText().toString());
        } finally {
            configMode("normal");
        }
    }
}
