/*
 * Robolectric tests for the lamosel module: the push opt-in flow and push messages, gallery paging
 * and video playback, the events feed, the image loader, and the pull-to-refresh check at the
 * bottom of a web page. WebService.startForApp runs once before any test in the class. The
 * DataManager and ImageLoader singletons keep their state between tests, so each test sets the
 * values it reads. The activities and services that code starts are only recorded by Robolectric,
 * so the tests read them back and build or run them by hand.
 */
package com.ldf.lamosel;

import static com.ldf.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ldf.clubandroid.view.GlobalClubDrawer;
import com.ldf.clubandroid.view.TemporarySplashscreen;
import com.ldf.forummodule.manager.CacheManager;
import com.ldf.lamosel.c2dm.PushPrefs;
import com.ldf.lamosel.c2dm.PushReceiver;
import com.ldf.lamosel.c2dm.PushSetupActivity;
import com.ldf.lamosel.gallery.GalleryPhotos;
import com.ldf.lamosel.gallery.ImageArticle;
import com.ldf.lamosel.gallery.PlayerActivity;
import com.ldf.lamosel.imageloader.ImageLoader;
import com.ldf.lamosel.manager.DataManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.webservice.WebService;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.WebViewBottomDelegate;

/** Push opt-in and messages, the gallery with its videos and the events feed of the lamosel module. */
@RunWith(RobolectricTestRunner.class)
public class LamoselTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        WebService.startForApp();
    }

    /**
     * Takes started activities off the recorded queue in order until one's component class
     * matches, and returns it. Any others taken along the way are lost to later calls. An empty
     * queue, or no match, gives null, which the "asked once only" assertion depends on.
     */
    private Intent started(Class<?> type) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName()))
                return i;
        return null;
    }

    /**
     * The first drawer launch starts the opt-in screen with firstLaunch true. The button click
     * starts the registration service, whose intent is then run through PushReceiver by hand.
     * After that, a second launch must not ask again, and a RECEIVE message must become exactly
     * one notification whose tap opens TemporarySplashscreen with the message's url.
     */
    @Test
    public void pushOptInRegistersOnceAndAMessageBecomesANotification() throws InterruptedException {
        Robolectric.buildActivity(GlobalClubDrawer.class, new Intent(app, GlobalClubDrawer.class)).setup();
        // Advances the main looper up to 3 seconds so that work the drawer posts with a delay,
        // such as starting the opt-in screen, gets to run before the queue is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent optIn = started(PushSetupActivity.class);
        assertTrue(optIn.getBooleanExtra("firstLaunch", false));

        // The com.google account is added before the setup screen is built and its next button is
        // clicked.
        shadowOf(AccountManager.get(app)).addAccount(new Account("alice@example.org", "com.google"));
        PushSetupActivity setup = Robolectric.buildActivity(PushSetupActivity.class, optIn).setup().get();
        setup.findViewById(R.id.next).performClick();
        // The click's service start is only recorded. With the C2DMessaging stub, this intent
        // carries the generated registration_id that the next line hands to PushReceiver.
        Intent registration = shadowOf(app).getNextStartedService();
        // Flags 0 and start id 1. The receiver handles the intent as an IntentService, so the
        // finish button is waited for instead of being expected at once.
        Robolectric.buildService(PushReceiver.class, registration).create().startCommand(0, 1);
        waitFor(() -> setup.findViewById(R.id.finish) != null);
        // The id stored under deviceRegistrationID must be the very one the registration intent
        // carried.
        assertEquals(registration.getStringExtra("registration_id"), PushPrefs.get(app).getString("deviceRegistrationID", null));
        setup.findViewById(R.id.finish).performClick();
        assertTrue(setup.isFinishing());

        Robolectric.buildActivity(GlobalClubDrawer.class, new Intent(app, GlobalClubDrawer.class)).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull("asked once only", started(PushSetupActivity.class));

        // The RECEIVE action is what makes C2DMBaseReceiver route this intent to onMessage rather
        // than to the registration callbacks.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Netmums").putExtra("message", "Alice replied").putExtra("url", "netmums://message");
        Robolectric.buildService(PushReceiver.class, message).create().startCommand(0, 2);
        NotificationManager notifications = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).size() == 1);
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Alice replied", shadowOf(n).getContentText().toString());
        // getSavedIntent returns the intent wrapped by the notification's PendingIntent, which is
        // the one a tap would send.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TemporarySplashscreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("netmums://message", tap.getStringExtra("url"));
    }

    /**
     * Reads a TextView's text by id. If the id is not a TextView, the cast throws.
     */
    private static String text(GalleryPhotos gallery, int id) {
        return ((TextView) gallery.findViewById(id)).getText().toString();
    }

    /**
     * Three articles are used: one with no video, one with a YouTube embed URL, and one with a
     * direct mp4. The page label is the 1-based position over the count, so position 0 reads "1 /
     * 3".
     */
    @Test
    public void galleryTurnsPagesAndPlaysItsVideos() {
        DataManager.getInstance().setListImageArticle(new ArrayList<>(Arrays.asList(
                new ImageArticle("", "", "", "", "Bump at 20 weeks", "", "", ""),
                new ImageArticle("", "", "", "", "First scan", "", "", "https://www.youtube.com/embed/abc123?wmode=opaque"),
                new ImageArticle("", "", "", "", "Heartbeat", "", "", "https://video.example/heartbeat.mp4"))));
        GalleryPhotos gallery = Robolectric.buildActivity(GalleryPhotos.class, new Intent().putExtra("position", 0)).setup().get();
        // Runs the posts waiting on the main looper so the page label and title are filled in
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 / 3", text(gallery, R.id.textview_page));
        assertEquals("Bump at 20 weeks", text(gallery, R.id.textview_titre));
        // The first article's video field is empty, so its video icon is hidden.
        assertEquals(View.GONE, gallery.findViewById(R.id.ImageViewVideo).getVisibility());

        gallery.findViewById(R.id.ImageButtonDroite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 / 3", text(gallery, R.id.textview_page));
        gallery.findViewById(R.id.ImageViewVideo).performClick();
        // The embed id abc123 becomes a watch URL and its ?wmode=opaque query is dropped. That URL
        // goes out as the data of an activity intent rather than to PlayerActivity.
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=abc123"), shadowOf(app).getNextStartedActivity().getData());

        gallery.findViewById(R.id.ImageButtonDroite).performClick();
        gallery.findViewById(R.id.ImageViewVideo).performClick();
        // A non-YouTube video opens PlayerActivity instead, and that activity's VideoView gets the
        // mp4 URL unchanged.
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        PlayerActivity video = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        assertEquals("https://video.example/heartbeat.mp4", shadowOf(video.mVideoView).getVideoURIString());
        // Going left from page 3 lands on page 2, so the label reads "2 / 3" again.
        gallery.findViewById(R.id.ImageButtonGauche).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 / 3", text(gallery, R.id.textview_page));
    }

    @Test
    public void eventsFeedShowsTheBundledEventThenANewerOneFromTheServer() throws Exception {
        // Port 0 has the system pick a free port on loopback, and the port is read back when the
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] event = "{\"version\":2,\"title\":\"Baby fair\",\"icon\":\"\",\"icon2\":\"\",\"urlWebApp\":\"https://fair.example/\",\"visible\":true,\"position\":1}".getBytes(StandardCharsets.UTF_8);
        server.createContext("/", x -> {
            // Every method gets the same JSON body. Only the status differs: 200 for POST and 405
            // for anything else.
            x.sendResponseHeaders("POST".equals(x.getRequestMethod()) ? 200 : 405, event.length);
            x.getResponseBody().write(event);
            x.close();
        });
        server.start();
        try {
            List<Integer> ready = new ArrayList<>();
            // ArrayList.add returns true, so the callback counts as handling the message. Each
            // message's what is recorded on the main looper.
            Handler ui = new Handler(Looper.getMainLooper(), m -> ready.add(m.what));
            DataManager.getInstance().getEvenement(ui, app, "http://localhost:" + server.getAddress().getPort() + "/events", "lamosel-test");
            // The test waits for the second message before checking that the event is active and
            // that the cached copy is the server's version 2, read back under the same cache name
            // "lamosel-test".
            waitFor(() -> ready.size() == 2);
            assertTrue(DataManager.getInstance().getEvenement().getActive());
            assertEquals(2, CacheManager.loadCache("lamosel-test", "Evenement").getInt("version"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void imageLoaderShowsWhatDecodesAndEndsEveryRequest() throws Exception {
        // The first call loads a bundled resource with both flags false. Its assertion message
        // reads that combination as a bitmap not kept in memory.
        assertNotNull("not kept in memory", ImageLoader.getInstance().loadReflectionBitmap(app.getResources(), R.drawable.icon, false, false));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4x4 RGB PNG is encoded in memory and served at /img/photo, a path with no file
        // extension.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            // Only /img/photo gets the PNG; every other path gets the text "<html>". The status is
            // 200 under /img/ and 404 elsewhere. So /img/page.png succeeds with bytes that are not
            // an image, and /gone.png fails outright.
            byte[] body = x.getRequestURI().getPath().equals("/img/photo") ? png.toByteArray() : "<html>".getBytes(StandardCharsets.UTF_8);
            // Every response claims octet-stream, so the content type never reveals which bodies
            // are images.
            x.getResponseHeaders().add("Content-Type", "application/octet-stream");
            x.sendResponseHeaders(x.getRequestURI().getPath().startsWith("/img/") ? 200 : 404, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            // With invalid data disallowed, Robolectric's BitmapFactory gives null for the
            // "<html>" body instead of a placeholder bitmap. That null is what sends page.png down
            // the missing-bitmap path.
            ShadowBitmapFactory.setAllowInvalidImageData(false);
            Bitmap missing = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            ImageLoader.getInstance().setMissingBitmap(missing);
            String base = "http://localhost:" + server.getAddress().getPort();
            ImageView photo = new ImageView(app), page = new ImageView(app);
            ImageLoader.getInstance().load(photo, base + "/img/photo", false, true);
            ImageLoader.getInstance().load(page, base + "/img/page.png");
            List<Integer> ended = new ArrayList<>();
            // loadMap reports through a Handler. The 404 for /gone.png must still deliver one
            // message, with what 22.
            ImageLoader.getInstance().loadMap(new Handler(Looper.getMainLooper(), m -> ended.add(m.what)), base + "/gone.png");
            waitFor(() -> ended.size() == 1);
            assertEquals("a failed download ends too", 22, (int) ended.get(0));
            assertNotNull("shown though its name has no dot", ((BitmapDrawable) photo.getDrawable()).getBitmap());
            // assertSame checks identity: the ImageView must hold the very bitmap passed to
            // setMissingBitmap.
            assertSame("no image, the missing one", missing, ((BitmapDrawable) page.getDrawable()).getBitmap());
            ImageLoader.getInstance().download(base + "/img/page.png", true);
        } finally {
            server.stop(0);
        }
    }

    /**
     * The page's content height is 2000 at scale 1, and the view is 800 tall (bottom 800, top 0).
     * Scrolled to 800, the view shows up to 1600, 400 short of the end, so it is not ready.
     * Scrolled to 1200, it shows up to 2000, exactly the end, so it is ready.
     */
    @Test
    public void aWebPageIsReadyForAPullAtTheBottomOfItsContent() {
        // No page is loaded here, so the content height and scale are fixed by overriding them.
        WebView page = new WebView(app) {
            @Override public int getContentHeight() { return 2000; }
            @Override public float getScale() { return 1; }
        };
        page.setBottom(800);
        page.scrollTo(0, 800);
        assertFalse(new WebViewBottomDelegate().isReadyForPull(page, 0, 0));
        page.scrollTo(0, 1200);
        assertTrue(new WebViewBottomDelegate().isReadyForPull(page, 0, 0));
    }
}
