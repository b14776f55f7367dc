/*
 * initialize makes the engine, lets the subclass register its interfaces, then starts a worker
 * thread that compares the stored pack version with the server's, downloads and unzips the pack
 * when they differ, saves the new version and posts onUpdateCompleted to the main thread. The
 * subclass sees progress only through checkUIMsg; localVersion and remoteVersion are written on
 * the worker thread.
 */
package sh.game;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The game host: makes the engine, keeps the game's resource pack up to date with the update
 * server, and starts the engine on the installed pack. Each update step reaches checkUIMsg on the
 * UI thread: 1 check started, 3 remote version known, 2 a block downloaded, 5 unzipping, 6 unzip
 * failed, 4 installed.
 */
public abstract class BaseActivity extends Activity {
    protected static final String TAG = "GameActivity";
    /**
     * The game's update server: /version answers its current version, /pack.zip serves the pack.
     */
    public static String updateUrl = "http://update.shop.example/game";

    protected EgretNativeAndroid nativeAndroid;
    protected String localVersion;
    protected String remoteVersion;

    /**
     * Bound to the main looper, so checkUIMsg runs on the UI thread although update sends from a
     * worker.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            checkUIMsg(msg);
        }
    };

    protected void initialize() {
        nativeAndroid = new EgretNativeAndroid(this);
        // Interfaces are set before the update thread starts, so they are in place before
        // onUpdateCompleted loads the page.
        setExternalInterfaces();
        new Thread(this::update).start();
    }

    protected abstract void checkUIMsg(Message msg);

    protected abstract void enterGame();

    protected void setExternalInterfaces() {
    }

    /**
     * Starts the engine on the installed pack's start page.
     */
    protected void onUpdateCompleted() {
        // Loads index.html from the unpacked folder on the UI thread, since update posts this
        // call.
        nativeAndroid.initialize("file://" + new File(packDir(), "index.html").getAbsolutePath());
    }

    private File packDir() {
        return new File(getFilesDir(), "game");
    }

    private void update() {
        SharedPreferences sp = getSharedPreferences("game", MODE_PRIVATE);
        // "0" stands for no install yet, so a first run downloads unless the server answers
        // exactly 0.
        localVersion = sp.getString("version", "0");
        uiHandler.sendEmptyMessage(1);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(updateUrl + "/version").openConnection();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                // Only the first line of the reply, trimmed, is the version; the comparison below
                // is exact text, so 1.0 and 1.00 differ.
                remoteVersion = in.readLine().trim();
            }
            uiHandler.sendEmptyMessage(3);
            // Any difference, older or newer, triggers a full download; equal versions go straight
            // to message 4 and the engine start.
            if (!remoteVersion.equals(localVersion)) {
                File zip = new File(getFilesDir(), "game.zip");
                // The zip lands in game.zip in the files folder, overwritten on each update.
                download(updateUrl + "/pack.zip", zip);
                uiHandler.sendEmptyMessage(5);
                // An unzip failure sends 6 and stops: the version is not saved, so the next start
                // downloads again, and the engine is not started.
                try {
                    unzip(zip, packDir());
                } catch (IOException e) {
                    Log.e(TAG, "unzip failed", e);
                    uiHandler.sendEmptyMessage(6);
                    return;
                }
                // The version is saved only after the whole unzip succeeds.
                localVersion = remoteVersion;
                sp.edit().putString("version", localVersion).apply();
            }
            uiHandler.sendEmptyMessage(4);
            uiHandler.post(this::onUpdateCompleted);
        } catch (IOException e) {
            Log.e(TAG, "update failed", e);
        }
    }

    private void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // -1 when the server sends no length; it is passed on as is in each progress message.
        int contentLength = conn.getContentLength();
        int total = 0;
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                total += len;
                // One message per block read, carrying the running total and the length, e.g.
                // after three full 8192-byte blocks total is 24576.
                Message msg = uiHandler.obtainMessage(2);
                Bundle b = new Bundle();
                b.putInt("total", total);
                b.putInt("contentLength", contentLength);
                msg.setData(b);
                uiHandler.sendMessage(msg);
            }
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        int entries = 0;
        // Entries are written over the existing folder; files not in the pack stay.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                entries++;
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are made for each file, since a zip may hold file entries without
                // their directory entries.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                }
            }
        }
        // ZipInputStream reads non-zip data as having no entries rather than failing, so an empty
        // result is treated as a bad pack.
        if (entries == 0) {
            throw new IOException("not a zip: " + zip);
        }
    }
}
