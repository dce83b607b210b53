// Stand-in for the Aliyun short-video recorder SDK (a camera device and encoder that no registry serves):
// the flash types, in the order that switchLight steps through them.
package com.aliyun.svideosdk.common.struct.recorder;

public enum FlashType {
    OFF, ON, AUTO, TORCH
}
