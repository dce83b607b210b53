/*
 * Full-screen camera screen that runs face detection on live preview frames and hands back the
 * best captured image. onCreate builds the views from FaceDetectConfig, and onResume and
 * surfaceChanged call startCamera, which opens the configured camera and sizes its preview. Each
 * frame goes to onPreviewFrame, which creates the SDK detection strategy once the round overlay
 * has a positive radius and then feeds the frame to it. The strategy reports back through
 * onDetectCompletion, which shows a tip and, on OK, passes the highest-scoring image to
 * FaceSDKModule. camera, cameraParameters and detectStrategy are shared: releaseCamera clears all
 * three and the next startCamera or frame rebuilds them. While config.isBusy() is true, pause and
 * resume leave the camera and listeners as they are.
 */
package com.talvorix.uniplugin_baiduface2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.IDetectStrategy;
import com.baidu.idl.face.platform.IDetectStrategyCallback;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.baidu.idl.face.platform.utils.APIUtils;
import com.talvorix.uniplugin_baiduface2.utils.CameraSizeUtils;
import com.talvorix.uniplugin_baiduface2.utils.CameraUtils;
import com.talvorix.uniplugin_baiduface2.utils.ScreenUtils;
import com.talvorix.uniplugin_baiduface2.utils.VolumeUtils;
import com.talvorix.uniplugin_baiduface2.utils.WindowUtils;
import com.talvorix.uniplugin_baiduface2.widget.FaceDetectRoundView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FaceDetectActivity extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, Camera.ErrorCallback,
        VolumeUtils.VolumeChangeListener, IDetectStrategyCallback, FaceDetectListener {

    /**
     * Set only by pickBestImage; it keeps its earlier value when a completion arrives with both
     * image maps empty.
     */
    public String base64Image;
    protected View rootLayout;
    protected FaceConfig faceConfig;
    protected IDetectStrategy detectStrategy;
    protected TextView topTipText;
    protected int screenWidth = 0;
    protected int screenHeight = 0;
    protected int previewWidth;
    protected int previewHeight;
    protected FaceDetectRoundView roundView;
    protected FrameLayout surfaceLayout;
    protected SurfaceView surfaceView;
    protected SurfaceHolder surfaceHolder;
    protected ImageView soundButton;
    protected ImageView switchCameraButton;
    /**
     * volatile so a write from a click or volume change on one thread is seen by reads on another.
     */
    protected volatile boolean soundEnabled = true;
    /**
     * Once true, preview frames and later completions are ignored until onDetectReset or onPause
     * clears it.
     */
    protected volatile boolean detectDone = false;
    protected BroadcastReceiver volumeReceiver;
    protected HashMap<String, String> extraParams = new HashMap<>();
    protected FaceDetectConfig config;
    /**
     * Index passed to Camera.open; computeCameraRotation uses it to read that camera's facing and
     * sensor orientation.
     */
    protected int cameraId;
    /**
     * Written by computeCameraRotation and given to a detection strategy when onPreviewFrame
     * creates one.
     */
    protected int cameraDegree;
    protected Camera camera;
    protected Camera.Parameters cameraParameters;
    private TipTextProvider tipProvider;
    /**
     * Filled in startCamera with width and height swapped, so it describes the frame in portrait.
     */
    private Rect previewRect = new Rect();

    /**
     * Returns the display orientation to apply to the preview and also sets cameraDegree. Front
     * camera, sensor 270, display 0: (270+0)%360 = 270, then (360-270)%360 = 90, so both the
     * result and cameraDegree are 90. Back camera, sensor 90, display 90: (90-90+360)%360 = 0 is
     * returned, while cameraDegree is 360-90 = 270.
     */
    private int computeCameraRotation(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int result = 0;
        int displayDegree;
        switch(windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
            // Any rotation value not listed is treated as 0 degrees.
            default:
                displayDegree = 0;
                break;
            case Surface.ROTATION_90:
                displayDegree = 90;
                break;
            case Surface.ROTATION_180:
                displayDegree = 180;
                break;
            case Surface.ROTATION_270:
                displayDegree = 270;
        }

        // Used only when the Gingerbread camera-info API is missing; display 90 gives 270 here.
        int defaultResult = (360 - displayDegree) % 360;
        if (APIUtils.hasGingerbread()) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(this.cameraId, cameraInfo);
            if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (cameraInfo.orientation + displayDegree) % 360;
                result = (360 - result) % 360;
                this.cameraDegree = result;
            } else if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                result = (cameraInfo.orientation - displayDegree + 360) % 360;
                // For the back camera cameraDegree depends only on the sensor orientation, not on
                // the display rotation used for result.
                this.cameraDegree = 360 - cameraInfo.orientation;
            } else {
                this.cameraDegree = 0;
            }
        } else {
            result = defaultResult;
        }

        return result;
    }

    @Override
    public void onError(int error, Camera camera) {

    }

    /**
     * cameraType 1 asks for the back camera and 2 for facing value 2; any other value keeps the
     * front camera. Returns null when the device has no camera. Camera.open can throw, which
     * startCamera catches.
     */
    private Camera openCamera() {
        int cameraCount = Camera.getNumberOfCameras();
        if(cameraCount == 0) {
            return null;
        } else {
            int wantedFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            if(this.config.getCameraType() == 1) {
                wantedFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else if(this.config.getCameraType() == 2) {
                wantedFacing = 2;
            }

            int index;
            for(index = 0; index < cameraCount; ++index) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(index, cameraInfo);
                if(cameraInfo.facing == wantedFacing) {
                    break;
                }
            }

            Camera openedCamera;
            // The loop leaves index equal to cameraCount when no camera matched, so camera 0 is
            // opened instead.
            if(index < cameraCount) {
                openedCamera = Camera.open(index);
                this.cameraId = index;
            } else {
                openedCamera = Camera.open(0);
                this.cameraId = 0;
            }

            return openedCamera;
        }
    }

    /**
     * Reads the offset held by WindowUtils, adds 100 and stores it back, so each call raises the
     * stored value by 100.
     */
    private void applyStatusBarOffset() {
        int offset = WindowUtils.getOffset(this);
        offset += 100;
        WindowUtils.setOffset(this, offset);
    }

    /**
     * Clearing detectDone lets frames be processed again, and releaseCamera drops the strategy.
     * The next frame after the restart then builds a fresh strategy with the new cameraDegree.
     */
    @Override
    public void onDetectReset() {
        if(this.detectStrategy != null) {
            this.detectStrategy.reset();
        }

        this.detectDone = false;
        this.releaseCamera();
        if(this.roundView != null) {
            this.roundView.setTipTopText(this.tipProvider.getNoFaceTip());
        }
        this.startCamera();
    }

    /**
     * Sound follows the music stream volume: raising it above zero turns sound back on even after
     * the user switched it off.
     */
    @Override
    public void onVolumeChanged() {
        try {
            AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            if(audioManager != null) {
                this.soundEnabled = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
                this.soundButton.setImageResource(this.soundEnabled?R.mipmap.lyh_bdface_open_sound:R.mipmap.lyh_bdface_close_sound);
                if(this.detectStrategy != null) {
                    this.detectStrategy.setDetectStrategySoundEnable(this.soundEnabled);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from onResume, surfaceChanged, onDetectReset and the switch button. An already-open
     * camera and its cached parameters are reused. If no camera can be opened it returns before
     * touching parameters.
     */
    protected void startCamera() {
        if(this.surfaceView != null && this.surfaceView.getHolder() != null) {
            this.surfaceHolder = this.surfaceView.getHolder();
            this.surfaceHolder.addCallback(this);
        }

        if(this.camera == null) {
            try {
                this.camera = this.openCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(this.camera == null) {
            return;
        }

        // Parameters are cached; releaseCamera clears them so a newly opened camera reads its own.
        if(this.cameraParameters == null) {
            this.cameraParameters = this.camera.getParameters();
        }

        this.cameraParameters.setPictureFormat(ImageFormat.JPEG);
        int rotation = this.computeCameraRotation(this);
        // A configured orientation of -360 or more replaces the computed one; -361 or below keeps
        // it. For example, a configured 0 forces rotation 0 even if computeCameraRotation returned
        // 90.
        if(this.config.getDisplayOrientation() > -361) {
            rotation = this.config.getDisplayOrientation();
        }

        this.camera.setDisplayOrientation(rotation);

        // The same rotation is stored as the JPEG "rotation" parameter, so captured pictures match
        // the preview.
        this.cameraParameters.set("rotation", rotation);
        if(this.detectStrategy != null) {
            // Only an existing strategy is updated here; one created later in onPreviewFrame gets
            // cameraDegree instead.
            this.detectStrategy.setPreviewDegree(rotation);
        }

        // The best preview size is chosen against the screen size computed in onCreate.
        Point previewSize = CameraSizeUtils.getBestPreviewSize(this.cameraParameters, new Point(this.screenWidth, this.screenHeight));
        this.previewWidth = previewSize.x;
        this.previewHeight = previewSize.y;
        this.previewRect.set(0, 0, this.previewHeight, this.previewWidth);
        this.cameraParameters.setPreviewSize(this.previewWidth, this.previewHeight);

        this.camera.setParameters(this.cameraParameters);

        try {
            // If the surface is not ready this can fail; the camera is then released and nulled,
            // and surfaceChanged calls startCamera again once a surface exists.
            this.camera.setPreviewDisplay(this.surfaceHolder);
            // Preview is stopped before callbacks are set and restarted, so a second call on an
            // already previewing camera starts cleanly.
            this.camera.stopPreview();
            this.camera.setErrorCallback(this);
            this.camera.setPreviewCallback(this);
            this.camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            CameraUtils.releaseCamera(this.camera);
            this.camera = null;
        }

    }

    /**
     * Callbacks are removed before stopPreview so no frame reaches onPreviewFrame once the camera
     * is stopped. The finally block releases and nulls the camera even when stopping throws.
     */
    protected void releaseCamera() {
        if(this.camera != null) {
            try {
                this.camera.setErrorCallback(null);
                this.camera.setPreviewCallback(null);
                this.camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CameraUtils.releaseCamera(this.camera);
                this.camera = null;
                this.cameraParameters = null;
            }
        }

        if(this.surfaceHolder != null) {
            this.surfaceHolder.removeCallback(this);
        }

        if(this.detectStrategy != null) {
            this.detectStrategy.reset();
            // Nulled so onPreviewFrame creates a new strategy for the next camera session.
            this.detectStrategy = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView.
        applyStatusBarOffset();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_face_detect_v3100);
        this.config = FaceDetectConfig.getInstance();
        // Screen size from config wins only when both sides are positive; otherwise display height
        // minus status and navigation bars is used.
        if(this.config.getScreenWidth() > 0 && this.config.getScreenHeight() > 0) {
            this.screenWidth = this.config.getScreenWidth();
            this.screenHeight = this.config.getScreenHeight();
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            int navigationBarHeight = ScreenUtils.getNavigationBarHeight(this);
            this.screenWidth = metrics.widthPixels;
            this.screenHeight = metrics.heightPixels - statusBarHeight - navigationBarHeight;
        }

        // SDK setup runs before faceConfig is read from FaceSDKManager below.
        FaceSdkSetup.init();

        this.faceConfig = FaceSDKManager.getInstance().getFaceConfig();
        this.tipProvider = TipTextProvider.getInstance();
        AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        // Sound starts on only when the music stream is audible and the face config enables it.
        boolean hasVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;

        if(hasVolume) {
            this.soundEnabled = this.faceConfig.isSound();
        } else {
            this.soundEnabled = false;
        }

        this.rootLayout = this.findViewById(R.id.detect_root_layout);
        this.surfaceLayout = rootLayout.findViewById(R.id.detect_surface_layout);
        this.surfaceView = new SurfaceView(this);
        this.surfaceHolder = this.surfaceView.getHolder();
        this.surfaceHolder.setSizeFromLayout();
        this.surfaceHolder.addCallback(this);
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The preview surface is 75% of the computed screen on each side, centred; 1080 x 1920
        // gives 810 x 1440.
        FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams((int) (this.screenWidth * 0.75f), (int) (this.screenHeight * 0.75f), Gravity.CENTER);
        surfaceView.setLayoutParams(surfaceParams);

        this.surfaceLayout.addView(this.surfaceView);
        // 用户点击了关闭按钮
        View closeBtn = this.rootLayout.findViewById(R.id.detect_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored while config reports busy; the sound and switch buttons below
                // use the same check.
                if(config.isBusy()) {
                    return;
                }
                FaceDetectActivity.this.onBackPressed();
            }
        });

        this.roundView = this.rootLayout.findViewById(R.id.detect_face_round);
        this.roundView.setScreenWidth(this.screenWidth);
        this.roundView.setIsActiveLive(false);

        // 翻转摄像头按钮
        this.switchCameraButton =  this.rootLayout.findViewById(R.id.switch_camera);
        // 声音
        this.soundButton = this.rootLayout.findViewById(R.id.detect_sound);
        this.soundButton.setImageResource(this.soundEnabled?R.mipmap.lyh_bdface_open_sound:R.mipmap.lyh_bdface_close_sound);
        this.soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(config.isBusy()) {
                    return;
                }

                FaceDetectActivity.this.soundEnabled = !FaceDetectActivity.this.soundEnabled;
                FaceDetectActivity.this.soundButton.setImageResource(FaceDetectActivity.this.soundEnabled?R.mipmap.lyh_bdface_open_sound:R.mipmap.lyh_bdface_close_sound);
                if(FaceDetectActivity.this.detectStrategy != null) {
                    FaceDetectActivity.this.detectStrategy.setDetectStrategySoundEnable(FaceDetectActivity.this.soundEnabled);
                }
            }
        });

        // When the sound button is not shown but the switch button is, the switch button is
        // aligned to the parent's end edge.
        if(this.config.isShowSound()) {
            this.soundButton.setVisibility(View.VISIBLE);
        } else if(this.config.isShowSwitchCamera()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.switchCameraButton.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        }

        if(this.config.isShowSwitchCamera()) {
            this.switchCameraButton.setVisibility(View.VISIBLE);
            this.switchCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(config.isBusy()) {
                        return;
                    }
                    // Toggles 0 and 1; any other camera type becomes 0.
                    if(config.getCameraType() == 0) {
                        config.setCameraType(1);
                    } else {
                        config.setCameraType(0);
                    }

                    // Release then start reopens the camera with the new facing and drops the
                    // strategy, so the next frame builds a new one.
                    FaceDetectActivity.this.releaseCamera();
                    FaceDetectActivity.this.startCamera();
                }
            });
        }

        this.topTipText = this.rootLayout.findViewById(R.id.detect_top_tips);
        // The configured colour must be a string Color.parseColor accepts, such as #RRGGBB, or it
        // throws.
        this.topTipText.setTextColor(Color.parseColor(config.getTipTextColor()));
        ImageView successImage = this.rootLayout.findViewById(R.id.detect_success_image);

        // Shown or hidden only by config.isShowBottomImage.
        ImageView bottomImage = this.findViewById(R.id.iv_bottom_image);
        if(this.config.isShowBottomImage()) {
            bottomImage.setVisibility(View.VISIBLE);
        } else {
            bottomImage.setVisibility(View.GONE);
        }

        TextView copyrightText = this.findViewById(R.id.tv_copyright);
        copyrightText.setText(config.getCopyrightText());
        copyrightText.setTextColor(Color.parseColor(config.getCopyrightColor()));
        if(this.extraParams != null) {
            this.extraParams.clear();
        }
        // 注册回调事件
        FaceSDKModule.registerContinueLiveCallback(this);

    }

    /**
     * Every status updates the tip. On OK, detectDone is set before picking the image, so frames
     * and callbacks that follow are ignored, and the chosen base64 goes to
     * FaceSDKModule.onBestImage.
     */
    @Override
    public void onDetectCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> images, HashMap<String, ImageInfo> extraImages) {
        if(this.detectDone) {
            return;
        }
        this.showRemindTip(status, message);
        if(status == FaceStatusNewEnum.OK) {
            this.detectDone = true;
            this.pickBestImage(images, extraImages);
            FaceSDKModule.onBestImage(this.base64Image);
        }

    }

    /**
     * super.onPause runs between the two busy checks. When busy, the strategy is not reset and the
     * camera, receiver and detectDone are kept. Otherwise the volume receiver is unregistered and
     * the camera released.
     */
    @Override
    public void onPause() {
        if(!this.config.isBusy() && this.detectStrategy != null) {
            this.detectStrategy.reset();
        }

        super.onPause();
        if(this.config.isBusy()) {
            return;
        }

        VolumeUtils.unregister(this, this.volumeReceiver);
        this.volumeReceiver = null;
        this.detectDone = false;
        this.releaseCamera();
    }

    /**
     * No strategy is built until the round view reports a positive radius, and frames that arrive
     * before that are dropped. The detect rectangle uses screenWidth and the preview height and
     * width in swapped order, matching previewRect.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera previewCamera) {
        if(this.detectDone) {
            return;
        }

        if(this.detectStrategy == null && this.roundView != null && this.roundView.getRound() > 0.0F) {
            this.detectStrategy = FaceSDKManager.getInstance().getDetectStrategyModule();
            // A new strategy gets cameraDegree, which for the back camera can differ from the
            // rotation startCamera applied.
            this.detectStrategy.setPreviewDegree(this.cameraDegree);
            this.detectStrategy.setDetectStrategySoundEnable(this.soundEnabled);
            Rect detectRect = FaceDetectRoundView.getPreviewDetectRect(this.screenWidth, this.previewHeight, this.previewWidth);
            // 检测配置
            this.detectStrategy.setDetectStrategyConfig(this.previewRect, detectRect, this);
        }

        if(this.detectStrategy != null) {
            this.detectStrategy.detectStrategy(data);
        }

    }

    /**
     * When busy, resume changes nothing, matching onPause, which kept the camera open.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(this.config.isBusy()) {
            return;
        }

        // Volume keys now adjust the music stream that onVolumeChanged reads.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.volumeReceiver = VolumeUtils.register(this, this);
        if(this.roundView != null) {
            this.roundView.setTipTopText(this.tipProvider.getNoFaceTip());
        }

        this.startCamera();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A size change with a live surface restarts the preview so the camera draws to it; a change
     * without a surface is ignored.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(holder.getSurface() == null) {
            return;
        }

        this.startCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Maps each status to its tip text on the round view; statuses not listed leave the current
     * text unchanged.
     */
    private void showRemindTip(FaceStatusNewEnum faceStatusNewEnum, String message) {
        switch(faceStatusNewEnum) {
            case DetectRemindCodeBeyondPreviewFrame:
            case DetectRemindCodeNoFaceDetected:
                this.roundView.setTipTopText(this.tipProvider.getNoFaceTip());
                return;
            case DetectRemindCodePoorIllumination:
                this.roundView.setTipTopText(this.tipProvider.getPoorIlluminationTip());
                return;
            case DetectRemindCodeImageBlured:
                this.roundView.setTipTopText(this.tipProvider.getImageBlurredTip());
                return;
            case DetectRemindCodeOcclusionLeftEye:
                this.roundView.setTipTopText(this.tipProvider.getOcclusionLeftEyeTip());
                return;
            case DetectRemindCodeOcclusionRightEye:
                this.roundView.setTipTopText(this.tipProvider.getOcclusionRightEyeTip());
                return;
            case DetectRemindCodeOcclusionNose:
                this.roundView.setTipTopText(this.tipProvider.getOcclusionNoseTip());
                return;
            case DetectRemindCodeOcclusionMouth:
                this.roundView.setTipTopText(this.tipProvider.getOcclusionMouthTip());
                return;
            case DetectRemindCodeOcclusionLeftContour:
                this.roundView.setTipTopText(this.tipProvider.getOcclusionLeftContourTip());
                return;
            case DetectRemindCodeOcclusionRightContour:
                this.roundView.setTipTopText(this.tipProvider.getOcclusionRightContourTip());
                return;
            case DetectRemindCodeOcclusionChinContour:
                this.roundView.setTipTopText(this.tipProvider.getOcclusionChinContourTip());
                return;
            case DetectRemindCodePitchOutofUpRange:
                this.roundView.setTipTopText(this.tipProvider.getPitchUpTip());
                return;
            case DetectRemindCodePitchOutofDownRange:
                this.roundView.setTipTopText(this.tipProvider.getPitchDownTip());
                return;
            case DetectRemindCodeYawOutofLeftRange:
                this.roundView.setTipTopText(this.tipProvider.getYawLeftTip());
                return;
            case DetectRemindCodeYawOutofRightRange:
                this.roundView.setTipTopText(this.tipProvider.getYawRightTip());
                return;
            case DetectRemindCodeTimeout:
                this.roundView.setTipTopText(this.tipProvider.getTimeoutTip());
                return;
            case DetectRemindCodeTooFar:
                this.roundView.setTipTopText(this.tipProvider.getTooFarTip());
                return;
            case DetectRemindCodeTooClose:
                this.roundView.setTipTopText(this.tipProvider.getTooCloseTip());
                return;
            case DetectRemindCodeLeftEyeClosed:
                this.roundView.setTipTopText(this.tipProvider.getLeftEyeClosedTip());
                return;
            case DetectRemindCodeRightEyeClosed:
                this.roundView.setTipTopText(this.tipProvider.getRightEyeClosedTip());
                return;
            case FaceLivenessActionTypeLiveEye:
                this.roundView.setTipTopText(this.tipProvider.getLiveEyeTip());
                return;
            case FaceLivenessActionTypeLiveMouth:
                this.roundView.setTipTopText(this.tipProvider.getLiveMouthTip());
                return;
            case FaceLivenessActionTypeLivePitchUp:
                this.roundView.setTipTopText(this.tipProvider.getLivePitchUpTip());
                return;
            case FaceLivenessActionTypeLivePitchDown:
                this.roundView.setTipTopText(this.tipProvider.getLivePitchDownTip());
                return;
            case FaceLivenessActionTypeLiveYawLeft:
                this.roundView.setTipTopText(this.tipProvider.getLiveYawLeftTip());
                return;
            case FaceLivenessActionTypeLiveYawRight:
                this.roundView.setTipTopText(this.tipProvider.getLiveYawRightTip());
                return;
            case FaceLivenessActionTypeLiveYaw:
                this.roundView.setTipTopText(this.tipProvider.getLiveYawTip());
                return;
            case FaceLivenessActionComplete:
            case OK:
                this.roundView.setTipTopText(this.tipProvider.getCompleteTip());
                return;
            default:
        }
    }

    /**
     * Each key must have at least three "_" parts, with the third parsable as a float score.
     * Otherwise indexing or Float.valueOf throws. Entries are sorted by that score, highest first,
     * and the first one is taken. Extra images are handled second, so when they are present their
     * best image replaces the one from images.
     */
    private void pickBestImage(HashMap<String, ImageInfo> images, HashMap<String, ImageInfo> extraImages) {

        if(images != null && images.size() > 0) {
            List<HashMap.Entry<String, ImageInfo>> entries = new ArrayList<HashMap.Entry<String, ImageInfo>>(images.entrySet());
            Collections.sort(entries, new Comparator<HashMap.Entry<String, ImageInfo>>() {
                @Override
                public int compare(HashMap.Entry<String, ImageInfo> first, HashMap.Entry<String, ImageInfo> second) {
                    String[] firstParts = first.getKey().split("_");
                    String firstScore = firstParts[2];
                    String[] secondParts = second.getKey().split("_");
                    String secondScore = secondParts[2];
                    Float secondValue = Float.valueOf(secondScore);
                    Float firstValue = Float.valueOf(firstScore);
                    // Comparing second to first gives descending order: keys "a_b_0.8" and
                    // "a_b_0.95" sort with 0.95 first.
                    return secondValue.compareTo(firstValue);
                }
            });
            base64Image = entries.get(0).getValue().getBase64();
        }

        if(extraImages != null && extraImages.size() > 0) {
            List<HashMap.Entry<String, ImageInfo>> entries = new ArrayList<HashMap.Entry<String, ImageInfo>>(extraImages.entrySet());
            Collections.sort(entries, new Comparator<HashMap.Entry<String, ImageInfo>>() {
                @Override
                public int compare(HashMap.Entry<String, ImageInfo> first, HashMap.Entry<String, ImageInfo> second) {
                    String[] firstParts = first.getKey().split("_");
                    String firstScore = firstParts[2];
                    String[] secondParts = second.getKey().split("_");
                    String secondScore = secondParts[2];
                    Float secondValue = Float.valueOf(secondScore);
                    Float firstValue = Float.valueOf(firstScore);
                    return secondValue.compareTo(firstValue);
                }
            });
            base64Image = entries.get(0).getValue().getBase64();
        }

    }

}
