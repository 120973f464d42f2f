// Stand-in for a static SharedPreferences helper: reads and writes the app's default SharedPreferences.
package com.prefs.store;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences {
    // Application.onCreate fills these before anything reads preferences.
    public static Preferences instance;
    public static Context context;
    public SharedPreferences sharedPreferences;

    public static boolean getBoolean(String key, boolean defValue) {
        return instance.sharedPreferences.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        instance.sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key) {
        return instance.sharedPreferences.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        instance.sharedPreferences.edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        return instance.sharedPreferences.getLong(key, 0);
    }

    public static void putLong(String key, long value) {
        instance.sharedPreferences.edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return instance.sharedPreferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        instance.sharedPreferences.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        instance.sharedPreferences.edit().remove(key).apply();
    }
}
