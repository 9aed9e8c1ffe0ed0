/* Stand-in for Google Tag Manager's data layer (see TagManager): pushed values are merged into one model. */
package com.google.android.gms.tagmanager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLayer {

    private final Map<String, Object> model = new HashMap<>();

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static List<Object> listOf(Object... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    public synchronized void push(Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            if (entry.getValue() == null) {
                model.remove(entry.getKey());
            } else {
                model.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public void pushEvent(String event, Map<String, Object> update) {
        Map<String, Object> eventUpdate = new HashMap<>(update);
        eventUpdate.put("event", event);
        push(eventUpdate);
    }

    /**
     * This stub looks up the whole key, while Tag Manager's data layer also reads dotted keys such
     * as a.b as paths into nested maps.
     */
    public synchronized Object get(String key) {
        return model.get(key);
    }
}
