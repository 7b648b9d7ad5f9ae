package com.ldf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for the app's background work (calls to the stand-in web service), running the main looper meanwhile. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s. Idling the main looper runs posted callbacks,
        // such as broadcasts and results sent back to the UI.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again, so a timeout fails the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }
}
