/*
 * Flips, rotates and crops image files for the uni-app JavaScript side, saving the results as
 * JPEG. Each exposed method reads its options from a JSON object, filling in defaults for any that
 * are missing. It then decodes the file at url on a new thread and transforms it with mirrorImage
 * or cropBitmap. The result is written with CanvasImageUtils.saveBitmapAsJpg. The callback gets
 * one JSON object with a message, and only on success also gets result, set to outPath + "/" +
 * fileName. A missing or empty url is answered at once on the calling thread; every other answer
 * comes from the worker thread.
 */
package com.example.uniplugin_alicamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import util.CanvasImageUtils;

public class ImageModule extends UniModule {

    /**
     * A flip option counts only when its key is present and true. angle defaults to 0, which means
     * no rotation, and quality defaults to 80, which is passed as is to the JPEG writer.
     */
    @UniJSMethod(uiThread = false)
    public void getMirrorImage(JSONObject param, final UniJSCallback callback){
        boolean horizontalFlip = param.containsKey("horizontalFlip") &&  param.getBooleanValue("horizontalFlip");
        boolean verticalFlip =  param.containsKey("verticalFlip") &&  param.getBooleanValue("verticalFlip");
        float angle = param.containsKey("angle") ? param.getFloatValue("angle") : 0f ;
        final String url =  param.containsKey("url") ? param.getString("url") : null;
        final int quality = param.containsKey("quality") ? param.getIntValue("quality") : 80 ;
        // current is read once, so the default folder and the default file name share it. For
        // example, with current 12345 and neither outPath nor fileName given, the image is saved
        // as fileName 12345.jpg under the uni-app _doc/ path followed by uniapp_temp_12345.
        final long current = System.currentTimeMillis() ;

        final String outPath =  param.containsKey("outPath") ? param.getString("outPath") :
                mUniSDKInstance.rewriteUri( Uri.parse("_doc/"),"file").getPath()+"uniapp_temp_"+current;

        final String fileName =  param.containsKey("fileName") ? param.getString("fileName") : current + ".jpg";

        // Each call builds its own returnData here, and only its worker thread fills it in later.
        final JSONObject returnData = new JSONObject();

        // url is used as a plain file-system path, since BitmapFactory.decodeFile takes a path
        // name.
        if (url!=null && !url.isEmpty()) {
            // 开启子线程进行图片翻转操作
            new Thread(()->{
                Bitmap originalBitmap = BitmapFactory.decodeFile(url);
                // decodeFile gives null when the file can't be decoded, and this check keeps
                // mirrorImage from being called on null.
                Bitmap flippedBitmap = originalBitmap == null ? null : mirrorImage(originalBitmap, horizontalFlip, verticalFlip,angle);
                // A path that decodes to no image, or an outPath that can't be written, fails with no result.
                if(flippedBitmap == null || !CanvasImageUtils.saveBitmapAsJpg(flippedBitmap, outPath,fileName,quality)){
                    if(callback!=null) {
                        returnData.put("message", "翻转图片失败");
                        callback.invoke(returnData);
                    }
                    return;
                }
                if(callback!=null){
                    returnData.put("message" ,"翻转图片成功");
                    // result is set only on this success path, so callers can test for it to tell
                    // success from failure.
                    returnData.put("result",outPath+"/"+fileName);
                    callback.invoke(returnData);
                }
            }).start();
        }else {
            // When url is empty, no thread is started and the callback runs right away.
            if(callback!=null){
                returnData.put("message" ,"图片地址不能为空");
                callback.invoke(returnData);
            }
        }
    }

