package com.lanrenia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id made on first use and kept, so every later call and start gives the same one.
 */
public class YInstallation {
    private static String sID = null;

    public static synchronized String id(Context context) {
        if (sID == null) {
            SharedPreferences sp = context.getSharedPreferences("y_installation", Context.MODE_PRIVATE);
            sID = sp.getString("id", null);
            if (sID == null) {
                sID = UUID.randomUUID().toString();
                sp.edit().putString("id", sID).apply();
            }
        }
        return sID;
    }
}
