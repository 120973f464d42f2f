// Stand-in for a static SharedPreferences helper: reads and writes the app's default SharedPreferences.
package com.prefs.store;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Preferences {
    private Preferences() {
    }

    // The context is the one Application.onCreate stores in com.a.a.a_2.
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(com.a.a.a_2.b);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
