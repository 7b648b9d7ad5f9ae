package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ldf.clubandroid.view.GlobalClubDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;

import standin.webservice.WebService;

/**
 * The start (README): the stand-in web service, then the launcher screen launched as a device does
 * and each screen it starts in turn, their timers run until the hub shows; prints the hub's texts and
 * writes screenshots of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in web service: " + WebService.startForApp());
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // Each round builds at most one newly started activity and then advances the clock 100 ms.
        // The cap of 300 rounds therefore bounds the wait to about 30 seconds of looper time, even
        // when a screen starts nothing.
        for (int i = 0; i < 300 && !(screen instanceof GlobalClubDrawer); i++) {
            if (next != null) {
                System.out.println("Started: " + next.getComponent().getClassName());
                // The component's class is loaded by name. If that class is not an Activity,
                // asSubclass throws ClassCastException.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            run(100);
            // Only one recorded start is taken per round. If a screen starts two activities, the
            // second is built in the next round.
            next = shadowOf(app).getNextStartedActivity();
        }
        run(3000);
        StringBuilder texts = new StringBuilder();
        texts(screen.getWindow().getDecorView(), texts);
        System.out.println("Texts on " + screen.getClass().getSimpleName() + " (its drawer menu included):" + texts);
        System.out.println("Screenshot: " + shot(screen, "start-hub.png"));
        // Selecting android.R.id.home is how the drawer menu is opened for the second screenshot.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        run(1000);
        System.out.println("Screenshot with the menu open: " + shot(screen, "start-hub-menu.png"));
    }

    /** Lets background threads and the main looper's clock advance by ms. */
    private static void run(int ms) throws InterruptedException {
        // Each 50 ms step sleeps 10 ms of real time so that background threads can progress, then
        // moves the main looper clock 50 ms. Because of the t < ms test, run(100) takes 2 steps
        // and run(70) also takes 2, advancing 100 ms.
        for (int t = 0; t < ms; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /**
     * Walks the views depth-first and skips whole GONE subtrees. INVISIBLE views are still read.
     * Each non-empty text goes on its own indented line.
     */
    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() == View.GONE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append("\n  ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
    }

    private static File shot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size. A width or height of 0 would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. It is made absolute so the printed path
        // is the full one.
        File file = new File("target", name).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
