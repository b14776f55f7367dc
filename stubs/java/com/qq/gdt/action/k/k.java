package com.qq.gdt.action.k;

import android.util.Log;

/**
 * Stand-in for the GDT SDK's logger.
 */
public class k {
    public static void a(String message, Object[] args) {
        Log.d("GDTAction", args.length == 0 ? message : String.format(message, args));
    }
}
