/*
 * Changes the shared face SDK configuration in place: it turns on prompt sounds and sets the
 * minimum brightness to 40.
 */
package com.talvorix.uniplugin_baiduface2;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;

/** 人脸 SDK 的检测配置 */
public class FaceSdkSetup {
    public static void init() {
        FaceConfig faceConfig = FaceSDKManager.getInstance().getFaceConfig();
        // 开启提示音
        faceConfig.setSound(true);
        // 光照最低值
        faceConfig.setBrightnessValue(40f);
    }
}
