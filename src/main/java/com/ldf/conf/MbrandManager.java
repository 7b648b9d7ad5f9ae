package com.ldf.conf;

import java.util.HashMap;
import java.util.Map;

/**
 * Smart AdServer placements, read when Constant.AD_TYPE is SMART_AD: DfpManager's tags, with the
 * interstitials under "Ouverture" and "Ouverture." + tag. The real placement ids are not in the tree.
 */
public class MbrandManager {

    public static final Map<String, Integer> listSiteId = new HashMap<>();
    public static final Map<String, String> listPageId = new HashMap<>();
    public static final Map<String, Integer> listFormatId = new HashMap<>();

    static {
        // Reading DfpManager.listSizeMob runs DfpManager's static block first, so the map is full
        // here. Banner tags get format 1, and each gets an "Ouverture." twin with format 2.
        for (String tag : DfpManager.listSizeMob.keySet()) {
            put(tag, 1);
            put("Ouverture." + tag, 2);
        }
        put("Ouverture", 2);
    }

    /**
     * Every tag gets the same site and page; only the format differs.
     */
    private static void put(String tag, int format) {
        listSiteId.put(tag, 1);
        listPageId.put(tag, "1");
        listFormatId.put(tag, format);
    }
}
