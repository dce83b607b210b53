package util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CanvasImageUtils {
    private static final String TAG = "图片工具";

    /**
     * 保存为JPEG：目录不存在时创建，目录末尾可带 /
     */
    public static void saveBitmapAsJpg(Bitmap bitmap, String dir, String fileName, int quality) {
        File fileDir = new File(dir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(new File(fileDir, fileName))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "保存图片失败", e);
        }
    }
}
