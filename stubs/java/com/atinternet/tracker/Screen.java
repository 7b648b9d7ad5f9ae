// Stand-in for the AT Internet tracker's Screen (no served artifact): sendView records a page hit.
package com.atinternet.tracker;

import android.net.Uri;

public class Screen {
    private final Tracker tracker;
    private final String name;
    private final String[] chapters;
    private final CustomVars customVars = new CustomVars();
    private int level2;

    Screen(Tracker tracker, String name, String[] chapters) {
        this.tracker = tracker;
        this.name = name;
        this.chapters = chapters;
    }

    public Screen setLevel2(int level2) {
        this.level2 = level2;
        return this;
    }

    public CustomVars CustomVars() {
        return customVars;
    }

    public void sendView() {
        StringBuilder params = new StringBuilder();
        for (CustomVar v : customVars.vars) params.append('&').append(v.param()).append('=').append(Uri.encode(v.value));
        tracker.send(chapters, name, level2, params.toString());
    }
}
