/*
 * Exposes WeChat sharing and mini-program launching to uni-app JavaScript. Each @UniJSMethod reads
 * its options from a JSON object and sets up the shared IWXAPI through initWxApi. It then builds a
 * WeChat OpenSDK request and reports the boolean from sendReq through fCallback as a result key.
 * Early stops, such as a missing key, a failed registration or an unusable file path, are reported
 * under a message key instead, and nothing is sent. The video, image and file shares choose
 * between two routes: when WeChat and Android are both new enough, the source is copied into the
 * app's shareData directory and passed as a FileProvider content URI; otherwise the original
 * absolute path is passed. The api field is the only state shared across calls, and
 * checkVersionValid depends on it already being set.
 */
package com.example.uniplugin_wxmodule;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import util.MobileInfoUtils;

public class WxShareModule extends UniModule {
    private static final String TAG = "微信分享";

    /**
     * Created by the first call that supplies a non-empty wxKey and then reused by every method;
     * once it is set, later wxKey values are never read.
     */
    private IWXAPI api;

    @UniJSMethod(uiThread = false)
    public void test() {
        JSONObject jsonObject = new JSONObject();
        //小程序id
        jsonObject.put("wxKey", "YOUR_WX_APP_ID");
        jsonObject.put("url","https://oss.console.aliyun.com/bucket/oss-cn-guangzhou/sample-bucket/object?path=video%2F");
        //小程序原始id
        jsonObject.put("userName", "YOUR_MINI_PROGRAM_ID");
        //小程序页面路径
        jsonObject.put("path", "/pages/index/index?target=login");
        jsonObject.put("type", "0");
    }

    /**
     * 分享小程序
     */
    @UniJSMethod(uiThread = false)
    public void shareMiniProgram(JSONObject jsonParam, UniJSCallback callback) {
        // Each option falls back to an empty string, or 0 for miniType, when its key is absent, so
        // a missing field is sent as blank.
        String webUrl = jsonParam.containsKey("webUrl") ? jsonParam.getString("webUrl") : "";
        String path = jsonParam.containsKey("path") ? jsonParam.getString("path") : "";
        String userName = jsonParam.containsKey("userName") ? jsonParam.getString("userName") : "";
        int miniType = jsonParam.containsKey("miniType") ? jsonParam.getInteger("miniType") : 0;
        String title = jsonParam.containsKey("title") ? jsonParam.getString("title") : "";
        String description = jsonParam.containsKey("description") ? jsonParam.getString("description") : "";

        // Initialisation comes after parsing, and on failure initWxApi has already invoked the
        // callback with a message. Returning here means the callback is not invoked a second time
        // through fCallback.
        boolean ready = initWxApi(jsonParam, callback);
        if (!ready) return;
        WXMiniProgramObject miniprogramObj = new WXMiniProgramObject();
        //网页链接
        miniprogramObj.webpageUrl = webUrl;
        //0: 正式版,1: 开发版,2: 体验版
        miniprogramObj.miniprogramType = miniType;
        //小程序的原始ID
        miniprogramObj.userName = userName;
        //小程序页面路径
        miniprogramObj.path = path;
        WXMediaMessage message = new WXMediaMessage(miniprogramObj);
        message.title = title;
        message.description = description;
        //缩略图
        message.thumbData = getThumb(jsonParam);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the current time in milliseconds, so requests made at least a
        // millisecond apart get different ids.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // The scene is fixed to a chat session here, so unlike the other shares this method
        // ignores the type option.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // The boolean from sendReq is passed on unchanged as the result.
        boolean sent = api.sendReq(req);
        fCallback(callback, sent);
    }

    @UniJSMethod(uiThread = false)
    public void shareWeb(JSONObject jsonParam, UniJSCallback callback) {
        String webUrl = jsonParam.containsKey("url") ? jsonParam.getString("url") : "";
        String title = jsonParam.containsKey("title") ? jsonParam.getString("title") : "";
        String description = jsonParam.containsKey("description") ? jsonParam.getString("description") : "";
        boolean ready = initWxApi(jsonParam, callback);
        if (!ready) return;
        //初始化一个WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        //网页的url地址
        webpage.webpageUrl = webUrl;
        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // 分享标题
        msg.title = title;
        // 分享描述
        msg.description = description;
        // 获取缩略图数据
        msg.thumbData = getThumb(jsonParam);
        // 封装请求对象
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        //分享场景
        req.scene = getShareType(jsonParam);
        //调用 api 接口发送数据到微信
        fCallback(callback, api.sendReq(req));
    }

