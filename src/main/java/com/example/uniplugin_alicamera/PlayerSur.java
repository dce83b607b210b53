/*
 * Hosts a SurfaceView inside a uni-app page and plays a video URL into it with AliPlayer, passing
 * the player's events back to JavaScript. The page calls initPlayer with an options object that
 * has a url. That call creates the player, wires every listener to callbackFn, binds the view's
 * surface and prepares the source. Other JS methods act on the shared aliPlayer field and do
 * nothing while it is null. The surface callbacks and activity hooks share the isInit, isPause and
 * isAutoPause flags, so playback paused by the activity resumes when the surface comes back.
 * destroyPlay releases the player.
 */
package com.example.uniplugin_alicamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.svideosdk.AlivcSdkCore;
import com.google.gson.Gson;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.ArrayList;
import java.util.List;

import util.CanvasImageUtils;

public class PlayerSur extends UniComponent<SurfaceView> {
    /**
     * Null until initPlayer gets a url, and null again after destroyPlay; each JS method checks it
     * before use.
     */
    private AliPlayer aliPlayer;
    /**
     * Replaced on every initPlayer call, even one without a url. Listeners read it through
     * PlayerSur.this, so the latest callback receives all later events.
     */
    private UniJSCallback playerCallback;
    private SurfaceView displayView;
    private final String TAG="阿里云播放器";
    /**
     * Set by onPrepared and read by getDuration; no shown code sets it back to false.
     */
    private boolean isPrepared=false;
    /**
     * Separates the first surfaceCreated from later ones.
     */
    private boolean isInit=false;
    /**
     * True after pausePlay and cleared by startPlay or stopPlay, so onActivityPause leaves alone a
     * player the page already paused.
     */
    private boolean isPause=false;
    /**
     * Set only by onActivityPause and consumed on the next surface re-creation, which resumes
     * playback.
     */
    private boolean isAutoPause=false;
    /**
     * Only logged; nothing else reads the registration result.
     */
    private boolean registerResult;


    public PlayerSur(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        // 阿里云验证结果
        registerResult=AlivcSdkCore.register(instance.getContext());
        Log.d(TAG, "验证结果:"+registerResult);
    }

