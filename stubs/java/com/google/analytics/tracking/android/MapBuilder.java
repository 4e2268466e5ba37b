// Stand-in for Google Analytics v3 for Android: builds the parameter map of one hit (an event or a
// screen view), keyed like the "&cd" field the app sets on the tracker.
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    private MapBuilder(String hitType) {
        params.put("&t", hitType);
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder("event");
        builder.put("&ec", category);
        builder.put("&ea", action);
        builder.put("&el", label);
        builder.put("&ev", value == null ? null : value.toString());
        return builder;
    }

    public static MapBuilder createAppView() {
        return new MapBuilder("appview");
    }

    public Map<String, String> build() {
        return new LinkedHashMap<String, String>(params);
    }

    private void put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
