// Stand-in for the Aliyun short-video recorder SDK (a camera device and encoder that no registry serves):
// the video qualities.
package com.aliyun.svideosdk.common.struct.common;

public enum VideoQuality {
    SSD, HD, SD, LD, PD, EPD
}
