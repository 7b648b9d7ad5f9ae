/*
 * Tests the signed-in media screens end to end under Robolectric: private-message threads, the
 * live feed tabs, articles and their comments, member blogs, photo comments with paging, album
 * galleries, votes, avatars and downloads. Each test builds activities from intents, lets
 * ConnexionManager and UserManager fetch or post data on background threads, and polls with
 * waitFor until adapters, toasts or broadcasts show the result. The @Before method resets both
 * manager singletons and signs the test user in, and tests re-run it to restore a session after
 * signing out or dropping cookies. Helpers read adapter rows as strings, rebuild the next started
 * activity from its intent, find the latest dialog and scan broadcasts by action.
 */
package com.ldf.clubandroid.view;

import static com.ldf.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.ldf.clubandroid.adapter.CommentaireAdapter;
import com.ldf.clubandroid.adapter.FragmentTitledPagerAdapter;
import com.ldf.clubandroid.custom.AvatarView;
import com.ldf.clubandroid.custom.HorizontalListView;
import com.ldf.clubandroid.utils.DownLoader;
import com.ldf.forummodule.config.Config;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.BlogItem;
import com.ldf.forummodule.dao.Comment;
import com.ldf.forummodule.dao.LiveItem;
import com.ldf.forummodule.dao.MPThread;
import com.ldf.forummodule.dao.MessagePrive;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ApiManager;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import standin.webservice.WebService;

