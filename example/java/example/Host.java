/*
 * Stands in for the uni-app runtime and the Android system around the plug-ins inside a
 * Robolectric test. A Host sets up one activity and a UniSDKInstance. Output goes through the
 * synchronized print to the single Consumer given to the constructor, covering the instance's
 * events, each PrintingCallback, return values and caught exceptions. Plug-ins are kept by id in
 * creation order, so create must come first for an id; prop and call then find annotated methods
 * by reflection and convert JSON arguments with fastjson. run is the clock: it drains the main
 * looper, starts or stops queued services, launches or records started activities and re-sends the
 * GPS fix, so a call's effects show only after it.
 */
package example;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

/**
 * Does the uni-app host's part for the plug-ins under Robolectric: creates modules and components,
 * sets props, calls JS methods, forwards the host activity's lifecycle and permission results, and
 * reports every callback, event, return value and thrown exception as one JSON line.
 */
public class Host {
    /**
     * Set up in the constructor, so the activity has already gone through create, start and
     * resume; lifecycle drives it further from there.
     */
    public final ActivityController<Activity> controller;
    public final Activity activity;
    public final UniSDKInstance instance;
    /**
     * Keyed by the step id; insertion order makes lifecycle and answer notify plug-ins in the
     * order they were created, and makes idOf return the first id mapped to an instance.
     */
    private final Map<String, Object> plugins = new LinkedHashMap<>();
    private final Consumer<String> out;
    /**
     * The last permission request already answered; answer compares by identity, so one request
     * cannot be answered twice.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * Services by class name; a class has at most one controller here, reused by service() and
     * removed when the service is stopped.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Start ids handed to onStartCommand across all services: 1 for the first start, then 2, and
     * so on.
     */
    private int startId;
    /**
     * The GPS location last set by gps, null until then; run re-reports a copy of it once a second
     * has passed since fixTime.
     */
    private Location fix;
    /** The activities that the plug-ins started in other apps, in order. */
    public final List<Intent> startedActivities = new ArrayList<>();
    /** The last of this app's activities that the plug-ins started. */
    public ActivityController<? extends Activity> screen;
    /**
     * Wall-clock time in ms of the last reported fix, set by reportFix.
     */
    private long fixTime;

    public Host(Consumer<String> out) {
        this.out = out;
        controller = org.robolectric.Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        instance = new UniSDKInstance(activity);
        // Component events reach this sink; idOf maps the component back to its step id, or to
        // null if it was not created through this Host.
        instance.setEventSink((component, type, params) -> {
            JSONObject line = new JSONObject(true);
            line.put("event", type);
            line.put("id", idOf(component));
            line.put("params", params);
            print(line);
        });
    }

    /** Creates a module or a component by class name, as the runtime does. */
    public Object create(String id, String className) throws Exception {
        Class<?> type = Class.forName(className);
        Object plugin;
        // Components are built with the three-argument constructor, given fresh empty parent and
        // data objects; any other class is treated as a module and needs a public no-argument
        // constructor.
        if (UniComponent.class.isAssignableFrom(type)) {
            plugin = type.getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                    .newInstance(instance, new AbsVContainer(), new AbsComponentData());
            // Registered before createView, so events sent while the view is being made already
            // map to this id.
            plugins.put(id, plugin);
            View view = ((UniComponent<?>) plugin).createView();
            // The tag lets surface find this view again later with findViewWithTag.
            view.setTag(plugin);
            activity.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Runs the work pending on the main looper after the view is added, before surface
            // reads the view's width and height.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            surface(plugin, true);
        } else {
            // Modules get the SDK instance by direct field assignment before any of their methods
            // is called.
            plugin = type.getConstructor().newInstance();
            ((UniModule) plugin).mUniSDKInstance = instance;
            plugins.put(id, plugin);
        }
        return plugin;
    }

    public Object plugin(String id) {
        return plugins.get(id);
    }

