/*
 * Exercises PlayerSur, registered as "p", against fake media served by the Host: CLIP plays
 * normally and the broken URL fails. initPlayer keeps one callback alive for all player reports,
 * each tagged with a four-digit code, while other methods answer once. The next helper picks lines
 * by callback and code, and value reads the newest line. Private fields are read by reflection to
 * check that settings reach the AliPlayer and the MediaPlayer under it. Host lifecycle events test
 * pause, resume and release.
 */
package com.example.uniplugin_alicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import example.Host;
import example.Lines;

@RunWith(RobolectricTestRunner.class)
public class PlayerSurTest {
    private static final String CLIP = "https://media.example/clip.mp4";
    private final Lines lines = new Lines();
    private Host host;
    private PlayerSur player;

    @Before
    public void setUp() throws Exception {
        host = new Host(lines.printed::add);
        // 2000 is the duration getDuration reports once prepared, and 320 is the width the
        // snapshot image must have.
        host.media(CLIP, 2000, 320, 180, 500, 300, 100, false);
        // This is the source the failing-source test initialises and expects to end in an error.
        host.media("https://media.example/broken.mp4", 0, 0, 0, 0, 0, -1, true);
        player = (PlayerSur) host.create("p", PlayerSur.class.getName());
        // Clearing here makes indices and searches start at the test's own calls rather than at
        // anything printed while the module was created.
        lines.printed.clear();
    }

    private Object call(String method, Object... args) throws Exception {
        return host.call("p", method, new JSONArray(Arrays.asList(args)));
    }

    /** The data of the next callback from this method, skipping others. */
    private JSONObject next(String method, String code) throws Exception {
        JSONObject line = lines.next(host, l -> ("p." + method).equals(l.getString("callback"))
                && code.equals(l.getJSONObject("data").getString("code")));
        // Only initPlayer's callback line may be keepAlive, since it keeps reporting; every other
        // method's callback is checked to be one-shot.
        assertEquals(method.equals("initPlayer"), line.getBooleanValue("keepAlive"));
        return line.getJSONObject("data");
    }

    private Object value(String method) throws Exception {
        call(method);
        // The reply is taken from the newest printed line, so the method must have printed its
        // answer by the time call returns.
        return lines.await(host, lines.printed.size() - 1).get("data");
    }

    private AliPlayer aliPlayer() {
        // Null until initPlayer receives a url, as the no-url test checks.
        return ReflectionHelpers.getField(player, "aliPlayer");
    }

    private MediaPlayer device() {
        // Reaching the AliPlayer's own MediaPlayer lets Robolectric's shadow report its state,
        // volume, looping and position.
        return ReflectionHelpers.getField(aliPlayer(), "mediaPlayer");
    }

    private void init(String url) throws Exception {
        call("initPlayer", new JSONObject().fluentPut("url", url).fluentPut("traceId", "t").fluentPut("mode", "SCALE_TO_FILL"));
    }

    @Test
    public void playbackReportsItsCodesThroughOneLiveCallback() throws Exception {
        // With no source yet, getDuration answers 0 instead of failing.
        assertEquals(0L, ((Number) value("getDuration")).longValue());
        init(CLIP);
        // Code 0008 carries the player state as an integer in resultInfo, here the initialised
        // state.
        JSONObject state = next("initPlayer", "0008");
        assertEquals(IPlayer.initalized, state.getIntValue("resultInfo"));
        assertEquals("info", state.getString("type"));
        JSONObject prepared = next("initPlayer", "0002");
        assertEquals("success", prepared.getString("type"));
        // The prepared report carries only its code and type, with no extra info.
        assertFalse(prepared.containsKey("resultInfo") || prepared.containsKey("errInfo"));
        assertEquals(2000L, ((Number) value("getDuration")).longValue());

        call("startPlay");
        assertEquals(3, next("initPlayer", "0004").getJSONObject("resultInfo").getIntValue("code"));
        next("initPlayer", "0005");
        // After startPlay, 0004 carries a resultInfo code of 3 and 0006 a percent of 50; the other
        // codes are only checked to arrive.
        assertEquals(50, next("initPlayer", "0006").getJSONObject("resultInfo").getIntValue("percent"));
        next("initPlayer", "0007");
        next("initPlayer", "0003");
    }

    @Test
    public void optionsBeforePreparingAndASecondSourceReleasingTheFirst() throws Exception {
        init(CLIP);
        // Before preparing, getOption already has a mediaInfo key, holding an empty array.
        JSONObject option = (JSONObject) value("getOption");
        assertEquals(new JSONArray(), option.getJSONArray("mediaInfo"));
        MediaPlayer first = device();
        init(CLIP);
        // A second initPlayer releases the previous MediaPlayer, leaving it in END, and the new
        // source still prepares.
        assertEquals("END", Shadows.shadowOf(first).getState().name());
        next("initPlayer", "0002");
    }

