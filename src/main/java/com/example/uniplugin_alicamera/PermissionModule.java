/*
 * Checks and requests camera, microphone and external-storage write permissions for uni-app
 * JavaScript. The check methods return the code from checkSelfPermission as is: 0 when granted, -1
 * when denied. Each request method stores its callback in a field and asks the host Activity using
 * a fixed request code. onRequestPermissionsResult then matches that code back to the stored
 * callback and passes it the grant status.
 */
package com.example.uniplugin_alicamera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

//和权限相关的事件处理
public class PermissionModule extends UniModule {

    /**
     * There is one pending callback per permission type. A second request of the same type
     * replaces the first before it is answered, so only the latest callback is called.
     */
    private UniJSCallback cameraCallback;
    private UniJSCallback audioCallback;
    private UniJSCallback photoCallback;

    //判断当前相机权限的授权状态:0 有权限 -1 没有权限
    @UniJSMethod(uiThread=false)
    public int cameraAuthorizedCode() {
        return ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(),
                Manifest.permission.CAMERA);
    }

    //判断当前麦克风的授权状态
    @UniJSMethod(uiThread=false)
    public int audioAuthorizedCode() {
        return ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(),
                Manifest.permission.RECORD_AUDIO);
    }

    //判断当前相册的授权状态
    @UniJSMethod(uiThread=false)
    public int photoAuthorizedCode() {
        return ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    //获取相机权限
    @UniJSMethod(uiThread=false)
    public void requestCameraAuthorized(UniJSCallback callback) {
        this.cameraCallback = callback;
        // The SDK context must be an Activity, or this cast throws. onRequestPermissionsResult
        // uses code 1000 to route the answer to cameraCallback.
        ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext()
                , new String[]{Manifest.permission.CAMERA}, 1000);
    }

    //获取麦克风权限
    @UniJSMethod(uiThread=false)
    public void requestAudioAuthorized(UniJSCallback callback) {
        this.audioCallback = callback;
        // Code 1001 routes the answer to audioCallback.
        ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext()
                , new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
    }

    //获取相册权限
    @UniJSMethod(uiThread=false)
    public void requestPhotoAuthorized(UniJSCallback callback) {
        this.photoCallback = callback;
        // Code 1002 routes the answer to photoCallback.
        ActivityCompat.requestPermissions((Activity) mUniSDKInstance.getContext()
                , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request delivers no results, and counts as denied (-1).
        int status = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;

        // Only the first grant result is read, because each request asks for a single permission.
        // Request codes other than 1000 to 1002 match no case, so no callback is called.
        switch (requestCode) {
            case 1000: {
                if (this.cameraCallback != null) {
                    this.cameraCallback.invoke(status);
                }
                break;
            }
            case 1001: {
                if (this.audioCallback != null) {
                    this.audioCallback.invoke(status);
                }
                break;
            }
            case 1002: {
                if (this.photoCallback != null) {
                    this.photoCallback.invoke(status);
                }
                break;
            }
        }
    }
}
