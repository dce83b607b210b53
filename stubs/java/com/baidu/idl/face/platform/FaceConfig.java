// Stand-in for the Baidu face SDK (face detection that no served package does):
// the detection settings.
package com.baidu.idl.face.platform;

public class FaceConfig {
    private boolean sound = true;
    private float brightnessValue = 40f;

    public boolean isSound() { return sound; }
    public void setSound(boolean sound) { this.sound = sound; }
    /** The least mean luminance (0 to 255) of a usable frame. */
    public float getBrightnessValue() { return brightnessValue; }
    public void setBrightnessValue(float brightnessValue) { this.brightnessValue = brightnessValue; }
}
