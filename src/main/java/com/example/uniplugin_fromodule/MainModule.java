/*
 * Exposes uni-app JS methods for file size and deletion, permission checks and requests, device
 * risk flags, a one-shot AMap fix, and two kinds of continuous tracking. startListen caches its
 * settings in the "mapData" preferences, starts MyService and arms a repeating alarm, while
 * getLocationContinuity does the same with LocationService. Each alarm fires about every 60
 * seconds and re-sends startService to keep its service running; clearAlarm and clearAlarmTwo undo
 * one each. The alarmManager, pendingIntent and serviceIntent fields are overwritten by whichever
 * of these ran last. permissionCallback holds only the newest requester until
 * onRequestPermissionsResult answers it.
 */
package com.example.uniplugin_fromodule;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.google.gson.Gson;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.IOException;

import util.MobileInfoUtils;

public class MainModule extends UniModule {

    private static final String TAG = "前台服务";
    /**
     * Set by requestPermissionByName and answered in onRequestPermissionsResult; a second request
     * before the first result replaces it, so only the newer caller is answered.
     */
    private UniJSCallback permissionCallback;
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    private Intent serviceIntent;
    /**
     * Stored by callbackListen and pushed to MyService again in initAlarm; it stays null if
     * callbackListen is never called.
     */
    private UniJSCallback listenCallback;
    // 绑定后获取到的服务实例
    public MyService myService;

    private JSONObject paramsObject;


    @UniJSMethod(uiThread = false)
    public void test() {
        // Rewrites the "_doc/" URI to a file path and appends "uniapp_save"; the size logged
        // afterwards is measured after the deletion.
        String parentPath = mUniSDKInstance.rewriteUri(Uri.parse("_doc/"),"file").getPath() + "uniapp_save";
        MobileInfoUtils.deleteAllFile(parentPath);
        Log.d(TAG,"大小:"+MobileInfoUtils.getAllFileSize(parentPath));
    }

