// Stand-in for the AT Internet tracker's Gesture (no served artifact): records a click hit.
package com.atinternet.tracker;

public class Gesture {
    private final Tracker tracker;
    private final String name;
    private final String[] chapters;
    private int level2;

    Gesture(Tracker tracker, String name, String[] chapters) {
        this.tracker = tracker;
        this.name = name;
        this.chapters = chapters;
    }

    public Gesture setLevel2(int level2) {
        this.level2 = level2;
        return this;
    }

    public void sendNavigation() {
        tracker.send(chapters, name, level2, "&click=N");
    }

    public void sendTouch() {
        tracker.send(chapters, name, level2, "&click=A");
    }
}
