/*
 * Reads the status bar and navigation bar heights in pixels from the platform's own dimension
 * resources, and gives 0 when the device defines no such resource.
 */
package com.talvorix.uniplugin_baiduface2.utils;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {
    public static int getStatusBarHeight(Context context) {
        return dimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return dimension(context, "navigation_bar_height");
    }

    private static int dimension(Context context, String name) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 for an unknown name, and the next line turns that into a height
        // of 0.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
