/*
 * Embeds an Alibaba short-video SDK recorder as a uni-app component whose host view is a
 * SurfaceView. JavaScript first calls startCameraPreview or setWaterImageAndStartPreview, which
 * builds the recorder and MediaInfo; the other recorder methods depend on that call. Photos and
 * finished recordings are written to a per-session folder under _doc/uniapp_ali. cameraResult can
 * then move or copy each file to DCIM/Camera or _doc/uniapp_save, and it reports the final path.
 * Results, errors and clip completions go back as component events, fired on the UI thread. The
 * isStartVideo and isFinish flags link stopRecord to the clip callback, which then finishes the
 * recording.
 */
package com.example.uniplugin_alicamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.common.utils.Size;
import com.aliyun.svideosdk.AlivcSdkCore;
import com.aliyun.svideosdk.common.callback.recorder.OnPictureCallback;
import com.aliyun.svideosdk.common.callback.recorder.OnRecordCallback;
import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.encoder.VideoCodecs;
import com.aliyun.svideosdk.common.struct.project.Source;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.FlashType;
import com.aliyun.svideosdk.common.struct.recorder.MediaInfo;
import com.aliyun.svideosdk.recorder.AliyunIRecordPasterManager;
import com.aliyun.svideosdk.recorder.AliyunIRecorder;
import com.aliyun.svideosdk.recorder.impl.AliyunRecordWaterMarkController;
import com.aliyun.svideosdk.recorder.impl.AliyunRecorderCreator;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import util.CanvasImageUtils;

/**
 * Also acts as the pinch listener for the preview, so zoom state lives in this component's fields.
 */
