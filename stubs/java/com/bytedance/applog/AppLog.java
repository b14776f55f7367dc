package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the TT (ByteDance) AppLog SDK: each call logs its event and arguments, and no
 * more. The ad service itself is not rebuilt.
 */
public class AppLog {
    static final String TAG = "AppLog";

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
