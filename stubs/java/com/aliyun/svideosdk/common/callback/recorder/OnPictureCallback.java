// Stand-in for the Aliyun short-video recorder SDK (a camera device and encoder that no registry serves):
// the photo callback.
package com.aliyun.svideosdk.common.callback.recorder;

import android.graphics.Bitmap;

public interface OnPictureCallback {
    void onPicture(Bitmap bitmap, byte[] data);
}
