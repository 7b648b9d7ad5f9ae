// Stand-in for the AT Internet tracker's Gestures (no served artifact): makes gestures of a tracker.
package com.atinternet.tracker;

public class Gestures {
    private final Tracker tracker;

    Gestures(Tracker tracker) {
        this.tracker = tracker;
    }

    public Gesture add(String name, String... chapters) {
        return new Gesture(tracker, name, chapters);
    }
}
