/*
 * Drives the app's launch and navigation under Robolectric: the splash activity receives a deep
 * link and must forward it to GlobalClubDrawer, the drawer activity picks the first fragment shown
 * in R.id.frameConteneur from its intent, and GlobalClubDrawer.getPushIntent turns link strings
 * into activity intents. Every test starts signed out, because loggedOut clears and rebuilds the
 * ConnexionManager singleton. The last test then signs in and polls until the drawer swaps the
 * login fragment for the screen it was asked for. screen() idles the main looper before looking,
 * since fragment commits posted during setup have not run until then.
 */
package com.ldf.clubandroid.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ldf.conf.Constant;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.utils.Utils;
import com.ldf.lamosel.c2dm.TypeWebApp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.webservice.WebService;

/** The start: Splashscreen hands over to the hub, whose drawer and links show the screens. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    /**
     * Robolectric's application for the current test, used to build intents, read the
     * started-activity queue and rebuild ConnexionManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once for the class, before any test instance exists, so every test talks to the same
     * running service.
     */
    @BeforeClass
    public static void server() {
        WebService.startForApp();
    }

    @Before
    public void loggedOut() {
        // Erasing and then calling getInstance with this test's application rebuilds the
        // singleton, so no session or cached user from an earlier test leaks into this one.
        ConnexionManager.erase();
        ConnexionManager.getInstance(app);
    }

    private GlobalClubDrawer hub(Intent intent) {
        // setup() carries the activity through create, start, resume and visible, so the drawer
        // list is built and the first fragment transaction has been requested.
        return Robolectric.buildActivity(GlobalClubDrawer.class, intent).setup().get();
    }

    private static Fragment screen(GlobalClubDrawer hub) {
        // Without this idle, a commit posted during setup has not run yet and the lookup can
        // return null or the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return hub.getSupportFragmentManager().findFragmentById(R.id.frameConteneur);
    }

    @Test
    public void splashscreenPassesLinkAndUrlToTheHub() {
        // The link travels as the intent data and a second link as the "url" extra; the assertions
        // below check that the splash forwards both, each in its own slot.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("netmums://forums?forumId=1")).putExtra("url", "netmums://confidentialite");
        Robolectric.buildActivity(Splashscreen.class, link).setup();
        // Advances main-looper time by two seconds, so a handoff the splash posts with a delay up
        // to that long runs before the check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // getNextStartedActivity also removes the intent from the shadow's queue, so a later call
        // sees the next one.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GlobalClubDrawer.class.getName(), started.getComponent().getClassName());
        assertEquals("netmums://forums?forumId=1", started.getDataString());
        assertEquals("netmums://confidentialite", started.getStringExtra("url"));
    }

    @Test
    public void coldStartShowsTheForumsUnderTheMenu() {
        // With no data and no "url" extra, the drawer falls back to the forums screen.
        GlobalClubDrawer hub = hub(new Intent(app, GlobalClubDrawer.class));
        assertEquals(7, ((ListView) hub.findViewById(R.id.menu_list)).getAdapter().getCount());
        Fragment screen = screen(hub);
        assertTrue(screen instanceof FragmentForums);
        // The fragment is tagged with the link that chose it, so the tag shows which link is on
        // screen.
        assertEquals("netmums://forums", screen.getTag());
        assertEquals("Forums", hub.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void linksOpenTheScreensTheyName() {
        // A link naming forum, category, topic and subcategory opens the message screen with a
        // Sujet built from the query: topicId becomes its id and subcategoryId the id of its
        // parent SousCategorie.
        Intent topic = GlobalClubDrawer.getPushIntent("netmums://forums?forumId=1&categoryId=11&topicId=5&subcategoryId=111", app);
        assertEquals(ActivityMessagesSujet.class.getName(), topic.getComponent().getClassName());
        Sujet sujet = (Sujet) topic.getSerializableExtra("sujet");
        assertEquals("5", sujet.getId());
        assertEquals("111", sujet.getParentSousCategorie().getId());
        // The literal "null" topic with noSubCategory=YES yields a SousCategorie flagged as empty
        // instead of a topic.
        SousCategorie all = (SousCategorie) GlobalClubDrawer.getPushIntent("netmums://forums?forumId=1&categoryId=12&topicId=null&noSubCategory=YES", app)
                .getSerializableExtra("sous_categorie");
        assertTrue(all.isSousCateEmpty());
        // Dropping the topic leads one level up to the subcategory list, and categoryId=null leads
        // to the category list.
        assertEquals(ActivitySousCategories.class.getName(), GlobalClubDrawer.getPushIntent("netmums://forums?forumId=1&categoryId=11", app).getComponent().getClassName());
        assertEquals(ActivityCategories.class.getName(), GlobalClubDrawer.getPushIntent("netmums://forums?forumId=1&categoryId=null", app).getComponent().getClassName());
        // Everything after the webapp prefix is passed unchanged as the "url" extra to TypeWebApp.
        Intent page = GlobalClubDrawer.getPushIntent("netmums://webapp/https://www.club.example/info/privacy-policy", app);
        assertEquals(TypeWebApp.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.club.example/info/privacy-policy", page.getStringExtra("url"));
        // Plain http links are kept as the intent data; other app links go in the "url" extra, and
        // a scheme the method does not handle, such as mailto, returns null, which callers must
        // check.
        assertEquals("http://example.org/a", GlobalClubDrawer.getPushIntent("http://example.org/a", app).getDataString());
        assertEquals("netmums://message", GlobalClubDrawer.getPushIntent("netmums://message", app).getStringExtra("url"));
        assertNull(GlobalClubDrawer.getPushIntent("mailto:alice@example.org", app));

        // With both data and a "url" extra, the data is turned into an activity started on top,
        // while the extra picks the fragment inside the drawer.
        GlobalClubDrawer hub = hub(new Intent(app, GlobalClubDrawer.class).setData(Uri.parse("netmums://forums?forumId=2"))
                .putExtra("url", "netmums://confidentialite"));
        assertEquals(ActivityCategories.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen(hub) instanceof FragmentConfidentiel);
    }

    @Test
    public void loginOnlyEntryShowsLoginThenItsScreenOnConnexion() throws Exception {
        GlobalClubDrawer hub = hub(new Intent(app, GlobalClubDrawer.class));
        ListView menu = hub.findViewById(R.id.menu_list);
        // Position 2 of the drawer is an entry that needs a session; signed out, the drawer shows
        // the login fragment but tags it with the target link so it can go there after sign-in.
        menu.performItemClick(null, 2, 2);
        assertTrue(screen(hub) instanceof FragmentIdentifier);
        assertEquals("netmums://message", screen(hub).getTag());

        // The password is hashed with Utils.getHash and Constant.HASH_TYPE before signIn; the
        // sign-in finishes on another thread.
        ConnexionManager.getInstance(app).signIn(new User("alice", Utils.getHash("secret1".getBytes(), Constant.HASH_TYPE)));
        // Polls at most 100 times 50 ms, about five seconds; each screen() call idles the looper
        // so the connection result can reach the drawer on the main thread.
        for (int i = 0; i < 100 && screen(hub) instanceof FragmentIdentifier; i++)
            Thread.sleep(50);
        assertTrue(screen(hub) instanceof FragmentMPThread);
    }
}
