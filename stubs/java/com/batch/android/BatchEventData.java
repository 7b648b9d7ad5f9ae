// Stand-in for the Batch SDK's BatchEventData (no served artifact): the string attributes of an event.
package com.batch.android;

import java.util.TreeMap;

public class BatchEventData {
    private final TreeMap<String, String> data = new TreeMap<>();

    public BatchEventData put(String key, String value) {
        data.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
