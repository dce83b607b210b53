/*
 * Reads and writes the y attribute of the activity window's layout parameters, and setAttributes
 * is what pushes a change back to the window.
 */
package com.talvorix.uniplugin_baiduface2.utils;

import android.app.Activity;
import android.view.WindowManager;

/** The window's vertical offset. */
public class WindowUtils {
    public static int getOffset(Activity activity) {
        return activity.getWindow().getAttributes().y;
    }

    public static void setOffset(Activity activity, int offset) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.y = offset;
        activity.getWindow().setAttributes(attributes);
    }
}
