/*
 * Drives the account screens with Robolectric against a local web service started once for the
 * class, which the tests expect to know certain members and their data. Each test starts logged
 * out, then signs in through ConnexionManager or the login form, builds activities from intents,
 * clicks views and waits with waitFor while background calls finish and the main looper runs.
 * Results are checked on views, toasts, broadcasts recorded by the application shadow, started
 * intents and the managers' state.
 */
package com.ldf.clubandroid.view;

import static com.ldf.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.ldf.clubandroid.connect.FacebookConnect;
import com.ldf.clubandroid.utils.MethodsUtils;
import com.ldf.forummodule.dao.AlbumPhoto;
import com.ldf.forummodule.dao.Ami;
import com.ldf.forummodule.dao.AvatarItem;
import com.ldf.forummodule.dao.Photo;
import com.ldf.forummodule.dao.PostUser;
import com.ldf.forummodule.dao.Sujet;
import com.ldf.forummodule.dao.User;
import com.ldf.forummodule.manager.ConnexionManager;
import com.ldf.forummodule.manager.UserManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.webservice.WebService;

/** Login, account creation, logout, the account screens, friends, avatar and photo upload against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Base URL returned by WebService.startForApp; the upload tests check that returned image URLs
     * start with it.
     */
    private static String server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        server = WebService.startForApp();
    }

    /**
     * Runs before every test so no session or loaded member carries over: the managers are erased,
     * then signOut is called on the instance obtained with the application.
     */
    @Before
    public void loggedOut() {
        UserManager.erase();
        ConnexionManager.erase();
        ConnexionManager.getInstance(app).signOut();
    }

    private static void login(String pseudo, String password) throws InterruptedException {
        // Passes null for the context, since the instance was already obtained with the
        // application in loggedOut. Returns only once the session is open, so callers can open
        // screens as that member.
        ConnexionManager.getInstance(null).signIn(new User(pseudo, password));
        waitFor(ConnexionManager::isConnected);
    }

    /**
     * Actions of all broadcasts the application has sent in this test, in sending order, so an
     * index here matches getBroadcastIntents.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Opens the drawer hub on a deep link; setup takes it through create, start and resume, so its
     * first fragment is already requested.
     */
    private GlobalClubDrawer hub(String link) {
        return Robolectric.buildActivity(GlobalClubDrawer.class, new Intent(app, GlobalClubDrawer.class).setData(Uri.parse(link))).setup().get();
    }

    private static Fragment screen(FragmentActivity a) {
        // Running the main looper first lets pending fragment transactions commit before the
        // fragment in the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.frameConteneur);
    }

    private ActivityCompte compte(String pseudo) {
        return Robolectric.buildActivity(ActivityCompte.class, new Intent(app, ActivityCompte.class).putExtra("pseudo", pseudo)).setup().get();
    }

    /** The tab of this type of the account screen shown by the activity, once its view exists. */
    private static <T extends Fragment> T tab(FragmentActivity a, Class<T> type) throws InterruptedException {
        // The lambda cannot assign a local, so matches go into a list; the pager creates its tabs
        // lazily, hence the wait for one that has a view.
        List<T> found = new ArrayList<>();
        waitFor(() -> {
            for (Fragment f : screen(a).getChildFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found.add(type.cast(f));
            return !found.isEmpty();
        });
        return found.get(0);
    }

    private static View profile(FragmentActivity a) throws InterruptedException {
        View v = tab(a, FragmentCompteProfil.class).getView();
        // Profile fields are read only after the scroll view turns visible, which these tests
        // treat as the end of loading.
        waitFor(() -> v.findViewById(R.id.scrollViewProfil).getVisibility() == View.VISIBLE);
        return v;
    }

    private Uri picture() throws Exception {
        File file = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 PNG in the cache folder, offered as the picked image in the upload tests.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void loginFormOpensTheSessionAndCloses() throws Exception {
        ActivityConnexion screen = Robolectric.buildActivity(ActivityConnexion.class).setup().get();
        // Spaces around the login are expected to be trimmed from the pseudo.
        type(screen, R.id.connexion_login_text, " alice ");
        type(screen, R.id.connexion_password_text, "secret1");
        screen.findViewById(R.id.connexion_valider_button).performClick();
        // Checked straight after the click, while the sign-in request is still running in the
        // background.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loader).getVisibility());
        waitFor(screen::isFinishing);
        assertEquals("alice", ConnexionManager.getUser().getPseudoToUse());
        assertTrue(broadcasts().contains(ConnexionManager.NOTIF_CONNEXION));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndTheFormAgain() throws Exception {
        ActivityConnexion screen = Robolectric.buildActivity(ActivityConnexion.class).setup().get();
        type(screen, R.id.connexion_login_text, "alice");
        type(screen, R.id.connexion_password_text, "secret2");
        screen.findViewById(R.id.connexion_valider_button).performClick();
        // Waits for the toast rather than a fixed delay, since the failure comes back from the
        // background call.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.connectionError), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.loader).getVisibility());
        assertFalse(screen.isFinishing());
        assertFalse(ConnexionManager.isConnected());
    }

    @Test
    public void sessionIsRestoredAtStart() throws Exception {
        login("alice", "secret1");
        // Only the held state is cleared here; the splash screen is expected to rebuild the
        // session from what sign-in stored.
        ConnexionManager.erase();
        Robolectric.buildActivity(Splashscreen.class).setup();
        // The session is back at once at start-up, but the email is checked only after the
        // server's verification broadcast NOTIF_VERIF_OK.
        assertTrue(ConnexionManager.isConnected());
        waitFor(() -> broadcasts().contains(ConnexionManager.NOTIF_VERIF_OK));
        assertEquals("alice@example.org", ConnexionManager.getUser().getEmail());
    }

    @Test
    public void logoutFromTheMenuEndsTheSession() throws Exception {
        login("alice", "secret1");
        // The account deep link opens the account screen, and the logout link in the url extra
        // asks for confirmation in a dialog.
        GlobalClubDrawer hub = Robolectric.buildActivity(GlobalClubDrawer.class, new Intent(app, GlobalClubDrawer.class)
                .setData(Uri.parse("netmums://compte")).putExtra("url", "netmums://deconnexion")).setup().get();
        assertTrue(screen(hub) instanceof FragmentCompte);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(screen(hub) instanceof FragmentIdentifier);
        assertFalse(ConnexionManager.isConnected());
        // Logout also clears the cached user, not just the connected flag.
        assertNull(ConnexionManager.getInstance(app).getUserCache());
    }

    @Test
    public void accountCreatedFromTheLoginScreenLogsIn() throws Exception {
        ActivityConnexion login = Robolectric.buildActivity(ActivityConnexion.class).setup().get();
        login.findViewById(R.id.connexion_create_account).performClick();
        // The create-account screen is built from the intent the login screen started, so both
        // activities are live and both must finish on success.
        ActivityCreateAccount screen = Robolectric.buildActivity(ActivityCreateAccount.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(screen, R.id.pseudoView, "Dora");
        type(screen, R.id.emailView, "dora@example.org");
        type(screen, R.id.passView, "abc!defg");
        type(screen, R.id.confirmPassView, "abc!defg");
        screen.findViewById(R.id.create_valider_button).performClick();
        waitFor(screen::isFinishing);
        assertTrue(login.isFinishing());
        // The pseudo was typed with a capital; the session's pseudo is expected in lower case.
        assertEquals("dora", ConnexionManager.getUser().getPseudoToUse());
    }

    @Test
    public void accountFormIsCheckedBeforeSendingAndByTheServer() throws Exception {
        ActivityCreateAccount screen = Robolectric.buildActivity(ActivityCreateAccount.class).setup().get();
        // Each row holds pseudo, email, password, confirmation and expected error string. The
        // first five are refused on the form: differing passwords, an empty pseudo, an address
        // with no dot in its domain, a password of letters only, and one of four characters. The
        // last reuses a known pseudo in other case, which only the server can reject as a
        // duplicate.
        Object[][] cases = {
                {"eve", "eve@example.org", "abc!defg", "abc!defh", R.string.registerErrorPassDiffer},
                {"", "eve@example.org", "abc!defg", "abc!defg", R.string.registerErrorEmptyField},
                {"eve", "eve@example", "abc!defg", "abc!defg", R.string.registerErrorEmailWrong},
                {"eve", "eve@example.org", "abcdefgh", "abcdefgh", R.string.registerErrorPassWrong},
                {"eve", "eve@example.org", "ab!c", "ab!c", R.string.registerErrorPassWrong},
                {"Alice", "eve@example.org", "abc!defg", "abc!defg", R.string.registerErrorDuplicate}};
        for (Object[] c : cases) {
            // Clearing the toast log makes waitFor see this row's toast and not the previous
            // row's.
            ShadowToast.reset();
            type(screen, R.id.pseudoView, (String) c[0]);
            type(screen, R.id.emailView, (String) c[1]);
            type(screen, R.id.passView, (String) c[2]);
            type(screen, R.id.confirmPassView, (String) c[3]);
            screen.findViewById(R.id.create_valider_button).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The pseudo is the assertion message, naming the failing row.
            assertEquals(c[0] + "", app.getString((Integer) c[4]), ShadowToast.getTextOfLatestToast());
        }
        // After all the errors the form is still shown and no session was opened.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutCreate).getVisibility());
        assertFalse(ConnexionManager.isConnected());
    }

    @Test
    public void loginScreenOpensTheFormAndTakesAGoogleAccountBackThroughTheHub() throws Exception {
        GlobalClubDrawer hub = hub("netmums://compte");
        screen(hub).getView().findViewById(R.id.sid_connect_button).performClick();
        assertEquals(ActivityConnexion.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // A Google account with an email and a display name, to hand back as the sign-in result.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-1\",\"email\":\"bob@example.org\",\"displayName\":\"Bob B\","
                + "\"expirationTime\":\"0\",\"obfuscatedIdentifier\":\"g-1\",\"grantedScopes\":[]}");
        Intent picker = new Intent("sign-in");
        // Starting a request and then answering it delivers the result to the hub's
        // onActivityResult without a real sign-in screen.
        hub.startActivityForResult(picker, 1);
        shadowOf(hub).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        waitFor(ConnexionManager::isConnected);
        assertEquals("bob", ConnexionManager.getUser().getPseudoToUse());
        // Once signed in, the hub swaps its login fragment for the account screen.
        waitFor(() -> screen(hub) instanceof FragmentCompte);
    }

    @Test
    public void facebookSignInStartsTheSdksLoginActivity() {
        GlobalClubDrawer hub = hub("netmums://compte");
        FacebookConnect facebook = new FacebookConnect();
        // The connector is attached to the hub with no saved state; only the launch of the SDK's
        // login activity is checked.
        facebook.onCreate(hub, null, null, new ArrayList<>());
        facebook.startSignIn();
        assertEquals(FacebookActivity.class.getName(), shadowOf(hub).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void ownAccountInTheHubShowsTheProfileAndItsTabs() throws Exception {
        login("alice", "secret1");
        GlobalClubDrawer hub = hub("netmums://compte");
        View profile = profile(hub);
        assertEquals("alice", text(profile, R.id.pseudoView));
        assertEquals("alice@example.org", text(profile, R.id.mailView));
        // The avatar click area shows on one's own profile; it is hidden on other members'
        // profiles below.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.click).getVisibility());
        ViewPager pager = screen(hub).getView().findViewById(R.id.compte_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        // One's own account has five tabs in this order: profile, posts, photos, blog, friends.
        assertEquals(List.of(app.getString(R.string.profileMyTitle), app.getString(R.string.postTitleMyPost),
                app.getString(R.string.photosMyTitle), app.getString(R.string.blogMyTitle), app.getString(R.string.friendsTitle)), titles);
    }

    @Test
    public void anotherMembersProfileShowsWhatTheFriendshipAllows() throws Exception {
        login("alice", "secret1");
        // This member is a friend of the signed-in one, so the email shows and the add-friend
        // button does not.
        ActivityCompte bob = compte("bob");
        View friend = profile(bob);
        assertEquals("bob", bob.getSupportActionBar().getTitle().toString());
        assertEquals("bob@example.org", text(friend, R.id.mailView));
        assertEquals(View.GONE, friend.findViewById(R.id.click).getVisibility());
        assertEquals(View.GONE, friend.findViewById(R.id.layoutAddFriend).getVisibility());
        // A member who has asked for friendship gets the validate bar with their display name, and
        // their email stays hidden.
        View asking = profile(compte("carol-day"));
        assertEquals(View.VISIBLE, asking.findViewById(R.id.layoutValidate).getVisibility());
        assertEquals("Carol Day " + app.getString(R.string.textToValidate), text(asking, R.id.textValidate));
        assertEquals(View.GONE, asking.findViewById(R.id.layoutMail).getVisibility());
        // An unknown pseudo only ends the loader and shows the generic error toast, so the test
        // waits on the loader rather than on the scroll view.
        View unknown = tab(compte("nobody"), FragmentCompteProfil.class).getView();
        waitFor(() -> unknown.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendRequestIsStored() throws Exception {
        login("bob", "secret2");
        View carol = profile(compte("carol-day"));
        carol.findViewById(R.id.layoutAddFriend).performClick();
        // Waits until the member is marked invited and NOTIF_USER_OK has been broadcast twice.
        waitFor(() -> UserManager.getInstance(app).getUser("carol-day").isFriendInvited()
                && new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream().filter(i -> UserManager.NOTIF_USER_OK.equals(i.getAction())).count() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Erasing the held members forces the reopened profile to reload, so the hidden button
        // shows the request was kept by the server.
        UserManager.erase();
        assertEquals(View.GONE, profile(compte("carol-day")).findViewById(R.id.layoutAddFriend).getVisibility());
    }

    @Test
    public void friendsTabListsFriendsAndSearchFindsMembers() throws Exception {
        login("alice", "secret1");
        FragmentCompteAmis amis = tab(hub("netmums://compte"), FragmentCompteAmis.class);
        ListView list = amis.getView().findViewById(R.id.amis_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("bob", ((Ami) list.getAdapter().getItem(0)).getPseudo());
        EditText search = amis.getView().findViewById(R.id.amis_search);
        search.setText("car");
        // Calling the editor action directly is how the search is fired here.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getCount() == 1 && "Carol Day".equals(((Ami) list.getAdapter().getItem(0)).getPseudo()));
        list.performItemClick(null, 0, 0);
        // The match is listed by display name, but the click opens the profile by its pseudo.
        assertEquals("carol-day", shadowOf(app).getNextStartedActivity().getStringExtra("pseudo"));
    }

    @Test
    public void membersPostOpensItsTopic() throws Exception {
        // No sign-in here: another member's posts tab loads for a visitor.
        ListView list = tab(compte("bob"), FragmentComptePosts.class).getView().findViewById(R.id.mp_thread_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        PostUser post = (PostUser) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMessagesSujet.class.getName(), next.getComponent().getClassName());
        // The started topic's id must appear as topicId=<id>& in the post's push URL; the
        // ampersand keeps an id of 1 from matching 12.
        assertTrue(post.getPushUrl().contains("topicId=" + ((Sujet) next.getSerializableExtra("sujet")).getId() + "&"));
    }

    @Test
    public void chosenAvatarBecomesTheMembersAvatar() throws Exception {
        login("alice", "secret1");
        ActivitySelectAvatar screen = Robolectric.buildActivity(ActivitySelectAvatar.class).setup().get();
        GridView grid = screen.findViewById(R.id.avatar_grid);
        waitFor(() -> grid.getAdapter() != null);
        // Picks the grid's last avatar and keeps its item to compare after the reload.
        int last = grid.getAdapter().getCount() - 1;
        AvatarItem chosen = (AvatarItem) grid.getAdapter().getItem(last);
        grid.performItemClick(null, last, last);
        waitFor(screen::isFinishing);
        // Reloads the member so the avatar is read back from the server, not from the screen's own
        // state.
        UserManager.getInstance(app).getUserInfos("alice");
        waitFor(() -> chosen.getTns1().equals(UserManager.getInstance(app).getUser("alice").getAvatar()));
    }

    @Test
    public void pictureChosenOnOwnProfileIsUploadedAsTheAvatar() throws Exception {
        login("alice", "secret1");
        // With the camera allowed the chooser starts, and its first extra intent is the avatar
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityCompte own = compte("alice");
        profile(own).findViewById(R.id.click).performClick();
        Intent chooser = shadowOf(own).getNextStartedActivityForResult().intent;
        Intent avatars = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(ActivitySelectAvatar.class.getName(), avatars.getComponent().getClassName());
        shadowOf(own).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture()));
        waitFor(() -> broadcasts().contains(ConnexionManager.NOTIF_UPLOAD_OK));
        // broadcasts() and getBroadcastIntents() share their order, so the last upload action's
        // index finds its intent and the url extra.
        String url = shadowOf(app).getBroadcastIntents().get(broadcasts().lastIndexOf(ConnexionManager.NOTIF_UPLOAD_OK)).getStringExtra("url");
        assertTrue(url.startsWith(server));
        // The uploaded URL must reach both the session user and, after a reload, the member
        // record.
        waitFor(() -> url.equals(ConnexionManager.getUser().getAvatar()));
        UserManager.getInstance(app).getUserInfos("alice");
        waitFor(() -> url.equals(UserManager.getInstance(app).getUser("alice").getAvatar()));
    }

    @Test
    public void photoUploadedForAPostComesBackAsItsBbCode() throws Exception {
        login("alice", "secret1");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivitySelectPicture screen = Robolectric.buildActivity(ActivitySelectPicture.class).setup().get();
        // A RoboMenuItem with default values triggers the screen's menu handler, which opens the
        // chooser.
        screen.onOptionsItemSelected(new RoboMenuItem());
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture()));
        waitFor(screen::isFinishing);
        String bbCode = shadowOf(screen).getResultIntent().getStringExtra("data");
        // The URL runs from the server prefix up to the first bracket or quote of the BB code
        // around it.
        Matcher url = Pattern.compile(Pattern.quote(server) + "[^\\]\\[\"]+").matcher(bbCode);
        assertTrue(bbCode, url.find());
        // Fetching the URL shows the upload is served back with content.
        try (InputStream in = new URL(url.group()).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void albumPhotoPickedForAPostComesBackAsItsBbCode() throws Exception {
        login("alice", "secret1");
        ActivitySelectPicture screen = Robolectric.buildActivity(ActivitySelectPicture.class).setup().get();
        ListView albums = screen.findViewById(R.id.albums_listview);
        // Albums load in the background; the first album's strip then loads its photos.
        waitFor(() -> albums.getChildCount() > 0);
        assertEquals("Holidays", ((AlbumPhoto) albums.getAdapter().getItem(0)).getNom());
        AdapterView<?> strip = albums.getChildAt(0).findViewById(R.id.listViewAlbum);
        waitFor(() -> strip.getAdapter().getItem(0) != null);
        Photo beach = (Photo) strip.getAdapter().getItem(0);
        strip.performItemClick(null, 0, 0);
        // Picking an album photo finishes at once, with no upload, returning the photo's URL in
        // img tags.
        assertTrue(screen.isFinishing());
        assertEquals("[img]" + beach.getUrl() + "[/img]", shadowOf(screen).getResultIntent().getStringExtra("data"));
    }

    @Test
    public void uploadedPicturesAreTurnedUprightAndFitIn1000Pixels() {
        // A 2000 by 1500 picture turned 90 degrees is 1500 by 2000, and scaling its longer side to
        // 1000 gives 750 by 1000.
        Bitmap turned = MethodsUtils.getScaledBitmap(Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888), 1000, 90);
        assertEquals(List.of(750, 1000), List.of(turned.getWidth(), turned.getHeight()));
        // A 300 by 200 picture already fits and is not turned, so it comes back at its own size,
        // not enlarged.
        Bitmap small = MethodsUtils.getScaledBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), 1000, 0);
        assertEquals(List.of(300, 200), List.of(small.getWidth(), small.getHeight()));
    }
}
