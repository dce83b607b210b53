// Stand-in for the uni-app runtime's SDK instance (the host program that loads the plug-ins):
// only the members that the plug-ins use, plus the event sink through which the host sees events.
package io.dcloud.feature.uniapp;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Map;

public class UniSDKInstance {

    /** Receives the events that components fire. */
    public interface EventSink {
        void onEvent(Object component, String type, Map<String, Object> params);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private EventSink eventSink;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setEventSink(EventSink eventSink) {
        this.eventSink = eventSink;
    }

    public void fireEvent(Object component, String type, Map<String, Object> params) {
        if (eventSink != null) {
            eventSink.onEvent(component, type, params);
        }
    }

    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** Resolves `_doc/...` to the app's doc folder; the path of `_doc/` itself ends with `/`. */
    public Uri rewriteUri(Uri uri, String type) {
        String value = uri.toString();
        if (!value.startsWith("_doc/")) {
            return uri;
        }
        File doc = new File(context.getExternalFilesDir(null), "doc");
        doc.mkdirs();
        return Uri.parse("file://" + doc.getAbsolutePath() + "/" + value.substring("_doc/".length()));
    }
}