    /**
     * 分享视频
     */
    @UniJSMethod(uiThread = false)
    public void shareVideo(JSONObject jsonParam, UniJSCallback callback) {
        String videoPath = jsonParam.containsKey("url") ? jsonParam.getString("url") : "";
        String title = jsonParam.containsKey("title") ? jsonParam.getString("title") : "";
        String description = jsonParam.containsKey("description") ? jsonParam.getString("description") : "";
        // The default file name is the last segment after '/'; for example '/storage/x/clip.mp4'
        // gives 'clip.mp4'. An empty url splits to a single empty segment, giving an empty name
        // that resolveShareTarget rejects.
        String[] urlPart = videoPath.split("/");
        String fileNameParam = jsonParam.containsKey("fileName") ? jsonParam.getString("fileName") : urlPart[urlPart.length - 1];
        String realPath = "";
        JSONObject returnParam = new JSONObject();
        boolean ready = initWxApi(jsonParam, callback);
        if (!ready) return;
        // checkVersionValid reads api, so it must come after the successful initWxApi above. When
        // both checks pass, the FileProvider route is taken; otherwise WeChat gets a plain
        // absolute path to a file that must already exist.
        if (checkVersionValid() && checkAndroidNotBelowN()) {
            // Copies land in shareData under the app's external files directory, the same
            // directory that shareFile empties. This method does not clear it first.
            String baseUrl = mUniSDKInstance.getContext().getExternalFilesDir(null) + "/shareData/";
            String srcPath = resolveShareTarget(baseUrl, fileNameParam);
            if (srcPath != null) {
                // If the copy fails, no target file exists, so getFileUri returns an empty string
                // and the empty-path message below is sent.
                moveFile(videoPath, srcPath);
                File file = new File(srcPath);
                //处理后拿到真实路径
                realPath = getFileUri(mUniSDKInstance.getContext(), file);
            }
        } else {
            File file = new File(videoPath);
            if (file.exists()) {
                realPath = file.getAbsolutePath();
            }
        }
        // An empty realPath covers every failure above: a rejected name, a failed copy, or a
        // missing file on the legacy route.
        if (realPath.isEmpty()) {
            if (callback != null) {
                returnParam.put("message", "分享文件路径为空");
                callback.invoke(returnParam);
            }
            return;
        }
        WXVideoObject video = new WXVideoObject();
        //视频路径
        video.videoUrl = realPath;
        //用 WXVideoObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(video);
        // 分享标题
        msg.title = title;
        // 分享描述
        msg.description = description;
        // 获取缩略图数据
        msg.thumbData = getThumb(jsonParam);
        //发送视频给微信
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = getShareType(jsonParam);
        boolean sent = api.sendReq(req);
        fCallback(callback, sent);
    }


    /**
     * 分享图片
     */
    @UniJSMethod(uiThread = false)
    public void shareImage(JSONObject jsonParam, UniJSCallback callback) {
        String imgPath = jsonParam.containsKey("url") ? jsonParam.getString("url") : "";
        String[] urlPart = imgPath.split("/");
        // Same naming rule as in shareVideo: without fileName, the last path segment of the url is
        // used.
        String fileNameParam = jsonParam.containsKey("fileName") ? jsonParam.getString("fileName") : urlPart[urlPart.length - 1];
        String realPath = "";
        JSONObject returnParam = new JSONObject();
        boolean ready = initWxApi(jsonParam, callback);
        if (!ready) return;
        if (checkVersionValid() && checkAndroidNotBelowN()) {
            String baseUrl = mUniSDKInstance.getContext().getExternalFilesDir(null) + "/shareData/";
            String srcPath = resolveShareTarget(baseUrl, fileNameParam);
            if (srcPath != null) {
                moveFile(imgPath, srcPath);
                File file = new File(srcPath);
                //处理后拿到真实路径
                realPath = getFileUri(mUniSDKInstance.getContext(), file);
            }
        } else {
            File file = new File(imgPath);
            if (file.exists()) {
                realPath = file.getAbsolutePath();
            }
        }
        if (realPath.isEmpty()) {
            if (callback != null) {
                returnParam.put("message", "分享文件路径为空");
                callback.invoke(returnParam);
            }
            return;
        }
        // Images carry no title, description or thumbnail; only the path or content URI is sent.
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = realPath;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = getShareType(jsonParam);
        boolean sent = api.sendReq(req);
        fCallback(callback, sent);
    }


    @UniJSMethod(uiThread = false)
    public void shareText(JSONObject jsonParam, UniJSCallback callback) {
        String text = jsonParam.containsKey("text") ? jsonParam.getString("text") : "";
        boolean ready = initWxApi(jsonParam, callback);
        if (!ready) return;
        //初始化WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The text is placed both in the text object and in the message description.
        msg.description = text;

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = getShareType(jsonParam);

        //调用api接口，发送数据到微信
        boolean sent = api.sendReq(req);
        fCallback(callback, sent);
    }

