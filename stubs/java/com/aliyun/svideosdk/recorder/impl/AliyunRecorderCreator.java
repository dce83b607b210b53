// Stand-in for the Aliyun short-video recorder SDK (a camera device and encoder that no registry serves):
// the factory of recorders.
package com.aliyun.svideosdk.recorder.impl;

import android.content.Context;

import com.aliyun.svideosdk.recorder.AliyunIRecorder;

public class AliyunRecorderCreator {
    public static AliyunIRecorder getRecorderInstance(Context context) {
        return new AliyunIRecorder(context);
    }
}
