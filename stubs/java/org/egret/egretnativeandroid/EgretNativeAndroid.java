package org.egret.egretnativeandroid;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Egret engine (a whole engine is not rebuilt here). Its root view is blank, as
 * there is no renderer, and the game page never runs: the interfaces the app registers are kept by
 * name so that a run can play the page, and what the app sends to the page is recorded and logged.
 */
public class EgretNativeAndroid {
    private static final String TAG = "EgretNativeAndroid";
    private final FrameLayout root;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private final List<String> sent = new ArrayList<>();
    private String startUrl;

    public EgretNativeAndroid(Context context) {
        root = new FrameLayout(context);
    }

    public FrameLayout getRootFrameLayout() {
        return root;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        interfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        sent.add(message);
        Log.i(TAG, "to page " + name + ": " + message);
    }

    /**
     * Starts the game on its start page.
     */
    public boolean initialize(String url) {
        startUrl = url;
        Log.i(TAG, "start " + url);
        return true;
    }

    /**
     * What a run calls in the page's place.
     */
    public INativePlayer.INativeInterface getExternalInterface(String name) {
        return interfaces.get(name);
    }

    public List<String> getSentMessages() {
        return sent;
    }

    public String getStartUrl() {
        return startUrl;
    }
}
