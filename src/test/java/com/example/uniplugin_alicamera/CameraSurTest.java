/*
 * Robolectric tests that drive the CameraSur component through a test Host by method name, the way
 * JS would, and read back the lines it prints. setUp gives the host a back and a front camera and
 * creates the component under the name cam. The tests cover preview options, watermark drawing,
 * where photos are saved, video clips and finishing, light, focus and zoom controls, compression
 * commands and the host lifecycle. Many checks read the recorder's private fields through
 * ReflectionHelpers.
 */
package com.example.uniplugin_alicamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import example.Host;
import example.Lines;

@RunWith(RobolectricTestRunner.class)
public class CameraSurTest {
    /**
     * Receives every line the host prints, for await and next to search.
     */
    private final Lines lines = new Lines();
    private Host host;
    private CameraSur camera;

    @Before
    public void setUp() throws Exception {
        host = new Host(lines.printed::add);
        host.cameras("BACK", "FRONT");
        camera = (CameraSur) host.create("cam", CameraSur.class.getName());
        // Behind the licence check: the test sets the registration result itself.
        ReflectionHelpers.setField(camera, "registerResult", true);
    }

    /**
     * Arguments travel as a JSONArray, as they would from JS, and the method's return value comes
     * back as an Object.
     */
    private Object call(String method, Object... args) throws Exception {
        return host.call("cam", method, new JSONArray(Arrays.asList(args)));
    }

    private Object recorder(String field) {
        // Reads a private field of the component's recorder, for checks that have no public
        // getter.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "recorder"), field);
    }

    /** The detail of the next event of this type. */
    private JSONObject event(String type) throws Exception {
        // Each call takes the next matching line, so a test expecting two events reads them one
        // after the other.
        return lines.next(host, line -> type.equals(line.getString("event"))).getJSONObject("params").getJSONObject("detail");
    }

