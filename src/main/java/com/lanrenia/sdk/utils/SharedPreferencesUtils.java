/*
 * Keeps the SDK's account values and flags behind small typed getters and setters. Writes go
 * through apply, which updates memory at once and disk later, so a get right after a set already
 * sees the new value.
 */
package com.lanrenia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, all in one preferences file.
 */
public class SharedPreferencesUtils {
    /**
     * Every method opens this one file name, so all keys share one namespace; renaming it would
     * leave values saved earlier unread.
     */
    private static final String FILE = "y_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // Each put opens a fresh editor for a single key; apply reports no failure.
        sp(context).edit().putString(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void putAccessToken(Context context, String token) {
        putString(context, "accessToken", token);
    }

    public static boolean getConfirm(Context context) {
        // The confirm, check and change flags read as false until first set.
        return sp(context).getBoolean("confirm", false);
    }

    public static void setConfirm(Context context, boolean confirm) {
        putBoolean(context, "confirm", confirm);
    }

    public static boolean getCheck(Context context) {
        return sp(context).getBoolean("check", false);
    }

    public static void setCheck(Context context, boolean check) {
        putBoolean(context, "check", check);
    }

    public static boolean getChange(Context context) {
        return sp(context).getBoolean("change", false);
    }

    public static void setChange(Context context, boolean change) {
        putBoolean(context, "change", change);
    }

    public static void setRead(Context context, boolean read) {
        putBoolean(context, "read", read);
    }

    /**
     * Stored under the key account, which getUsrAccont reads back, with an empty string when
     * nothing is saved.
     */
    public static void pustAccount(Context context, String account) {
        putString(context, "account", account);
    }

    public static String getUsrAccont(Context context) {
        return sp(context).getString("account", "");
    }

    public static void pustPass(Context context, String pass) {
        putString(context, "pass", pass);
    }

    /**
     * Returns the text as stored under pass, or an empty string when none was saved.
     */
    public static String getPass(Context context) {
        return sp(context).getString("pass", "");
    }
}
