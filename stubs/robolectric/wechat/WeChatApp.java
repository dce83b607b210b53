// Stand-in for the WeChat app, the host program that receives what the WeChat OpenSDK sends. It
// installs a com.tencent.mm package into Robolectric's package manager, signed with the certificate
// that the SDK checks and declaring the API level it reads, with the activities and the content
// provider that the SDK calls; then it reads back each message that the SDK sent it.
package wechat;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WeChatApp {
    public static final String PACKAGE = "com.tencent.mm";
    public static final String ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
    public static final String LAUNCHER = "com.tencent.mm.ui.LauncherUI";
    public static final String PROVIDER = "com.tencent.mm.sdk.comm.provider";
    /** The level from which the SDK shares files through a FileProvider. */
    public static final int FILE_PROVIDER_LEVEL = 654314752;

    /** What the SDK asked the provider: one query's selection arguments each. */
    public static final List<List<String>> queries = new ArrayList<>();

    /** Installs the stand-in WeChat at the given OpenSDK level. */
    public static void install(Activity activity, int level) {
        String signature = ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(WeChatApp.class.getClassLoader(),
                        "com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature(signature)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", level);
        info.activities = new ActivityInfo[]{activity(ENTRY, info), activity(LAUNCHER, info)};
        Shadows.shadowOf(activity.getPackageManager()).installPackage(info);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = PROVIDER;
        provider.packageName = PACKAGE;
        Robolectric.buildContentProvider(Provider.class).create(provider);
    }

    private static ActivityInfo activity(String name, PackageInfo info) {
        ActivityInfo activity = new ActivityInfo();
        activity.name = name;
        activity.packageName = PACKAGE;
        activity.exported = true;
        activity.applicationInfo = info.applicationInfo;
        return activity;
    }

    /** The messages that WeChat received among these started activities, as JSON; they are taken out. */
    public static List<JSONObject> received(List<Intent> started) {
        List<JSONObject> messages = new ArrayList<>();
        while (!started.isEmpty()) {
            Intent intent = started.remove(0);
            if (intent.getComponent() == null || !PACKAGE.equals(intent.getComponent().getPackageName())) {
                continue;
            }
            JSONObject message = new JSONObject(true);
            message.put("activity", intent.getComponent().getClassName());
            if (ENTRY.equals(intent.getComponent().getClassName())) {
                SendMessageToWX.Req req = new SendMessageToWX.Req(intent.getExtras());
                WXMediaMessage msg = req.message;
                message.put("scene", req.scene);
                message.put("title", msg.title);
                message.put("description", msg.description);
                message.put("thumbBytes", msg.thumbData == null ? 0 : msg.thumbData.length);
                message.put("type", msg.mediaObject.getClass().getSimpleName());
                JSONObject object = (JSONObject) JSON.toJSON(msg.mediaObject);
                object.remove("__robo_data__");
                message.put("object", object);
            }
            messages.add(message);
        }
        return messages;
    }

    /** The provider that the SDK asks to launch a mini program; it keeps each request. */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            queries.add(args == null ? new ArrayList<>() : Arrays.asList(args));
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
