// Stand-in for Firebase Remote Config: no backend here, so the active values are the in-app defaults below.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig() {
        values.put("free_trail_period", "3 Days");
        values.put("free_time_limit", "1");
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** "" for an unknown key. */
    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    }

    /** There is no server to fetch from, so the defaults stay active. */
    public void fetchAndActivate() {
    }
}