    /**
     * 跳转微信小程序
     *
     * @param jsonParam 入参 {userName:"小程序原始ID",path:"小程序页面路径",miniType:"小程序类型（0-正式版，1-开发版，2-体验版）"}
     */
    @UniJSMethod(uiThread = false)
    public void jumpToMINIProgram(JSONObject jsonParam, UniJSCallback callback) {
        String userName = jsonParam.containsKey("userName") ? jsonParam.getString("userName") : "";
        String path = jsonParam.containsKey("path") ? jsonParam.getString("path") : "";
        // miniType defaults to 0 when absent and is passed through without any range check.
        int miniType = jsonParam.containsKey("miniType") ? jsonParam.getInteger("miniType") : 0;
        JSONObject returnParam = new JSONObject();
        boolean ready = initWxApi(jsonParam, callback);
        if (!ready) return;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //小程序原始ID
        req.userName = userName;
        //小程序页面路径
        req.path = path;
        //小程序类型 正式版：0，测试版：1，体验版：2
        req.miniprogramType = miniType;
        // 拉起小程序
        boolean sent = api.sendReq(req);
        fCallback(callback, sent);
    }

    /**
     * 分享文件 PDF word等
     */
    @UniJSMethod(uiThread = false)
    public void shareFile(JSONObject jsonParam, UniJSCallback callback) {
        // shareData is emptied before anything else, even before the key check, so a call that
        // then fails initialisation still removes earlier copies.
        String baseUrl = mUniSDKInstance.getContext().getExternalFilesDir(null) + "/shareData/";
        //删除原来的分享文件
        MobileInfoUtils.deleteAllFile(baseUrl);
        String srcPath = jsonParam.containsKey("url") ? jsonParam.getString("url") : "";
        String title = jsonParam.containsKey("title") ? jsonParam.getString("title") : "";
        // The description comes from the des key here, not from description as in the other
        // shares.
        String description = jsonParam.containsKey("des") ? jsonParam.getString("des") : "";
        String[] urlPart = srcPath.split("/");
        String fileNameParam = jsonParam.containsKey("fileName") ? jsonParam.getString("fileName") : urlPart[urlPart.length - 1];
        String realPath = "";
        JSONObject returnParam = new JSONObject();
        boolean ready = initWxApi(jsonParam, callback);
        if (!ready) return;
        if (checkVersionValid() && checkAndroidNotBelowN()) {
            // The target is resolved against the baseUrl just cleared above, so only this share's
            // copy remains in shareData.
            String targetPath = resolveShareTarget(baseUrl, fileNameParam);
            if (targetPath != null) {
                moveFile(srcPath, targetPath);
                File file = new File(targetPath);
                //处理get uri 后真实路径
                realPath = getFileUri(mUniSDKInstance.getContext(), file);
            }
        } else {
            File file = new File(srcPath);
            if (file.exists()) {
                realPath = file.getAbsolutePath();
            }
        }
        if (realPath.isEmpty()) {
            if (callback != null) {
                returnParam.put("message", "分享文件路径为空");
                callback.invoke(returnParam);
            }
            return;
        }
        WXFileObject wxFileObject = new WXFileObject();
        wxFileObject.setFilePath(realPath);
        WXMediaMessage msg = new WXMediaMessage(wxFileObject);
        msg.title = title;
        msg.description = description;
        // 获取缩略图数据
        msg.thumbData = getThumb(jsonParam);
        // 封装请求对象
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = getShareType(jsonParam);
        //调用 api 接口发送数据到微信
        boolean sent = api.sendReq(req);
        fCallback(callback, sent);
    }


    /**
     * 成功时result true 反之
     */
    public void fCallback(UniJSCallback callback, boolean sent) {
        // Success is reported under result, while early exits use message, so JavaScript can tell
        // which outcome it received. With a null callback, nothing is reported.
        if (callback != null) {
            JSONObject returnParam = new JSONObject();
            returnParam.put("result", sent);
            callback.invoke(returnParam);
        }
    }

