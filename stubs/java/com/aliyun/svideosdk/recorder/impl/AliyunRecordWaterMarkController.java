// Stand-in for the Aliyun short-video recorder SDK (a camera device and encoder that no registry serves):
// one image paster (a watermark), placed by the ratios of the preview.
package com.aliyun.svideosdk.recorder.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.aliyun.svideosdk.common.struct.project.Source;

public class AliyunRecordWaterMarkController {
    private final Source source;
    private float widthRatio;
    private float heightRatio;
    private float xRatio;
    private float yRatio;
    private boolean edited;

    public AliyunRecordWaterMarkController(Source source) {
        this.source = source;
    }

    public void setWidthRatio(float widthRatio) { this.widthRatio = widthRatio; }
    public void setHeightRatio(float heightRatio) { this.heightRatio = heightRatio; }
    public void setXRadio(float xRatio) { this.xRatio = xRatio; }
    public void setYRatio(float yRatio) { this.yRatio = yRatio; }

    /** Ends the edit: from now on the paster is drawn. */
    public void endEdit() { edited = true; }

    /** Draws the image with its centre at the x and y ratios, sized by the width and height ratios. */
    public void draw(Canvas canvas, int width, int height) {
        Bitmap image = edited ? BitmapFactory.decodeFile(source.getPath()) : null;
        if (image == null) {
            return;
        }
        float w = widthRatio * width;
        float h = heightRatio * height;
        float x = xRatio * width;
        float y = yRatio * height;
        canvas.drawBitmap(image, null, new RectF(x - w / 2, y - h / 2, x + w / 2, y + h / 2), null);
    }
}