    // 注意：采用百分比传入
    @UniJSMethod(uiThread = false)
    public void getCropImage(JSONObject param, final UniJSCallback callback){
        final String url =  param.containsKey("url") ? param.getString("url") : null;
        // xs and ys are the start of the crop and xe and ye its end, each as a fraction of the
        // image size. If all four are missing they default to 0, which gives a width of 0 and so a
        // failed crop.
        float xs = param.containsKey("xs") ? param.getFloatValue("xs") : 0f ;
        float ys = param.containsKey("ys") ? param.getFloatValue("ys") : 0f ;
        float xe = param.containsKey("xe") ? param.getFloatValue("xe") : 0f ;
        float ye = param.containsKey("ye") ? param.getFloatValue("ye") : 0f ;
        final int quality = param.containsKey("quality") ? param.getIntValue("quality") : 80 ;

        final long current = System.currentTimeMillis() ;
        final String outPath =  param.containsKey("outPath") ? param.getString("outPath") :
                mUniSDKInstance.rewriteUri( Uri.parse("_doc/"),"file").getPath()+"uniapp_temp_"+current;
        final String fileName =  param.containsKey("fileName") ? param.getString("fileName") : current + ".jpg";

        final JSONObject returnData = new JSONObject();

        if (url!=null && !url.isEmpty()) {
            // 开启子线程进行图片裁剪操作
            new Thread(()->{
                Bitmap originalBitmap = BitmapFactory.decodeFile(url);
                // For example, a 400x300 image with xs 0.25, ys 0.1, xe 0.75 and ye 0.5 gives x
                // 100, y 30, width 200 and height 120. Values that reach outside the image are
                // rejected by cropBitmap, not clamped.
                Bitmap cropBitmap = originalBitmap == null ? null : cropBitmap(originalBitmap,
                                        Math.round(originalBitmap.getWidth() * xs),
                                        Math.round(originalBitmap.getHeight() * ys),
                                        Math.round((xe-xs) * originalBitmap.getWidth()),
                                        Math.round((ye-ys) * originalBitmap.getHeight()));
                // An outPath that can't be written fails like an invalid crop, with no result.
                if(cropBitmap == null || !CanvasImageUtils.saveBitmapAsJpg(cropBitmap, outPath,fileName,quality)){
                    if(callback!=null) {
                        returnData.put("message", "裁剪图片失败");
                        callback.invoke(returnData);
                    }
                    return;
                }
                if(callback!=null){
                    returnData.put("message" ,"裁剪图片成功");
                    returnData.put("result",outPath+"/"+fileName);
                    callback.invoke(returnData);
                }
            }).start();
        }else {
            // As in getMirrorImage, an empty url is answered on the calling thread without
            // starting a thread.
            if(callback!=null){
                returnData.put("message" ,"图片地址不能为空");
                callback.invoke(returnData);
            }
        }
    }


    // 图片翻转
    public Bitmap mirrorImage(Bitmap original, boolean mirrorHorizontally, boolean mirrorVertically,float angle) {
        // Returns a new bitmap. Setting both flips together gives the same image as a 180° turn.
        Matrix matrix = new Matrix();
        if (mirrorHorizontally) {
            matrix.preScale(-1, 1);
        }
        if (mirrorVertically) {
            matrix.preScale(1, -1);
        }
        // postRotate applies after the flips, so the image is mirrored first and then turned by
        // angle degrees. A positive angle turns it clockwise on screen, because y points down.
        if(angle!=0){
            matrix.postRotate(angle);
        }
        float translateX = mirrorHorizontally ? original.getWidth() : 0;
        float translateY = mirrorVertically ? original.getHeight() : 0;
        matrix.postTranslate(translateX, translateY);
        // Passing true smooths the pixels when rotating. For angles that aren't multiples of 90,
        // the new bitmap is sized to the rotated bounds, so it is larger than the original.
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    // 图片裁剪
    public Bitmap cropBitmap(Bitmap originalBitmap, int x, int y, int width, int height) {
        // This check keeps the rectangle inside the bitmap, since Bitmap.createBitmap throws
        // otherwise. For example, on a 400-wide image, x 300 with width 200 reaches 500 > 400, so
        // null is returned.
        if (originalBitmap == null || x < 0 || y < 0 || width <= 0 || height <= 0 ||
                x + width > originalBitmap.getWidth() || y + height > originalBitmap.getHeight()) {
            // 输入参数无效，无法裁剪图片
            return null;
        }
        // 使用 Bitmap.createBitmap() 方法进行图片裁剪
        return Bitmap.createBitmap(originalBitmap, x, y, width, height);
    }
}
