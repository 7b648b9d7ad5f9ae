/*
 * Acts as the logged-in user alice against the local web service and checks writing and acting on
 * forum content: replying with a smiley and a link, quoting and reporting a post, creating a
 * topic, toggling a favourite and seeing it in the flags screens, searching, and the editor's
 * checks and refusals. Screens come from deep links through GlobalClubDrawer.getPushIntent or from
 * the intent a tap started, taken with started(). Posting is confirmed through an AlertDialog, so
 * helpers idle the main looper to show the dialog, press its positive button and idle again.
 * Outcomes of network actions are checked by waiting for a toast with an expected string resource.
 */
package com.ldf.clubandroid.view;

import static com.ldf.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ldf.clubandroid.adapter.FragmentTitledPagerAdapter;
import com.ldf.clubandroid.adapter.SearchAdapter;
import com.ldf.clubandroid.adapter.SearchCategAdapter;
import com.ldf.forummodule.dao.MessageSujet;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.ForumManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import standin.webservice.WebService;

/** Reply and quote, new topic, favourite, flags, report and search, logged in as alice, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumContributionTest {
    /**
     * Forum 2, category 21, marked as having no sub-categories, so the link leads to that
     * category's topics directly.
     */
    private static final String SLEEP = "netmums://forums?forumId=2&categoryId=21&noSubCategory=YES";
    /**
     * NAPS is topic 36 in the sleep category and FIRST_FOODS is topic 37 under sub-category 221;
     * refusedRepliesKeepTheirText relies on the service refusing replies to topic 37.
     */
    private static final String NAPS = SLEEP + "&topicId=36", FIRST_FOODS = "netmums://forums?forumId=2&categoryId=22&subcategoryId=221&topicId=37";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        WebService.startForApp();
    }

    @Before
    public void alice() throws InterruptedException {
        // Both managers are erased so that favourites and the session from an earlier test are not
        // carried over.
        ForumManager.erase();
        ConnexionManager.erase();
        ConnexionManager.getInstance(app).signIn(new User("alice", "secret1"));
        // Sign-in finishes in the background, so each test waits until the user is connected
        // before building any screen.
        waitFor(ConnexionManager::isConnected);
    }

    private void toast(int text) throws InterruptedException {
        // Waiting for the matching text, rather than reading the latest toast once, lets the
        // network call finish first; a toast with the same text left by an earlier step would also
        // pass.
        waitFor(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private <T extends Activity> T open(Class<T> screen, String link) {
        return Robolectric.buildActivity(screen, GlobalClubDrawer.getPushIntent(link, app)).setup().get();
    }

    private <T extends Activity> T started(Class<T> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static <T extends View> T loaded(View root, int id) throws InterruptedException {
        T list = root.findViewById(id);
        // A ListView counts as loaded once it has an adapter. Any other view is cast to
        // RecyclerView, which also needs at least one laid-out child because row() and getChildAt
        // only see laid-out rows.
        waitFor(() -> list.getVisibility() == View.VISIBLE && (list instanceof ListView ? ((ListView) list).getAdapter() != null
                : ((RecyclerView) list).getAdapter() != null && ((RecyclerView) list).getChildCount() > 0));
        return list;
    }

    /** The first page of the topic, once loaded. */
    private static ListView messages(ActivityMessagesSujet topic) throws InterruptedException {
        String tag = "android:switcher:" + R.id.messages_pager + ":0";
        waitFor(() -> topic.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return loaded(topic.getSupportFragmentManager().findFragmentByTag(tag).getView(), R.id.messages_listview);
    }

    private static AlertDialog dialog() {
        // Dialogs are shown through posted work, so the main looper is idled before the latest one
        // is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void yes() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmation's handler can post further work, such as sending the post, and idling
        // runs it before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(ActivityEcrirePost editor, String text) {
        ((EditText) editor.findViewById(R.id.ecrire_post_text)).setText(text);
        editor.findViewById(R.id.ecrire_post_send).performClick();
        // Send first asks for confirmation, so nothing is posted until the positive button is
        // pressed.
        yes();
    }

    private static boolean hasTopic(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Sujet && title.equals(((Sujet) list.getAdapter().getItem(i)).getTitre()))
                return true;
        return false;
    }

    /** The shown row whose text view of this id reads the text. */
    private static View row(RecyclerView list, int id, String text) {
        // Only children currently laid out are searched, and each must contain a TextView with
        // this id. When none matches, an AssertionError naming the text fails the test.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().equals(text))
                return list.getChildAt(i);
        throw new AssertionError(text);
    }

    private static Fragment tab(ActivityDrapeaux flags) {
        // Page 0 of the flags pager is the tab holding the topic list that the favourite tests
        // read.
        return ((FragmentTitledPagerAdapter) ((ViewPager) flags.findViewById(R.id.sujets_pager)).getAdapter()).getItem(0);
    }

    @Test
    public void replyWithSmileyAndLinkAppearsOnTheTopicsLastPage() throws Exception {
        ActivityMessagesSujet topic = open(ActivityMessagesSujet.class, NAPS);
        messages(topic);
        // Menu item 1 of the topic screen opens the reply editor.
        shadowOf(topic).clickMenuItem(1);
        ActivityEcrirePost editor = started(ActivityEcrirePost.class);

        editor.findViewById(R.id.ecrire_post_smiley).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        ActivitySelectSmiley smileys = Robolectric.buildActivity(ActivitySelectSmiley.class, pick).setup().get();
        GridView grid = smileys.findViewById(R.id.smiley_grid);
        waitFor(() -> grid.getAdapter() != null);
        // The first smiley in the grid inserts ":)", the start of the expected text below.
        grid.performItemClick(null, 0, 0);
        // The picker is a separate activity, so its result is handed back to the editor by hand.
        shadowOf(editor).receiveResult(pick, shadowOf(smileys).getResultCode(), shadowOf(smileys).getResultIntent());

        editor.findViewById(R.id.ecrire_post_link).performClick();
        AlertDialog link = dialog();
        ((EditText) link.findViewById(R.id.texteLink)).setText("our routine");
        ((EditText) link.findViewById(R.id.lienLink)).setText("http://example.org/naps");
        link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText text = editor.findViewById(R.id.ecrire_post_text);
        // The link dialog appends BBCode of the form [url=address]text[/url] after the smiley
        // already in the field.
        assertEquals(":)[url=http://example.org/naps]our routine[/url]", text.getText().toString());

        send(editor, "Two naps here " + text.getText());
        toast(R.string.messageSimpleSend);
        assertTrue(editor.isFinishing());

        ListView page = messages(Robolectric.buildActivity(ActivityMessagesSujet.class,
                GlobalClubDrawer.getPushIntent(NAPS, app).putExtra("last", true)).setup().get());
        MessageSujet reply = (MessageSujet) page.getAdapter().getItem(page.getAdapter().getCount() - 1);
        assertEquals("alice", reply.getAuteur());
        // The citation text keeps the raw BBCode, so the smiley and link markup can be matched as
        // typed.
        assertTrue(reply.getCitationText().contains("Two naps here :)[url=http://example.org/naps]our routine[/url]"));
    }

    @Test
    public void postOptionsQuoteAndReport() throws Exception {
        ActivityMessagesSujet topic = open(ActivityMessagesSujet.class, NAPS);
        ListView page = messages(topic);
        View options = page.getAdapter().getView(0, null, page).findViewById(R.id.message_sujet_options);
        options.performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        String quote = ((EditText) started(ActivityEcrirePost.class).findViewById(R.id.ecrire_post_text)).getText().toString();
        // The quote block holds the post id, 1 and another number, then the first post's text
        // between newlines.
        assertTrue(quote, quote.matches("(?s)\\[quotemsg=\\d+,1,\\d+\\]\nHow many naps does your baby take\\?\n\\[/quotemsg\\]"));

        options.performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        AlertDialog report = dialog();
        ((EditText) report.findViewById(R.id.editStatus)).setText("Off topic");
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast(R.string.reportPostSend);
        // After the report is sent, the dialog is dismissed.
        assertFalse(report.isShowing());
    }

    @Test
    public void newTopicAppearsInItsList() throws Exception {
        ActivitySujets sujets = open(ActivitySujets.class, SLEEP);
        sujets.findViewById(R.id.sujets_new_topic).performClick();
        ActivityEcrirePost editor = started(ActivityEcrirePost.class);
        ((EditText) editor.findViewById(R.id.ecrire_post_titre)).setText("Early risers");
        send(editor, "Ours wakes at five.");
        toast(R.string.messageTopicSend);
        assertTrue(editor.isFinishing());

        ListView list = loaded(open(ActivitySujets.class, SLEEP).getWindow().getDecorView(), R.id.sujets_listview);
        // The new topic can show after the list first loads, so the test waits for its title
        // instead of checking once.
        waitFor(() -> hasTopic(list, "Early risers"));
    }

    @Test
    public void favouriteShowsInTheFlagsOfItsForumAndOfAllForums() throws Exception {
        ActivityMessagesSujet topic = open(ActivityMessagesSujet.class, NAPS);
        messages(topic);
        // Menu item 2 toggles the favourite; its first press adds topic 36.
        shadowOf(topic).clickMenuItem(2);
        toast(R.string.topicFavAdded);

        GlobalClubDrawer hub = Robolectric.buildActivity(GlobalClubDrawer.class, new Intent(app, GlobalClubDrawer.class)).setup().get();
        ListView forums = loaded(hub.getWindow().getDecorView(), R.id.forums_listview);
        // Row 2 of the forum list leads to forum 2, and its category at row 0 opens the flags
        // screen instead of a topic list.
        forums.performItemClick(null, 2, 2);
        ListView categories = loaded(started(ActivityCategories.class).getWindow().getDecorView(), R.id.categories_listview);
        categories.performItemClick(null, 0, 0);
        ActivityDrapeaux flags = started(ActivityDrapeaux.class);
        ListView favourites = loaded(tab(flags).getView(), R.id.sujets_listview);
        assertTrue(hasTopic(favourites, "Naps at six months"));

        RoboMenu menu = new RoboMenu(flags);
        flags.onCreateOptionsMenu(menu);
        flags.onOptionsItemSelected(menu.getItem(0));
        ActivityLegende legend = started(ActivityLegende.class);
        // The legend screen receives the favourite colour as an int extra and tints its favourite
        // icon with it.
        assertEquals(Color.parseColor("#2E86C1"), legend.getIntent().getIntExtra("color", 0));
        assertNotNull(((ImageView) legend.findViewById(R.id.favoris)).getColorFilter());

        // Row 0 of the forum list opens the flags screen for all forums, whose tab shows a
        // RecyclerView rather than a ListView.
        forums.performItemClick(null, 0, 0);
        RecyclerView all = loaded(tab(started(ActivityDrapeaux.class)).getView(), R.id.sujets_recycler);
        row(all, R.id.sujet_text, "Naps at six months").performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMessagesSujet.class.getName(), opened.getComponent().getClassName());
        // The tapped row opens the topic with id "36", the one made a favourite above.
        assertEquals("36", ((Sujet) opened.getSerializableExtra("sujet")).getId());

        // Pressing item 2 again on the same topic screen removes the favourite, as the
        // topicFavRemoved toast shows.
        shadowOf(topic).clickMenuItem(2);
        toast(R.string.topicFavRemoved);
    }

    @Test
    public void searchAcrossForumsThenInOneForumPageByPage() throws Exception {
        GlobalClubDrawer hub = Robolectric.buildActivity(GlobalClubDrawer.class, new Intent(app, GlobalClubDrawer.class)).setup().get();
        RoboMenu menu = new RoboMenu(hub);
        // The search item comes from the options menu of the fragment in frameConteneur, not from
        // the hub activity itself.
        hub.getSupportFragmentManager().findFragmentById(R.id.frameConteneur).onCreateOptionsMenu(menu, null);
        ((RoboMenuItem) menu.getItem(0)).click();
        ActivitySearch search = started(ActivitySearch.class);

        SearchView query = search.findViewById(R.id.search_view);
        query.setQuery("weekly chat", true);
        RecyclerView results = loaded(search.getWindow().getDecorView(), R.id.search_recycler);
        // A search across forums groups results by forum through SearchCategAdapter; the Pregnancy
        // card shows 3 results.
        assertTrue(results.getAdapter() instanceof SearchCategAdapter);
        View card = row(results, R.id.item_search_result_cat_title, "Pregnancy");
        assertEquals(3, ((ViewGroup) card.findViewById(R.id.item_search_result_cat_content)).getChildCount());

        card.findViewById(R.id.item_search_result_cat_plus).performClick();
        // Its plus button switches the list to SearchAdapter, which pages the results of that one
        // forum.
        waitFor(() -> results.getAdapter() instanceof SearchAdapter && results.getChildCount() > 0);
        assertEquals("1 / 2", ((TextView) results.getChildAt(0).findViewById(R.id.sujet_page_text)).getText().toString());
        results.getChildAt(0).findViewById(R.id.sujet_next_button).performClick();
        // Page 2 gives 7 results plus 2 other rows, so the count is 9; child 0 is the header that
        // holds the page text.
        waitFor(() -> results.getAdapter().getItemCount() == 7 + 2);

        // Idling lets the rows of page 2 be laid out before child 1 is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        results.getChildAt(1).performClick();
        assertEquals(ActivityMessagesSujet.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A query with no match replaces the list with the error view showing searchEmpty.
        query.setQuery("nothing like this", true);
        waitFor(() -> search.findViewById(R.id.textErreur).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.searchEmpty), ((TextView) search.findViewById(R.id.textErreur)).getText().toString());
    }

    @Test
    public void editorRefusesEmptyFieldsAndAsksBeforeClosing() throws Exception {
        Sujet naps = (Sujet) GlobalClubDrawer.getPushIntent(NAPS, app).getSerializableExtra("sujet");
        ActivityEcrirePost reply = Robolectric.buildActivity(ActivityEcrirePost.class, new Intent(app, ActivityEcrirePost.class)
                .putExtra("type_post", ActivityEcrirePost.TYPE_REPONSE).putExtra("parent_post", naps)).setup().get();
        ((EditText) reply.findViewById(R.id.ecrire_post_text)).setText("  ");
        reply.findViewById(R.id.ecrire_post_send).performClick();
        assertEquals(app.getString(R.string.postWriteErrorEmpty), ShadowToast.getTextOfLatestToast());

        reply.findViewById(R.id.ecrire_post_link).performClick();
        AlertDialog link = dialog();
        link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.linkEditionErrorField), ShadowToast.getTextOfLatestToast());
        // A link with empty fields is refused with a toast and the dialog stays open.
        assertTrue(link.isShowing());

        reply.findViewById(R.id.ecrire_post_cancel).performClick();
        // Cancelling asks for confirmation, and only confirming closes the editor.
        yes();
        assertTrue(reply.isFinishing());

        ActivityEcrirePost topic = Robolectric.buildActivity(ActivityEcrirePost.class, new Intent(app, ActivityEcrirePost.class)
                .putExtra("parent_post", naps.getParentSousCategorie())).setup().get();
        ((EditText) topic.findViewById(R.id.ecrire_post_titre)).setText("A title only");
        topic.findViewById(R.id.ecrire_post_send).performClick();
        assertEquals(app.getString(R.string.postWriteErrorField), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedRepliesKeepTheirText() throws Exception {
        for (boolean loggedIn : new boolean[]{true, false}) {
            // The stand-in refuses a reply to a closed topic, and one without a session.
            if (!loggedIn)
                ConnexionManager.getInstance(app).signOut();
            Sujet sujet = (Sujet) GlobalClubDrawer.getPushIntent(loggedIn ? FIRST_FOODS : NAPS, app).getSerializableExtra("sujet");
            ActivityEcrirePost editor = Robolectric.buildActivity(ActivityEcrirePost.class, new Intent(app, ActivityEcrirePost.class)
                    .putExtra("type_post", ActivityEcrirePost.TYPE_REPONSE).putExtra("parent_post", sujet)).setup().get();
            // Clearing toasts keeps a messageSimpleError from the first pass from satisfying the
            // second wait.
            ShadowToast.reset();
            send(editor, "Carrots first");
            toast(R.string.messageSimpleError);
            assertFalse(editor.isFinishing());
            // A refused reply leaves the editor open with the typed text unchanged.
            assertEquals("Carrots first", ((EditText) editor.findViewById(R.id.ecrire_post_text)).getText().toString());
        }
    }
}
