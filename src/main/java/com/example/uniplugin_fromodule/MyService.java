/*
 * Runs the AMap location client for continuous tracking and pushes each result to the JS callback
 * held in a static field. The client is also static, and onStartCommand creates it only while none
 * exists, so repeated starts keep one client until onDestroy stops and clears it. The API key and
 * the interval are read from the mapData shared preferences when the client is made. Binding
 * returns a MyBinder whose getService gives the running instance, for example to call
 * startSelfForeground.
 */
package com.example.uniplugin_fromodule;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Tracking service that startListen starts, the alarm restarts and startForeground binds. Like
 * LocationService it keeps one continuous AMap client and forwards every fix to the static JS
 * callback; its interval and API key are what cacheMapData saved in the "mapData" preferences.
 */
public class MyService extends Service {

    private static final String TAG = "轨迹服务";
    private static final String CHANNEL_ID = "track";
    /**
     * Static, so it outlives any one service instance; null means there is no client.
     */
    private static AMapLocationClient mLocationClient = null;
    /**
     * Set through setCallback; while it is null, results are dropped.
     */
    public static UniJSCallback myUniJSCallback = null;
    private final MyBinder binder = new MyBinder();

    public class MyBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    public static void setCallback(UniJSCallback uniJSCallback) {
        myUniJSCallback = uniJSCallback;
    }

    public static boolean getMLocationClientStatus() {
        // 没有定位实例时为 true
        return mLocationClient == null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null == mLocationClient) {
            createMapAndStart();
        }
        // A start while a client already exists changes nothing; the base class's default start
        // mode is returned.
        return super.onStartCommand(intent, flags, startId);
    }

    public void createMapAndStart() {
        SharedPreferences mapData = getSharedPreferences("mapData", Context.MODE_PRIVATE);
        String mapKey = mapData.getString("mapKey", null);
        if (mapKey != null) {
            AMapLocationClient.setApiKey(mapKey);
        }
        // Any exception during creation or setup is caught and logged, so onStartCommand still
        // returns normally.
        try {
            mLocationClient = new AMapLocationClient(getApplicationContext());
            mLocationClient.setLocationListener(amapLocation -> {
                if (null == amapLocation || myUniJSCallback == null) {
                    return;
                }
                JSONObject ret = new JSONObject();
                // Error code 0 means success: location is "longitude,latitude", such as
                // "116.4,39.9", and locatetime is the fix time in ms as a string. Otherwise only
                // msg, with the code and its info, is sent.
                if (amapLocation.getErrorCode() == 0) {
                    ret.put("location", amapLocation.getLongitude() + "," + amapLocation.getLatitude());
                    ret.put("locatetime", "" + amapLocation.getTime());
                    ret.put("accuracy", amapLocation.getAccuracy());
                    ret.put("latitude", amapLocation.getLatitude());
                    ret.put("longitude", amapLocation.getLongitude());
                    ret.put("address", amapLocation.getAddress());
                } else {
                    ret.put("msg", "location Error, ErrCode:" + amapLocation.getErrorCode()
                            + ", errInfo:" + amapLocation.getErrorInfo());
                }
                // invokeAndKeepAlive keeps the JS callback usable for the next result.
                myUniJSCallback.invokeAndKeepAlive(ret);
            });
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            option.setLocationCacheEnable(false);
            // 定位间隔为缓存的 interTime
            option.setInterval(mapData.getLong("interTime", 6 * 1000));
            // Continuous mode with address lookup; the cache is off, so each report is a new
            // location, and mock locations are disabled.
            option.setOnceLocation(false);
            option.setNeedAddress(true);
            option.setMockEnable(false);
            mLocationClient.setLocationOption(option);
            mLocationClient.startLocation();
            Log.d(TAG, "创建并启动定位");
        } catch (Exception e) {
            Log.d(TAG, "定位异常" + e);
        }
    }

    /** 前台服务 */
    public void startSelfForeground() {
        Notification.Builder builder;
        // From Android 8 a notification needs a channel; creating it again with the same id just
        // reuses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "定位服务", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle("定位服务")
                .setContentText("正在记录轨迹")
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .build();
        // Notification id 1 on every call, so a repeat replaces the notification rather than
        // adding another.
        startForeground(1, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static field lets the next start create a new client.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }
}
