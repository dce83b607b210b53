/*
 * Tests MainModule, registered as "main", through its location, alarm-driven tracking, permission,
 * file and risk calls. setUp calls setPrivacy before anything else, and locationGranted grants
 * fine and coarse location and feeds the host a GPS fix. Tracking is checked through the shadow
 * AlarmManager. startListen schedules MyService and getLocationContinuity schedules
 * LocationService. clearAlarm and clearAlarmTwo each remove their own alarm, and getTrackStatus
 * and getTrackStatusTwo read true once the matching one is cleared. Callback replies are read by
 * index from the printed lines, while status calls return their values straight from host.call.
 */
package com.example.uniplugin_fromodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import example.Host;
import example.Lines;

@RunWith(RobolectricTestRunner.class)
public class MainModuleTest {
    private final Lines lines = new Lines();
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(lines.printed::add);
        host.create("main", MainModule.class.getName());
        // The location tests rely on this consent; the privacy test withdraws it again to see the
        // error.
        host.call("main", "setPrivacy", new JSONArray());
    }

    private Object call(String method, Object... args) throws Exception {
        return host.call("main", method, new JSONArray(java.util.Arrays.asList(args)));
    }

    private ShadowAlarmManager alarms() {
        return Shadows.shadowOf((AlarmManager) host.activity.getSystemService(Context.ALARM_SERVICE));
    }

    private void locationGranted() {
        host.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Altitude 52 rather than 0 keeps the fix from being taken as mocked.
        host.gps(39.9087, 116.3975, 52);
    }

    @Test
    public void locationOnceInDeviceModeGivesTheGpsFixConverted() throws Exception {
        locationGranted();
        call("getLocationOnce", new JSONObject().fluentPut("type", 1));
        JSONObject data = lines.await(host, 0).getJSONObject("data");
        assertEquals("gps", data.getString("provider"));
        assertEquals("GCJ02", data.getString("coordType"));
        // Converted to GCJ-02: a few hundred metres from the WGS-84 fix.
        assertEquals(39.9101, data.getDoubleValue("latitude"), 0.001);
        // The conversion raises latitude by about 0.0014 and longitude by about 0.0062.
        assertEquals(116.4037, data.getDoubleValue("longitude"), 0.001);
        assertNotNull(data.getJSONObject("addressDetail"));
    }

    @Test
    public void locationOnceFromAMockedFixGivesTheError() throws Exception {
        host.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // At altitude 0 the SDK takes the fix for a mocked one, which getLocationOnce refuses.
        host.gps(39.9087, 116.3975, 0);
        call("getLocationOnce", new JSONObject().fluentPut("type", 1));
        JSONObject data = lines.await(host, 0).getJSONObject("data");
        assertTrue(data.getString("msg").startsWith("location Error, ErrCode:15"));
    }

    @Test
    public void locationOnceWithoutPrivacyConsentReportsTheError() throws Exception {
        // Withdraws the consent setUp gave; no location permission is granted here either, and
        // only the error form of the reply is checked.
        AMapLocationClient.updatePrivacyAgree(host.activity, false);
        call("getLocationOnce", new JSONObject());
        assertTrue(lines.await(host, 0).getJSONObject("data").getString("msg").startsWith("location Error, "));
    }

    @Test
    public void eachClearAlarmStopsItsOwnServiceWhenBothRun() throws Exception {
        host.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        locationGranted();
        call("startListen", new JSONObject().fluentPut("serviceId", 1L).fluentPut("interTime", 5000L));
        call("getLocationContinuity");
        host.run(0);
        call("clearAlarm");
        host.run(0);
        // clearAlarm stopped only the startListen side: track status reads true, the continuity
        // side still reads false, and the remaining alarm is LocationService's.
        assertEquals(true, call("getTrackStatus"));
        assertEquals(false, call("getTrackStatusTwo"));
        assertEquals(LocationService.class.getName(), Shadows.shadowOf(alarms().getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        call("clearAlarmTwo");
        host.run(0);
        // clearAlarmTwo then removes the last alarm.
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void continuityRunsLocationServiceUntilClearAlarmTwo() throws Exception {
        locationGranted();
        call("getLocationContinuity");
        JSONObject line = lines.await(host, 0);
        // The continuity callback is kept alive for later fixes, unlike a one-shot reply.
        assertTrue(line.getBooleanValue("keepAlive"));
        assertEquals(false, call("getTrackStatusTwo"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The LocationService alarm repeats every 60 * 1000 = 60000 ms.
        assertEquals(60 * 1000, alarm.getIntervalMs());
        assertEquals(LocationService.class.getName(),
                Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        call("clearAlarmTwo");
        host.run(0);
        assertNull(alarms().getNextScheduledAlarm());
        // getTrackStatusTwo reads true only once clearAlarmTwo has run.
        assertEquals(true, call("getTrackStatusTwo"));
    }

    @Test
    public void startListenNeedsStoragePermission() throws Exception {
        JSONObject params = new JSONObject().fluentPut("mapKey", "key").fluentPut("serviceId", 7L)
                .fluentPut("tid", 3).fluentPut("interTime", 2000L).fluentPut("token", "t")
                .fluentPut("userInfo", new JSONObject().fluentPut("name", "a"));
        // Without WRITE_EXTERNAL_STORAGE, startListen starts no service and schedules no alarm.
        call("startListen", params);
        assertNull(Shadows.shadowOf(host.activity.getApplication()).peekNextStartedService());
        assertNull(alarms().getNextScheduledAlarm());

        host.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        locationGranted();
        // callbackListen registers the callback that later receives fixes, before startListen
        // begins them.
        call("callbackListen");
        call("startListen", params);
        SharedPreferences mapData = host.activity.getSharedPreferences("mapData", Context.MODE_PRIVATE);
        assertEquals("key", mapData.getString("mapKey", null));
        assertEquals(7L, mapData.getLong("serviceId", 0));
        assertEquals(3, mapData.getInt("tid", 0));
        assertEquals(2000L, mapData.getLong("interTime", 0));
        assertEquals("t", mapData.getString("token", null));
        // userInfo is stored as the JSON text of the object, not as separate keys.
        assertEquals("{\"name\":\"a\"}", mapData.getString("userInfo", null));
        // The alarm scheduled by startListen targets MyService.
        assertEquals(MyService.class.getName(), Shadows.shadowOf(alarms().getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());

        // Index 0 is the first fix, so neither the refused startListen nor registering
        // callbackListen printed a line.
        JSONObject fix = lines.await(host, 0);
        assertEquals("main.callbackListen", fix.getString("callback"));
        assertTrue(fix.getJSONObject("data").containsKey("location"));
        assertEquals(false, call("getTrackStatus"));
        call("clearAlarm");
        host.run(0);
        // While listening, track status is false; clearAlarm turns it true and removes the alarm.
        assertEquals(true, call("getTrackStatus"));
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void clearAlarmOfAnotherInstanceFindsTheAlarm() throws Exception {
        host.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("startListen", new JSONObject().fluentPut("serviceId", 1L).fluentPut("interTime", 5000L));
        host.run(0);
        // A second instance that never called startListen still finds and cancels the alarm. The
        // first instance's status then reads true, so neither is tied to the instance that started
        // them.
        host.create("other", MainModule.class.getName());
        host.call("other", "clearAlarm", new JSONArray());
        host.run(0);
        assertNull(alarms().getNextScheduledAlarm());
        assertEquals(true, call("getTrackStatus"));
    }

    @Test
    public void startForegroundBindsMyServiceIntoTheForeground() throws Exception {
        // MyService is made bindable before startForeground, which binds it.
        host.bindable(MyService.class.getName());
        call("startForeground");
        host.run(0);
        MainModule module = (MainModule) host.plugin("main");
        // The bound service's shadow holds the notification it entered the foreground with.
        assertNotNull(Shadows.shadowOf(module.myService).getLastForegroundNotification());
        host.service(new Intent(host.activity, MyService.class)).destroy();
    }

    @Test
    public void permissionStatusAndRequestsByName() throws Exception {
        host.grant(Manifest.permission.CAMERA);
        JSONObject status = (JSONObject) call("getPermissionStatus");
        // Seven entries are reported, and only camera is granted here.
        assertEquals(7, status.size());
        assertTrue(status.getBooleanValue("camera"));
        assertFalse(status.getBooleanValue("forLocation"));
        assertFalse(status.getBooleanValue("hasWrite"));

        String[][] names = {{"froLocation", Manifest.permission.ACCESS_FINE_LOCATION},
                {"bacLocation", Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                {"write", Manifest.permission.WRITE_EXTERNAL_STORAGE},
                {"notification", Manifest.permission.POST_NOTIFICATIONS},
                {"camera", Manifest.permission.CAMERA}, {"recordAudio", Manifest.permission.RECORD_AUDIO}};
        for (int i = 0; i < names.length; i++) {
            call("requestPermissionByName", names[i][0]);
            // Codes run from 1001 for froLocation to 1006 for recordAudio, in the order of the
            // table.
            assertEquals(1001 + i, Shadows.shadowOf(host.activity).getLastRequestedPermission().requestCode);
            assertEquals(names[i][1], Shadows.shadowOf(host.activity).getLastRequestedPermission().requestedPermissions[0]);
            // Only the write request (i = 2, code 1003) is denied.
            host.answer(i != 2);
            // Line 0 is getPermissionStatus's return value.
            assertEquals(i != 2 ? 0 : -1, lines.await(host, i + 1).getJSONObject("data").getIntValue("code"));
        }
        // A cancelled request delivers no results: denied.
        ((MainModule) host.plugin("main")).onRequestPermissionsResult(1005, new String[0], new int[0]);
        assertEquals(-1, lines.await(host, names.length + 1).getJSONObject("data").getIntValue("code"));
        // The denied write request leaves hasWrite false.
        assertFalse((Boolean) ((JSONObject) call("getPermissionStatus")).get("hasWrite"));
        call("requestPermissionByName", "unknown");
        // The unknown name leaves 1006, recordAudio's code, as the last request code.
        assertEquals(1006, Shadows.shadowOf(host.activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void fileSizeDeleteAndTest() throws Exception {
        // The file calls below act on this folder under the app's external files directory.
        File dir = new File(host.activity.getExternalFilesDir(null), "doc/uniapp_save");
        new File(dir, "sub").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "sub/a.bin"))) {
            out.write(new byte[300]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "b.bin"))) {
            out.write(new byte[20]);
        }
        call("getFileSize", dir.getPath());
        // Nested files count: 300 bytes in sub plus 20 at the top gives 320.
        assertEquals(320, lines.await(host, 0).getJSONObject("data").getLongValue("size"));
        call("test");
        // test empties the folder, subfolder included, but the folder itself remains, since list()
        // still works.
        assertEquals(0, dir.list().length);

        new File(dir, "c.bin").createNewFile();
        call("deleteFile", dir.getPath());
        // deleteFile answers with no data and also empties the folder.
        assertNull(lines.await(host, 1).get("data"));
        assertEquals(0, dir.list().length);
        call("getFileSize", new File(dir, "none").getPath());
        // A missing path has size 0 rather than an error.
        assertEquals(0, lines.await(host, 2).getJSONObject("data").getLongValue("size"));
    }

    @Test
    public void riskDetectionReportsMockSettingAndRoot() throws Exception {
        call("riskDetection");
        JSONObject data = lines.await(host, 0).getJSONObject("data");
        assertFalse(data.getBooleanValue("mockEnabled"));
        assertFalse(data.getBooleanValue("isRoot"));
        // Turning developer settings on is what makes mockEnabled true.
        Settings.Global.putInt(host.activity.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        // A test-keys entry in Build.TAGS is enough for isRoot.
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "release-keys,test-keys");
        call("riskDetection");
        data = lines.await(host, 1).getJSONObject("data");
        assertTrue(data.getBooleanValue("mockEnabled"));
        assertTrue(data.getBooleanValue("isRoot"));
    }

    @Test
    public void createMapAndStartToastsEachFix() throws Exception {
        locationGranted();
        ((MainModule) host.plugin("main")).createMapAndStart();
        // Runs the host at most 40 times until a toast appears, so a missing fix fails the
        // assertion instead of looping forever.
        for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++) {
            host.run(0);
        }
        // After the longitude label comes 116.40, which matches the converted 116.4037 and not the
        // raw 116.3975.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("经度116.40"));
    }
}
