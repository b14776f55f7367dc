package com.kwai.monitor.log;

import android.util.Log;

/**
 * Stand-in for the KS (Kuaishou) Turbo SDK: each call logs its event and arguments, and no more.
 * The ad service itself is not rebuilt.
 */
public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void onAppActive() {
        Log.i(TAG, "onAppActive");
    }

    public static void onRegister() {
        Log.i(TAG, "onRegister");
    }

    public static void onPageResume() {
        Log.i(TAG, "onPageResume");
    }

    public static void onPagePause() {
        Log.i(TAG, "onPagePause");
    }

    public static void onPay(double amount) {
        Log.i(TAG, "onPay " + amount);
    }
}
