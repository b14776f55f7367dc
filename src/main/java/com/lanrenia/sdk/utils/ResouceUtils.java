/*
 * Resolves ids for four resource types by name through getIdentifier, each public method fixing
 * the type.
 */
package com.lanrenia.sdk.utils;

import android.content.Context;

/**
 * Resource ids by name, in the app's own package.
 */
public class ResouceUtils {

    private static int get(Context context, String name, String type) {
        // getIdentifier returns 0 when nothing matches, so a wrong name yields 0 rather than an
        // exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getDrawable(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getAnim(Context context, String name) {
        return get(context, name, "anim");
    }
}
