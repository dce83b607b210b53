/*
 * Device helpers: clearing a path, totalling file sizes, checking the write permission and
 * battery-optimisation exemption, and asking for one permission chosen by a numeric code. The two
 * file helpers walk folders recursively, and deleteAllFile hands each child to
 * CanvasImageUtils.deleteAllFile. None of the helpers keeps state.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

public class MobileInfoUtils {

    /** 删除路径下的所有文件（文件本身或文件夹里的内容） */
    public static void deleteAllFile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        // A path that cannot be listed, such as a plain or missing file, is deleted itself. A
        // folder has only its contents removed and is kept.
        if (children == null) {
            file.delete();
            return;
        }
        for (File child : children) {
            CanvasImageUtils.deleteAllFile(child);
        }
    }

    /** 路径下所有文件的大小（字节），没有时为 0 */
    public static long getAllFileSize(String path) {
        File file = new File(path);
        // A missing path is not a directory either, and File.length gives it 0, so a bad path
        // gives 0 rather than an error.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Only file lengths add up, and an unlistable folder adds 0. Example: a folder
                // holding a 10-byte file and a subfolder with a 5-byte file gives 15.
                size += getAllFileSize(child.getPath());
            }
        }
        return size;
    }

    /** 是否可以写外部存储 */
    public static boolean getWritePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** 是否已忽略电池优化 */
    public static boolean isIgnoring(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A null PowerManager gives false rather than an exception.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /** 按请求码申请对应的权限，结果回到 onRequestPermissionsResult */
    public static void requestPermissionByCode(Context context, int code) {
        String permission;
        // The code picks the permission and is also passed as the request code, so the result
        // callback can tell which request it answers. Unknown codes return without asking.
        switch (code) {
            case 1001:
                permission = Manifest.permission.ACCESS_FINE_LOCATION;
                break;
            case 1002:
                permission = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
                break;
            case 1003:
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                break;
            case 1004:
                permission = Manifest.permission.POST_NOTIFICATIONS;
                break;
            case 1005:
                permission = Manifest.permission.CAMERA;
                break;
            case 1006:
                permission = Manifest.permission.RECORD_AUDIO;
                break;
            default:
                return;
        }
        // context must be an Activity. Any other Context fails the cast with a ClassCastException.
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, code);
    }
}
