/*
 * Runs a started Android service that keeps one AMap location client requesting fixes every
 * interTime milliseconds and forwards each success or error to a JS callback. The client and the
 * callback are static. The first onStartCommand creates the client, later starts reuse it, and
 * onDestroy releases it through stopMapTrack. setCallback can be called before the service exists;
 * until a callback is set, fixes are only logged.
 */
package com.example.uniplugin_fromodule;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class LocationService extends Service {

    private static final String TAG = "定位服务";
    /**
     * Static, so it is shared by every instance of the service; null means no tracking client
     * exists, which both onStartCommand and getMLocationClientStatus test.
     */
    private static AMapLocationClient mLocationClient = null;
    // 声明定位回调监听器
    public AMapLocationListener mLocationListener;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    //定位间隔，单位毫秒
    public long interTime = 6*1000;
    /**
     * Static so that a caller can register it before the service is started, as
     * MainModule.getLocationContinuity does just before startService; it is never cleared, so it
     * survives stopMapTrack.
     */
    public  static UniJSCallback myUniJSCallback = null;
    public LocationService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"服务被创建了");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated starts, such as the repeating alarm in MainModule re-sending startService about
        // once a minute, reach this guard; only the first start, while the client is still null,
        // builds a client, so no duplicate clients run.
        if(null == mLocationClient){
            createMapAndStart();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public static void setCallback(UniJSCallback uniJSCallback){
        myUniJSCallback = uniJSCallback;
    }

    /**
     * Builds the client from the application context rather than the service itself, installs the
     * listener, then applies options and starts. Any exception along the way is logged and
     * swallowed, so the caller gets no signal.
     */
    public void createMapAndStart(){
        try {
            mLocationClient = new AMapLocationClient(this.getApplicationContext());
            // 设置定位回调监听
            mLocationListener = amapLocation -> {
                // AMap may hand the listener a null result; such calls produce no callback and no
                // log.
                if (null != amapLocation) {
                    Log.d(TAG,"定位监听中~"+"时间"+amapLocation.getTime());
                    Log.d(TAG,"定位监听中----"+"类型"+amapLocation.getLocationType());
                    // Error code 0 means a valid fix; any other code produces a single "msg" entry
                    // built from the code and the error info.
                    if (amapLocation.getErrorCode() == 0) {
                        if (myUniJSCallback!=null){
                            JSONObject ret = new JSONObject();
                            // The combined "location" string puts longitude first, e.g. longitude
                            // 116.4 and latitude 39.9 give "116.4,39.9".
                            ret.put("location", amapLocation.getLongitude()+","+amapLocation.getLatitude());
                            // Concatenation with an empty string turns the fix time in epoch
                            // milliseconds into a string.
                            ret.put("locatetime", ""+amapLocation.getTime());
                            ret.put("accuracy", amapLocation.getAccuracy());
                            ret.put("latitude",amapLocation.getLatitude());
                            ret.put("longitude",amapLocation.getLongitude());
                            ret.put("address",amapLocation.getAddress());
                            // invokeAndKeepAlive leaves the JS callback usable, which the repeated
                            // fixes need, whereas a plain invoke is single-use.
                            myUniJSCallback.invokeAndKeepAlive(ret);
                        }
                    } else {
                        if (myUniJSCallback!=null){
                            JSONObject ret = new JSONObject();
                            ret.put("msg", "location Error, ErrCode:"
                                    + amapLocation.getErrorCode() + ", errInfo:"
                                    + amapLocation.getErrorInfo());
                            myUniJSCallback.invokeAndKeepAlive(ret);
                        }
                        Log.e(TAG, "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                    }
                }
            };

            // 设置定位监听
            mLocationClient.setLocationListener(mLocationListener);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // With the cache off, each interval produces a fresh fix rather than a cached one.
            mLocationOption.setLocationCacheEnable(false);//设置是否开启缓存
            // 设置定位间隔,单位毫秒
            mLocationOption.setInterval(interTime);

            // With false, the client keeps repeating at interTime (6000 ms) until stopLocation.
            mLocationOption.setOnceLocation(false);// 设置单次定位
            mLocationOption.setNeedAddress(true);//是否返回地址信息
            // 是否允许模拟定位
            mLocationOption.setMockEnable(false);
            mLocationOption.setWifiScan(true);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation(); // 按设定的间隔持续发起定位请求
            Log.d(TAG,"创建并启动定位");
        } catch (Exception e) {
            Log.d(TAG, "定位异常" + e.toString());
        }
    }

    public static boolean getMLocationClientStatus() {
        // Returns true when no client exists, that is, when tracking is not running.
        return mLocationClient == null;
    }

    /**
     * Stops and then destroys the client, and nulls the fields. The null check makes repeated
     * calls harmless and lets a later onStartCommand build a fresh client.
     */
    public void stopMapTrack(){
        if (mLocationClient != null){
            Log.d(TAG,"销毁地图实例");
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
            mLocationListener  = null;
            mLocationOption = null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calling stopMapTrack here means stopService from MainModule.clearAlarmTwo also releases
        // the location client.
        stopMapTrack();
        Log.d(TAG,"服务被销毁了");
    }
}
