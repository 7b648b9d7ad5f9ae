// Stand-in for the Batch SDK (no served artifact): records what it is given instead of sending it.
// The opt-out state is stored in preferences; while opted out (or before setConfig) events and
// attributes are dropped. getTrackedEvents/getAttributes read the records back.
package com.batch.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Batch {
    private static Config config;
    private static boolean optedOut;

    public static void setConfig(Config config) {
        Batch.config = config;
    }

    public static void optIn(Context context) {
        store(context, false);
    }

    public static void optOut(Context context) {
        store(context, true);
    }

    public static boolean isOptedOut(Context context) {
        load(context);
        return optedOut;
    }

    static void load(Context context) {
        optedOut = context.getSharedPreferences("com.batch.android", Context.MODE_PRIVATE).getBoolean("opted_out", false);
    }

    private static void store(Context context, boolean out) {
        optedOut = out;
        context.getSharedPreferences("com.batch.android", Context.MODE_PRIVATE).edit().putBoolean("opted_out", out).apply();
    }

    private static boolean recording() {
        return config != null && !optedOut;
    }

    public static final class User {
        private static final List<String> events = new ArrayList<>();
        private static final Map<String, Object> attributes = new TreeMap<>();

        public static void trackEvent(String event) {
            trackEvent(event, null, null);
        }

        /** Recorded as "event", then " label" and " {key=value, ...}" when given. */
        public static void trackEvent(String event, String label, BatchEventData data) {
            if (recording()) events.add(event + (label == null ? "" : " " + label) + (data == null ? "" : " " + data));
        }

        public static Editor editor() {
            return new Editor();
        }

        public static List<String> getTrackedEvents() {
            return Collections.unmodifiableList(events);
        }

        public static Map<String, Object> getAttributes() {
            return Collections.unmodifiableMap(attributes);
        }

        public static final class Editor {
            private final Map<String, Object> changes = new TreeMap<>();

            public Editor setAttribute(String key, boolean value) {
                changes.put(key, value);
                return this;
            }

            public void save() {
                if (recording()) attributes.putAll(changes);
            }
        }
    }
}
