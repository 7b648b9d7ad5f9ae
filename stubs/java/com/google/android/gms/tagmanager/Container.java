// Stand-in for Google Tag Manager v4's Container (no served artifact), read from a container file:
// {"values": {key: value}, "tags": [{"event", "function", "parameters": {name: data layer key}}]}.
// A pushed event fires each function-call tag bound to it, every parameter present ("" when unset).
package com.google.android.gms.tagmanager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Container {
    private final JSONObject values;
    private final JSONArray tags;
    private final Map<String, FunctionCallTagCallback> callbacks = new HashMap<>();

    Container(JSONObject values, JSONArray tags) {
        this.values = values;
        this.tags = tags;
    }

    public long getLong(String key) {
        return values.optLong(key);
    }

    public void registerFunctionCallTagCallback(String customTagName, FunctionCallTagCallback callback) {
        callbacks.put(customTagName, callback);
    }

    void evaluate(String event, Map<String, Object> dataLayer) {
        for (int i = 0; i < tags.length(); i++) {
            JSONObject tag = tags.optJSONObject(i);
            FunctionCallTagCallback callback = callbacks.get(tag.optString("function"));
            if (callback == null || !event.equals(tag.optString("event"))) continue;
            JSONObject params = tag.optJSONObject("parameters");
            Map<String, Object> parameters = new HashMap<>();
            for (Iterator<String> names = params.keys(); names.hasNext(); ) {
                String name = names.next();
                Object value = dataLayer.get(params.optString(name));
                parameters.put(name, value == null ? "" : value);
            }
            callback.execute(tag.optString("function"), parameters);
        }
    }

    public interface FunctionCallTagCallback {
        void execute(String tagName, Map<String, Object> parameters);
    }
}
