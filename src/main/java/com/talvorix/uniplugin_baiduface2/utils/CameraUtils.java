/*
 * Releases a camera: null is ignored, and a RuntimeException from release is caught and its stack
 * trace printed.
 */
package com.talvorix.uniplugin_baiduface2.utils;

import android.hardware.Camera;

public class CameraUtils {
    public static void releaseCamera(Camera camera) {
        if (camera == null) {
            return;
        }
        try {
            camera.release();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
