/*
 * Supplies the fixed Chinese prompt for each detection state from a single instance created up
 * front. Each getter returns a constant string with no lookup or formatting, so changing the
 * wording means editing the literal here.
 */
package com.talvorix.uniplugin_baiduface2;

/** 检测状态对应的提示文字 */
public class TipTextProvider {
    /**
     * Created when the class loads, so getInstance needs no locking and returns the same object on
     * every call.
     */
    private static final TipTextProvider INSTANCE = new TipTextProvider();

    public static TipTextProvider getInstance() {
        return INSTANCE;
    }

    public String getNoFaceTip() {
        return "把脸移入框内";
    }

    public String getPoorIlluminationTip() {
        return "光线再亮些";
    }

    public String getImageBlurredTip() {
        return "请握稳手机";
    }

    public String getOcclusionLeftEyeTip() {
        return "左眼有遮挡";
    }

    public String getOcclusionRightEyeTip() {
        return "右眼有遮挡";
    }

    public String getOcclusionNoseTip() {
        return "鼻子有遮挡";
    }

    public String getOcclusionMouthTip() {
        return "嘴巴有遮挡";
    }

    public String getOcclusionLeftContourTip() {
        return "左脸颊有遮挡";
    }

    public String getOcclusionRightContourTip() {
        return "右脸颊有遮挡";
    }

    public String getOcclusionChinContourTip() {
        return "下巴有遮挡";
    }

    /**
     * Pitch and yaw tips name the correction, not the fault. A pitch-up state asks the user to
     * lower the head slightly, and a yaw-left state asks them to turn right.
     */
    public String getPitchUpTip() {
        return "请略微低头";
    }

    public String getPitchDownTip() {
        return "请略微抬头";
    }

    public String getYawLeftTip() {
        return "请略微向右转头";
    }

    public String getYawRightTip() {
        return "请略微向左转头";
    }

    public String getTimeoutTip() {
        return "检测超时";
    }

    public String getTooFarTip() {
        return "请将脸部靠近一点";
    }

    public String getTooCloseTip() {
        return "请将脸部离远一点";
    }

    public String getLeftEyeClosedTip() {
        return "请睁开左眼";
    }

    public String getRightEyeClosedTip() {
        return "请睁开右眼";
    }

    /**
     * The tips from here on ask for a liveness action such as blinking or opening the mouth, not
     * for a pose or occlusion to be corrected.
     */
    public String getLiveEyeTip() {
        return "眨眨眼";
    }

    public String getLiveMouthTip() {
        return "张张嘴";
    }

    public String getLivePitchUpTip() {
        return "缓慢抬头";
    }

    public String getLivePitchDownTip() {
        return "缓慢低头";
    }

    public String getLiveYawLeftTip() {
        return "向左缓慢转头";
    }

    public String getLiveYawRightTip() {
        return "向右缓慢转头";
    }

    public String getLiveYawTip() {
        return "摇摇头";
    }

    public String getCompleteTip() {
        return "非常好";
    }
}
