// Stand-in for the AT Internet tracker (no served artifact): builds each hit as its collect URL
// (s = site, p = chapters::name, s2 = level 2, xN = custom vars, click = N navigation / A touch)
// from the config ("log", "site") and records it instead of sending it; getHits reads them back.
package com.atinternet.tracker;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Tracker {
    private final HashMap<String, Object> configuration;
    private final List<String> hits = new ArrayList<>();

    public Tracker(Context context, HashMap<String, Object> configuration) {
        this.configuration = configuration;
    }

    public Screens Screens() {
        return new Screens(this);
    }

    public Gestures Gestures() {
        return new Gestures(this);
    }

    public List<String> getHits() {
        return Collections.unmodifiableList(hits);
    }

    void send(String[] chapters, String name, int level2, String params) {
        StringBuilder page = new StringBuilder();
        for (String chapter : chapters) page.append(chapter).append("::");
        hits.add("https://" + configuration.get("log") + "/hit.xiti?s=" + configuration.get("site")
                + "&p=" + Uri.encode(page + name) + "&s2=" + level2 + params);
    }
}
