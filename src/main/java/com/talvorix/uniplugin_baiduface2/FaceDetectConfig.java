/*
 * Holds one process-wide set of face screen settings: the uni-app module writes them from the JS
 * options just before it opens the screen, and readers use the getters. A key that is absent
 * leaves its field as it was, so a second call builds on the first instead of going back to the
 * defaults. Only busy and cameraType have their own setters, and busy alone is volatile, so a
 * write from one thread is seen by readers on another.
 */
package com.talvorix.uniplugin_baiduface2;

import com.alibaba.fastjson.JSONObject;

/** The face screen's settings, set from the module's options. */
public class FaceDetectConfig {
    /**
     * Created on the first getInstance call and never replaced, so values from an earlier start
     * carry into the next one.
     */
    private static FaceDetectConfig instance;

    /**
     * Both stay 0 until options supply them.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * setOptions never touches it: it starts false and changes only through setBusy.
     */
    private volatile boolean busy;
    private boolean showSound = true;
    private boolean showSwitchCamera = true;
    // 0 前置 1 后置
    private int cameraType = 0;
    // -361 及以下使用计算出的角度
    private int displayOrientation = -361;
    private String tipTextColor = "#333333";
    private boolean showBottomImage = false;
    private String copyrightText = "";
    private String copyrightColor = "#999999";

    public static synchronized FaceDetectConfig getInstance() {
        if (instance == null) {
            instance = new FaceDetectConfig();
        }
        return instance;
    }

    /** Takes the options that are given; the others keep their values. */
    public void setOptions(JSONObject options) {
        // A key that is present with a null value still counts: getIntValue and getBooleanValue
        // then give 0 or false, and getString gives null. For example, {cameraType: 1} on a fresh
        // instance sets cameraType to 1 and leaves showSound true and displayOrientation at -361.
        screenWidth = options.containsKey("screenWidth") ? options.getIntValue("screenWidth") : screenWidth;
        screenHeight = options.containsKey("screenHeight") ? options.getIntValue("screenHeight") : screenHeight;
        showSound = options.containsKey("showSound") ? options.getBooleanValue("showSound") : showSound;
        showSwitchCamera = options.containsKey("showSwitchCamera") ? options.getBooleanValue("showSwitchCamera") : showSwitchCamera;
        cameraType = options.containsKey("cameraType") ? options.getIntValue("cameraType") : cameraType;
        displayOrientation = options.containsKey("displayOrientation") ? options.getIntValue("displayOrientation") : displayOrientation;
        tipTextColor = options.containsKey("tipTextColor") ? options.getString("tipTextColor") : tipTextColor;
        showBottomImage = options.containsKey("showBottomImage") ? options.getBooleanValue("showBottomImage") : showBottomImage;
        copyrightText = options.containsKey("copyrightText") ? options.getString("copyrightText") : copyrightText;
        copyrightColor = options.containsKey("copyrightColor") ? options.getString("copyrightColor") : copyrightColor;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isShowSound() {
        return showSound;
    }

    public boolean isShowSwitchCamera() {
        return showSwitchCamera;
    }

    public int getCameraType() {
        return cameraType;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public String getTipTextColor() {
        return tipTextColor;
    }

    public boolean isShowBottomImage() {
        return showBottomImage;
    }

    public String getCopyrightText() {
        return copyrightText;
    }

    public String getCopyrightColor() {
        return copyrightColor;
    }
}