public class CameraSur extends UniComponent<SurfaceView> implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Log tag used by most log calls here; a few calls pass the same literal directly.
     */
    private final String TAG = "音视频";
    private AliyunIRecorder recorder;
    private AliyunRecordWaterMarkController aliyunRecordWaterMarkController;
    private AliyunIRecordPasterManager aliyunIRecordPasterManager;
    /**
     * Read by cameraResult: when true, the captured file is moved into DCIM/Camera and the media
     * scanner is told about it.
     */
    private boolean saveAlbum  =false;
    /**
     * Read by cameraResult: when true, the result ends in _doc/uniapp_save, either copied from the
     * album or moved there.
     */
    private boolean saveApp =false; 
    /**
     * When true, the photo and video callbacks run the file through CanvasImageUtils.compressVideo
     * before reporting it.
     */
    private boolean needCompress = false;
    /**
     * Set by stopRecord so that the next onClipComplete goes on to finishRecord; the callback
     * clears it again.
     */
    private boolean isFinish = false;
    /**
     * True from startRecord until onClipComplete; while it is set, switchCamera returns -1 and
     * switchLight returns null without touching the recorder.
     */
    private boolean isStartVideo = false;
    
    
    /**
     * Also picks the file extension ("jpg" for 0, "mp4" otherwise) and the default compression
     * arguments.
     */
    private int mode = 0; //默认拍照模式 0拍照  1 视频
    
    /**
     * Width in pixels used to build MediaInfo; the height is derived as videoWidth / ratio.
     */
    private int videoWidth = 720;		
    /**
     * Width divided by height of the output; with the defaults, 720 / 0.5625 gives a height of
     * 1280.
     */
    private float ratio = 0.5625f;


    private SurfaceView displayView;
    private MediaInfo mediaInfo;
    /**
     * Result of AlivcSdkCore.register in the constructor; initCamera creates a recorder only when
     * this is true.
     */
    private boolean registerResult; 
    
    /**
     * Millisecond timestamp taken at construction that names this session's folder under
     * uniapp_ali; deleteAliFile keeps only this folder.
     */
    private String currTempName;
    
    /**
     * Optional argument array supplied by setCompressCommand; when it is null, getCommand builds
     * defaults from mode.
     */
    private String[] compressCommand  = null;
    
    /**
     * Slot in compressCommand that receives the output path, or -1 for none.
     */
    private int outputIndex  = -1;
    /**
     * Slot in compressCommand that receives the input path, or -1 for none.
     */
    private int inputIndex = -1;
  
    
    /**
     * JPEG quality passed to saveBitmapAsJpg for photos; the "quality" prop sets it.
     */
    private int quality = 100;

    /**
     * Registers the SDK, fixes the session folder name, and then clears folders left by earlier
     * sessions. The name must be set before deleteAliFile runs, because that call keeps only the
     * folder named currTempName.
     */
    public CameraSur(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        registerResult = AlivcSdkCore.register(instance.getContext());
        currTempName  =  System.currentTimeMillis()+"";
        deleteAliFile();
        Log.d(TAG,"初始化结果"+registerResult);
    
    }
    /**
     * Creates the SurfaceView that initCamera later hands to the recorder as its display view; the
     * field keeps it for sizing and touch handling.
     */
    @Override
    protected SurfaceView initComponentHostView(Context context) {
        displayView = new SurfaceView(context);
        displayView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.d(TAG,"SurfaceView创建");
                // Posts the event to the UI thread so JavaScript learns when the surface exists
                // and can start the preview.
                mUniSDKInstance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       
                        fireEvent("surfaceCreated",null);
                    }
                });
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (recorder != null) {
                }
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });

        return displayView;
    }
    /**
     * Rebuilds the recorder from scratch: it creates the instance, gives it a fresh MediaInfo from
     * videoWidth and ratio, attaches the paster manager, touch gestures and display view, and then
     * installs the record callback. Nothing happens when SDK registration failed, which leaves
     * recorder as it was.
     */
    public void initCamera(Context context){
        Log.d(TAG,"初始化相机");
        if(registerResult){
            // A recorder from an earlier preview call is released before a new one takes the camera.
            if(recorder != null){
                recorder.release();
            }
            // 创建录制实例
            recorder = AliyunRecorderCreator.getRecorderInstance(context);
            // Must run before recorder.setMediaInfo, because setMediaInfo creates the mediaInfo
            // object passed on the next line.
            setMediaInfo();
            // 设置录制视频参数
            recorder.setMediaInfo(mediaInfo);
            // 获取Recorder的贴纸管理实例
            aliyunIRecordPasterManager = recorder.getPasterManager();
            // Installs tap-to-focus and pinch-to-zoom on displayView; the handlers use whichever
            // recorder the field holds at the time of the touch.
            initRecorderSurfaceView(context);
            // 视频拼接参数
            recorder.setIsAutoClearClipVideos(true);
            // 设置渲染层view
            recorder.setDisplayView(displayView);
            // 对焦模式
            recorder.setFocusMode(0);
            // The SDK reports back through this callback, which turns finished files, clip ends
            // and errors into component events.
            recorder.setOnRecordCallback(new OnRecordCallback() {
                @Override
                public void onFinish(final String outputPath) {
                    // Clears the recorded clips once the merged file exists, so the next recording
                    // starts with no parts.
                    deleteAllPart();
                    if(needCompress){
                        // The compressed copy gets a fresh temp name; on success the uncompressed
                        // file is deleted and the compressed path is reported, and on failure the
                        // uncompressed path is added to the error detail.
                        String newPath = getTempALiPath();
                        CanvasImageUtils.compressVideo(newPath,getCommand(outputPath,newPath), new MyCallback() {
                            @Override
                            public void onSuccess(JSONObject detail) {
                                 // 删除原来的临时文件
                                 CanvasImageUtils.deleteFile(outputPath);
                                cameraResult(detail.getString("path"));
                            }
                            @Override
                            public void onError(JSONObject detail) {
                                detail.put("path",outputPath);
                                cameraError(detail);
                            }
                        });
                    }else{
                        cameraResult(outputPath);
                    }
            
                }
                @Override
                public void onInitReady() {
                    Log.d(TAG,"相机初始化完毕");
                }
                @Override
                public void onProgress(long duration) {}
                @Override
                public void onMaxDuration() {}
                @Override
                public void onError(int errorCode) {
                    // SDK error codes are passed through unchanged under "code" so JavaScript can
                    // tell them apart.
                    Log.d("音视频","视频报错"+errorCode);
                    Map<String,Object> detail = new HashMap<String,Object>();
                    detail.put("msg","音视频SDK回调报错");
                    detail.put("code",errorCode);
                    cameraError(detail);
                }
                @Override
                public void onClipComplete(boolean validClip, long clipDuration) {
                    // Recording is no longer active once a clip closes, so the camera and flash
                    // can be switched again.
                    isStartVideo = false;
                    JSONObject detail  = new JSONObject();
                    detail.put("validClip",validClip);
                    detail.put("clipDuration",clipDuration);
                    cameraClipComplete(detail);
                    // Only stopRecord sets isFinish, so stopRecordNoFinish ends a clip and leaves
                    // it unmerged, ready for more clips.
                    if(isFinish){
                        finishRecord();
                        isFinish = false;
                    }
                }
            });
        

          
        }
       
       
    }
    /**
     * 获取压缩的命令，有自定义命令时替换其中的路径，否则按模式使用默认命令
     * @param inputPath
     * @param newPath
     * @return
     */

    public  String[] getCommand(String inputPath,String newPath){
        // A custom command is reused and patched in place, so every call overwrites the same array
        // slots. The slot named inputIndex receives the source path, and outputIndex receives the
        // destination path. An index of -1 leaves that slot as given.
        if(compressCommand!=null){
            // Example: with compressCommand {"-i","x","out"}, inputIndex 1 and outputIndex 2, a
            // call with ("a.mp4","b.mp4") returns {"-i","a.mp4","b.mp4"}.
            if(outputIndex!=-1){
                compressCommand[outputIndex]= newPath;
            }
            if(inputIndex!=-1){
                compressCommand[inputIndex]= inputPath;
            }
            return compressCommand;
        }else{
            // Mode 0 gets image arguments with a -q value of 8. Other modes get libx264 with crf
            // 28 and the ultrafast preset. In both cases the output path is the last argument.
            if(mode==0){
                return new String[]{
                    "-i",
                    inputPath,
                    "-q",
                    "8",
                    newPath
                }; 
            }else{
                return new String[]{
                    "-i",
                    inputPath,
                    "-c:v",
                    "libx264",
                    "-crf",
                    "28",
                    "-preset",
                    "ultrafast",
                    newPath
                }; 
            }
           
        }
    }
    
    /**
     * Adds cameraMode to the caller's map, which changes it, and then fires "cameraError" on the
     * UI thread with the map nested under "detail".
     */
    public void cameraError(Map<String,Object> detail){
         // 错误回调，存在对应的错误类型
         Log.e(TAG,"错误回调"+detail.toString());
         detail.put("cameraMode",mode);
         mUniSDKInstance.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 Map<String,Object> params = new HashMap<String,Object>();
                 params.put("detail",detail);
                 fireEvent("cameraError",params);
             }
        });
    }
    /**
     * 拍摄结果
     * 1 saveAlbum 为真时移动到相册
     * 2 saveApp 为真时移动到APP目录
     * @param cameraPath
     */
    public void cameraResult(String cameraPath){
        // Tracks where the file currently is: each move or copy below updates it, and its final
        // value is the path reported to JavaScript.
        String finalPath = cameraPath; 
        Map<String,Object> params = new HashMap<String,Object>();
        
        // The file is moved, not copied, into DCIM, and the reported path follows it.
        if(this.saveAlbum){
            String  dcimPath = this.getDCIMPath();
            Log.d("音视频","保存相册");
            // 移动到对应的地址
            CanvasImageUtils.moveFile(finalPath,dcimPath);
            // Each destination name is a new millisecond timestamp with the mode's extension, so
            // the album and app copies can have different file names.
            finalPath = dcimPath;
            String[] paths = {dcimPath};
            // Asks the media scanner to index the moved file so it appears in gallery apps; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(mUniSDKInstance.getContext(), paths, null,
            (path, uri) -> {
            }); 
        }
        // When both flags are set, the album keeps its file and the app folder gets a copy.
        if(this.saveApp){
            Log.d("音视频","保存APP");
            String appPath = this.getAppPath();
            // Copying instead of moving keeps the album file in place. Example: with both flags
            // set, the file moves to DCIM/Camera/A.jpg, a copy goes to uniapp_save/B.jpg, and
            // B.jpg is the path reported.
            if(this.saveAlbum){
                CanvasImageUtils.copyFile(finalPath,appPath);
            }else{
                CanvasImageUtils.moveFile(finalPath,appPath);
            }
            finalPath = appPath;
        }
      
        // When neither flag is set, the reported path is the temp file under the session folder.
        params.put("path",finalPath);
        params.put("cameraMode",mode);

        mUniSDKInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String,Object> detail = new HashMap<String,Object>();
                detail.put("detail",params);
                fireEvent("cameraResult",detail);
            }
        });
    }
    /**
     * 片段完成的时间
     * @param detail
     */
    public void cameraClipComplete(JSONObject detail){          
         // Wraps the SDK's validClip and clipDuration in a "detail" map and fires
         // "cameraClipComplete" on the UI thread.
         mUniSDKInstance.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 Map<String,Object> params = new HashMap<String,Object>();
                 params.put("detail",detail);
                 fireEvent("cameraClipComplete",params);
             }
         });
    }
    /**
     * 获取当前相机参数
     * @param callback
     */
    @UniJSMethod
    public void getCameraParams(UniJSCallback callback){
        // Reads the live recorder and the stored MediaInfo, so a preview must have been started
        // first; the values are returned in one JSON object through the callback.
        JSONObject params = new JSONObject();
        params.put("beautyLevel",recorder.getBeautyLevel());
        params.put("exposure", recorder.getCurrentExposureCompensationRatio());
        params.put("crf",mediaInfo.getCrf());
        params.put("fps", mediaInfo.getFps());
        params.put("encoderFps", mediaInfo.getEncoderFps());
        params.put("gop", mediaInfo.getGop());
        params.put("videoBitrate",mediaInfo.getVideoBitrate());
        params.put("videoHeight",mediaInfo.getVideoHeight());
        params.put("videoWidth",mediaInfo.getVideoWidth());
        params.put("videoQuality",mediaInfo.getVideoQuality());
        params.put("videoCodec",mediaInfo.getVideoCodec());
        params.put("cameraCount",recorder.getCameraCount());
        callback.invoke(params);
    }
    /**
     * 初始化相机，更新成像器参数并设置水印后开始预览
     * @param options 
     */
    @UniJSMethod
    public void setWaterImageAndStartPreview(JSONObject options) {
        Log.d(TAG,"初始化相机参数");
        // initCamera runs before the options are applied, so the options act on the new recorder
        // and MediaInfo. The watermark is then placed before the preview starts.
        initCamera(mUniSDKInstance.getContext());
        updateMediaInfo(options);
        setWaterImage(options);
        recorder.startPreview();
    }
    /**
     * 初始化相机，更新成像器参数后开始预览
     * @param options
     */
    
    @UniJSMethod
    public void startCameraPreview(JSONObject options) {
        // Same sequence as setWaterImageAndStartPreview, without the watermark.
        Log.d(TAG,"初始化相机参数");
        initCamera(mUniSDKInstance.getContext());
        updateMediaInfo(options);
        recorder.startPreview();
    }

    /**
     * Each key is optional and replaces only its own setting. A command set here stays in use
     * until it is replaced, because getCommand falls back to the defaults only while
     * compressCommand is null.
     */
    @UniJSMethod
    public void setCompressCommand(JSONObject options){
        if(options.containsKey("inputIndex")){
            inputIndex  = options.getIntValue("inputIndex");
        }
        if(options.containsKey("outputIndex")){
            outputIndex = options.getIntValue("outputIndex");
        }
        if(options.containsKey("compressCommand")){
            compressCommand =  options.getObject("compressCommand",String[].class);
        }
    }
    @UniJSMethod
    public void deleteWaterImage(){
        // Detaches the image paster from the recorder. The canvas.png file stays on disk, and
        // takePictureBack still reads it.
        if(this.aliyunRecordWaterMarkController!=null){
            aliyunIRecordPasterManager.remove(this.aliyunRecordWaterMarkController);
            this.aliyunRecordWaterMarkController=null;
        }
    }

    /**
     * 设置canvas的底部水印，需要传入canvas的高度比例
     * 注意实际高度需要根据手机的比例进行设置
     * @param options
     */
    @UniJSMethod
    public void setWaterImage(JSONObject options){
        // 照相模式    
        if(options.containsKey("waterText")){
            // Does nothing without a non-null "waterText" list. Otherwise the text is drawn into
            // canvas.png under the app's external files folder, that file is added as a paster,
            // and the paster is sized and placed.
            ArrayList waterText = options.getObject("waterText",ArrayList.class);
           if(waterText!=null){
                // 获取当前屏幕的参数
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                int  screenHeight  =  displayMetrics.heightPixels;
                int screenWidth  =  displayMetrics.widthPixels;

                // 获取canvas对应的参数
                JSONObject canvasParams  = new JSONObject(); 
                // The default canvas height is 40% of the screen height; canvasParams.canvasHeight
                // in pixels overrides it.
                int canvasHeight = (int)(screenHeight*0.4);
                if(options.containsKey("canvasParams")){
                    canvasParams = options.getObject("canvasParams",JSONObject.class);
                    if(canvasParams.containsKey("canvasHeight")){
                        canvasHeight  = canvasParams.getIntValue("canvasHeight");
                    }
                }
                // 设置canvas的参数
                CanvasImageUtils.initCanvasParam(canvasParams);
                // initCanvasParam runs first so the canvas settings are in place before the text
                // is turned into canvas.png; the path on the next line has to match this file
                // name.
                CanvasImageUtils.convertTextToImage(mUniSDKInstance.getContext(),"canvas.png",waterText);
                Source imageSource = new Source(mUniSDKInstance.getContext().getExternalFilesDir("") + "/canvas.png");
                // Keeps the controller so deleteWaterImage can remove this paster later.
                this.aliyunRecordWaterMarkController=  aliyunIRecordPasterManager.addImage(imageSource);
                // 宽度比例是固定的
                float widthRatio = (float)screenWidth/screenWidth;
                // 高度比例需要根据保留的高度取
                float heightRatio = (float)canvasHeight/this.displayView.getHeight();
                // heightB is the fraction of the preview height where the watermark's bottom edge
                // should sit, 0.8 by default.
                float heightB  = 0.8f;
                if(canvasParams.containsKey("heightB")){
                    heightB = canvasParams.getFloatValue("heightB");
                }
                // 设置水印比例的大小
                this.aliyunRecordWaterMarkController.setHeightRatio(heightRatio);
                this.aliyunRecordWaterMarkController.setWidthRatio(widthRatio);
                // 要设置在当前页面的居中位置 正中间
                this.aliyunRecordWaterMarkController.setXRadio(1f/2f*widthRatio);
                // 水印底边对齐到 heightB，中心点再加上半个水印高度
                float halfHeightRatio = heightRatio/2f;
                // Example: canvasHeight 400 on a 2000 px tall view gives heightRatio 0.2. With
                // heightB 0.8 this is (0.8-0.2)+0.1 = 0.7, so the image spans 0.6 to 0.8.
                float centerYRatio = (heightB-heightRatio)+halfHeightRatio;
                // endEdit is called after all ratios are set, so the paster is committed with its
                // final size and position.
                this.aliyunRecordWaterMarkController.setYRatio(centerYRatio);
                /**
                X ： 这里设置的是水印图片中心点在预览区域中的 X 轴坐标的比例
                Y ： 这里设置的是水印图片中心点在预览区域中的 Y 轴坐标的比例
                **/
                this.aliyunRecordWaterMarkController.endEdit();
           }
        }
    }
    
    /**
     * 初始化图片保存的相册（安卓时保存的地址）
     * 保存的地址为：根目录/DCIM/Camera
     */
    public String getDCIMPath(){
        // The file name is the current millisecond count with the mode's extension; the
        // DCIM/Camera folder is created if it is missing.
        String timeStamp =System.currentTimeMillis()+"."+this.getTypeByMode();
        String  albumPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
        File fileDir  = new File(albumPath);   
        if (!fileDir.exists()) {   
            fileDir.mkdirs();   
        }  
        String cameraPath =  albumPath+"/"+ timeStamp;
        return cameraPath;
    }
    /**
     * 初始化图片保存的APP文件夹
     * 保存地址为：_doc/uniapp_save
     * @return
     */
    public String getAppPath(){
        String timeStamp =System.currentTimeMillis()+"."+this.getTypeByMode();
        // rewriteUri turns the uni-app "_doc/" scheme into a file path, and "uniapp_save" is
        // appended to it.
        String dirPath =   mUniSDKInstance.rewriteUri(Uri.parse("_doc/"), "file").getPath()+"uniapp_save";
        File fileDir  = new File(dirPath);
        if (!fileDir.exists()) {   
            fileDir.mkdirs();   
        }  
        String cameraPath =  dirPath+"/"+ timeStamp;
        return cameraPath;
    }
    /**
     * 创建临时文件的路径
     * @return
     */
    public String getTempALiPath(){
        // Builds a name in this session's uniapp_ali folder and creates the folder first; two
        // calls in the same millisecond produce the same path.
        String timeStamp =System.currentTimeMillis()+"."+this.getTypeByMode();
        String dirPath  = this.getTempALiParentPath();
        File fileDir = new File(dirPath);
        if (!fileDir.exists()) {   
            fileDir.mkdirs();   
        }  
        String cameraPath  = dirPath+"/"+ timeStamp;
        return cameraPath;
    }
    /**
     * 获取临时文件目录（_doc 目录下）
     * uniapp_ali/时间戳
     * @return
     */
    public String getTempALiParentPath(){
        // Depends only on currTempName, so every call in one component instance returns the same
        // folder.
        String fileDir  = "uniapp_ali/"+this.currTempName;
        String dirPath =    mUniSDKInstance.rewriteUri(Uri.parse("_doc/"), "file").getPath()+fileDir;
        return dirPath;
    }
    /**
     * 创建临时文件的路径
     * @return
     */
    public String getTempPath(){
        // Unlike the uniapp_ali paths, this creates its own uniapp_temp_<timestamp> folder, which
        // deleteAliFile never clears.
        long timeStamp =System.currentTimeMillis();
        String fileDir  = "uniapp_temp_"+timeStamp;
        String dirPath =    mUniSDKInstance.rewriteUri(Uri.parse("_doc/"), "file").getPath()+fileDir;
        File dir = new File(dirPath);
        if (!dir.exists()) {   
            dir.mkdirs();   
        }  
        String filePath =  timeStamp+"."+getTypeByMode();
        String cameraPath =  dirPath+"/"+  filePath;
        return cameraPath;
    }
    /**
     * 获取当前的模式获取文件后缀类型
     * @return
     */
    public String getTypeByMode(){
        // Any mode other than 0 yields "mp4".
        return this.mode==0?"jpg":"mp4";
    }
    /**
     * 初始化临时文件
     */
    @UniJSMethod
    public void initTempALiPath(){
        // Creates the session folder ahead of time; takePicture and takePictureBack save into it
        // without creating it themselves.
        String dirPath  = this.getTempALiParentPath();
        File fileDir = new File(dirPath);
        if (!fileDir.exists()) {   
            fileDir.mkdirs();   
        }  
    }
   
    /**
     * 以下都是录制和拍照的相关操作  
     */
    
     /**
      * 切换摄像头
      * @return: 摄像头类型，录制中返回 -1
      */
    @UniJSMethod
    public int switchCamera(){
        Log.d(TAG,"切换摄像头");
        // The camera is only switched while no clip is recording; the SDK's return value is passed
        // through.
        if(!this.isStartVideo){
            return recorder.switchCamera();
        }
        // -1 tells JavaScript that recording is active and nothing changed.
        return -1;
    }
    /**
     * 闪光灯操作
     * @return
     */
    @UniJSMethod
    public FlashType  switchLight(){
        Log.d(TAG,"切换闪光灯");
        if(!this.isStartVideo){
            return recorder.switchLight();
        }
        // null plays the same role here as -1 in switchCamera.
        return null;
       
    }
    /**
     * 设置闪光灯
     * @param type
     */
    @UniJSMethod
    public void setLight(String type){
        // Accepts exactly "AUTO", "ON", "OFF" and "TORCH". Any other string falls to AUTO; a null
        // type throws, because a switch on a String dereferences it.
        switch(type) {
            case "AUTO":
            // 自动闪光灯 
                recorder.setLight(FlashType.AUTO);
            break;
            case "ON":
            // 打开状态
                recorder.setLight(FlashType.ON);
            break;
            case "OFF":
            // 关闭状态
               recorder.setLight(FlashType.OFF);
            break;
            case "TORCH":
            //长明灯模式
                recorder.setLight(FlashType.TORCH);
            break;
            default:
            // 默认自动模式
                recorder.setLight(FlashType.AUTO);
            break;
        }
    }
    /**
     * 设置是否使用快门声音
     * @param bNeedShutterSound
     */
    @UniJSMethod
    public void setShutterSound(boolean bNeedShutterSound){
        // Delegates straight to the recorder, so it needs a preview already started;
        // updateMediaInfo also calls it for the "shutterSound" option.
        recorder.setShutterSound(bNeedShutterSound);
    }
    /**
     * 删除Ali的视频文件（保留当前会话的目录）
     */
    @UniJSMethod
    public void deleteAliFile(){
        // Deletes every entry under uniapp_ali except the folder named currTempName, which removes
        // what earlier sessions left behind and keeps this session's files.
        String fileDir  = "uniapp_ali";
        String dirPath =    mUniSDKInstance.rewriteUri(Uri.parse("_doc/"), "file").getPath()+fileDir;
        File dir = new File(dirPath);
        if (dir.exists()) {   
            File[] subDirs =dir.listFiles();
            if(subDirs!=null){
                for(File subDir : subDirs){
                    if(!subDir.getName().equals(this.currTempName)){
                        CanvasImageUtils.deleteAllFile(subDir);
                    }
                }
            }
        }  
    }
    /**
     * 拍照
     */
     @UniJSMethod
     public void takePicture() {
         // takeSnapshot takes the frame from the rendered preview, so a paster added by
         // setWaterImage can appear in it. The bitmap is saved as a timestamped JPEG in the
         // session folder, then compressed or reported.
         recorder.takeSnapshot(true,new OnPictureCallback() {
             @Override
             public void onPicture(Bitmap bitmap, byte[] bytes) {
                // The name is built once and shared by saveBitmapAsJpg, the compression input and
                // the reported path, so all three refer to the same file.
                String timeStamp =System.currentTimeMillis()+"."+getTypeByMode();
                String imgPath  = getTempALiParentPath()+"/";
                String allPath =  imgPath+timeStamp;    
                CanvasImageUtils.saveBitmapAsJpg(bitmap,imgPath,timeStamp,quality);
                if (needCompress){
                    String newPath  = getTempALiPath();
                    // 压缩的命令修改
                    CanvasImageUtils.compressVideo(newPath,getCommand(allPath,newPath), new MyCallback() {
                        @Override
                        public void onSuccess(JSONObject detail) {
                            // 删除原来的临时文件
                            CanvasImageUtils.deleteFile(allPath);
                            cameraResult(detail.getString("path"));
                        }
                        @Override
                        public void onError(JSONObject detail) {
                            detail.put("path",allPath);
                            cameraError(detail);
                        }
                    });
                }else{
                    cameraResult(allPath);
                }   
             }   
         });       
     }
    @UniJSMethod
    public void takePictureBack() {    
        // Uses the recorder's takePicture and draws canvas.png onto the returned bitmap itself,
        // then saves and reports it the same way takePicture does.
        recorder.takePicture(true,new OnPictureCallback() {
            @Override
            public void onPicture(Bitmap bitmap, byte[] bytes) {
                BitmapFactory.Options options = new BitmapFactory.Options();
    
                // This is the file setWaterImage writes; decodeFile returns null when it does not
                // exist.
                String outputPath = CameraSur.this.mUniSDKInstance.getContext().getExternalFilesDir("") + "/canvas.png";
    
                Bitmap overlayBitmap = BitmapFactory.decodeFile(outputPath, options);
                // Without a canvas.png from setWaterImage there is no overlay, and the photo is
                // saved as taken.
                if (overlayBitmap != null) {
                    Rect src = new Rect(0, 0, overlayBitmap.getWidth(), overlayBitmap.getHeight());
    
                    // The overlay is drawn at its own pixel size, with its bottom edge at 80% of the
                    // photo height. For example, a 1000 px tall photo with a 200 px overlay gets dst
                    // top 600 and bottom 800.
                    RectF dst = new RectF(0,  bitmap.getHeight()*0.8f - overlayBitmap.getHeight(),overlayBitmap.getWidth(), bitmap.getHeight()*0.8f);
    
                    Paint paint = new Paint();
    
                    // The Canvas draws directly into the bitmap the SDK returned, so the overlay
                    // becomes part of the saved image.
                    Canvas canvas = new Canvas(bitmap);

                    canvas.drawBitmap(overlayBitmap, src, dst, paint);
                }
                String timeStamp =System.currentTimeMillis()+"."+getTypeByMode();
                String imgPath  = getTempALiParentPath()+"/";
                String allPath =  imgPath+timeStamp;    
                // The JPEG quality comes from the "quality" prop; it is 100 unless the prop sets
                // it.
                CanvasImageUtils.saveBitmapAsJpg(bitmap,imgPath,timeStamp,quality);
                if (needCompress){
                    String newPath  = getTempALiPath();
                    // 压缩的命令修改
                    CanvasImageUtils.compressVideo(newPath,getCommand(allPath,newPath), new MyCallback() {
                        @Override
                        public void onSuccess(JSONObject detail) {
                            // 删除原来的临时文件
                            CanvasImageUtils.deleteFile(allPath);
                            cameraResult(detail.getString("path"));
                        }
                        @Override
                        public void onError(JSONObject detail) {
                            detail.put("path",allPath);
                            cameraError(detail);
                        }
                    });
                }else{
                    cameraResult(allPath);
                } 
            }
        });
    }
    

    /**
     * 开始录制
     */
    @UniJSMethod
    public void startRecord() {
        // Each recording gets a fresh timestamped output file in the session folder; onFinish
        // later reports this file or its compressed copy.
        String newPath  = getTempALiPath();
        recorder.setOutputPath(newPath);
        // Set before recording starts, so camera and flash switching are blocked from this point.
        isStartVideo = true;
        recorder.startRecording();
    }
    
   
    /**
     * Also called from onFinish, so clips are cleared after every merge.
     */
    @UniJSMethod
    public void deleteAllPart(){
        recorder.getClipManager().deleteAllPart();
    }
    @UniJSMethod
    public void deleteLastPart(){
        recorder.getClipManager().deleteLastPart();
    }
    @UniJSMethod
    public void deletePart(int part){
        // The part index is passed unchanged to the SDK's clip manager.
        recorder.getClipManager().deletePart(part);
    }
   
    /**
     * Ends the current clip without merging, so startRecord can add more clips to the same
     * recording.
     */
    @UniJSMethod
    public void stopRecordNoFinish(){
        Log.d("音视频","暂停拍摄");
        recorder.stopRecording();
    }
    /**
     * 结束录制
     */
    @UniJSMethod
    public void stopRecord() {
        Log.d("音视频","完成拍摄"+mediaInfo.getVideoHeight()+"---"+mediaInfo.getVideoWidth());
        // isFinish must be set before stopRecording. onClipComplete checks it once the clip
        // closes, and only then calls finishRecord.
        this.isFinish  = true;
        recorder.stopRecording();
    }
    
     /**
     * 结束录制最终流程
     */
    @UniJSMethod
    public void finishRecord(){
        // finishRecording runs on a new thread, so the calling thread is not blocked while the
        // clips are merged; the result comes back through onFinish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                recorder.finishRecording();
            }
        }).start();
    }
     /**
     * 设置裁剪尺寸
     */
    @UniJSMethod
    public void setRatio(float ratio){
        // The ratio is always stored. MediaInfo is only updated when a recorder exists, because
        // before initCamera runs, mediaInfo has not been created yet.
        this.ratio  = ratio;
        if(recorder!=null){
            mediaInfo.setVideoWidth(videoWidth);
            mediaInfo.setVideoHeight((int)(videoWidth/this.ratio));
        }
    }
     /**
     * 设置输出拍照照片的尺寸
     * 找到与 width 和 height 对应的尺寸
     */
    @UniJSMethod
    public void setSupportedPictureSize(int width,int height){
        // Only an exact width and height match is applied. With no match, the picture size stays
        // as it was.
        for(Camera.Size size : recorder.getSupportedPictureSize()){
            Log.d("音视频","size1-尺寸"+size.width+"---"+size.height);
            if(size.width==width&&size.height==height){
                recorder.setPictureSize(size);
            }
        }
    }
    @UniJSMethod
    public void setSupportedPictureSizes(int width,int height){
        // Same as setSupportedPictureSize, but works from the SDK's own Size list instead of
        // Camera.Size.
        for(Size size : recorder.getSupportedPictureSizes()){
            Log.d("音视频","size2-尺寸"+size.getWidth()+"---"+size.getHeight());
            if(size.getWidth()==width&&size.getHeight()==height){
                recorder.setPictureSize(size);
            }
        }
    }

 

    /**
     * Touches with two or more fingers go to pinch zoom and one-finger touches go to tap focus.
     * Returning true keeps every touch event for these detectors.
     */
    private void initRecorderSurfaceView(Context context) {
        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(context, this);
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (CameraSur.this.recorder == null) {
                    return true;
                }
                // 单次点击聚焦
                // 传递过去的参数表示，距离 Width Height 的比例
                float disX = e.getX() / displayView.getWidth();
                float disY = e.getY() / displayView.getHeight();
                CameraSur.this.recorder.setFocus(disX, disY);
                return true;
            }
        });
        displayView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    if (event.getPointerCount() >= 2) {
                        scaleGestureDetector.onTouchEvent(event);
                    } else if (event.getPointerCount() == 1) {
                        gestureDetector.onTouchEvent(event);
                    }
                    return true;
                }
        });
    }
    /**
     * 设置最新的MediaInfo参数
     */
    public void setMediaInfo(){
        // A new object is made each time, so values set through updateMediaInfo last only until
        // the next initCamera.
        mediaInfo = new MediaInfo();
        mediaInfo.setVideoWidth(videoWidth);
        // The int cast drops any fraction, e.g. 720 / 0.75 = 960 exactly, while 720 / 0.6 = 1200.
        mediaInfo.setVideoHeight((int)(videoWidth/ratio));
    }
    /**
     * 更新参数
     * @param options
     */
    public void updateMediaInfo(JSONObject options){
        // Each key is optional and changes only its own setting; keys that are missing leave the
        // current value as it is.
        if(options.containsKey("shutterSound")){
            this.setShutterSound(options.getBooleanValue("shutterSound"));
        }
        // 对焦模式
        if(options.containsKey("focusMode")){
            recorder.setFocusMode(options.getIntValue("focusMode"));  
        }

        // 摄像机类型
        if(options.containsKey("cameraType")){
            // Only "FRONT" picks the front camera; any other string selects the back camera.
            String cameraType  = options.getString("cameraType");
            if("FRONT".equals(cameraType)){
                recorder.setCamera(CameraType.FRONT);
            }else{
                recorder.setCamera(CameraType.BACK);
            }
        }
        // 闪光灯类型
        if(options.containsKey("flashType")){
            setLight(options.getString("flashType"));
        }
        // setRatio is called with the stored ratio only to recompute the width and height from the
        // new width.
        if(options.containsKey("videoWidth")){
            videoWidth = options.getIntValue("videoWidth");
            setRatio(ratio);
        }
        // Unknown quality names fall back to SD, the same as an explicit "SD".
        if(options.containsKey("videoQuality")){
            switch(options.getString("videoQuality")) {
                case "SSD":
                    mediaInfo.setVideoQuality(VideoQuality.SSD);
                    break;
                case "HD":
                    mediaInfo.setVideoQuality(VideoQuality.HD);
                    break;
                case "SD":
                    mediaInfo.setVideoQuality(VideoQuality.SD);
                    break;
                case "LD":
                    mediaInfo.setVideoQuality(VideoQuality.LD);
                    break;
                case "PD":
                    mediaInfo.setVideoQuality(VideoQuality.PD);
                    break;
                case "EPD":
                    mediaInfo.setVideoQuality(VideoQuality.EPD);
                    break;
                default:
                    mediaInfo.setVideoQuality(VideoQuality.SD);
                    break;
            }
        }
        if(options.containsKey("crf")){
            mediaInfo.setCrf(options.getIntValue("crf"));  
        }
        if(options.containsKey("encoderFps")){
            mediaInfo.setEncoderFps(options.getIntValue("encoderFps"));  
        }
        if(options.containsKey("fps")){
            mediaInfo.setFps(options.getIntValue("fps"));  
        }
        if(options.containsKey("gop")){
            mediaInfo.setGop(options.getIntValue("gop"));  
        }
        if(options.containsKey("videoBitrate")){
            mediaInfo.setVideoBitrate(options.getIntValue("videoBitrate"));  
        }
        if(options.containsKey("videoCodec")){
            // Only the value 1 selects the OpenH264 software encoder; any other value selects the
            // hardware encoder.
            if(options.getIntValue("videoCodec")==1){
                mediaInfo.setVideoCodec(VideoCodecs.H264_SOFT_OPENH264);
            }else{
                mediaInfo.setVideoCodec(VideoCodecs.H264_HARDWARE);
            }
        }
    }

    /**
     * 成像器参数，外部调用时
     * #quality 图片压缩质量
     * @param quality
     */
    @UniComponentProp(name = "quality")
    public void setQuality(int quality){
         // Read at save time, so a change applies to the next photo taken.
         this.quality  = quality;
    }
    /**
     * 成像器参数，外部调用时
     * #videoWidth 视频的宽度
     * @param width
     */
    @UniComponentProp(name = "videoWidth")
    public void setVideoWidth(int width){
         // Takes effect the next time initCamera builds MediaInfo, or when updateMediaInfo or
         // setRatio rebuild the dimensions.
         this.videoWidth  = width;
     }
     /**
     * 成像器参数，外部调用时
     * #beautyLevel 美颜的参数
     * @param beautyLevel
     */
     @UniComponentProp(name = "beautyLevel")
     public void setBeautyLevel(int beautyLevel){
          // When no recorder exists yet, the value is dropped and not kept for later.
          if(this.recorder!=null){
              this.recorder.setBeautyLevel(beautyLevel);
          }
     }
     /**
     * 成像器参数，外部调用时
     * #exposure 曝光的比例
     * @param exposure
     */
     @UniComponentProp(name = "exposure")
     public void setExposure(float exposure){
          if(this.recorder!=null){
            this.recorder.setExposureCompensationRatio(exposure);
          }
     }

    /**
     * 成像器参数，外部调用时
     * #needCompress 是否需要压缩
     * @param needCompress
     */
     @UniComponentProp(name = "needCompress")
     public void setNeedCompress(boolean needCompress){
          this.needCompress = false;
     }

     /**
     * 成像器参数，外部调用时
     * #saveAlbum  是否保存相册
     * @param saveAlbum
     */
     @UniComponentProp(name = "saveAlbum")
     public void setSaveAlbum(boolean saveAlbum){
          // Checked in cameraResult, so it applies to every result reported after it is set.
          this.saveAlbum  = saveAlbum;
     }
     /**
     * 成像器参数，外部调用时
     *  #saveApp  是否保存APP， 如果为否则保存在Ali文件目录
     * @param saveApp
     */
    @UniComponentProp(name = "saveApp")
    public void setSaveApp(boolean saveApp){
         this.saveApp  = saveApp;
    }
    /**
     * 成像器参数，外部调用时
     * #mode 模式(拍照还是录像，默认拍照)
     * @param mode
     */
    @UniComponentProp(name = "mode")
    public void setMode(int mode){
         // Changes the file extension and the default compression arguments for files created from
         // now on.
         this.mode = mode;
    }
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Restarts the preview when the page comes back, but only after a recorder has been
        // created.
        if(recorder != null) {
            recorder.startPreview();
        }
        Log.d(TAG,"开始预览");
    }
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if(recorder != null) {
            recorder.stopPreview();
        }
        Log.d(TAG,"停止预览");
    }
    /**
     * Releases the camera and SDK resources that the recorder holds when the page is destroyed.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if(recorder != null) {
            recorder.release();
        }
        Log.d(TAG,"界面销毁");
    }

    // 缩放位
    private float scaleFactor;
    /**
     * Holds the detector's last reading within the current pinch; onScaleBegin resets it.
     * scaleFactor above is not reset, so zoom carries over between gestures.
     */
    private float lastScaleFactor;
    /**
     * Because this returns false, the detector keeps measuring against the span at gesture start,
     * so each reading is cumulative. For example, readings 1.0, 1.2 and 1.5 add 0.2 and then 0.3
     * to the zoom.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // 根据两次缩放的变化量调整缩放值
        float changeScaleFactor = detector.getScaleFactor() - lastScaleFactor;
        // Adds only the step since the previous event, so a new pinch continues from the current
        // zoom.
        scaleFactor = scaleFactor + changeScaleFactor;
        lastScaleFactor = detector.getScaleFactor();

        // 最大可以放大多少  范围在（0.0f ~1.0f）
        if (scaleFactor < 0) {
            scaleFactor = 0;
        }

        // Clamped to the 0 to 1 range the recorder's setZoom takes; a pinch-in past 0 stays at 0.
        if (scaleFactor > 1) {
            scaleFactor = 1;
        }

        this.recorder.setZoom(scaleFactor);
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Takes the first reading of the gesture as the base for the next delta, and returns true
        // so the detector goes on to call onScale.
        lastScaleFactor = detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }
}