    @UniJSMethod(uiThread = false)
    public void getFileSize(String parentPath,UniJSCallback uniJSCallback) {
        // Walking the directory on a new thread keeps the JS call from blocking; the callback then
        // runs on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long size = MobileInfoUtils.getAllFileSize(parentPath);
                if (uniJSCallback != null){
                    JSONObject ret = new JSONObject();
                    ret.put("size",size);
                    uniJSCallback.invoke(ret);
                }
            }
        }).start();
    }

    @UniJSMethod(uiThread = false)
    public void deleteFile(String parentPath,UniJSCallback uniJSCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MobileInfoUtils.deleteAllFile(parentPath);
                if (uniJSCallback != null){
                    // Invoking with null only signals that deletion finished; no result data is
                    // sent.
                    uniJSCallback.invoke(null);
                }
            }
        }).start();
    }

    /**
     * Order matters: privacy is reported to AMap first, then the params are kept. Only when write
     * permission is granted are the settings cached, MyService started and the alarm armed.
     * Without the permission nothing else happens and no callback is invoked.
     */
    @UniJSMethod(uiThread = false)
    public void startListen(JSONObject jsonObject) {
        //更新隐私政策弹窗状态
        this.setPrivacy();
        paramsObject = jsonObject;
        Log.d(TAG,"传参"+new Gson().toJson(jsonObject));
        if (MobileInfoUtils.getWritePermission(mUniSDKInstance.getContext())) {
            //本地存储权限允许
            this.cacheMapData(jsonObject);
            //启动服务保持存活
            Intent startIntent = new Intent(mUniSDKInstance.getContext(), MyService.class);
            mUniSDKInstance.getContext().startService(startIntent);
            try {
                this.initAlarm(mUniSDKInstance.getContext());
            } catch (IOException e) {
                // initAlarm declares IOException, so it is rethrown here as an unchecked exception
                // to the JS bridge.
                throw new RuntimeException(e);
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public void startForeground() {
        Log.d(TAG,"调用前台");
        // 创建绑定服务的 Intent
        Intent bindIntent = new Intent(mUniSDKInstance.getContext(), MyService.class);
        // 创建 ServiceConnection 用于处理服务连接事件
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // 服务连接成功，将 IBinder 对象转换为 MyBinder
                MyService.MyBinder binder = (MyService.MyBinder) service;
                // 获取服务实例
                myService = binder.getService();
                // 调用服务的方法
                if (myService != null) {
                    myService.startSelfForeground();
                    // 在需要的时候解绑服务
                    mUniSDKInstance.getContext().unbindService(this);
                }
            }

            // Left empty because the connection is already unbound after its single use.
            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };
        mUniSDKInstance.getContext().bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
    }

    @UniJSMethod(uiThread = false)
    public void callbackListen(UniJSCallback uniJSCallback) {
        // Also set on MyService directly, so the callback takes effect whether callbackListen runs
        // before or after startListen.
        listenCallback = uniJSCallback;
        MyService.setCallback(uniJSCallback);
    }


    @UniJSMethod(uiThread = false)
    public void setPrivacy(){
        // Both AMap privacy calls report consent as shown and agreed; they must precede creating
        // an AMapLocationClient, which startListen and getLocationContinuity ensure by calling
        // this first.
        AMapLocationClient.updatePrivacyShow(mUniSDKInstance.getContext(), true, true);
        AMapLocationClient.updatePrivacyAgree(mUniSDKInstance.getContext(), true);
    }

    @UniJSMethod(uiThread = false)
    public void getLocationOnce(UniJSCallback uniJSCallback,JSONObject paramsObject) {
        // 创建定位客户端
        final AMapLocationClient locationClient;
        try {
            locationClient = new AMapLocationClient(mUniSDKInstance.getContext());
            // 设置定位回调监听
            locationClient.setLocationListener(amapLocation -> {
                if (null != amapLocation) {
                    if (amapLocation.getErrorCode() == 0) {
                        if (uniJSCallback!=null){
                            JSONObject ret = new JSONObject();
                            ret.put("location", amapLocation.getLongitude()+","+amapLocation.getLatitude());
                            ret.put("locatetime", ""+amapLocation.getTime());
                            ret.put("isMock", amapLocation.isMock());
                            ret.put("address",amapLocation.getAddress());
                            ret.put("latitude",amapLocation.getLatitude());
                            ret.put("longitude",amapLocation.getLongitude());
                            ret.put("altitude",amapLocation.getAltitude());
                            JSONObject address = new JSONObject();
                            address.put("country",amapLocation.getCountry());
                            address.put("province",amapLocation.getProvince());
                            address.put("city",amapLocation.getCity());
                            address.put("cityCode",amapLocation.getCityCode());
                            address.put("district",amapLocation.getDistrict());
                            address.put("street",amapLocation.getStreet());
                            address.put("streetNum",amapLocation.getStreetNum());
                            ret.put("addressDetail",address);
                            ret.put("conScenario",amapLocation.getConScenario());
                            ret.put("coordType",amapLocation.getCoordType());
                            ret.put("accuracy", amapLocation.getAccuracy());
                            ret.put("locationDetail", amapLocation.getLocationDetail());
                            ret.put("provider", amapLocation.getProvider());
                            ret.put("locationType", amapLocation.getLocationType());

                            uniJSCallback.invoke(ret);
                        }
                    } else {
                        if (uniJSCallback!=null){
                            JSONObject ret = new JSONObject();
                            ret.put("msg", "location Error, ErrCode:"
                                    + amapLocation.getErrorCode() + ", errInfo:"
                                    + amapLocation.getErrorInfo());
                            uniJSCallback.invoke(ret);
                        }
                        Log.e(TAG, "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                    // 停止定位
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                }
            });

            // 设置定位选项
            AMapLocationClientOption locationOption = new AMapLocationClientOption();
            //设置定位模式
            if (paramsObject!=null&&paramsObject.containsKey("type")){
                int type = paramsObject.getIntValue("type");
                switch (type){
                    case 0:
                        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
                        break;
                    case 1:
                        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
                        break;
                    default:
                        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                        break;
                }
            }else {
                locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            }
            //是否开启缓存
            locationOption.setLocationCacheEnable(false);
            //设置是否单次定位
            locationOption.setOnceLocation(true);
            //是否允许模拟定位
            locationOption.setMockEnable(false);
            //获取近期精度最高的一次定位结果
            locationOption.setOnceLocationLatest(true);

            //设置是否强制刷新WIFI
            locationOption.setWifiScan(true);
            //Gps超时时间 isGps 是否优先使用gps定位
            if (paramsObject!=null&&paramsObject.getBoolean("isGps")!=null){
                Long gpsTimeOut = paramsObject.getLong("GpsTimeOut")==null?30000:paramsObject.getLong("GpsTimeOut");
                locationOption.setGpsFirst(paramsObject.getBoolean("isGps"));
                locationOption.setGpsFirstTimeout(gpsTimeOut);
            }
            // 高德定位Timeout
            if (paramsObject!=null&&paramsObject.containsKey("httpTimeOut")){
                // getLongValue yields 0 when the key is present but null.
                locationOption.setHttpTimeOut(paramsObject.getLongValue("httpTimeOut"));
            }
            //设置定位参数并开始定位
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        } catch (Exception e) {
            // Setup errors are logged and reported to the callback, which would otherwise wait.
            Log.d(TAG, "定位异常" + e);
            if (uniJSCallback!=null){
                JSONObject ret = new JSONObject();
                ret.put("msg", "location Error, " + e);
                uniJSCallback.invoke(ret);
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public void getLocationContinuity(UniJSCallback uniJSCallback) {
        this.setPrivacy();
        // The callback is registered before the service starts, so the first fix from a newly
        // created client can reach it.
        LocationService.setCallback(uniJSCallback);
        Intent startIntent = new Intent(mUniSDKInstance.getContext(), LocationService.class);
        mUniSDKInstance.getContext().startService(startIntent);
        // These fields are overwritten here; clearAlarm and clearAlarmTwo each rebuild their own
        // service's PendingIntent, so either alarm can still be cleared.
        alarmManager = (AlarmManager) mUniSDKInstance.getContext().getSystemService(Context.ALARM_SERVICE);
        serviceIntent = new Intent(mUniSDKInstance.getContext(), LocationService.class);
        pendingIntent = PendingIntent.getService(mUniSDKInstance.getContext(), 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
        // The first trigger is now, so the alarm fires at once and then about every 60 s. Being
        // inexact, the repeat may be batched by the system. Each firing only re-sends a start that
        // LocationService ignores while its client exists.
        long triggerAtMillis = System.currentTimeMillis(); // 当前时间
        Log.d(TAG,"启动闹钟服务");
        // 从闹钟开始后的每分钟（60秒）执行一次
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, 60 * 1000, pendingIntent);
    }


    @UniJSMethod(uiThread = false)
    public void riskDetection(UniJSCallback uniJSCallback) {
        if (uniJSCallback != null) {
            JSONObject ret = new JSONObject();
            ret.put("mockEnabled", isMockLocationEnabled());
            ret.put("isRoot", rootDetection.isDeviceRooted());
            uniJSCallback.invoke(ret);
        }
    }

    //判断是否打开了开发者选项
    public boolean isMockLocationEnabled(){
        // True only when the global development-settings value is 1; when the setting is absent,
        // the default 0 gives false.
        return Settings.Global.getInt(mUniSDKInstance.getContext().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getPermissionStatus() {
        JSONObject ret = new JSONObject();
        Boolean forLocation = ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        Boolean bacLocation = ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        Boolean hasWrite = ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        Boolean hasCamera = ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        Boolean hasRecordAudio = ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        Boolean notifications = NotificationManagerCompat.from(mUniSDKInstance.getContext()).areNotificationsEnabled();
        Boolean isIgnoring = MobileInfoUtils.isIgnoring(mUniSDKInstance.getContext());
        ret.put("isIgnoring",isIgnoring);
        ret.put("forLocation", forLocation);
        ret.put("bacLocation", bacLocation);
        ret.put("hasWrite",hasWrite);
        ret.put("notifications",notifications);
        ret.put("camera",hasCamera);
        ret.put("recordAudio",hasRecordAudio);
        return ret;
    }

    @UniJSMethod(uiThread = false)
    public void requestPermissionByName(String permission,UniJSCallback callback) {
        permissionCallback = callback;
        // Names map to request codes 1001 to 1006 in the order listed. Any other name requests
        // nothing, yet its callback is still stored and replaces the previous one.
        if (permission.equals("froLocation")){
            MobileInfoUtils.requestPermissionByCode(mUniSDKInstance.getContext(),1001);
        } else if (permission.equals("bacLocation")) {
            MobileInfoUtils.requestPermissionByCode(mUniSDKInstance.getContext(),1002);
        } else if (permission.equals("write")) {
            MobileInfoUtils.requestPermissionByCode(mUniSDKInstance.getContext(),1003);
        } else if (permission.equals("notification")) {
            MobileInfoUtils.requestPermissionByCode(mUniSDKInstance.getContext(),1004);
        } else if (permission.equals("camera")) {
            MobileInfoUtils.requestPermissionByCode(mUniSDKInstance.getContext(),1005);
        }else if (permission.equals("recordAudio")) {
            MobileInfoUtils.requestPermissionByCode(mUniSDKInstance.getContext(),1006);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is reported; a cancelled request, with no results, reports
        // denied.
        int code = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
        if (permissionCallback!=null){
            JSONObject ret = new JSONObject();
            // The code is the platform constant, 0 for granted or -1 for denied, e.g. a grant
            // gives {"code":0}.
            ret.put("code",code);
            permissionCallback.invoke(ret);
        }
    }

    @UniJSMethod(uiThread = false)
    public Boolean getTrackStatus(){
        // Passes through MyService.getMLocationClientStatus unchanged.
        return MyService.getMLocationClientStatus();
    }
    @UniJSMethod(uiThread = false)
    public Boolean getTrackStatusTwo(){
        // True when LocationService has no client, so after clearAlarmTwo has stopped that service
        // it returns true.
        return LocationService.getMLocationClientStatus();
    }

    @UniJSMethod(uiThread = false)
    public void clearAlarm(){
        Context context = mUniSDKInstance.getContext();
        // The intent and PendingIntent are rebuilt for MyService with the same component, code 0
        // and flag, so they match its alarm even when the fields point at LocationService.
        if (alarmManager==null){
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        serviceIntent = new Intent(context, MyService.class);
        pendingIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
        // The alarm is cancelled before the service is stopped so that no pending firing restarts
        // it. All three fields are nulled, so a later start rebuilds them.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        context.stopService(serviceIntent);
        alarmManager = null;
        pendingIntent = null;
        serviceIntent = null;
    }
    @UniJSMethod(uiThread = false)
    public void clearAlarmTwo(){
        Context context = mUniSDKInstance.getContext();
        if (alarmManager==null){
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        // Rebuilt for LocationService, even when the fields hold MyService's from startListen.
        serviceIntent = new Intent(context, LocationService.class);
        pendingIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        // Stopping LocationService runs its onDestroy, which releases the static client through
        // stopMapTrack.
        context.stopService(serviceIntent);
        alarmManager = null;
        pendingIntent = null;
        serviceIntent = null;
    }


    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        Log.d(TAG,"实例销毁");
    }

    /**
     * Copies the tracking settings into private "mapData" preferences. Nested objects are stored
     * as Gson JSON strings. A missing "serviceId" or "interTime" yields a null Long whose unboxing
     * throws NullPointerException before anything is written, while a missing "tid" stores 0.
     * apply writes in the background.
     */
    public void cacheMapData(JSONObject jsonObject) {
        String mapKey = jsonObject.getString("mapKey");
        long serviceId = jsonObject.getLong("serviceId");
        int tid = jsonObject.getIntValue("tid");
        JSONObject trackRecords = jsonObject.getJSONObject("trackRecords");
        JSONObject userInfo = jsonObject.getJSONObject("userInfo");
        Long interTime = jsonObject.getLong("interTime");
        String token = jsonObject.getString("token");
        SharedPreferences sharedPreferences = mUniSDKInstance.getContext().getSharedPreferences("mapData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mapKey", mapKey);
        editor.putLong("serviceId", serviceId);
        editor.putInt("tid", tid);
        editor.putString("trackRecords", new Gson().toJson(trackRecords));
        editor.putString("userInfo", new Gson().toJson(userInfo));
        editor.putString("token", token);
        editor.putLong("interTime",interTime);
        editor.apply();
    }

    //初始化闹钟
    public void initAlarm(Context context) throws IOException {
        Log.d(TAG,"准备启动闹钟服务");
        // Re-registering here covers a callbackListen call made before this start; a null
        // listenCallback clears MyService's callback.
        MyService.setCallback(listenCallback);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        serviceIntent = new Intent(context, MyService.class);
        // Request code 0 with FLAG_IMMUTABLE, the same values clearAlarm rebuilds, so the two
        // PendingIntents match and the alarm can be cancelled.
        pendingIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_IMMUTABLE);
        long triggerAtMillis = System.currentTimeMillis(); // 当前时间
        Log.d(TAG,"启动闹钟服务");
        // 从闹钟开始后的每分钟（60秒）执行一次
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, 60 * 1000, pendingIntent);
    }

    /**
     * Starts a separate continuous client that only logs fixes and shows them as toasts, with
     * caching on, a 4000 ms interval and sensors off. The client is held only in a local variable,
     * so this module keeps no reference to it after returning, and failures are logged without
     * detail.
     */
    public void createMapAndStart(){
        try {
            //初始化地图定位
            final AMapLocationClient mLocationClient = new AMapLocationClient(mUniSDKInstance.getContext());
            // 设置定位回调监听
            mLocationClient.setLocationListener(amapLocation -> {
                if (null != amapLocation) {
                    Log.d(TAG,"定位监听中~"+"时间"+amapLocation.getTime());
                    Log.d(TAG,"定位监听中----"+"类型"+amapLocation.getLocationType());
                    Log.d(TAG,"经纬度----"+"经度"+amapLocation.getLongitude()+",纬度"+amapLocation.getLatitude());
                    if (amapLocation.getErrorCode() == 0) {
                        Toast.makeText(mUniSDKInstance.getContext(),"经度"+amapLocation.getLongitude()+",纬度"+amapLocation.getLatitude(),Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e(TAG, "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }
            });
            AMapLocationClientOption option = new AMapLocationClientOption();
            // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setLocationCacheEnable(true);//设置是否开启缓存
            // 设置定位间隔,单位毫秒
            option.setInterval(4000);
            option.setOnceLocation(false);// 设置单次定位
            // 是否允许模拟定位
            option.setMockEnable(false);
            option.setSensorEnable(false);
            mLocationClient.setLocationOption(option);
            mLocationClient.stopLocation();
            mLocationClient.startLocation(); // 按设定的间隔持续发起定位请求
            Log.d(TAG,"创建并启动定位");
        } catch (Exception e) {
            Log.d(TAG, "定位异常");
        }
    }
}
