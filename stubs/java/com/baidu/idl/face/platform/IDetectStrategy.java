// Stand-in for the Baidu face SDK (face detection that no served package does): the detect
// strategy. It finds no face; it reports a status computed from each preview frame (NV21) that it is
// given: a frame darker than the config's brightness is poor illumination, a flat one (no contrast
// inside the detect rect) has no face, and any other is OK with every such frame since the last
// reset as an image (its luminance as a grey JPEG), under "frame_<n>_<score>" keys whose score is
// the contrast (0 to 1).
package com.baidu.idl.face.platform;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Base64;

import com.baidu.idl.face.platform.model.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class IDetectStrategy {
    private final FaceConfig config;
    private final HashMap<String, ImageInfo> images = new HashMap<>();
    private IDetectStrategyCallback callback;
    private Rect previewRect;
    private Rect detectRect;
    private int previewDegree;
    private boolean soundEnable;

    IDetectStrategy(FaceConfig config) {
        this.config = config;
    }

    /**
     * Only kept: detectStrategy always takes the frame as turned a quarter, whereas the SDK turns
     * it by this degree.
     */
    public void setPreviewDegree(int degree) { previewDegree = degree; }

    /**
     * Only kept: this stub plays no voice prompts, unlike the SDK.
     */
    public void setDetectStrategySoundEnable(boolean enable) { soundEnable = enable; }

    public void setDetectStrategyConfig(Rect previewRect, Rect detectRect, IDetectStrategyCallback callback) {
        this.previewRect = previewRect;
        this.detectRect = detectRect;
        this.callback = callback;
    }

    public void reset() {
        images.clear();
    }

    public void detectStrategy(byte[] frame) {
        if (callback == null || frame == null) {
            return;
        }
        // The preview rect is the frame turned upright: the frame is its height wide.
        int width = previewRect.height();
        int height = previewRect.width();
        if (frame.length < width * height) {
            return;
        }
        Rect area = new Rect(0, 0, width, height);
        long sum = 0;
        long squares = 0;
        int count = 0;
        for (int y = area.top; y < area.bottom; y += 2) {
            for (int x = area.left; x < area.right; x += 2) {
                // The frame turned upright: frame (x, y) stands at (height - 1 - y, x).
                if (!detectRect.contains(height - 1 - y, x)) {
                    continue;
                }
                int luma = frame[y * width + x] & 0xff;
                sum += luma;
                squares += (long) luma * luma;
                count++;
            }
        }
        if (count == 0) {
            callback.onDetectCompletion(FaceStatusNewEnum.DetectRemindCodeBeyondPreviewFrame, "beyond", null, null);
            return;
        }
        double mean = (double) sum / count;
        double contrast = Math.sqrt(Math.max(0, (double) squares / count - mean * mean)) / 128.0;
        if (mean < config.getBrightnessValue()) {
            callback.onDetectCompletion(FaceStatusNewEnum.DetectRemindCodePoorIllumination, "poor illumination", null, null);
        } else if (contrast < 0.05) {
            callback.onDetectCompletion(FaceStatusNewEnum.DetectRemindCodeNoFaceDetected, "no face", null, null);
        } else {
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                int luma = frame[i] & 0xff;
                pixels[i] = Color.rgb(luma, luma, luma);
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            String score = String.format(java.util.Locale.ROOT, "%.3f", Math.min(1.0, contrast));
            images.put("frame_" + images.size() + "_" + score,
                    new ImageInfo(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)));
            callback.onDetectCompletion(FaceStatusNewEnum.OK, "ok", new HashMap<>(images), null);
        }
    }
}
