// Stand-in for the Aliyun short-video recorder SDK (a camera device and encoder that no registry serves):
// the recorder. The camera is Android's Camera (Robolectric's device); a photo is a bitmap of the
// chosen picture size, a snapshot also carries the pasters; a clip is the time between start and
// stop, and finishing writes a file that lists the clips, since there is no encoder here.
package com.aliyun.svideosdk.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.aliyun.common.utils.Size;
import com.aliyun.svideosdk.common.callback.recorder.OnPictureCallback;
import com.aliyun.svideosdk.common.callback.recorder.OnRecordCallback;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.FlashType;
import com.aliyun.svideosdk.common.struct.recorder.MediaInfo;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the flash, zoom, exposure and picture size in fields and pushes them to the open Android
 * camera through applyParameters. The beauty level, focus mode and shutter sound are only stored
 * here, unlike the SDK, where they drive its beauty filter, focusing and shutter sound.
 */
public class AliyunIRecorder {
    /** The error reported when finishing without a clip. */
    public static final int ERROR_NO_CLIP = -20003002;

    private final AliyunIRecordPasterManager pasterManager = new AliyunIRecordPasterManager();
    private final AliyunIClipManager clipManager = new AliyunIClipManager();
    private MediaInfo mediaInfo;
    private SurfaceView displayView;
    private OnRecordCallback callback;
    private Camera camera;
    private CameraType cameraType = CameraType.BACK;
    private FlashType flashType = FlashType.OFF;
    private int pictureWidth;
    private int pictureHeight;
    private int focusMode;
    private float focusX;
    private float focusY;
    private float zoom;
    private int beautyLevel;
    private float exposure;
    private boolean shutterSound = true;
    private boolean autoClearClips;
    private String outputPath;
    private long recordStart = -1;

    /**
     * The context is ignored in this stub.
     */
    public AliyunIRecorder(Context context) {
    }

