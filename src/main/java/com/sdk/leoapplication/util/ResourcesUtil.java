/*
 * Looks up resource ids by name in the app's own package; each public method only fixes the
 * resource type passed to getId.
 */
package com.sdk.leoapplication.util;

import android.content.Context;

/**
 * 按名称取资源 id
 */
public class ResourcesUtil {

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    private static int getId(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has this name and type, so a misspelt name
        // gives 0 rather than an exception.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