    /**
     * Counts the rows in [from, to) that have a pixel with red above 200, testing every second
     * column. The plain photos have no such rows, as the no-watermark checks assert, so any bright
     * row comes from the watermark.
     */
    private static int brightRows(Bitmap photo, int from, int to) {
        int rows = 0;
        for (int y = from; y < to; y++) {
            for (int x = 0; x < photo.getWidth(); x += 2) {
                if (Color.red(photo.getPixel(x, y)) > 200) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }

    @Test
    public void previewOptionsReachTheRecorder() throws Exception {
        // The surface must report itself created before the preview starts.
        assertEquals("surfaceCreated", lines.await(host, 0).getString("event"));
        // videoQuality "nonsense" is expected to fall back to SD, and videoCodec 1 to come back as
        // H264_SOFT_OPENH264.
        call("startCameraPreview", new JSONObject().fluentPut("cameraType", "FRONT").fluentPut("videoWidth", 540)
                .fluentPut("videoQuality", "nonsense").fluentPut("crf", 23).fluentPut("fps", 25).fluentPut("gop", 5)
                .fluentPut("videoBitrate", 2000).fluentPut("videoCodec", 1).fluentPut("focusMode", 1));
        // The device's last opened camera, without opening one here: id 1 is the front camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        call("getCameraParams");
        JSONObject params = lines.await(host, 1).getJSONObject("data");
        assertEquals(540, params.getIntValue("videoWidth"));
        // 960 equals 540 × 16 / 9.
        assertEquals(960, params.getIntValue("videoHeight"));
        assertEquals("SD", params.getString("videoQuality"));
        assertEquals("H264_SOFT_OPENH264", params.getString("videoCodec"));
        assertEquals(23, params.getIntValue("crf"));
        assertEquals(25, params.getIntValue("fps"));
        assertEquals(5, params.getIntValue("gop"));
        assertEquals(2000, params.getIntValue("videoBitrate"));
        // setUp registered two cameras, so the count reports both.
        assertEquals(2, params.getIntValue("cameraCount"));
        assertEquals(1, recorder("focusMode"));
    }

    @Test
    public void watermarkShowsInTheSnapshotUntilDeleted() throws Exception {
        // A two-line text watermark with a canvas 120 pixels high.
        call("setWaterImageAndStartPreview", new JSONObject().fluentPut("waterText", Arrays.asList("Site A", "2026-12-13"))
                .fluentPut("canvasParams", new JSONObject().fluentPut("canvasHeight", 120)));
        call("setSupportedPictureSize", 640, 480);
        // The canvas PNG sits in the external files folder as canvas.png and takes its height from
        // canvasParams.
        Bitmap canvas = BitmapFactory.decodeFile(host.activity.getExternalFilesDir("") + "/canvas.png");
        assertEquals(120, canvas.getHeight());
        call("takePicture");
        JSONObject detail = event("cameraResult");
        assertEquals(0, detail.getIntValue("cameraMode"));
        String path = detail.getString("path");
        assertTrue(path.startsWith(camera.getTempALiParentPath()) && path.endsWith(".jpg"));
        Bitmap photo = BitmapFactory.decodeFile(path);
        assertEquals(640, photo.getWidth());
        // The watermark's bottom edge sits at 80% of the height.
        int bottom = (int) (480 * 0.8f);
        // Here bottom is 384 and the band is 480 / 3 = 160 rows tall. Rows 0 to 223 must have no
        // bright pixel, and rows 224 to 383 must have more than three bright rows.
        assertTrue(brightRows(photo, 0, bottom - 480 / 3) == 0 && brightRows(photo, bottom - 480 / 3, bottom) > 3);

        // After deleteWaterImage, the next photo must have no bright rows at all.
        call("deleteWaterImage");
        call("takePicture");
        assertEquals(0, brightRows(BitmapFactory.decodeFile(event("cameraResult").getString("path")), 0, 480));
    }

    @Test
    public void pictureBackDrawsTheCanvasIntoThePhoto() throws Exception {
        call("startCameraPreview", new JSONObject());
        // Before any watermark there is no canvas: the photo is saved as taken.
        call("takePictureBack");
        assertEquals(0, brightRows(BitmapFactory.decodeFile(event("cameraResult").getString("path")), 0, 480));
        call("setWaterImage", new JSONObject().fluentPut("waterText", Arrays.asList("Line")).fluentPut("canvasParams",
                new JSONObject().fluentPut("canvasHeight", 100)));
        call("takePictureBack");
        Bitmap photo = BitmapFactory.decodeFile(event("cameraResult").getString("path"));
        // The band here is exactly the canvasHeight of 100 rows above 80% of the height, unlike
        // the one-third-of-height band in the takePicture test.
        int bottom = (int) (photo.getHeight() * 0.8f);
        assertEquals(0, brightRows(photo, 0, bottom - 100));
        assertTrue(brightRows(photo, bottom - 100, bottom) > 3);
    }

    @Test
    public void albumAndAppMovesAndTheReportedPath() throws Exception {
        call("startCameraPreview", new JSONObject());
        // Props are set through the host. With saveAlbum set, the reported path lies under
        // DCIM/Camera and the file exists.
        host.prop("cam", "saveAlbum", true);
        call("takePicture");
        String album = event("cameraResult").getString("path");
        assertTrue(album.contains("/DCIM/Camera/") && new File(album).exists());

        // saveAlbum is still true, so this photo is expected in both places, and the reported path
        // is the app copy.
        host.prop("cam", "saveApp", true);
        call("takePicture");
        String app = event("cameraResult").getString("path");
        assertTrue(app.contains("/uniapp_save/") && new File(app).exists());
        // With both set, the album keeps its own file of the second photo too.
        assertEquals(2, new File(album).getParentFile().list().length);
    }

    @Test
    public void recordingClipsFinishAndErrors() throws Exception {
        // mode 1 switches the component to video, and its errors report cameraMode 1.
        host.prop("cam", "mode", 1);
        call("startCameraPreview", new JSONObject());
        // Finishing before any clip exists gives a cameraError rather than a result.
        call("finishRecord");
        JSONObject error = event("cameraError");
        assertEquals(1, error.getIntValue("cameraMode"));
        assertEquals("音视频SDK回调报错", error.getString("msg"));

        call("startRecord");
        // While recording, switchCamera answers -1 and switchLight null. Once recording has
        // finished, switchCamera returns 1 again.
        assertEquals(-1, call("switchCamera"));
        assertNull(call("switchLight"));
        // The sleeps give the two kept clips lengths of 30 and 20 ms, which the finished file's
        // text is checked against.
        SystemClock.sleep(30);
        call("stopRecordNoFinish");
        assertTrue(event("cameraClipComplete").getBooleanValue("validClip"));
        call("startRecord");
        call("stopRecordNoFinish");
        // The short second clip is deleted, so only two clips reach the finish.
        call("deleteLastPart");
        call("startRecord");
        SystemClock.sleep(20);
        call("stopRecord");
        event("cameraClipComplete");
        String video = event("cameraResult").getString("path");
        assertTrue(video.endsWith(".mp4") && new File(video).length() > 0);
        // Two clips were left: 30 ms and 20 ms; the clips are cleared after the finish.
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(video).toPath())).startsWith("clips [30, 20]"));
        // The list is reached through recorder.clipManager.clips and must be empty once stopRecord
        // has finished.
        assertEquals(0, ((java.util.List<?>) ReflectionHelpers.getField(recorder("clipManager"), "clips")).size());
        assertEquals(1, call("switchCamera"));
    }

    @Test
    public void controlsLightFocusAndZoom() throws Exception {
        call("startCameraPreview", new JSONObject().fluentPut("flashType", "TORCH"));
        // switchCamera returns 1 and then 0 as it alternates between the two cameras.
        assertEquals(1, call("switchCamera"));
        assertEquals(0, call("switchCamera"));
        call("setLight", "BLINK");
        // An unknown name means AUTO, after which comes TORCH.
        assertEquals("TORCH", String.valueOf(call("switchLight")));
        call("setShutterSound", false);
        // setShutterSound must reach the recorder's shutterSound field.
        assertEquals(false, recorder("shutterSound"));

        // The component's SurfaceView is found in the window by its tag, which is the component
        // itself.
        SurfaceView view = (SurfaceView) host.activity.getWindow().getDecorView().findViewWithTag(camera);
        long t = SystemClock.uptimeMillis();
        // A tap a quarter of the way across and halfway down must set the focus point to the
        // fractions 0.25 and 0.5.
        float x = view.getWidth() / 4f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(0.25f, (float) recorder("focusX"), 0.01f);
        assertEquals(0.5f, (float) recorder("focusY"), 0.01f);

        // Two pointers with ids 0 and 1 spread apart over five events: a goes from 200 to -200 and
        // b from 500 to 900, so the gap grows from 300 to 1100.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        for (int step = 0; step < 5; step++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
            a.x = 200 - step * 100;
            b.x = 500 + step * 100;
            a.y = b.y = 200;
            // The first event adds the second pointer, with index 1 shifted into the action. The
            // others are moves 20 ms apart.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 + step * 20, action, 2, ids,
                    new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // A spreading pinch must leave the zoom above 0.
        assertTrue((float) recorder("zoom") > 0);
    }

    @Test
    public void commandsPictureSizesAndTempFolders() throws Exception {
        // The default photo command puts the input at index 1 and the output at index 4. In video
        // mode, index 3 holds libx264.
        assertArrayEquals(new String[]{"-i", "in", "-q", "8", "out"}, camera.getCommand("in", "out"));
        camera.setMode(1);
        assertEquals("libx264", camera.getCommand("in", "out")[3]);
        // A custom command has its inputIndex and outputIndex slots replaced, so -i A -b B becomes
        // -i in -b out.
        call("setCompressCommand", new JSONObject().fluentPut("compressCommand", new String[]{"-i", "A", "-b", "B"})
                .fluentPut("inputIndex", 1).fluentPut("outputIndex", 3));
        assertArrayEquals(new String[]{"-i", "in", "-b", "out"}, camera.getCommand("in", "out"));
        // Setting needCompress as a prop is expected to leave the field false here.
        host.prop("cam", "needCompress", true);
        assertEquals(false, ReflectionHelpers.getField(camera, "needCompress"));

        camera.setMode(0);
        call("startCameraPreview", new JSONObject());
        // The size set here must decide the saved photo's width, 320.
        call("setSupportedPictureSizes", 320, 240);
        call("takePicture");
        assertEquals(320, BitmapFactory.decodeFile(event("cameraResult").getString("path")).getWidth());

        // A sibling folder named 1 next to the current temp folder, with a file in it, must be
        // removed by deleteAliFile while the current folder stays.
        File current = new File(camera.getTempALiParentPath());
        File old = new File(current.getParentFile(), "1");
        old.mkdirs();
        new File(old, "x.jpg").createNewFile();
        call("deleteAliFile");
        assertFalse(old.exists());
        assertTrue(current.exists());
    }

    @Test
    public void hostLifecycleDrivesThePreview() throws Exception {
        call("startCameraPreview", new JSONObject());
        Camera device = (Camera) recorder("camera");
        // Starting the preview must leave the recorder's camera previewing.
        assertTrue(Shadows.shadowOf(device).isPreviewing());
        // Pausing the host must release that camera, and resuming must store a camera again.
        host.lifecycle("pause");
        assertTrue(Shadows.shadowOf(device).isReleased());
        host.lifecycle("resume");
        assertNotNull(recorder("camera"));
        // Destroying the host must clear the camera field to null.
        host.lifecycle("destroy");
        assertNull(recorder("camera"));
    }
}
