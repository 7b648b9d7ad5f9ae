/*
 * Walks a logged-out user through the forum hierarchy on the local web service started by
 * WebService.startForApp, checking what each screen shows. Screens are built with Robolectric
 * either by tapping a row and taking the intent it started, or straight from a deep link turned
 * into an intent by GlobalClubDrawer.getPushIntent. Lists load asynchronously, so every check
 * first waits in waitFor until the list has an adapter and is visible. Topic pages live in a pager
 * whose fragments are found by tag. The page indicator text ("current/total") is the main check
 * for paging, jumping to the last page and reopening at the last read message.
 */
package com.ldf.clubandroid.view;

import static com.ldf.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ldf.forummodule.dao.Categorie;
import com.ldf.forummodule.dao.Forum;
import com.ldf.forummodule.dao.MessageSujet;
import com.ldf.forummodule.dao.SousCategorie;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.manager.ApiManager;
import com.ldf.forummodule.manager.ConnexionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import standin.webservice.WebService;

/** Forum browsing against the stand-in web service: forums, categories, sub-categories, topics, messages. */
@RunWith(RobolectricTestRunner.class)
public class ForumBrowsingTest {
    /**
     * Deep link to forum 1, category 11, sub-category 111. Tests append topicId to it to open a
     * topic directly, and getPushIntent turns it into an intent whose extras carry the parsed
     * sub-category and topic.
     */
    private static final String SPRING = "netmums://forums?forumId=1&categoryId=11&subcategoryId=111";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // The service is started once for the whole class, so tests share its data and must not
        // rely on changes made by other tests.
        WebService.startForApp();
    }

    /** Logged out, without the session of another test, so that lists start with their first entry and topics on page 1. */
    @Before
    public void loggedOut() {
        // Erasing the connection manager and then asking for a fresh instance leaves it rebuilt
        // without a user, and clearing cookies drops any session another test's requests left
        // behind.
        ConnexionManager.erase();
        ConnexionManager.getInstance(app);
        ApiManager.resetCookies();
    }

    /** Taps the row, checks that it opened the given screen and shows that screen. */
    private <T extends Activity> T open(ListView list, int position, Class<T> screen) {
        // The view is null and the row id is taken to be the position, which is all the list's
        // click listener receives here. Row 0 of these lists is not always an item, so callers
        // pass 1 for the first topic.
        list.performItemClick(null, position, position);
        // Taking the next started intent also removes it from the shadow's queue, so each tap is
        // matched with the screen it started.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static ListView loaded(View root, int listId) throws InterruptedException {
        ListView list = root.findViewById(listId);
        // A list can get its adapter before loading ends, so visibility is checked as well.
        waitFor(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        return list;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static String pageText(View nav) {
        return ((TextView) nav.findViewById(R.id.sujet_page_text)).getText().toString();
    }

    /** The messages of the pager's page at this index, once loaded. */
    private static ListAdapter page(ActivityMessagesSujet topic, int index) throws InterruptedException {
        // The tag follows the "android:switcher:<pager id>:<index>" pattern that
        // FragmentPagerAdapter uses, so a page fragment can only be found once the pager has
        // created it, which the wait below allows for.
        String tag = "android:switcher:" + R.id.messages_pager + ":" + index;
        waitFor(() -> topic.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return loaded(topic.getSupportFragmentManager().findFragmentByTag(tag).getView(), R.id.messages_listview).getAdapter();
    }

    @Test
    public void forumListToTheMessagesOfATopic() throws Exception {
        GlobalClubDrawer hub = Robolectric.buildActivity(GlobalClubDrawer.class, new Intent(app, GlobalClubDrawer.class)).setup().get();
        ListView forums = loaded(root(hub), R.id.forums_listview);
        assertEquals("Pregnancy", ((Forum) forums.getAdapter().getItem(0)).getTitre());

        ListView categories = loaded(root(open(forums, 0, ActivityCategories.class)), R.id.categories_listview);
        assertEquals("Due dates", ((Categorie) categories.getAdapter().getItem(0)).getTitre());

        ListView sousCategories = loaded(root(open(categories, 0, ActivitySousCategories.class)), R.id.categories_listview);
        // Row 0 of the sub-category list is an entry flagged as empty rather than a real
        // sub-category, so "Due in spring" is at row 1.
        assertTrue(((SousCategorie) sousCategories.getAdapter().getItem(0)).isSousCateEmpty());
        assertEquals("Due in spring", ((SousCategorie) sousCategories.getAdapter().getItem(1)).getTitre());

        ListView sujets = loaded(root(open(sousCategories, 1, ActivitySujets.class)), R.id.sujets_listview);
        // Row 0 of the topic list is a header, the one that carries the page text in
        // longTopicListReachesPage2, so the first topic is at row 1.
        assertEquals("Spring babies, say hello!", ((Sujet) sujets.getAdapter().getItem(1)).getTitre());

        ActivityMessagesSujet topic = open(sujets, 1, ActivityMessagesSujet.class);
        MessageSujet first = (MessageSujet) page(topic, 0).getItem(0);
        assertEquals("alice", first.getAuteur());
        assertTrue(first.getContent().contains("is due in spring?"));
        // The topic has 85 posts in 3 pages, and a logged-out user starts on page 1.
        assertEquals("1/3", pageText(root(topic)));

        // Tapping the last poster on the topic's row in the still-open topic list opens the same
        // topic at its last page, hence "3/3".
        sujets.getAdapter().getView(1, null, sujets).findViewById(R.id.sujet_last_posteur_text).performClick();
        assertEquals("3/3", pageText(root(Robolectric.buildActivity(ActivityMessagesSujet.class, shadowOf(app).getNextStartedActivity()).setup().get())));
    }

    @Test
    public void longTopicListReachesPage2() throws Exception {
        ActivitySujets activity = Robolectric.buildActivity(ActivitySujets.class, GlobalClubDrawer.getPushIntent(SPRING, app)).setup().get();
        ListView sujets = loaded(root(activity), R.id.sujets_listview);
        // The header is built once and kept; its text and button are checked again after paging,
        // so the test relies on the adapter updating this same view.
        View header = sujets.getAdapter().getView(0, null, sujets);
        assertEquals("1/2", pageText(header));

        header.findViewById(R.id.sujet_next_button).performClick();
        // Paging hides the list while it loads, so waiting for it to be visible again means page 2
        // has arrived.
        waitFor(() -> sujets.getVisibility() == View.VISIBLE);
        int topics = 0;
        // Only Sujet items are counted because the adapter also holds the header and possibly
        // other rows.
        for (int i = 0; i < sujets.getAdapter().getCount(); i++)
            if (sujets.getAdapter().getItem(i) instanceof Sujet)
                topics++;
        assertEquals(3, topics);
        assertEquals("2/2", pageText(header));
        // On the last page, 2 of 2, the next button is disabled.
        assertFalse(header.findViewById(R.id.sujet_next_button).isEnabled());
    }

    @Test
    public void longTopicReachesPage2() throws Exception {
        ActivityMessagesSujet topic = Robolectric.buildActivity(ActivityMessagesSujet.class,
                GlobalClubDrawer.getPushIntent(SPRING + "&topicId=1", app)).setup().get();
        View nav = root(topic);
        page(topic, 0);
        // A topic opened by its id learns its size from the first page.
        assertEquals("1/3", pageText(nav));

        nav.findViewById(R.id.sujet_next_button).performClick();
        // Pressing next moves the pager to index 1, whose fragment loads page 2.
        ListAdapter page2 = page(topic, 1);
        assertEquals(35, page2.getCount());
        assertTrue(((MessageSujet) page2.getItem(0)).getContent().contains("Reply number 36 in"));
        assertEquals("2/3", pageText(nav));
    }

    @Test
    public void categoryWithoutSubCategoriesOpensItsTopics() throws Exception {
        ActivityCategories activity = Robolectric.buildActivity(ActivityCategories.class,
                GlobalClubDrawer.getPushIntent("netmums://forums?forumId=1", app)).setup().get();
        ListView categories = loaded(root(activity), R.id.categories_listview);
        assertEquals("Trying to conceive", ((Categorie) categories.getAdapter().getItem(1)).getTitre());

        ListView sujets = loaded(root(open(categories, 1, ActivitySujets.class)), R.id.sujets_listview);
        assertEquals("Vitamins before pregnancy", ((Sujet) sujets.getAdapter().getItem(1)).getTitre());
    }

    @Test
    public void opensOnThePageOfTheLastReadMessageOrOnTheLastPage() throws Exception {
        // The sub-category parsed from the deep link is reused as the parent of a hand-built
        // topic.
        SousCategorie spring = (SousCategorie) GlobalClubDrawer.getPushIntent(SPRING, app).getSerializableExtra("sous_categorie");
        // The JSON gives topic id 1, a last read position of 36 and 85 posts, which the activity
        // turns into 3 pages.
        Sujet read36 = new Sujet(0, "Latest", 1, spring, new JSONObject("{id:'1',last_position:36,links:{posts:{count:85}}}"));
        Intent intent = new Intent(app, ActivityMessagesSujet.class).putExtra("sujet", read36);
        // Position 36 is the first message of page 2 (page 1 holds 1–35), so the topic opens on
        // "2/3".
        View nav = Robolectric.buildActivity(ActivityMessagesSujet.class, intent.putExtra("lastPosition", 36)).setup().get().getWindow().getDecorView();
        assertEquals("2/3", pageText(nav));
        // The same intent is reused and putExtra replaces lastPosition, so 35 falls on the last
        // message of page 1.
        nav = Robolectric.buildActivity(ActivityMessagesSujet.class, intent.putExtra("lastPosition", 35)).setup().get().getWindow().getDecorView();
        assertEquals("1/3", pageText(nav));
        // lastPosition 35 is still in the intent; "last" set to true takes precedence and opens
        // the final page, "3/3".
        nav = Robolectric.buildActivity(ActivityMessagesSujet.class, intent.putExtra("last", true)).setup().get().getWindow().getDecorView();
        assertEquals("3/3", pageText(nav));
    }

    @Test
    public void flagsScreenOpenedLoggedOutShowsNoTabs() {
        ActivityDrapeaux flags = Robolectric.buildActivity(ActivityDrapeaux.class, new Intent(app, ActivityDrapeaux.class)).setup().get();
        // Without a session the tab indicator of the flags screen is GONE rather than just empty.
        assertEquals(View.GONE, flags.findViewById(R.id.sujets_indicator).getVisibility());
    }

    @Test
    public void failedListAndTopicShowTheirErrors() throws Exception {
        ActivitySujets activity = Robolectric.buildActivity(ActivitySujets.class,
                GlobalClubDrawer.getPushIntent("netmums://forums?forumId=1&categoryId=11&subcategoryId=999", app)).setup().get();
        View error = activity.findViewById(R.id.aucunSujet);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.messageErrorEmpty), ((TextView) error.findViewById(R.id.textErreur)).getText().toString());

        Robolectric.buildActivity(ActivityMessagesSujet.class, GlobalClubDrawer.getPushIntent(SPRING + "&topicId=9999", app)).setup();
        // A failed topic load shows no error view and is reported only through a toast, so the
        // test waits for that toast's text.
        waitFor(() -> app.getString(R.string.topicGetError).equals(ShadowToast.getTextOfLatestToast()));
    }
}
