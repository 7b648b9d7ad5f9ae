// Stand-in for Google Tag Manager v4's DataLayer (no served artifact): pushes merge into one model,
// then each loaded container runs the tags the event triggers, at once on the pushing thread.
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataLayer {
    private final Map<String, Object> model = new HashMap<>();
    final Map<String, Container> containers = new HashMap<>();

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) throw new IllegalArgumentException("odd number of arguments");
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    public synchronized void pushEvent(String eventName, Map<String, ?> update) {
        // Nested maps replace whole values here, where Tag Manager merges them key by key.
        model.putAll(update);
        model.put("event", eventName);
        for (Container container : new ArrayList<>(containers.values())) container.evaluate(eventName, model);
    }
}
