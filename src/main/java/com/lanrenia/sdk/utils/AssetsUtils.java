/*
 * Reads a whole asset into memory in 4 KB blocks and decodes it as UTF-8.
 */
package com.lanrenia.sdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsUtils {

    /**
     * The asset's text, or null when there is no such asset.
     */
    public static String getFromAssets(Context context, String name) {
        // Any IOException, from opening a missing asset or from a failed read, yields null; the
        // stream is closed either way.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