    @Override
    protected SurfaceView initComponentHostView(Context context) {
        // initPlayer takes its surface from this view's holder, so the host view must exist before
        // initPlayer runs.
        displayView = new SurfaceView(context);
        displayView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The first creation binds nothing to the player; it only tells the page, and
                // initPlayer binds the surface later.
                if(!isInit){
                    isInit=true;
                    // surface创建的时候会触发一次
                    mUniSDKInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fireEvent("surfaceCreated",null);
                        }
                    });
                }else{
                    // On any later creation the new Surface goes to the existing player. Playback
                    // resumes only if onActivityPause paused it, so a pause the page chose stays
                    // in place.
                    if(aliPlayer!=null){
                        aliPlayer.setSurface(holder.getSurface());
                        if(isAutoPause){
                            isAutoPause=false;
                            startPlay();
                        }
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // SurfaceView的尺寸变化时通知播放器
                if(aliPlayer!=null){
                    aliPlayer.surfaceChanged();
                }
                // Every surface event is posted to the UI thread before fireEvent. The
                // SurfaceView's size is not sent with it.
                mUniSDKInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("surfaceChanged",null);
                    }
                });
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The player's surface is not detached here; it keeps the old one until
                // surfaceCreated hands it a new one.
                mUniSDKInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fireEvent("surfaceDestroyed",null);
                    }
                });
            }
        });
       return  displayView;
    }
    @UniJSMethod(uiThread = false)
    public void initPlayer(JSONObject options,UniJSCallback playerCallback) {
        this.playerCallback=playerCallback;
        if(options!=null&&options.containsKey("url")){
            // A player from an earlier initPlayer is stopped and released before it is replaced.
            destroyPlay();
            aliPlayer=AliPlayerFactory.createAliPlayer(mUniSDKInstance.getContext());
            // Falls back to an empty trace id when options has none.
            String traceId="";
            if(options.containsKey("traceId")){
                traceId=options.getString("traceId");
            }
            if(options.containsKey("mode")){
                // This call has to come after the player is created, because setScaleMode does
                // nothing while aliPlayer is null.
                setScaleMode(options.getString("mode"));
            }
            aliPlayer.setTraceId(traceId);
            aliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    // 操作出错。
                    String  code="0001";
                    Log.d(TAG,"播放器初始化错误:"+errorInfo.getMsg());
                    // Playback is stopped before the error goes out. The ErrorInfo object is sent
                    // under errInfo because its type is "error".
                    aliPlayer.stop();
                    callbackFn("播放过程中出现错误",code,"error",errorInfo,PlayerSur.this.playerCallback);
                }
            });

            aliPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                @Override
                public void onPrepared() {

                    // 视频资源加载完成
                    String code="0002";
                    // The flag is set before the callback, so a getDuration call made in response
                    // to code 0002 returns the real duration.
                    isPrepared=true;
                    callbackFn("视频资源加载完成",code,"success",null,PlayerSur.this.playerCallback);
                }
            });
            this.aliPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                @Override
                public void onCompletion() {
                    // 视频播放结束
                    String code="0003";
                    callbackFn("视频播放完成",code,"success",null,PlayerSur.this.playerCallback);

                }
            });
            this.aliPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
                @Override
                public void onInfo(InfoBean infoBean) {
                    // 信息通知。
                    String code="0004";
                    String type="info";
                    // Example: a buffering notice arrives as resultInfo {code, msg, value}, with
                    // code taken from the InfoCode enum's numeric value.
                    JSONObject detailInfo=new JSONObject();
                    detailInfo.put("code",infoBean.getCode().getValue());
                    detailInfo.put("msg",infoBean.getExtraMsg());
                    detailInfo.put("value",infoBean.getExtraValue());
                    callbackFn("播放器中的信息",code,type,detailInfo,PlayerSur.this.playerCallback);
                }
            });
            this.aliPlayer.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
                @Override
                public void onLoadingBegin() {

                    // 缓冲开始。
                    String code="0005";
                    callbackFn("画面和声音不足以播放,播放器开始加载",code,"success",null,PlayerSur.this.playerCallback);
                }

                @Override
                public void onLoadingProgress(int percent, float netSpeed) {
                    // 缓冲进度。
                    String code="0006";
                    // Example: onLoadingProgress(50, 1.5f) produces resultInfo {percent: 50,
                    // netSpeed: 1.5} with code 0006.
                    JSONObject detail=new JSONObject();
                    detail.put("percent",percent);
                    detail.put("netSpeed",netSpeed);
                    callbackFn("播放器的加载进度",code,"success",detail,PlayerSur.this.playerCallback);
                }

                @Override
                public void onLoadingEnd() {

                    // 缓冲结束。
                    String code="0007";
                    callbackFn("结束加载,画面和声音可以播放",code,"success",null,PlayerSur.this.playerCallback);
                }
            });

                this.aliPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
                    @Override
                    public void onStateChanged(int newState) {
                        String code="0008";
                        // The raw integer state goes under resultInfo because the type is "info".
                        callbackFn("播放器状态",code,"info",newState,PlayerSur.this.playerCallback);
                    }
                });
                this.aliPlayer.setOnSnapShotListener(new IPlayer.OnSnapShotListener() {
                    @Override
                    public void onSnapShot(Bitmap bm, int width, int height) {
                        // 截图监听，保存截图后通知页面
                        JSONObject detailObject=new JSONObject();
                        if(bm!=null){
                            // The _doc/ scheme is rewritten to a file path, and a timestamp-named
                            // folder is appended to it. The two currentTimeMillis calls can
                            // differ, so the folder and file names need not share a number.
                            String docPath=mUniSDKInstance.rewriteUri(Uri.parse("_doc/"),"file").getPath()+"uniapp_temp_"+System.currentTimeMillis();
                            String name = System.currentTimeMillis() + ".jpg";
                            CanvasImageUtils.saveBitmapAsJpg(bm, docPath, name, 1);
                            detailObject.put("detail",docPath+"/"+name);
                        }else{
                            // The page gets onSnapShot even with no bitmap, but detail is an empty
                            // string.
                            detailObject.put("detail","");
                        }
                        mUniSDKInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fireEvent("onSnapShot",detailObject);
                            }
                        });
                    }
                });



            UrlSource urlSource=new UrlSource();

            urlSource.setUri(options.getString("url"));
            this.aliPlayer.setDataSource(urlSource);
            // This is the holder's current surface at call time; surfaceCreated rebinds it
            // whenever the view recreates it.
            this.aliPlayer.setSurface(displayView.getHolder().getSurface());

            // Preparation is asynchronous and ends in onPrepared (code 0002). Playback does not
            // start here, so startPlay must still be called.
            this.aliPlayer.prepare();
        }
    }

    @UniJSMethod(uiThread = false)
    public void reloadUrl(String pathUrl){
        if(this.aliPlayer!=null){
            UrlSource urlSource=new UrlSource();
            urlSource.setUri(pathUrl);
            this.aliPlayer.setDataSource(urlSource);
            this.aliPlayer.prepare();
        }
    }
    @UniJSMethod(uiThread = false)
    public void startPlay(){
        if(aliPlayer!=null){
            isPause=false;
            aliPlayer.start();
        }
    }
    @UniJSMethod(uiThread = false)
    public void pausePlay(){
        if(aliPlayer!=null){
            isPause=true;
            aliPlayer.pause();
        }
    }
    @UniJSMethod(uiThread = false)
    public void stopPlay(){
        if(aliPlayer!=null){
            isPause=false;
            aliPlayer.stop();
        }
    }
    @UniJSMethod(uiThread = false)
    public void seekTo(long start,boolean mode){
        if(aliPlayer!=null){
            if(mode){
                aliPlayer.seekTo(start, IPlayer.SeekMode.Accurate);
            }else{
                aliPlayer.seekTo(start);
            }
        }
    }
    @UniJSMethod(uiThread = false)
    public void setScaleMode(String modeValue){
        if(aliPlayer!=null){
            switch (modeValue){
                case "SCALE_TO_FILL":
                    aliPlayer.setScaleMode(IPlayer.ScaleMode.SCALE_TO_FILL);
                    break;
                case "SCALE_ASPECT_FIT":
                    aliPlayer.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);
                    break;
                case "SCALE_ASPECT_FILL":
                    aliPlayer.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL);
                    break;
                default:
                    aliPlayer.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT);
                    break;
            }
        }
    }
    @UniJSMethod(uiThread = false)
    public void setRotateMode(int rotate){
        if(aliPlayer!=null){
            switch (rotate){
                case 90:
                    aliPlayer.setRotateMode(IPlayer.RotateMode.ROTATE_90);
                    break;
                case 180:
                    aliPlayer.setRotateMode(IPlayer.RotateMode.ROTATE_180);
                    break;
                case 270:
                    aliPlayer.setRotateMode(IPlayer.RotateMode.ROTATE_270);
                    break;
                default:
                    aliPlayer.setRotateMode(IPlayer.RotateMode.ROTATE_0);
                    break;
            }
        }
    }
    @UniJSMethod(uiThread = false)
    public void getRotateMode(int rotate, UniJSCallback fn){
        int rotateValue=0;
        if(aliPlayer!=null){
            rotateValue =aliPlayer.getRotateMode().getValue();
        }
        if(fn!=null){
            fn.invoke(rotateValue);
        }
    }

    @UniJSMethod(uiThread = false)
    public void setMirrorMode(int mirror){
        if(aliPlayer!=null){
            switch (mirror){
                case 1:
                    //左右翻转
                    aliPlayer.setMirrorMode(IPlayer.MirrorMode.MIRROR_MODE_HORIZONTAL);
                    break;
                case 2:
                    //上下翻转
                    aliPlayer.setMirrorMode(IPlayer.MirrorMode.MIRROR_MODE_VERTICAL);
                    break;
                default:
                    //无翻转
                    aliPlayer.setMirrorMode(IPlayer.MirrorMode.MIRROR_MODE_NONE);
                    break;
            }
        }
    }


    @UniJSMethod(uiThread = false)
    public void getDuration(UniJSCallback fn){
        long duration=0;
        if(aliPlayer!=null&&isPrepared){
            duration=aliPlayer.getDuration();

        }
        Log.d(TAG, "获取时长1:"+duration);
        if(fn!=null){
            fn.invoke(duration);
        }
    }
    @UniJSMethod(uiThread = false)
    public void getOption(UniJSCallback fn){
        // With no player the callback receives an empty object.
        JSONObject detailOption=new JSONObject();
        if(aliPlayer!=null){
            ArrayList<JSONObject> mediaInfo=new ArrayList<JSONObject>();
            // The media info is absent until the source is prepared, and then there are no tracks.
            MediaInfo info=aliPlayer.getMediaInfo();
            List<?> trackInfos=info==null?null:info.getTrackInfos();
            Gson gson=new Gson();
            if(trackInfos!=null){
                for (int i=0,length=trackInfos.size();i<length;i++){
                    Object trackInfo=trackInfos.get(i);
                    // Each track object is serialised to JSON text with Gson, then parsed into a
                    // fastjson JSONObject, so its keys are the field names Gson writes.
                    JSONObject jsonTrack= gson.fromJson(gson.toJson(trackInfo), JSONObject.class);
                    mediaInfo.add(jsonTrack);
                }
            }
            Log.d(TAG, "对象转换"+mediaInfo);
            detailOption.put("fps",aliPlayer.getOption(IPlayer.Option.RenderFPS));
            detailOption.put("VideoBitrate",aliPlayer.getOption(IPlayer.Option.VideoBitrate));
            detailOption.put("AudioBitrate",aliPlayer.getOption(IPlayer.Option.AudioBitrate));
            detailOption.put("DownloadBitrate",aliPlayer.getOption(IPlayer.Option.DownloadBitrate));
            detailOption.put("mediaInfo",mediaInfo);
        }
        if(fn!=null){
            fn.invoke(detailOption);
        }
    }

    @UniJSMethod(uiThread = false)
    public void setVolume(float volume){
        if(aliPlayer!=null){
            aliPlayer.setVolume(volume);
        }
    }

    @UniJSMethod(uiThread = false)
    public void getVolume(UniJSCallback fn){
        float currentVolume=0;
        if(aliPlayer!=null){
            currentVolume=aliPlayer.getVolume();
        }
        if(fn!=null){
            fn.invoke(currentVolume);
        }
    }

    @UniJSMethod(uiThread = false)
    public void setMute(boolean active){
        if(aliPlayer!=null){
            aliPlayer.setMute(active);
        }
    }

    @UniJSMethod(uiThread = false)
    public void setLoop(boolean active){
        if(aliPlayer!=null){
            aliPlayer.setLoop(active);
        }
    }

    @UniJSMethod(uiThread = false)
    public void setSpeed(float speed){
        if(aliPlayer!=null){
            aliPlayer.setSpeed(speed);
        }
    }
    /**
     * Builds the object every listener sends to JS. Example: onLoadingProgress(50, 1.5f) gives
     * {resultInfo: {percent: 50, netSpeed: 1.5}, mes, type: "success", code: "0006"}. The payload
     * key is resultInfo for the "success" and "info" types and errInfo for anything else, and it
     * is left out when info is null.
     */
    public void callbackFn(String mes, String code, String type, Object info, UniJSCallback jsCallback){
        JSONObject result=new JSONObject();
        //如果info为空，则不进行传递
        if(info!=null){
            String infoKey=type=="success"||type=="info" ? "resultInfo":"errInfo";
            result.put(infoKey,info);
        }
        //回调信息
        result.put("mes",mes);
        //信息类型
        result.put("type",type);
        //返回码。
        result.put("code",code);
        //返回数据，回调保持可用
        if(jsCallback!=null){
            jsCallback.invokeAndKeepAlive(result);
        }
    }
    @UniJSMethod(uiThread = false)
    public void destroyPlay(){
        Log.d(TAG, "销毁:"+aliPlayer);
        if(aliPlayer!=null){
            aliPlayer.stop();
            aliPlayer.setSurface(null);
            aliPlayer.release();
            aliPlayer=null;
        }

    }

    @UniJSMethod(uiThread = false)
    public void clearScreen(){
        if(aliPlayer!=null){
            aliPlayer.clearScreen();
        }
    }

    @UniJSMethod(uiThread = false)
    public void resetPlay(){
        if(aliPlayer!=null){
            aliPlayer.reset();
        }
    }



    @UniJSMethod(uiThread = false)
    public void snapshot(){
        if(aliPlayer!=null){
            aliPlayer.snapshot();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        Log.d(TAG, "开始预览");
    }

    @Override
    public void onActivityPause() {
        // Pauses only a player the page has not paused itself, and marks it with isAutoPause so
        // the next surfaceCreated calls startPlay. pausePlay also sets isPause, which startPlay
        // clears again.
        super.onActivityPause();
        //应用自动挂起的时候，暂停
        if(aliPlayer!=null&&!isPause){
            isAutoPause=true;
            pausePlay();
        }
        Log.d(TAG, "结束预览");
    }

    @Override
    public void destroy() {
        super.destroy();
        destroyPlay();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        destroyPlay();
    }
}
