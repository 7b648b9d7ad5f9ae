package com.ldf.conf;

import com.google.android.gms.ads.AdSize;

import java.util.HashMap;
import java.util.Map;

/**
 * DFP ad units by tag: "Ouverture" for the opening interstitial, "AdSense" for the second slot in
 * lists, and the class name of each screen that carries a banner. Ids are Google's test units.
 */
public class DfpManager {

    /**
     * Keyed by tag. Screen tags are full class names, so renaming or moving a screen class loses
     * its banner.
     */
    public static final Map<String, String> listTagMob = new HashMap<>();
    /**
     * Only banner tags have a size. "Ouverture" has none.
     */
    public static final Map<String, AdSize> listSizeMob = new HashMap<>();
    private static final String V = "com.ldf.clubandroid.view.";

    static {
        // The interstitial is absent from listSizeMob, so MbrandManager adds "Ouverture" on its
        // own.
        listTagMob.put("Ouverture", "/6499/example/interstitial");
        // All banner tags share one unit and AdSize.BANNER.
        for (String tag : new String[]{"AdSense", V + "GlobalClubDrawer", V + "ActivityCategories",
                V + "ActivitySousCategories", V + "ActivitySujets", V + "ActivityMessagesSujet", V + "ActivityDrapeaux",
                V + "ActivityLegende", V + "FragmentForums", V + "FragmentMPThread", V + "FragmentLive"}) {
            listTagMob.put(tag, "/6499/example/banner");
            listSizeMob.put(tag, AdSize.BANNER);
        }
    }
}
