/*
 * Bridges JS calls to the face screen. startFaceDetect stores the options and the callback and
 * then opens FaceDetectActivity, and onBestImage sends results back through that callback. While
 * the screen is open, continueDetect and setBusy steer it. Both the listener and the callback are
 * static, so only the latest registered listener and the latest callback receive traffic.
 */
package com.talvorix.uniplugin_baiduface2;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/** uni-app module that starts the face screen and hands its best image to JS. */
public class FaceSDKModule extends UniModule {
    /**
     * Stays null until registerContinueLiveCallback runs, and continueDetect does nothing before
     * then.
     */
    private static FaceDetectListener detectListener;
    private static UniJSCallback faceCallback;

    public static void registerContinueLiveCallback(FaceDetectListener listener) {
        detectListener = listener;
    }

    /** The best image of a detection, as base64 JPEG. */
    public static void onBestImage(String base64Image) {
        // An image that arrives before any startFaceDetect call is dropped.
        if (faceCallback != null) {
            JSONObject result = new JSONObject();
            result.put("base64Image", base64Image);
            // invokeAndKeepAlive leaves the JS callback usable, so one startFaceDetect call can
            // receive several images.
            faceCallback.invokeAndKeepAlive(result);
        }
    }

    /** 打开人脸检测页面 */
    @UniJSMethod(uiThread = true)
    public void startFaceDetect(JSONObject options, UniJSCallback callback) {
        // A null options object becomes an empty one, so every earlier value is kept instead of a
        // NullPointerException being thrown.
        FaceDetectConfig.getInstance().setOptions(options == null ? new JSONObject() : options);
        // The callback is stored before the activity starts, so an image produced right after
        // launch already has a callback to go to.
        faceCallback = callback;
        Intent intent = new Intent(mUniSDKInstance.getContext(), FaceDetectActivity.class);
        mUniSDKInstance.getContext().startActivity(intent);
    }

    /** 继续检测 */
    @UniJSMethod(uiThread = true)
    public void continueDetect() {
        if (detectListener != null) {
            detectListener.onDetectReset();
        }
    }

    /** 忙碌时页面不响应关闭、声音、切换，也不随暂停释放相机 */
    @UniJSMethod(uiThread = true)
    public void setBusy(boolean busy) {
        FaceDetectConfig.getInstance().setBusy(busy);
    }
}
