/*
 * Draws a white mask over the camera preview with a round hole, a blue ring around the hole and
 * one line of tip text under it. onLayout works out the radius from the configured screen width
 * and caches it in round, and both onDraw and getRound read that cache, so before the first layout
 * the radius is 0. getPreviewDetectRect applies the same two ratios to preview dimensions.
 */
package com.talvorix.uniplugin_baiduface2.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** 检测框：预览上方遮罩中的圆形区域，和圆下方的提示文字（上方是按钮和顶部提示） */
public class FaceDetectRoundView extends View {
    // 圆的直径占屏幕宽度的比例，圆心在高度的比例处
    private static final float WIDTH_RATIO = 0.66f;
    private static final float HEIGHT_RATIO = 0.4f;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 0 means unknown, and onLayout then uses the view's own width.
     */
    private int screenWidth;
    /**
     * Changes only the ring's opacity: alpha 255 when true and 160, about 63%, when false.
     */
    private boolean activeLive;
    private String tipTopText = "";
    private float round;

    public FaceDetectRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.WHITE);
        framePaint.setColor(Color.rgb(0x2B, 0x7F, 0xFF));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(6);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        // requestLayout is used rather than invalidate because the radius is recomputed only in
        // onLayout.
        requestLayout();
    }

    public void setIsActiveLive(boolean activeLive) {
        this.activeLive = activeLive;
        invalidate();
    }

    public void setTipTopText(String text) {
        tipTopText = text == null ? "" : text;
        // 读屏软件读出提示
        setContentDescription(tipTopText);
        invalidate();
    }

    /** 圆的半径，布局后为正数 */
    public float getRound() {
        return round;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: screenWidth 1080 and a 1080-wide view give round = 1080 × 0.66 / 2 = 356.4.
        // With a 720-wide view the width is capped at 720, which gives 237.6.
        int width = screenWidth > 0 ? Math.min(screenWidth, right - left) : right - left;
        round = width * WIDTH_RATIO / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() * HEIGHT_RATIO;
        Path mask = new Path();
        // EVEN_ODD turns the circle inside the full-view rectangle into a hole, so only the area
        // outside it is painted white.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        mask.addCircle(cx, cy, round, Path.Direction.CW);
        canvas.drawPath(mask, maskPaint);
        framePaint.setAlpha(activeLive ? 255 : 160);
        canvas.drawCircle(cx, cy, round, framePaint);
        // The text size follows the circle: a radius of 356.4 gives 71.28 px text, whose baseline
        // sits a quarter radius plus one text height below the circle.
        textPaint.setTextSize(round / 5);
        canvas.drawText(tipTopText, cx, cy + round + round / 4 + textPaint.getTextSize(), textPaint);
    }

    /**
     * 检测框在竖直预览中的位置：预览宽 previewHeight、高 previewWidth，按屏幕宽度缩放
     */
    public static Rect getPreviewDetectRect(int screenWidth, int previewHeight, int previewWidth) {
        // scale maps screen pixels onto the preview's short side. With no screen width the scale
        // is 1 but the radius works out from 0, so the rect is empty.
        float scale = screenWidth > 0 ? (float) previewHeight / screenWidth : 1f;
        int radius = (int) (screenWidth * WIDTH_RATIO / 2 * scale);
        int cx = previewHeight / 2;
        int cy = (int) (previewWidth * HEIGHT_RATIO);
        // Example: screenWidth 1080, previewHeight 720 and previewWidth 1280 give a scale of
        // 0.667, a radius of 237 and a centre of (360, 512), so the result is Rect(123, 275, 597,
        // 749).
        return new Rect(cx - radius, cy - radius, cx + radius, cy + radius);
    }
}
