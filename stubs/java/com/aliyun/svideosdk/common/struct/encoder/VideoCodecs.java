// Stand-in for the Aliyun short-video recorder SDK (a camera device and encoder that no registry serves):
// the video codecs.
package com.aliyun.svideosdk.common.struct.encoder;

public enum VideoCodecs {
    H264_HARDWARE, H264_SOFT_OPENH264
}
