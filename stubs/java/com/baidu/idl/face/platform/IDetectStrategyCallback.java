// Stand-in for the Baidu face SDK (face detection that no served package does):
// the detection callback.
package com.baidu.idl.face.platform;

import com.baidu.idl.face.platform.model.ImageInfo;

import java.util.HashMap;

public interface IDetectStrategyCallback {
    void onDetectCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> images,
            HashMap<String, ImageInfo> extraImages);
}
