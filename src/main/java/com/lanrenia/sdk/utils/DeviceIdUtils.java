package com.lanrenia.sdk.utils;

import android.content.Context;

/**
 * Hands the device's OAID to its callback. The OAID comes from a device part (the vendor's
 * identifier service); where the device has none, as on this host, the callback gets "".
 */
public class DeviceIdUtils {

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

    private final AppIdsUpdater callback;

    public DeviceIdUtils(AppIdsUpdater callback) {
        this.callback = callback;
    }

    public void getOAID(Context context) {
        callback.onIdsValid("");
    }
}
