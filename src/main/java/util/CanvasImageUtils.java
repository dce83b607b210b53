/*
 * Static file and image helpers: they draw watermark text lines into a PNG, save bitmaps as JPEG,
 * move, copy and delete files, and compress video by running an ffmpeg process. Only the
 * text-to-image path shares state. initCanvasParam stores the canvas options that later
 * convertTextToImage calls read for the image height, so it must run first for a custom height to
 * apply. Failures are logged, returned as false or passed to the callback's onError.
 */
package util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.example.uniplugin_alicamera.MyCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CanvasImageUtils {
    private static final String TAG = "图片工具";

    // canvas 的参数（canvasHeight）
    private static JSONObject canvasParams = new JSONObject();

    /**
     * canvasParams is replaced as a whole, not merged, on each call. It starts empty, so the
     * default height applies until this runs.
     */
    public static void initCanvasParam(JSONObject params) {
        // Null resets it to an empty object, which brings back the default height.
        canvasParams = params == null ? new JSONObject() : params;
    }

    /**
     * 把文字逐行画成 PNG：宽为屏幕宽度，高为 canvasHeight（默认屏幕高度的 40%），保存在外部文件目录
     */
    public static void convertTextToImage(Context context, String fileName, ArrayList lines) {
        // Uses the system display metrics rather than the context's, so the width is the full
        // screen width in pixels.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int width = metrics.widthPixels;
        // Example: with heightPixels 2400 and no canvasHeight, the image is 960 pixels high.
        int height = canvasParams.containsKey("canvasHeight") ? canvasParams.getIntValue("canvasHeight")
                : (int) (metrics.heightPixels * 0.4);
        // A new ARGB_8888 bitmap starts fully transparent, so only the white text is opaque in the
        // PNG.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Each line gets an equal band. max(1, …) stops an empty list from dividing by zero and
        // produces a blank PNG instead.
        float lineHeight = (float) height / Math.max(1, lines.size());
        // The font is 80% of a band, capped at one twelfth of the width. Example: width 1080,
        // height 120 and two lines give 60-pixel bands and a 48 px font, under the 90 px cap.
        paint.setTextSize(Math.min(lineHeight * 0.8f, width / 12f));
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(String.valueOf(lines.get(i)), width * 0.05f, lineHeight * (i + 0.8f), paint);
        }
        // A file with the same name is overwritten. If the write fails, only the log entry shows
        // it.
        File file = new File(context.getExternalFilesDir(""), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "保存水印失败", e);
        }
    }

    /**
     * 保存为JPEG：目录不存在时创建，目录末尾可带 /；写入成功时为 true
     */
    public static boolean saveBitmapAsJpg(Bitmap bitmap, String dir, String fileName, int quality) {
        // The result of mkdirs is ignored. A folder that could not be made shows up as the
        // IOException below, and the method returns false.
        File fileDir = new File(dir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(new File(fileDir, fileName))) {
            // The result of compress is returned as it is, so false covers both a failed encode
            // and a file that could not be opened.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "保存图片失败", e);
            return false;
        }
    }

    /** 移动文件 */
    public static void moveFile(String from, String to) {
        File source = new File(from);
        File target = new File(to);
        // The target's parent folders are created before either attempt.
        target.getParentFile().mkdirs();
        // A rename is tried first. Only if it fails is the file copied, and the source is deleted
        // only when the copy succeeded, so a failed copy leaves the source in place.
        if (!source.renameTo(target) && copyFile(from, to)) {
            source.delete();
        }
    }

    /** 复制文件，源文件保留；成功时为 true */
    public static boolean copyFile(String from, String to) {
        // Copies in 8 KB chunks. The target is created or truncated when opened, so an error
        // partway through returns false and can leave a partly written file.
        try (FileInputStream in = new FileInputStream(from); FileOutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Log.e(TAG, "复制文件失败", e);
            return false;
        }
        return true;
    }

    /**
     * The result of delete is ignored, so a file that cannot be deleted stays without any notice.
     */
    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /** 删除文件，或文件夹及其中的全部内容 */
    public static void deleteAllFile(File file) {
        // Works depth first: children are deleted before their folder, because delete removes only
        // an empty folder. For a plain file listFiles gives null, and the file is deleted
        // directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllFile(child);
            }
        }
        file.delete();
    }

    /** 用 ffmpeg 执行压缩命令，成功回调 {path: newPath} */
    public static void compressVideo(String newPath, String[] command, MyCallback callback) {
        // The arguments go in as a list, not a shell string, so each element reaches ffmpeg whole.
        // -y comes before the caller's arguments so that an existing output is overwritten.
        List<String> args = new ArrayList<>();
        args.add("ffmpeg");
        args.add("-y");
        for (String arg : command) {
            args.add(arg);
        }
        JSONObject result = new JSONObject();
        try {
            // Runs on the calling thread and blocks until ffmpeg exits. stderr is merged into
            // stdout so one reader sees both.
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            StringBuilder output = new StringBuilder();
            // The output is read to its end before waitFor so the process cannot stall on a full
            // pipe. The text is kept for the error result.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line).append('\n');
                }
            }
            int code = process.waitFor();
            // Exit code 0 is the only success. The return skips the onError call below.
            if (code == 0) {
                result.put("path", newPath);
                callback.onSuccess(result);
                return;
            }
            result.put("msg", "压缩失败");
            result.put("code", code);
            result.put("output", output.toString());
        } catch (IOException | InterruptedException e) {
            // If the process cannot start, or the wait is interrupted, the result carries the
            // exception text and no exit code.
            result.put("msg", "压缩失败");
            result.put("error", e.toString());
        }
        callback.onError(result);
    }
}
