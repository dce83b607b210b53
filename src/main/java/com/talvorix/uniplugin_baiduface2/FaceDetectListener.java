package com.talvorix.uniplugin_baiduface2;

/** The face screen as the module sees it: the module asks it to detect again. */
public interface FaceDetectListener {
    /**
     * Called on the UI thread, through FaceSDKModule.continueDetect.
     */
    void onDetectReset();
}
