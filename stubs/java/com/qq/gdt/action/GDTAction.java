package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the GDT (Tencent ads) action SDK: each call logs its event and arguments, and no
 * more. The ad service itself is not rebuilt.
 */
public class GDTAction {
    static final String TAG = "GDTAction";

    public static void init(Context context, String appId, String appName) {
        Log.i(TAG, "init " + appId + " " + appName);
    }

    public static void logAction(String action) {
        Log.i(TAG, "logAction " + action);
    }
}
