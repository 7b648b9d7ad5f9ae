// Stand-in for the AT Internet tracker's Screens (no served artifact): makes screens of a tracker.
package com.atinternet.tracker;

public class Screens {
    private final Tracker tracker;

    Screens(Tracker tracker) {
        this.tracker = tracker;
    }

    public Screen add(String name, String... chapters) {
        return new Screen(tracker, name, chapters);
    }
}
