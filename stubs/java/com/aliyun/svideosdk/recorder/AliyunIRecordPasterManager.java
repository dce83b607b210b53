// Stand-in for the Aliyun short-video recorder SDK (a camera device and encoder that no registry serves):
// the paster manager, which keeps the pasters that a snapshot carries.
package com.aliyun.svideosdk.recorder;

import android.graphics.Canvas;

import com.aliyun.svideosdk.common.struct.project.Source;
import com.aliyun.svideosdk.recorder.impl.AliyunRecordWaterMarkController;

import java.util.ArrayList;
import java.util.List;

public class AliyunIRecordPasterManager {
    private final List<AliyunRecordWaterMarkController> pasters = new ArrayList<>();

    public AliyunRecordWaterMarkController addImage(Source source) {
        AliyunRecordWaterMarkController paster = new AliyunRecordWaterMarkController(source);
        pasters.add(paster);
        return paster;
    }

    public void remove(AliyunRecordWaterMarkController paster) {
        pasters.remove(paster);
    }

    void draw(Canvas canvas, int width, int height) {
        for (AliyunRecordWaterMarkController paster : pasters) {
            paster.draw(canvas, width, height);
        }
    }
}
