package com.talvorix.uniplugin_baiduface2.utils;

import android.graphics.Point;
import android.hardware.Camera;

public class CameraSizeUtils {
    /**
     * The supported preview size whose shape (turned upright) is closest to the screen's, the
     * largest of those; the current preview size when none is listed.
     */
    public static Point getBestPreviewSize(Camera.Parameters parameters, Point screen) {
        // The size's long/short ratio is compared with screen.y / screen.x, so the screen point is
        // expected in portrait. Example: a 1080x2340 screen gives 2.167. 1920x1080 differs by
        // 0.389, while 2340x1080 differs by 0 and wins.
        Camera.Size best = parameters.getPreviewSize();
        if (parameters.getSupportedPreviewSizes() == null || screen.x <= 0 || screen.y <= 0) {
            return new Point(best.width, best.height);
        }
        float screenRatio = (float) screen.y / screen.x;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            float diff = Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height) - screenRatio);
            // Within 0.01 of the best difference, the larger area wins. bestDiff never rises, so
            // ties cannot drift toward worse shapes.
            if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                bestDiff = Math.min(diff, bestDiff);
                best = size;
            }
        }
        return new Point(best.width, best.height);
    }
}
