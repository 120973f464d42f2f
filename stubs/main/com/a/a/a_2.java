// Stand-in for the obfuscated static SharedPreferences helper (kept under this name, as Application.onCreate fills its fields).
package com.a.a;

import android.content.Context;
import android.content.SharedPreferences;

public final class a_2 {
    public static a_2 a;
    public static Context b;
    public SharedPreferences c;

    public static boolean b(String key, boolean defValue) {
        return a.c.getBoolean(key, defValue);
    }

    public static String b(String key, String defValue) {
        return a.c.getString(key, defValue);
    }

    public static long b(String key) {
        return a.c.getLong(key, 0);
    }

    public static int a(String key) {
        return a.c.getInt(key, 0);
    }

    public static void a(String key, String value) {
        a.c.edit().putString(key, value).apply();
    }

    public static void a(String key, boolean value) {
        a.c.edit().putBoolean(key, value).apply();
    }

    public static void a(String key, int value) {
        a.c.edit().putInt(key, value).apply();
    }

    public static void a(String key, long value) {
        a.c.edit().putLong(key, value).apply();
    }

    public static void d(String key) {
        a.c.edit().remove(key).apply();
    }
}
