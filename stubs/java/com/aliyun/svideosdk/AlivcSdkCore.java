// Stand-in for the Aliyun short-video recorder SDK (a camera device and encoder that no registry serves):
// its licence registration. Without the SDK's licence there is nothing to register against, so it
// always refuses.
package com.aliyun.svideosdk;

import android.content.Context;

public class AlivcSdkCore {
    public static boolean register(Context context) {
        return false;
    }
}