    public void setMediaInfo(MediaInfo mediaInfo) { this.mediaInfo = mediaInfo; }
    public AliyunIRecordPasterManager getPasterManager() { return pasterManager; }
    public AliyunIClipManager getClipManager() { return clipManager; }
    public void setIsAutoClearClipVideos(boolean autoClear) { this.autoClearClips = autoClear; }
    public void setDisplayView(SurfaceView view) { this.displayView = view; }
    public void setOnRecordCallback(OnRecordCallback callback) { this.callback = callback; }
    public void setFocusMode(int focusMode) { this.focusMode = focusMode; }
    public void setShutterSound(boolean shutterSound) { this.shutterSound = shutterSound; }
    public void setBeautyLevel(int beautyLevel) { this.beautyLevel = beautyLevel; }
    public int getBeautyLevel() { return beautyLevel; }
    public float getCurrentExposureCompensationRatio() { return exposure; }
    public void setOutputPath(String outputPath) { this.outputPath = outputPath; }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /** The Android camera id facing the given way, or -1. */
    private static int cameraId(CameraType type) {
        int facing = type == CameraType.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    public void startPreview() {
        if (camera != null) {
            return;
        }
        int id = cameraId(cameraType);
        if (id < 0) {
            if (callback != null) {
                callback.onError(-1);
            }
            return;
        }
        camera = Camera.open(id);
        applyParameters();
        try {
            if (displayView != null) {
                camera.setPreviewDisplay(displayView.getHolder());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        camera.startPreview();
        if (callback != null) {
            callback.onInitReady();
        }
    }

    private void applyParameters() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (pictureWidth > 0) {
            parameters.setPictureSize(pictureWidth, pictureHeight);
        }
        parameters.setFlashMode(flashType == FlashType.TORCH ? Camera.Parameters.FLASH_MODE_TORCH
                : flashType.name().toLowerCase());
        parameters.setExposureCompensation(Math.round(exposure * parameters.getMaxExposureCompensation()));
        if (parameters.isZoomSupported()) {
            parameters.setZoom(Math.round(zoom * parameters.getMaxZoom()));
        }
        camera.setParameters(parameters);
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stopPreview();
        callback = null;
    }

    public void setCamera(CameraType type) {
        if (type != cameraType) {
            cameraType = type;
            if (camera != null) {
                stopPreview();
                startPreview();
            }
        }
    }

    /** Switches to the other camera where there is one; returns the camera type now in use. */
    public int switchCamera() {
        CameraType other = cameraType == CameraType.BACK ? CameraType.FRONT : CameraType.BACK;
        if (cameraId(other) >= 0) {
            setCamera(other);
        }
        return cameraType.ordinal();
    }

    public void setLight(FlashType type) {
        flashType = type;
        applyParameters();
    }

    /** Steps to the next flash type and returns it. */
    public FlashType switchLight() {
        FlashType[] types = FlashType.values();
        setLight(types[(flashType.ordinal() + 1) % types.length]);
        return flashType;
    }

    public void setFocus(float x, float y) {
        focusX = x;
        focusY = y;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            int cx = Math.round(x * 2000 - 1000);
            int cy = Math.round(y * 2000 - 1000);
            Rect area = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100),
                    Math.min(1000, cx + 100), Math.min(1000, cy + 100));
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(parameters);
        }
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
        applyParameters();
    }

    public void setExposureCompensationRatio(float exposure) {
        this.exposure = exposure;
        applyParameters();
    }

    private Camera.Parameters parameters() {
        Camera opened = camera != null ? camera : Camera.open(Math.max(0, cameraId(cameraType)));
        Camera.Parameters parameters = opened.getParameters();
        if (opened != camera) {
            opened.release();
        }
        return parameters;
    }

    public List<Camera.Size> getSupportedPictureSize() {
        return parameters().getSupportedPictureSizes();
    }

    public List<Size> getSupportedPictureSizes() {
        List<Size> sizes = new ArrayList<>();
        for (Camera.Size size : getSupportedPictureSize()) {
            sizes.add(new Size(size.width, size.height));
        }
        return sizes;
    }

    public void setPictureSize(Camera.Size size) {
        setPictureSize(new Size(size.width, size.height));
    }

    public void setPictureSize(Size size) {
        pictureWidth = size.getWidth();
        pictureHeight = size.getHeight();
        applyParameters();
    }

    private Bitmap picture() {
        if (pictureWidth == 0) {
            Camera.Size size = parameters().getPictureSize();
            pictureWidth = size.width;
            pictureHeight = size.height;
        }
        Bitmap bitmap = Bitmap.createBitmap(pictureWidth, pictureHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }

    /** A photo of the preview, carrying the pasters. */
    public void takeSnapshot(boolean mirror, OnPictureCallback pictureCallback) {
        // Unlike the SDK, which hands back the captured image, both photo calls here give a blank
        // dark grey bitmap with null data, and the mirror flag is ignored.
        Bitmap bitmap = picture();
        pasterManager.draw(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
        pictureCallback.onPicture(bitmap, null);
    }

    /** A photo from the camera. */
    public void takePicture(boolean mirror, OnPictureCallback pictureCallback) {
        pictureCallback.onPicture(picture(), null);
    }

    public void startRecording() {
        recordStart = SystemClock.uptimeMillis();
    }

    public void stopRecording() {
        if (recordStart < 0) {
            return;
        }
        long duration = SystemClock.uptimeMillis() - recordStart;
        recordStart = -1;
        clipManager.clips.add(duration);
        if (callback != null) {
            callback.onClipComplete(duration > 0, duration);
        }
    }

    /** Writes the output file from the clips and reports it; without a clip, an error. */
    public void finishRecording() {
        if (callback == null) {
            return;
        }
        if (clipManager.clips.isEmpty() || outputPath == null) {
            callback.onError(ERROR_NO_CLIP);
            return;
        }
        try (FileWriter out = new FileWriter(outputPath)) {
            out.write("clips " + clipManager.clips + " " + mediaInfo.getVideoWidth() + "x" + mediaInfo.getVideoHeight() + "\n");
        } catch (IOException e) {
            callback.onError(-1);
            return;
        }
        if (autoClearClips) {
            clipManager.clips.clear();
        }
        callback.onFinish(outputPath);
    }
}
