// Stand-in for the Aliyun short-video recorder SDK (a camera device and encoder that no registry serves):
// the camera types, by the facing of Android's cameras.
package com.aliyun.svideosdk.common.struct.recorder;

public enum CameraType {
    BACK, FRONT
}
