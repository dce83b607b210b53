package com.example.uniplugin_fromodule;

import android.os.Build;

import java.io.File;

/** Root detection: a build signed with test keys, or an su binary in one of the usual paths. */
public class rootDetection {
    static String[] suPaths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        // A build signed with test keys rather than release keys counts as rooted.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        // Any one existing su path is enough.
        for (String path : suPaths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
