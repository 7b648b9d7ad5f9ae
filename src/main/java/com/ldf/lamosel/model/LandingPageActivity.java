package com.ldf.lamosel.model;

import android.app.Activity;

/**
 * Base of a host app's landing page; the host subclass (MasterLandingPageActivity) adds the app
 * cycle: version check, rating chrono and opening interstitial.
 */
public class LandingPageActivity extends Activity {
}