    /**
     * Returns whether the caller may go on and send. When api is already set, it returns true
     * without reading wxKey. On first use, an empty key stops the call with a message. Otherwise
     * the api is created and registered, and a failed registration sends a message and returns
     * false.
     */
    public boolean initWxApi(JSONObject jsonParam, UniJSCallback callback) {
        String wxKey = getWxKey(jsonParam);
        //注册微信APP
        boolean res = true;
        if (api == null) {
            if (wxKey.isEmpty()) {
                if (callback != null) {
                    JSONObject returnParam = new JSONObject();
                    returnParam.put("message", "微信KEY值不能为空");
                    callback.invoke(returnParam);
                }
                return false;
            }
            // The api is assigned before registerApp runs, so it stays set even when registration
            // fails, and the next call takes the already-set branch.
            api = WXAPIFactory.createWXAPI(mUniSDKInstance.getContext(), wxKey, true);
            res = api.registerApp(wxKey);
            if (!res) {
                if (callback != null) {
                    JSONObject returnParam = new JSONObject();
                    returnParam.put("message", "注册微信APP失败");
                    callback.invoke(returnParam);
                }
            }
        }
        return res;
    }

    public String getWxKey(JSONObject jsonParam) {
        return jsonParam.containsKey("wxKey") ? jsonParam.getString("wxKey") : "";
    }

    /**
     * Reads the whole thumbnail file named by thumbUrl into memory. An absent key, a missing file
     * or a read error all yield null, and the message is then sent without a thumbnail.
     */
    public byte[] getThumb(JSONObject jsonParam) {
        String thumbUrl = jsonParam.containsKey("thumbUrl") ? jsonParam.getString("thumbUrl") : "";
        if (thumbUrl.isEmpty()) {
            return null;
        }
        try {
            File file = new File(thumbUrl);
            // The buffer is sized from file.length() cast to int. A missing file gives length 0,
            // and the stream constructor then throws, which the catch turns into null.
            byte[] thumbData = new byte[(int) file.length()];
            try (FileInputStream fis = new FileInputStream(file)) {
                fis.read(thumbData);
            }
            return thumbData;
        } catch (IOException e) {
            // 处理异常进行降级
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Values 0 through 4 are passed through as the SDK scene. Anything else, such as -1 or 7,
     * falls back to 0, as does a missing type.
     */
    public int getShareType(JSONObject jsonParam) {
        int num = jsonParam.containsKey("type") ? jsonParam.getIntValue("type") : 0;
        return num >= 0 && num <= 4 ? num : 0;
    }

    public boolean checkVersionValid() {
        // Requires api to be non-null; every caller invokes this only after initWxApi has returned
        // true.
        int wxSdkVersion = api.getWXAppSupportAPI();
        // 微信支持 FileProvider 方式分享的最低版本
        if (wxSdkVersion < 654314752) {
            return false;
        }
        return true;
    }

    public boolean checkAndroidNotBelowN() {
        // The FileProvider route also requires Android API level 24 (N) or above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return true;
        }
        return false;
    }

    /**
     * The authority is the package name plus ".fileprovider". It must match the provider declared
     * for this app, or getUriForFile throws. Read permission on the URI is granted to the WeChat
     * package so it can open the file. Returns an empty string if the file is absent, which the
     * share methods report as an empty path.
     */
    public String getFileUri(Context context, File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        String authority = context.getPackageName() + ".fileprovider";
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

    /**
     * Resolves fileName under shareData and accepts it only if the canonical result lies strictly
     * inside that directory. For example, 'a.png' gives base/a.png. '../x.png' resolves outside
     * base, and an empty name resolves to base itself; both fail the prefix check and return null.
     * Canonicalising resolves '.', '..' and symbolic links before the comparison.
     */
    private String resolveShareTarget(String baseUrl, String fileName) {
        try {
            File base = new File(baseUrl).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            // Appending the separator stops a sibling such as shareDataX from matching as a prefix
            // of shareData, and it also rejects base itself.
            if (target.getPath().startsWith(base.getPath() + File.separator)) {
                return target.getPath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the file rather than moving it, so the source stays in place. The parent directory is
     * created first because shareData may not exist yet. On any I/O failure, such as a missing
     * source, no target is left behind, so the calling share reports an empty path.
     */
    public void moveFile(String sourcePath, String destPath) {
        File sourceFile = new File(sourcePath);
        File destFile = new File(destPath);
        // Every caller passes a path from resolveShareTarget, which always lies inside shareData,
        // so getParent is not null here.
        File destParentFile = new File(destFile.getParent());
        //判断目标文件所在的目录是否存在
        if (!destParentFile.exists()) {
            //如果目标文件所在的目录不存在，则创建父目录
            destParentFile.mkdirs();
        }
        // 使用FileInputStream 读取 sourceFile
        try (FileInputStream is = new FileInputStream(sourceFile);
             //使用FileOutputStream 将内容写入 destFile
             FileOutputStream fos = new FileOutputStream(destFile)) {
            byte[] buffer = new byte[1024];
            int length;
            //复制
            while ((length = is.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            destFile.delete();
        }
    }
}
