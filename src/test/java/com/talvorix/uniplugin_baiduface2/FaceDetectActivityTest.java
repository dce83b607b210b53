/*
 * Drives the face detection screen through the "face" module on Robolectric cameras. setUp
 * registers one back and one front camera, clears the shared busy flag, sets the volume and
 * creates the module. start() then sends startFaceDetect, runs the host once and takes the screen
 * it opened. The tests check layout options, the tips shown per frame, which image is handed back,
 * the sound, switch and close buttons under the busy flag, volume changes, and camera release on
 * pause. Results come back as printed lines read through Lines.
 */
package com.talvorix.uniplugin_baiduface2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.model.ImageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;

import java.util.HashMap;
import java.util.List;

import example.Host;
import example.Lines;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectActivityTest {
    private final Lines lines = new Lines();
    private Host host;
    private FaceDetectActivity screen;

    @Before
    public void setUp() throws Exception {
        host = new Host(lines.printed::add);
        // A back camera turned 0 degrees and a front one turned 270, as phones mount them.
        ShadowCamera.clearCameraInfo();
        // Camera id 0 is the back camera and id 1 the front camera; the cameraId assertions below
        // refer to these ids.
        int[][] cameras = {{Camera.CameraInfo.CAMERA_FACING_BACK, 0}, {Camera.CameraInfo.CAMERA_FACING_FRONT, 270}};
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = cameras[id][0];
            info.orientation = cameras[id][1];
            ShadowCamera.addCameraInfo(id, info);
        }
        // FaceDetectConfig is a singleton whose busy flag outlives a test, so each test starts
        // with it cleared.
        FaceDetectConfig.getInstance().setBusy(false);
        // A nonzero volume makes sound start enabled; volumeTurnsSoundOffAndOn lowers it to 0.
        host.volume(5);
        host.create("face", FaceSDKModule.class.getName());
    }

    private void start(JSONObject options) throws Exception {
        // cameraType is always 0, which opens camera id 1 (the front one), as the buttons test
        // shows. A missing or zero displayOrientation is sent as -361; with -361 the display
        // follows the front camera's 270 degrees and turns 90. Any other value, such as 180, is
        // passed through unchanged.
        host.call("face", "startFaceDetect", new JSONArray().fluentAdd(options.fluentPut("cameraType", 0)
                .fluentPut("displayOrientation", options.getIntValue("displayOrientation") == 0 ? -361 : options.get("displayOrientation"))));
        host.run(0);
        screen = (FaceDetectActivity) host.screen.get();
    }

    private String tip() {
        // The current tip is read from the content description of the round detection view.
        return String.valueOf(screen.findViewById(R.id.detect_face_round).getContentDescription());
    }

    private int soundImage() {
        // Returns the resource id the sound button's drawable was created from, to compare with
        // the open and close sound mipmaps.
        return Shadows.shadowOf(((ImageView) screen.findViewById(R.id.detect_sound)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void screenShowsTheOptions() throws Exception {
        start(new JSONObject().fluentPut("showSound", false).fluentPut("showSwitchCamera", true).fluentPut("tipTextColor", "#112233")
                .fluentPut("copyrightText", "Acme").fluentPut("copyrightColor", "#445566").fluentPut("showBottomImage", false)
                .fluentPut("screenWidth", 600).fluentPut("screenHeight", 1000));
        assertEquals(View.GONE, screen.findViewById(R.id.detect_sound).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.switch_camera).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.iv_bottom_image).getVisibility());
        assertEquals(Color.parseColor("#112233"), ((TextView) screen.findViewById(R.id.detect_top_tips)).getCurrentTextColor());
        TextView copyright = screen.findViewById(R.id.tv_copyright);
        assertEquals("Acme", copyright.getText().toString());
        assertEquals(Color.parseColor("#445566"), copyright.getCurrentTextColor());
        assertEquals(450, screen.surfaceView.getLayoutParams().width);
    }

    @Test
    public void framesShowTipsAndTheFirstOkHandsBackTheImage() throws Exception {
        start(new JSONObject().fluentPut("showSound", true));
        // Frames step through the tips: 10 with false gives poor illumination, 120 with false
        // gives no face, and 120 with true gives complete. A second such frame prints the result.
        host.frame(10, false);
        assertEquals(TipTextProvider.getInstance().getPoorIlluminationTip(), tip());
        host.frame(120, false);
        assertEquals(TipTextProvider.getInstance().getNoFaceTip(), tip());
        host.frame(120, true);
        assertEquals(TipTextProvider.getInstance().getCompleteTip(), tip());
        host.frame(120, true);
        JSONObject line = lines.await(host, 0);
        // keepAlive is true, so the same callback can deliver again after continueDetect.
        assertTrue(line.getBooleanValue("keepAlive"));
        byte[] jpeg = Base64.decode(line.getJSONObject("data").getString("base64Image"), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The handed-back JPEG has the preview's width, so it is the preview frame itself.
        assertEquals(screen.previewWidth, image.getWidth());
        host.run(0);
        // Running the host again prints nothing more; a second result needs continueDetect.
        assertEquals(1, lines.printed.size());

        // Continue: the caller's continue resets and restarts detection.
        host.call("face", "continueDetect", new JSONArray());
        // After continue, the tip is back to no face, and the next good frame prints line index 1.
        assertEquals(TipTextProvider.getInstance().getNoFaceTip(), tip());
        host.frame(120, true);
        assertNotNull(lines.await(host, 1).getJSONObject("data").getString("base64Image"));
    }

    @Test
    public void bestImageIsTheHighestScoreAndExtraImagesWin() throws Exception {
        start(new JSONObject());
        HashMap<String, ImageInfo> images = new HashMap<>();
        // The keys end in scores 0.50, 0.90 and 0.70, and the 0.90 image is expected, whatever the
        // map's order.
        images.put("a_1_0.50", new ImageInfo("low"));
        images.put("a_2_0.90", new ImageInfo("high"));
        images.put("a_3_0.70", new ImageInfo("mid"));
        screen.onDetectCompletion(FaceStatusNewEnum.OK, "ok", images, null);
        assertEquals("high", screen.base64Image);
        // detectDone is set back to false before a second completion, which is then expected to
        // replace base64Image.
        screen.detectDone = false;
        HashMap<String, ImageInfo> extra = new HashMap<>();
        extra.put("b_1_0.10", new ImageInfo("extra"));
        // The extra map's image wins even though its score of 0.10 is below the best score of
        // 0.90.
        screen.onDetectCompletion(FaceStatusNewEnum.OK, "ok", images, extra);
        assertEquals("extra", screen.base64Image);
    }

    @Test
    public void buttonsSoundSwitchAndCloseUnlessBusy() throws Exception {
        start(new JSONObject().fluentPut("showSound", true).fluentPut("showSwitchCamera", true));
        // Front camera turned 270: the display turns 90.
        assertEquals(90, Shadows.shadowOf(screen.camera).getDisplayOrientation());
        assertEquals(R.mipmap.lyh_bdface_open_sound, soundImage());

        // While busy, the sound, switch and close clicks below change nothing: sound stays on, the
        // camera stays 1 and the screen stays open.
        host.call("face", "setBusy", new JSONArray().fluentAdd(true));
        screen.findViewById(R.id.detect_sound).performClick();
        screen.findViewById(R.id.switch_camera).performClick();
        screen.findViewById(R.id.detect_close).performClick();
        assertTrue(screen.soundEnabled);
        assertEquals(1, screen.cameraId);
        assertFalse(screen.isFinishing());

        host.call("face", "setBusy", new JSONArray().fluentAdd(false));
        screen.findViewById(R.id.detect_sound).performClick();
        assertEquals(R.mipmap.lyh_bdface_close_sound, soundImage());
        screen.findViewById(R.id.switch_camera).performClick();
        // Switching to the back camera (id 0) stores camera type 1 and turns the display 0,
        // matching that camera's 0 degrees.
        assertEquals(0, screen.cameraId);
        assertEquals(1, FaceDetectConfig.getInstance().getCameraType());
        assertEquals(0, Shadows.shadowOf(screen.camera).getDisplayOrientation());
        screen.findViewById(R.id.switch_camera).performClick();
        assertEquals(1, screen.cameraId);
        screen.findViewById(R.id.detect_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void volumeTurnsSoundOffAndOn() throws Exception {
        start(new JSONObject().fluentPut("showSound", true).fluentPut("displayOrientation", 180));
        assertEquals(180, Shadows.shadowOf(screen.camera).getDisplayOrientation());
        // Volume 0 turns sound off and shows the closed icon; raising the volume turns it back on.
        host.volume(0);
        assertFalse(screen.soundEnabled);
        assertEquals(R.mipmap.lyh_bdface_close_sound, soundImage());
        host.volume(5);
        assertTrue(screen.soundEnabled);
    }

    @Test
    public void pauseReleasesTheCameraUnlessBusy() throws Exception {
        start(new JSONObject());
        Camera first = screen.camera;
        // Pausing releases the camera and clears the field, and resuming opens a new one.
        host.screen.pause();
        assertNull(screen.camera);
        assertTrue(Shadows.shadowOf(first).isReleased());
        host.screen.resume();
        assertNotNull(screen.camera);

        // While busy, pause and resume keep the same camera object. The flag is cleared at the
        // end, although setUp clears it too.
        FaceDetectConfig.getInstance().setBusy(true);
        Camera kept = screen.camera;
        host.screen.pause();
        host.screen.resume();
        assertEquals(kept, screen.camera);
        FaceDetectConfig.getInstance().setBusy(false);
    }
}