    /** Sets a @UniComponentProp prop. */
    public void prop(String id, String name, Object value) throws Exception {
        Object plugin = plugins.get(id);
        // Searches public methods, inherited ones included, for a UniComponentProp with this name;
        // the first match wins, and the value is passed as a one-element argument list.
        for (Method m : plugin.getClass().getMethods()) {
            UniComponentProp prop = m.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                invoke(id + "." + name, plugin, m, new JSONArray(java.util.Collections.singletonList(value)));
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Calls a @UniJSMethod method. The JSON arguments fill the parameters in order; a UniJSCallback
     * parameter takes a callback that prints, and no argument.
     */
    public Object call(String id, String method, JSONArray args) throws Exception {
        Object plugin = plugins.get(id);
        // A null args counts as zero arguments; invoke reads args only for non-callback
        // parameters, so such a method may have callback parameters only.
        int given = args == null ? 0 : args.size();
        for (Method m : plugin.getClass().getMethods()) {
            // Overloads are told apart by their number of non-callback parameters: a method taking
            // (String, UniJSCallback) matches one JSON argument. The first match that getMethods
            // yields is used.
            if (m.getName().equals(method) && m.getAnnotation(UniJSMethod.class) != null
                    && m.getParameterCount() - callbackCount(m) == given) {
                return invoke(id + "." + method, plugin, m, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * Counts only parameters whose type is exactly UniJSCallback.
     */
    private static int callbackCount(Method m) {
        int n = 0;
        for (Class<?> p : m.getParameterTypes()) {
            if (p == UniJSCallback.class) {
                n++;
            }
        }
        return n;
    }

    private Object invoke(String name, Object plugin, Method m, JSONArray args) throws Exception {
        Type[] types = m.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        // Separate index into args, because callback slots consume no JSON argument: for
        // (UniJSCallback, int) the int comes from args.get(0).
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == UniJSCallback.class) {
                // Each callback parameter gets its own PrintingCallback labelled id.method, so its
                // lines name the call that received it.
                values[i] = new PrintingCallback(name);
            } else {
                // TypeUtils converts the JSON value to the generic parameter type, for example a
                // JSONObject into a bean or a number into an int.
                values[i] = TypeUtils.cast(args.get(next++), types[i], ParserConfig.getGlobalInstance());
            }
        }
        try {
            Object result = m.invoke(plugin, values);
            // Void methods print no return line; the others print the result even when it is null,
            // because print keeps null values.
            if (m.getReturnType() != void.class) {
                JSONObject line = new JSONObject(true);
                line.put("return", name);
                line.put("value", result);
                print(line);
            }
            return result;
        } catch (InvocationTargetException e) {
            JSONObject line = new JSONObject(true);
            line.put("error", name);
            line.put("exception", e.getCause().toString());
            print(line);
            throw e;
        }
    }

    /** Forwards the host activity's lifecycle to the plug-ins: resume, pause or destroy. */
    public void lifecycle(String what) {
        switch (what) {
            case "resume":
                // The controller moves the host activity itself; the plug-ins are told afterwards,
                // in the loop below.
                controller.resume();
                break;
            case "pause":
                controller.pause();
                break;
            case "destroy":
                // destroy passes through pause and stop first, so the activity goes through the
                // states in Android's order.
                controller.pause().stop().destroy();
                break;
            default:
                throw new IllegalArgumentException(what);
        }
        // Components get resume, pause and destroy, and their surface is made on resume and taken
        // away on pause; modules are told only of destroy.
        for (Object plugin : plugins.values()) {
            if (plugin instanceof UniComponent) {
                UniComponent<?> component = (UniComponent<?>) plugin;
                if (what.equals("resume")) {
                    component.onActivityResume();
                    surface(plugin, true);
                } else if (what.equals("pause")) {
                    component.onActivityPause();
                    surface(plugin, false);
                } else {
                    component.onActivityDestroy();
                }
            } else if (what.equals("destroy")) {
                ((UniModule) plugin).onActivityDestroy();
            }
        }
    }

    /** The window system makes (or takes away) a SurfaceView's surface, as when the page shows or hides. */
    private void surface(Object plugin, boolean made) {
        // Only component views carry a plug-in tag, so modules and components whose view is not a
        // SurfaceView leave here with no effect.
        View view = activity.getWindow().getDecorView().findViewWithTag(plugin);
        if (!(view instanceof SurfaceView)) {
            return;
        }
        SurfaceHolder holder = ((SurfaceView) view).getHolder();
        // Calls the callbacks the plug-in registered on the shadow's fake holder, passing the
        // view's holder. When the surface is made, surfaceChanged follows with RGBA_8888 and the
        // view's current size.
        for (SurfaceHolder.Callback callback : Shadows.shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
            if (made) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    /** Adds the device's cameras, each facing "BACK" or "FRONT". */
    public void cameras(String... facings) {
        // Earlier camera info is cleared, so each call replaces the device's camera list; camera
        // ids are the array positions, starting at 0.
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Anything other than exactly FRONT, lower case included, becomes a back camera.
            info.facing = facings[id].equals("FRONT") ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /**
     * Registers a media source as the device's: its duration and video size, and where it buffers
     * (from bufferAt for bufferFor ms, half loaded at its start) or sends an info; a failing source
     * fails to open.
     */
    public void media(String url, int duration, int width, int height, int bufferAt, int bufferFor, int infoAt, boolean fails) {
        // The video size metadata is registered even for a failing source, so a metadata retriever
        // can read it while the player cannot open the source.
        DataSource source = DataSource.toDataSource(url);
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source,
                android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source,
                android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        if (fails) {
            // The shadow player throws this IOException when this source is set as its data
            // source; no MediaInfo is added for it.
            ShadowMediaPlayer.addException(source, new java.io.IOException("cannot open " + url));
            return;
        }
        // The 50 is the preparation delay in ms that the shadow uses for this source.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 50);
        if (bufferFor > 0) {
            // Playback stalls from bufferAt for bufferFor ms; for example 3000 and 2000 stall from
            // 3 s to 5 s. At the same offset, the buffering listener, read by reflection from the
            // player's private field, gets 50 percent.
            info.scheduleBufferUnderrunAtOffset(bufferAt, bufferFor);
            info.scheduleEventAtOffset(bufferAt, (player, shadow) -> {
                android.media.MediaPlayer.OnBufferingUpdateListener listener =
                        org.robolectric.util.ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
                listener.onBufferingUpdate(player, 50);
            });
        }
        // -1 means no info; 0 or more schedules the video-rendering-start info at that offset in
        // ms.
        if (infoAt >= 0) {
            info.scheduleInfoAtOffset(infoAt, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
        ShadowMediaPlayer.addMediaInfo(source, info);
    }

    public void grant(String... permissions) {
        Shadows.shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /** Answers the pending permission request and forwards the result to the modules. */
    public void answer(boolean granted) {
        // Robolectric records each requestPermissions call; only the latest can be answered, and
        // only once.
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            throw new IllegalStateException("no pending permission request");
        }
        answered = request;
        ShadowApplication app = Shadows.shadowOf(activity.getApplication());
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            if (granted) {
                app.grantPermissions(request.requestedPermissions[i]);
            } else {
                app.denyPermissions(request.requestedPermissions[i]);
            }
            // 0 and -1 are PackageManager's granted and denied codes; the application's permission
            // state is also updated, so later permission checks agree with the result.
            results[i] = granted ? 0 : -1;
        }
        // Components are not told. Every module gets the same request code, names and results,
        // whichever module made the request.
        for (Object plugin : plugins.values()) {
            if (plugin instanceof UniModule) {
                ((UniModule) plugin).onRequestPermissionsResult(request.requestCode,
                        request.requestedPermissions, results);
            }
        }
    }

    /** Lets the main looper, background threads and the services that were started run for about the given time. */
    public void run(long millis) throws Exception {
        // Wall-clock deadline; the loop runs at least once, so a wait of 0 still does one pass.
        // Each pass moves the looper clock 200 ms but sleeps only 50 ms, so looper time runs
        // ahead: run(1000) with quick passes makes up to about 20 passes, roughly 4 s of looper
        // time.
        long end = System.currentTimeMillis() + millis;
        do {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            services();
            activities();
            // The fix is re-sent with a fresh timestamp once a real second has passed since the
            // last report, checked once per pass.
            if (fix != null && System.currentTimeMillis() - fixTime >= 1000) {
                reportFix();
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** Starts and stops the services that the plug-ins asked for, as Android would. */
    private void services() throws Exception {
        ShadowApplication app = Shadows.shadowOf(activity.getApplication());
        Intent intent;
        // Each queued start reaches the service's controller: the first start of a class creates
        // the service, and later ones reuse it with the next start id.
        while ((intent = app.getNextStartedService()) != null) {
            service(intent).startCommand(0, ++startId);
        }
        while ((intent = app.getNextStoppedService()) != null) {
            // A stop for a service not held here is ignored; a stopped service is removed, so a
            // later start creates a new instance.
            ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.destroy();
            }
        }
    }

    /** Starts this app's activities that the plug-ins asked for, as Android would, and keeps the others. */
    private void activities() throws Exception {
        Intent intent;
        while ((intent = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
            // Only intents whose explicit component is in this app's package are launched, each
            // replacing screen; implicit intents and other packages are kept in startedActivities
            // for the caller to inspect.
            if (intent.getComponent() != null && activity.getPackageName().equals(intent.getComponent().getPackageName())) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup runs the new activity through create, start and resume with the intent it
                // was started with.
                screen = org.robolectric.Robolectric.buildActivity(type, intent).setup();
            } else {
                startedActivities.add(intent);
            }
        }
    }

    /** The visible texts of the screen: its text views, and the descriptions of its other plain views. */
    public List<String> screenTexts() {
        List<String> texts = new ArrayList<>();
        // Needs screen to be set; texts come in depth-first view order.
        collectTexts(screen.get().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        } else if (!(view instanceof android.widget.ImageView) && view.getContentDescription() != null) {
            texts.add(view.getContentDescription().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The screen's camera sends a preview frame (NV21): of this brightness, with a brighter disk
     * with dark eyes in the middle where a face is shown.
     */
    public void frame(int brightness, boolean face) {
        // The screen activity must hold its open Camera in a field named camera, which is read by
        // reflection.
        Camera camera = org.robolectric.util.ReflectionHelpers.getField(screen.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes;
        // for example, 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // 128 in every chroma byte means no colour, so the frame is grey.
        java.util.Arrays.fill(data, size.width * size.height, data.length, (byte) 128);
        // The face radius is a third of the shorter side: 160 px for 640x480.
        int r = Math.min(size.width, size.height) / 3;
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int dx = x - size.width / 2;
                int dy = y - size.height / 2;
                int luma = brightness;
                if (face && dx * dx + dy * dy < r * r) {
                    // Inside the disk, pixels within r/5 of the centre row and more than r/4 from
                    // the centre column form the eyes at luma 20; the rest of the disk is
                    // brightness plus 90, capped at 255. With r = 160 the eyes are rows with |dy|
                    // < 32 and columns with |dx| > 40.
                    luma = Math.abs(dy) < r / 5 && Math.abs(dx) > r / 4 ? 20 : Math.min(255, brightness + 90);
                }
                // Values above 127 wrap to negative bytes, and NV21 reads them back as unsigned
                // 128 to 255.
                data[y * size.width + x] = (byte) luma;
            }
        }
        // Delivers the buffer to the preview callback that the screen set on the camera.
        Shadows.shadowOf(camera).invokePreviewCallback(data);
    }

    /** The device's media volume changes, and Android tells the apps. */
    public void volume(int level) {
        android.media.AudioManager audio = activity.getSystemService(android.media.AudioManager.class);
        // Flag 0 shows no volume UI; the broadcast, delivered when the looper idles, is what tells
        // registered receivers about the change.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, level, 0);
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public ServiceController<? extends Service> service(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        // One controller per class name; create runs only on first use, so onCreate happens once
        // until the service is stopped and removed.
        if (!services.containsKey(name)) {
            Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
            services.put(name, org.robolectric.Robolectric.buildService(type, intent).create());
        }
        return services.get(name);
    }

    /** Creates a service and registers its binder, so that a plug-in's bindService reaches it. */
    public void bindable(String className) throws Exception {
        Intent intent = new Intent(activity, Class.forName(className));
        // Going through service() shares this instance with later starts; the binder from onBind
        // is what bindService connections to this intent receive.
        Service service = service(intent).get();
        Shadows.shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
    }

    /**
     * Enables the GPS provider and gives it a fix that looks real (satellites and altitude), which
     * the device then reports about every second.
     */
    public void gps(double latitude, double longitude, double altitude) {
        // The provider is enabled first so that listeners registered for GPS receive the fix.
        Shadows.shadowOf(activity.getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(altitude);
        fix.setAccuracy(5);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        fix.setExtras(extras);
        // Reported right away, then repeated by run.
        reportFix();
    }

    private void reportFix() {
        // The time and the elapsed realtime are refreshed on each report, so a repeated fix
        // carries the time it was sent. A copy is simulated, so the stored fix keeps its own
        // fields.
        fixTime = System.currentTimeMillis();
        fix.setTime(fixTime);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(new Location(fix));
    }

    private String idOf(Object plugin) {
        // Linear search by identity; the first match in creation order wins.
        for (Map.Entry<String, Object> e : plugins.entrySet()) {
            if (e.getValue() == plugin) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * Synchronized, so lines from different threads, such as callbacks fired off the main thread,
     * are not interleaved; WriteMapNullValue keeps keys whose value is null, such as a null
     * return.
     */
    private synchronized void print(JSONObject line) {
        out.accept(JSON.toJSONString(line, SerializerFeature.WriteMapNullValue));
    }

    /**
     * Prints each call instead of delivering it to JS; invoke and invokeAndKeepAlive differ only
     * in the keepAlive flag, and one instance can print any number of times.
     */
    private class PrintingCallback implements UniJSCallback {
        private final String name;

        PrintingCallback(String name) {
            this.name = name;
        }

        @Override
        public void invoke(Object data) {
            send(data, false);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            send(data, true);
        }

        private void send(Object data, boolean keepAlive) {
            JSONObject line = new JSONObject(true);
            line.put("callback", name);
            line.put("keepAlive", keepAlive);
            line.put("data", data);
            print(line);
        }
    }
}