    @Test
    public void aFailingSourceReportsTheErrorAfterStopping() throws Exception {
        init("https://media.example/broken.mp4");
        // The state report comes first, holding the error state; the 0001 report then carries the
        // message inside errInfo.
        assertEquals(IPlayer.error, next("initPlayer", "0008").getIntValue("resultInfo"));
        JSONObject error = next("initPlayer", "0001");
        assertEquals("error", error.getString("type"));
        assertTrue(error.getJSONObject("errInfo").getString("msg").contains("cannot open"));
    }

    @Test
    public void withoutUrlNothingIsMade() throws Exception {
        // Without a url, initPlayer creates no AliPlayer, and the calls after it return without a
        // player.
        call("initPlayer", new JSONObject().fluentPut("traceId", "t"));
        call("startPlay");
        call("setVolume", 0.4f);
        call("snapshot");
        assertNull(aliPlayer());
        // With no player, getVolume answers 0 and getOption answers an empty object.
        assertEquals(0, ((Number) value("getVolume")).intValue());
        assertEquals(new JSONObject(), value("getOption"));
    }

    @Test
    public void modesAndSettingsReachThePlayer() throws Exception {
        init(CLIP);
        assertEquals(IPlayer.ScaleMode.SCALE_TO_FILL, aliPlayer().getScaleMode());
        // STRETCH maps to SCALE_ASPECT_FIT rather than to a mode of the same name.
        call("setScaleMode", "STRETCH");
        assertEquals(IPlayer.ScaleMode.SCALE_ASPECT_FIT, aliPlayer().getScaleMode());
        call("setRotateMode", 270);
        call("getRotateMode", 0);
        // getRotateMode answers on a new line, read at the last index, with the 270 set just
        // before.
        assertEquals(270, lines.await(host, lines.printed.size() - 1).get("data"));
        call("setRotateMode", 45);
        // 45 is not a right angle, so the rotation falls back to ROTATE_0.
        assertEquals(IPlayer.RotateMode.ROTATE_0, aliPlayer().getRotateMode());
        call("setMirrorMode", 2);
        assertEquals(IPlayer.MirrorMode.MIRROR_MODE_VERTICAL, aliPlayer().getMirrorMode());
        call("setMirrorMode", 3);
        // Mode 2 gives vertical mirroring; 3 gives MIRROR_MODE_NONE.
        assertEquals(IPlayer.MirrorMode.MIRROR_MODE_NONE, aliPlayer().getMirrorMode());

        call("setVolume", 0.5f);
        assertEquals(0.5, ((Number) value("getVolume")).doubleValue(), 0.001);
        call("setMute", true);
        // Muting is checked on the MediaPlayer's left channel, which the shadow records as 0.
        assertEquals(0f, Shadows.shadowOf(device()).getLeftVolume(), 0.001f);
        call("setLoop", true);
        assertTrue(device().isLooping());
        call("setSpeed", 1.5f);
        // Speed is read from the AliPlayer's speed field.
        assertEquals(1.5f, (float) ReflectionHelpers.getField(aliPlayer(), "speed"), 0.001f);

        // The seek is issued only after the prepared report; after host.run(0), the device reports
        // position 800.
        next("initPlayer", "0002");
        call("seekTo", 800L, true);
        host.run(0);
        assertEquals(800, device().getCurrentPosition());
        JSONObject option = (JSONObject) value("getOption");
        // Once prepared, getOption reports fps 0 for this source and includes mediaInfo.
        assertEquals(0, option.getIntValue("fps"));
        assertTrue(option.containsKey("mediaInfo"));
    }

    @Test
    public void snapshotSavesAJpegOfTheVideoSize() throws Exception {
        init(CLIP);
        next("initPlayer", "0002");
        call("snapshot");
        // The snapshot arrives as an onSnapShot event, not a callback, with the saved file path in
        // params.detail.
        JSONObject line = lines.next(host, l -> "onSnapShot".equals(l.getString("event")));
        // A width of 320 matches the video size registered for CLIP in setUp.
        assertEquals(320, BitmapFactory.decodeFile(line.getJSONObject("params").getString("detail")).getWidth());
    }

    @Test
    public void hostPauseResumesOnlyWhatItPaused() throws Exception {
        init(CLIP);
        next("initPlayer", "0002");
        call("startPlay");
        // A host pause stops a playing device, and the following resume starts it again.
        host.lifecycle("pause");
        assertFalse(device().isPlaying());
        host.lifecycle("resume");
        assertTrue(device().isPlaying());

        // Once the plugin itself is paused, a host pause and resume leave it paused.
        call("pausePlay");
        host.lifecycle("pause");
        host.lifecycle("resume");
        assertFalse(device().isPlaying());

        MediaPlayer device = device();
        // Host destroy clears the player field and ends the device; destroyPlay afterwards must
        // still return normally.
        host.lifecycle("destroy");
        assertNull(aliPlayer());
        assertEquals("END", Shadows.shadowOf(device).getState().name());
        call("destroyPlay");
    }
}
