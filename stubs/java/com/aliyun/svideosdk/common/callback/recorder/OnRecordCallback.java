// Stand-in for the Aliyun short-video recorder SDK (a camera device and encoder that no registry serves):
// the recording callback.
package com.aliyun.svideosdk.common.callback.recorder;

public interface OnRecordCallback {
    void onFinish(String outputPath);

    void onInitReady();

    void onProgress(long duration);

    void onMaxDuration();

    void onError(int errorCode);

    void onClipComplete(boolean validClip, long clipDuration);
}
