/*
 * Each event method just logs its arguments under AppLog's tag.
 */
package com.bytedance.applog;

import android.util.Log;

/**
 * Stand-in for AppLog's game events: each call logs its event and arguments.
 */
public class GameReportHelper {

    public static void onEventLogin(String method, boolean success) {
        Log.i(AppLog.TAG, "onEventLogin " + method + " " + success);
    }

    public static void onEventRegister(String method, boolean success) {
        Log.i(AppLog.TAG, "onEventRegister " + method + " " + success);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean success, int amount) {
        Log.i(AppLog.TAG, "onEventPurchase " + type + " " + name + " " + id + " " + num + " " + channel
                + " " + currency + " " + success + " " + amount);
    }
}