/** Private messages, live feed, articles, comments, albums, gallery votes and photo download, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Comment rows are read by their description and every other row is cast to String, so
     * adapters mixing comments with marker rows such as "Bouton" and "Footer" read uniformly; any
     * other row type would throw ClassCastException.
     */
    private static final Function<Object, String> ROW = o -> o instanceof Comment ? ((Comment) o).getDescription() : (String) o;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        WebService.startForApp();
    }

    @Before
    public void alice() throws InterruptedException {
        UserManager.erase();
        ConnexionManager.erase();
        ConnexionManager.getInstance(app).signOut();
        ConnexionManager.getInstance(app).signIn(new User("alice", "secret1"));
        waitFor(ConnexionManager::isConnected);
    }

    private GlobalClubDrawer hub(String link) {
        // The link set as intent data chooses the drawer's first screen, as in HubTest.
        return Robolectric.buildActivity(GlobalClubDrawer.class, new Intent(app, GlobalClubDrawer.class).setData(Uri.parse(link))).setup().get();
    }

    private static Fragment screen(FragmentActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.frameConteneur);
    }

    private <T extends FragmentActivity> T started(Class<T> type) {
        // Takes and removes the next intent started from the application, checks its target class,
        // and builds that activity from the same intent so it sees the extras the caller put
        // there.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The list's items once it has some, each read through the function. */
    private static <T> List<String> items(AdapterView<?> list, Function<T, String> text) throws InterruptedException {
        // Waits for an adapter with at least one row before reading, because the lists are filled
        // after a background fetch.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return texts(list, text);
    }

    /**
     * Reads the adapter as it is now, without waiting; null rows stay null so each index matches
     * its adapter position.
     */
    private static <T> List<String> texts(AdapterView<?> list, Function<T, String> text) {
        List<String> found = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            found.add(adapter.getItem(i) == null ? null : text.apply((T) adapter.getItem(i)));
        return found;
    }

    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // ShadowAlertDialog only tracks framework AlertDialogs; yes() below also copes with the
        // AppCompat kind.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void yes() {
        // Idling first lets a dialog posted by the click be shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
    }

    private Menu menu(Activity screen) {
        // A fresh RoboMenu on each call, so item titles reflect the screen's current state; tests
        // pick items by index, in the order onCreateOptionsMenu adds them.
        Menu menu = new RoboMenu(app);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Alice's thread of this title, as the thread list reads it. */
    private MPThread thread(String title) throws InterruptedException {
        // Asks for page 1 of threads, then polls the user's thread list; the list is copied each
        // time because a background thread may still be filling it.
        ConnexionManager.getInstance(app).launchMPThreadGetting(1);
        List<MPThread> found = new ArrayList<>();
        waitFor(() -> {
            for (MPThread t : new ArrayList<>(ConnexionManager.getUser().getListMPThread()))
                if (t != null && title.equals(t.getTitre())) found.add(t);
            return !found.isEmpty();
        });
        // If several threads share the title, the first one in list order is used.
        return found.get(0);
    }

    private ActivityMessagePrive open(MPThread thread) {
        // The screen reads the thread from the "mpthread" extra.
        return Robolectric.buildActivity(ActivityMessagePrive.class, new Intent(app, ActivityMessagePrive.class).putExtra("mpthread", thread)).setup().get();
    }

    private static List<String> messages(ActivityMessagePrive screen) throws InterruptedException {
        return items(screen.findViewById(R.id.messages_prive_listview), (MessagePrive m) -> m.getMessageContent());
    }

    /** The feed tabs of the live screen, once both lists are filled. */
    private List<ListView> liveTabs(GlobalClubDrawer hub) throws InterruptedException {
        // The live screen's pager holds two tabs, the user's own feed and the friends' feed.
        ViewPager pager = screen(hub).getView().findViewById(R.id.live_pager);
        List<ListView> tabs = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Takes the tab fragments from the pager adapter, then waits for each view and for its
            // list to hold rows; the row texts are read only to wait.
            Fragment tab = ((FragmentTitledPagerAdapter) pager.getAdapter()).getItem(i);
            waitFor(() -> tab.getView() != null);
            tabs.add(tab.getView().findViewById(R.id.feed_live_listview));
            items(tabs.get(i), (LiveItem l) -> l.getTitre());
        }
        return tabs;
    }

    private Photo photo(String id) {
        // Reads one photo resource through ApiManager.callAPI and wraps its "resource" object, so
        // tests get the stored state rather than what a screen shows.
        return new Photo(app, ApiManager.callAPI(Config.URL_WS_CLUB + "users/alice/medias/photos/" + id + "/", true, false).optJSONObject("resource"));
    }

    private ListView comments(Photo photo) {
        // The comment screen takes the photo as "item" and the owner's pseudo as "pseudo".
        return Robolectric.buildActivity(ActivityPhotoCommentaire.class, new Intent(app, ActivityPhotoCommentaire.class)
                .putExtra("item", photo).putExtra("pseudo", "alice")).setup().get().findViewById(R.id.listviewArticleDetail);
    }

    private Intent heard(String action) {
        // First broadcast with the action, or null; the shadow's list is copied because background
        // threads may add to it.
        for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents())) if (action.equals(i.getAction())) return i;
        return null;
    }

    private static int position(AdapterView<?> list, String text, Function<Object, String> read) {
        // Returns the first non-null row whose text matches; when none does, the AssertionError
        // carries the text looked for.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) != null && text.equals(read.apply(list.getAdapter().getItem(i)))) return i;
        throw new AssertionError(text);
    }

    @Test
    public void threadsAreListedAndATapOpensTheThreadOldestMessageFirst() throws Exception {
        ListView list = screen(hub("netmums://message")).getView().findViewById(R.id.mp_thread_listview);
        assertTrue(items(list, (MPThread t) -> t.getTitre()).contains("Baby shower"));
        list.performItemClick(null, position(list, "Baby shower", t -> ((MPThread) t).getTitre()), 0);
        ActivityMessagePrive screen = started(ActivityMessagePrive.class);
        List<String> messages = messages(screen);
        // Oldest message first: the question is at index 0 and the answer after it.
        assertEquals("Are you coming on Saturday?", messages.get(0));
        assertEquals("Yes, see you there!", messages.get(1));
        assertEquals("Baby shower", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void replyIsStoredAndShownAtTheEndOfTheThread() throws Exception {
        ActivityMessagePrive screen = open(thread("Baby shower"));
        EditText edit = screen.findViewById(R.id.messages_prive_fast_post_edit);
        // The padded text is trimmed before posting, the reply is appended last, and the field is
        // emptied afterwards.
        edit.setText("  Bringing a cake  ");
        screen.findViewById(R.id.messages_prive_fast_post_send).performClick();
        AdapterView<?> list = screen.findViewById(R.id.messages_prive_listview);
        waitFor(() -> texts(list, (MessagePrive m) -> m.getMessageContent()).contains("Bringing a cake"));
        List<String> messages = messages(screen);
        assertEquals("Bringing a cake", messages.get(messages.size() - 1));
        assertEquals(app.getString(R.string.messageSimpleSend), ShadowToast.getTextOfLatestToast());
        assertEquals("", edit.getText().toString());
        // A second screen opened fresh lists the same messages, so the reply was stored, not only
        // added to the adapter.
        assertEquals(messages, messages(open(thread("Baby shower"))));
    }

    @Test
    public void replyThatFailedCanBeSentAgain() throws Exception {
        ActivityMessagePrive screen = open(thread("Welcome"));
        ((EditText) screen.findViewById(R.id.messages_prive_fast_post_edit)).setText("Thank you!");
        ApiManager.resetCookies(); // the session ends, so the post fails
        screen.findViewById(R.id.messages_prive_fast_post_send).performClick();
        // Waits for the failure broadcast and idles so the screen's receiver handles it; the text
        // stays in the field, so after alice() restores the session the same click resends it.
        waitFor(() -> new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().anyMatch(i -> ConnexionManager.NOTIF_POST_MESSAGE_PRIVE_ERR.equals(i.getAction())));
        shadowOf(Looper.getMainLooper()).idle();
        alice();
        screen.findViewById(R.id.messages_prive_fast_post_send).performClick();
        waitFor(() -> texts(screen.findViewById(R.id.messages_prive_listview), (MessagePrive m) -> m.getMessageContent()).contains("Thank you!"));
    }

    @Test
    public void newMessageToAMemberStartsAThreadWithThem() throws Exception {
        ActivityCompte bob = Robolectric.buildActivity(ActivityCompte.class, new Intent(app, ActivityCompte.class).putExtra("pseudo", "bob")).setup().get();
        // The title is set once the member's profile arrives, so the menu is read only after that.
        waitFor(() -> "bob".equals(String.valueOf(bob.getSupportActionBar().getTitle())));
        // Item 0 of the member menu starts the editor for a new thread to that member.
        bob.onOptionsItemSelected(menu(bob).getItem(0));
        ActivityEcrirePost editor = started(ActivityEcrirePost.class);
        ((EditText) editor.findViewById(R.id.ecrire_post_titre)).setText("Playdate");
        ((EditText) editor.findViewById(R.id.ecrire_post_text)).setText("Free on Sunday?");
        editor.findViewById(R.id.ecrire_post_send).performClick();
        // Sending asks for confirmation; the editor finishes only after it is accepted.
        yes();
        waitFor(editor::isFinishing);
        assertEquals("Free on Sunday?", messages(open(thread("Playdate"))).get(0));
        assertEquals("bob", thread("Playdate").getInterlocutor());
    }

    @Test
    public void threadOfExactlyOnePageOpensOnItsMessages() throws Exception {
        // The new thread's first message is "1"; the loop adds 2 to 20, so 19 more posts and 19 OK
        // broadcasts give 20 messages in all.
        ConnexionManager.getInstance(app).postNewMessagePriveThread("[\"bob\"]", "Twenty", "1");
        waitFor(() -> new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().anyMatch(i -> ConnexionManager.NOTIF_POST_NEW_MP_THREAD_OK.equals(i.getAction())));
        MPThread thread = thread("Twenty");
        for (int i = 2; i <= 20; i++) ConnexionManager.getInstance(app).postMessagePrive(thread, "" + i);
        waitFor(() -> new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().filter(i -> ConnexionManager.NOTIF_POST_MESSAGE_PRIVE_OK.equals(i.getAction())).count() == 19);
        // Opened from an MPThread built from its id alone, the thread must list all 20 messages.
        assertEquals(20, messages(open(new MPThread("" + thread.getId()))).size());
    }

    @Test
    public void threadDeletedFromTheListIsGoneForGood() throws Exception {
        ConnexionManager.getInstance(app).postNewMessagePriveThread("[\"bob\"]", "To delete", "Soon gone");
        waitFor(() -> new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().anyMatch(i -> ConnexionManager.NOTIF_POST_NEW_MP_THREAD_OK.equals(i.getAction())));
        ListView list = screen(hub("netmums://message")).getView().findViewById(R.id.mp_thread_listview);
        int row = position(list, "To delete", t -> ((MPThread) t).getTitre());
        // Calls the long-click listener directly with a null view, as the list itself would on a
        // long press.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        yes();
        // The confirmation toast appears first; the row then leaves the list once it reloads.
        waitFor(() -> app.getString(R.string.deleteMessageConfirmed).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !texts(list, (MPThread t) -> t.getTitre()).contains("To delete"));
    }

    @Test
    public void liveFeedTabsShowOwnAndFriendsNewsAndOpenWhatTheyTell() throws Exception {
        GlobalClubDrawer hub = hub("netmums://live");
        ViewPager pager = screen(hub).getView().findViewById(R.id.live_pager);
        assertEquals(app.getString(R.string.liveTitleMe), pager.getAdapter().getPageTitle(0));
        assertEquals(app.getString(R.string.liveTitleAll), pager.getAdapter().getPageTitle(1));
        List<ListView> tabs = liveTabs(hub);
        List<String> mine = items(tabs.get(0), (LiveItem l) -> l.getTitre()), friends = items(tabs.get(1), (LiveItem l) -> l.getTitre());
        // The own tab mixes article, photo and member rows; a photo of the user's own is in this
        // tab but must not show among friends.
        assertTrue(mine.toString(), mine.containsAll(List.of("My first scan", "Beach", "bob")));
        assertTrue(friends.toString(), friends.containsAll(List.of("Painting the nursery", "Roses", "My first scan")));
        assertFalse(friends.contains("Beach"));

        tabs.get(0).performItemClick(null, position(tabs.get(0), "bob", l -> ((LiveItem) l).getTitre()), 0);
        assertEquals("bob", started(ActivityCompte.class).getIntent().getStringExtra("pseudo"));
        // The row is found by its type name, not its title; it opens the article with the author's
        // pseudo and a BlogItem whose idSpecial is "1".
        tabs.get(1).performItemClick(null, position(tabs.get(1), "COMMENT", l -> ((LiveItem) l).getType().name()), 0);
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals("alice", article.getStringExtra("pseudo"));
        assertEquals("1", ((BlogItem) article.getSerializableExtra("article")).getIdSpecial());
        // UserManager is emptied before the article screen is built, and the comments must still
        // load.
        UserManager.erase();
        ListView comments = Robolectric.buildActivity(ActivityArticleDetail.class, article).setup().get().findViewById(R.id.listviewArticleDetail);
        waitFor(() -> comments.getAdapter() != null && texts(comments, ROW).contains("So exciting!"));
        tabs.get(0).performItemClick(null, position(tabs.get(0), "Beach", l -> ((LiveItem) l).getTitre()), 0);
        assertEquals("Beach", ((TextView) started(ActivityGalleryPhotos.class).findViewById(R.id.titleImage)).getText().toString());
    }

    @Test
    public void liveFeedTabsKeepTheirFeedAndTitleWhenTheScreenIsRecreated() throws Exception {
        ActivityController<GlobalClubDrawer> hub = Robolectric.buildActivity(GlobalClubDrawer.class, new Intent(app, GlobalClubDrawer.class).setData(Uri.parse("netmums://live"))).setup();
        liveTabs(hub.get());
        // recreate() destroys and rebuilds the activity; the tab fragments are restored from saved
        // state, in order and with their titles.
        hub.recreate();
        List<String> titles = new ArrayList<>();
        List<Fragment> tabs = screen(hub.get()).getChildFragmentManager().getFragments();
        for (Fragment f : tabs) titles.add(((FragmentLiveType) f).getTitle());
        assertEquals(List.of(app.getString(R.string.liveTitleMe), app.getString(R.string.liveTitleAll)), titles);
        ListView all = tabs.get(1).getView().findViewById(R.id.feed_live_listview);
        waitFor(() -> all.getAdapter() != null);
        // A new fetch of the friends feed must land in the restored second tab, still without the
        // user's own photo.
        ConnexionManager.getInstance(app).launchFeedLiveGetting(1, true);
        List<String> friends = items(all, (LiveItem l) -> l.getTitre());
        assertTrue(friends.toString(), friends.contains("Painting the nursery") && !friends.contains("Beach"));
    }

    @Test
    public void articleShowsItsCommentsAndANewCommentIsStored() throws Exception {
        ListView mine = liveTabs(hub("netmums://live")).get(0);
        mine.performItemClick(null, position(mine, "My first scan", l -> ((LiveItem) l).getTitre()), 0);
        ActivityArticleDetail screen = started(ActivityArticleDetail.class);
        assertEquals("My first scan", screen.getSupportActionBar().getTitle());
        ListView list = screen.findViewById(R.id.listviewArticleDetail);
        waitFor(() -> list.getAdapter() != null && texts(list, ROW).contains("So exciting!"));
        // Row 0 is the article body as raw HTML, before the comments.
        assertEquals("Today we saw our baby for the first time. <b>So happy!</b>", list.getAdapter().getItem(0));
        assertEquals("1 vote", ((TextView) screen.findViewById(R.id.nbVote)).getText().toString());
        BlogItem article = (BlogItem) screen.getIntent().getSerializableExtra("article");
        // The view count is sent as 41 and the screen is then expected to show "42 views".
        ConnexionManager.getInstance(app).sendViewVote(article.getId(), false, article.getHref(), 41);
        waitFor(() -> "42 views".equals(((TextView) screen.findViewById(R.id.nbVues)).getText().toString()));

        // The "Bouton" row opens the comment dialog; after a successful post the comment appears
        // and the dialog is dismissed.
        list.performItemClick(null, position(list, "Bouton", ROW), 0);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.commentaireText)).setText("Congratulations!");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter() != null && texts(list, ROW).contains("Congratulations!"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void membersBlogTabListsTheirArticlesAndOpensOne() throws Exception {
        ActivityCompte bob = Robolectric.buildActivity(ActivityCompte.class, new Intent(app, ActivityCompte.class).putExtra("pseudo", "bob")).setup().get();
        List<Fragment> blog = new ArrayList<>();
        waitFor(() -> {
            // The account screen hosts several child fragments; only the blog fragment with a
            // created view is taken.
            for (Fragment f : screen(bob).getChildFragmentManager().getFragments()) if (f instanceof FragmentCompteBlog && f.getView() != null) blog.add(f);
            return !blog.isEmpty();
        });
        ListView list = blog.get(0).getView().findViewById(R.id.mp_thread_listview);
        assertEquals(List.of("Painting the nursery"), items(list, (BlogItem b) -> b.getTitle()));
        list.performItemClick(null, 0, 0);
        ActivityArticleDetail article = started(ActivityArticleDetail.class);
        assertEquals("bob", article.getIntent().getStringExtra("pseudo"));
        waitFor(() -> ((ListView) article.findViewById(R.id.listviewArticleDetail)).getAdapter() != null);
        assertEquals("Yellow it is!", ((ListView) article.findViewById(R.id.listviewArticleDetail)).getAdapter().getItem(0));
    }

    @Test
    public void photoCommentsComeInPagesOf25AndTheFooterBringsTheNext() throws Exception {
        ConnexionManager.getInstance(app).signOut();
        // Another member signs in so the comments below are theirs and photo 2 starts with none.
        ConnexionManager.getInstance(app).signIn(new User("carol-day", "secret3"));
        waitFor(ConnexionManager::isConnected);
        Photo photo = photo("2");
        for (int i = 0; i < 26; i++) ConnexionManager.getInstance(app).sendComment("Nice " + i, photo.getHrefComment());
        // Polls the stored count until all 26 posts have arrived, since they are sent on
        // background threads.
        waitFor(() -> photo("2").getComCount() == 26);
        ListView list = comments(photo);
        List<String> rows = items(list, ROW);
        // One page holds 25 comments: the "Bouton" header at row 0, comments in rows 1 to 25 and
        // the "Footer" at row 26, 27 rows.
        assertEquals(27, rows.size());
        assertEquals(List.of("Bouton", "Footer"), List.of(rows.get(0), rows.get(26)));
        assertEquals(app.getString(R.string.more), ((TextView) list.getAdapter().getView(26, null, list).findViewById(R.id.plusCom)).getText().toString());
        list.performItemClick(null, 26, 0);
        // After the footer loads page two, all 26 comments plus the header again make 27 rows, and
        // row 26 is now a comment, so the footer has gone.
        waitFor(() -> texts(list, ROW).size() == 27 && texts(list, ROW).get(26).startsWith("Nice "));
    }

    @Test
    public void liveCommentOpensWithItsAuthorsPseudoForLinks() throws Exception {
        ConnexionManager manager = ConnexionManager.getInstance(app);
        manager.signOut();
        manager.signIn(new User("carol-day", "secret3"));
        waitFor(ConnexionManager::isConnected);
        // The comment is sent on the other member's session, so its live entry names that member.
        manager.sendComment("Sweet", photo("1").getHrefComment());
        waitFor(() -> heard(ConnexionManager.NOTIF_SEND_COMMENT_OK) != null);
        manager.launchFeedLiveGetting(1, false);
        waitFor(() -> !ConnexionManager.getUser().getFeedLive(false).isEmpty());
        // The first entry of the feed fetched with false is resolved; its OK broadcast must carry
        // the comment author's pseudo.
        manager.getRelatedRessource(ConnexionManager.getUser().getFeedLive(false).get(0));
        waitFor(() -> heard(ConnexionManager.NOTIF_RELATED_OK) != null);
        assertEquals("carol-day", heard(ConnexionManager.NOTIF_RELATED_OK).getStringExtra("pseudo"));
    }

    @Test
    public void commentNeedsALoginAndSomeText() throws Exception {
        Photo photo = photo("1");
        ConnexionManager.getInstance(app).signOut();
        ListView list = comments(photo);
        assertTrue(items(list, ROW).contains("Lovely beach!"));
        // Signed out, a tap on the header only shows the login-required toast and opens no dialog.
        list.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.connexionRequise), ShadowToast.getTextOfLatestToast());
        alice();
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.commentaireText)).setText("   ");
        // Blank text is refused with a toast and the dialog stays open for another try.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.postWriteErrorEmpty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void failedCommentLoadShowsTheListAndLetsTheFooterAskAgain() throws Exception {
        Photo photo = photo("1");
        // Pointing the comment link at a photo id that is not served makes the first load fail.
        photo.setHrefComment(photo.getHrefComment().replace("/photos/1/", "/photos/99/"));
        ListView list = comments(photo);
        // Even after the failure the list shows the header and footer, so the footer tap at row 1
        // can ask again; the test ends once loading is over.
        assertEquals(List.of("Bouton", "Footer"), items(list, ROW));
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 1, 0);
        waitFor(() -> !((CommentaireAdapter) list.getAdapter()).isLoading());
    }

    /** The gallery opened on the first photo of Alice's first album, from the album list of her account. */
    private ActivityGalleryPhotos gallery() throws InterruptedException {
        ActivityCompte own = Robolectric.buildActivity(ActivityCompte.class, new Intent(app, ActivityCompte.class).putExtra("pseudo", "alice")).setup().get();
        // The account screen lists albums, each row holding a horizontal strip of photos.
        waitFor(() -> own.findViewById(R.id.albums_listview) != null && ((ListView) own.findViewById(R.id.albums_listview)).getChildCount() > 0);
        AdapterView<?> strip = ((ListView) own.findViewById(R.id.albums_listview)).getChildAt(0).findViewById(R.id.listViewAlbum);
        waitFor(() -> {
            // Each poll asks for layout again so the strip can bind items its adapter has received
            // since.
            strip.requestLayout();
            return strip.getAdapter().getCount() > 0 && strip.getAdapter().getItem(0) != null;
        });
        strip.performItemClick(null, 0, 0);
        ActivityGalleryPhotos gallery = started(ActivityGalleryPhotos.class);
        assertEquals(((Photo) strip.getAdapter().getItem(0)).getTitle(), ((TextView) gallery.findViewById(R.id.titleImage)).getText().toString());
        return gallery;
    }

    private static Photo photo(ActivityGalleryPhotos gallery) {
        // The gallery's first photo, read from the album passed in its intent.
        return ((AlbumPhoto) gallery.getIntent().getSerializableExtra("album")).getListePhotos().get(0);
    }

    @Test
    public void albumsAskedWithoutAPageStartAtTheFirst() throws Exception {
        UserManager.getInstance(app).launchAlbumsGetting("alice");
        waitFor(() -> heard(UserManager.NOTIF_ALBUM_OK) != null);
        // Asked without a page, the albums broadcast reports page 1; the default 0 marks a missing
        // extra.
        assertEquals(1, heard(UserManager.NOTIF_ALBUM_OK).getIntExtra("page", 0));
        assertFalse(UserManager.getInstance(app).getUser("alice").getListeAlbums().isEmpty());
    }

    @Test
    public void photoOfAnAlbumOpensInTheGalleryAndItsVoteIsStored() throws Exception {
        ActivityGalleryPhotos gallery = gallery();
        int votes = photo(gallery).getVoteCount();
        // Formats the vote title with a plural "s" only above one: 1 gives no "s", 2 gives "s".
        Function<Integer, String> title = n -> String.format(app.getString(R.string.articleDetailVote), n, n > 1 ? "s" : "");
        Menu menu = menu(gallery);
        assertEquals(title.apply(votes), menu.getItem(1).getTitle().toString());
        // Menu item 1 is the vote; after voting its title shows one more vote, and the stored
        // photo has has_voted true and the raised count.
        gallery.onOptionsItemSelected(menu.getItem(1));
        waitFor(() -> title.apply(votes + 1).equals(menu(gallery).getItem(1).getTitle().toString()));
        JSONObject stored = ApiManager.callAPI(photo(gallery).getHref(), true, false).getJSONObject("resource");
        assertTrue(stored.getBoolean("has_voted"));
        assertEquals(votes + 1, stored.getInt("number_of_votes"));
    }

    @Test
    public void thumbnailStripShowsTheAlbumAndATapShowsThatPhoto() throws Exception {
        ActivityGalleryPhotos gallery = gallery();
        HorizontalListView strip = gallery.findViewById(R.id.thumbListView);
        waitFor(() -> strip.getChildCount() == 2);
        assertTrue(strip.getChildAt(1).findViewById(R.id.imageLayout).getWidth() > 0);
        // Touches one pixel inside the second thumbnail's left edge; down and up 50 ms apart form
        // a tap, and idling a second lets the strip's gesture handling run.
        float x = strip.getChildAt(1).getLeft() + 1;
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(((Photo) strip.getAdapter().getItem(1)).getTitle(), ((TextView) gallery.findViewById(R.id.titleImage)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reusedAvatarIsNotOverdrawnByTheEarlierGifLoad() throws Exception {
        AvatarView avatar = new AvatarView(app);
        avatar.layout(0, 0, 10, 10);
        // Both temporary files are empty; the gif load starts first, then the same view is given a
        // png as a reused list row would be.
        avatar.initializeView(File.createTempFile("avatar", ".gif").toURI().toString());
        avatar.initializeView(File.createTempFile("avatar", ".png").toURI().toString()); // row reused for another member
        // Waits for background decoding, then idles so posted results run; the centre pixel must
        // stay 0, fully transparent, so the earlier gif load did not draw over the view.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap shown = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(shown));
        assertEquals(0, shown.getPixel(5, 5));
    }

    @Test
    public void photoDownloadIsQueuedOnceConfirmedAndItsEndReported() throws Exception {
        // This first download cannot be enqueued; the gallery download below must still be queued
        // after it.
        DownLoader.addDownloadTask("media/none.png", "None", app); // can't be enqueued: holds up no later download
        ActivityGalleryPhotos gallery = gallery();
        // Menu item 0 is the download; after confirmation the request is queued with the photo URL
        // as source and a path under Pictures ending in the URL's last segment.
        gallery.onOptionsItemSelected(menu(gallery).getItem(0));
        yes();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        DownloadManager.Request request = shadowOf(manager).getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID)));
        Photo photo = photo(gallery);
        assertEquals(Uri.parse(photo.getUrl()), shadowOf(request).getUri());
        String file = Uri.parse(photo.getUrl()).getLastPathSegment();
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Pictures/netmums/" + file));
        // Marking the request successful and sending DOWNLOAD_COMPLETE lets the app report the end
        // with a toast naming the photo.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        waitFor(() -> String.format(app.getString(R.string.galleryDownloadOk), photo.getTitle()).equals(ShadowToast.getTextOfLatestToast()));
    }
}
