// Stand-in for the Aliyun player SDK (a renderer that no registry serves): the player. Playback is
// handed to Android's own MediaPlayer (Robolectric's device); its callbacks become this player's
// listeners' calls, and each state change is reported. What MediaPlayer can't tell (render fps,
// bitrates) is reported as 0. Scale, rotate and mirror modes are kept.
package com.aliyun.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.UrlSource;

import java.util.ArrayList;
import java.util.List;

public class AliPlayer implements IPlayer {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private OnErrorListener onErrorListener;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private OnLoadingStatusListener onLoadingStatusListener;
    private OnStateChangedListener onStateChangedListener;
    private OnSnapShotListener onSnapShotListener;
    private String traceId;
    private ScaleMode scaleMode = ScaleMode.SCALE_ASPECT_FIT;
    private RotateMode rotateMode = RotateMode.ROTATE_0;
    private MirrorMode mirrorMode = MirrorMode.MIRROR_MODE_NONE;
    private float volume = 1f;
    private boolean mute;
    private int state = idle;
    private String uri;
    private float speed = 1f;

    AliPlayer(Context context) {
        mediaPlayer.setOnPreparedListener(mp -> {
            state(prepared);
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            state(completion);
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            error(what, "MediaPlayer error " + what + ", extra " + extra);
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && onLoadingStatusListener != null) {
                onLoadingStatusListener.onLoadingBegin();
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && onLoadingStatusListener != null) {
                onLoadingStatusListener.onLoadingEnd();
            } else if (onInfoListener != null) {
                onInfoListener.onInfo(new InfoBean(what, extra));
            }
            return true;
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (onLoadingStatusListener != null) {
                onLoadingStatusListener.onLoadingProgress(percent, 0f);
            }
        });
    }

    private void state(int newState) {
        state = newState;
        if (onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(newState);
        }
    }

    private void error(int code, String msg) {
        state(error);
        if (onErrorListener != null) {
            onErrorListener.onError(new ErrorInfo(code, msg));
        }
    }

    public void setOnErrorListener(OnErrorListener l) { onErrorListener = l; }
    public void setOnPreparedListener(OnPreparedListener l) { onPreparedListener = l; }
    public void setOnCompletionListener(OnCompletionListener l) { onCompletionListener = l; }
    public void setOnInfoListener(OnInfoListener l) { onInfoListener = l; }
    public void setOnLoadingStatusListener(OnLoadingStatusListener l) { onLoadingStatusListener = l; }
    public void setOnStateChangedListener(OnStateChangedListener l) { onStateChangedListener = l; }
    public void setOnSnapShotListener(OnSnapShotListener l) { onSnapShotListener = l; }
    /**
     * The trace id is only stored here and read nowhere, unlike the SDK, which attaches it to its
     * playback tracing.
     */
    public void setTraceId(String traceId) { this.traceId = traceId; }
    /**
     * Scale, rotate and mirror modes are only stored and returned, and never change the picture,
     * unlike the SDK, which renders with them.
     */
    public void setScaleMode(ScaleMode mode) { scaleMode = mode; }
    public ScaleMode getScaleMode() { return scaleMode; }
    public void setRotateMode(RotateMode mode) { rotateMode = mode; }
    public RotateMode getRotateMode() { return rotateMode; }
    public void setMirrorMode(MirrorMode mode) { mirrorMode = mode; }
    public MirrorMode getMirrorMode() { return mirrorMode; }

    public void setDataSource(UrlSource source) {
        try {
            mediaPlayer.reset();
            uri = source.getUri();
            mediaPlayer.setDataSource(uri);
            state(initalized);
        } catch (Exception e) {
            error(MediaPlayer.MEDIA_ERROR_IO, String.valueOf(e.getMessage()));
        }
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    /**
     * Empty in this stub, while the SDK uses this call to have its renderer adapt to a resized
     * surface.
     */
    public void surfaceChanged() {
    }

    public void prepare() {
        if (state != initalized && state != stopped) {
            return;
        }
        try {
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            error(MediaPlayer.MEDIA_ERROR_IO, String.valueOf(e.getMessage()));
        }
    }

    public void start() {
        if (state == prepared || state == paused || state == completion) {
            mediaPlayer.start();
            state(started);
        }
    }

    public void pause() {
        if (state == started) {
            mediaPlayer.pause();
            state(paused);
        }
    }

    public void stop() {
        if (state == prepared || state == started || state == paused || state == completion) {
            mediaPlayer.stop();
            state(stopped);
        }
    }

    public void seekTo(long position) {
        seekTo(position, SeekMode.Inaccurate);
    }

    public void seekTo(long position, SeekMode mode) {
        if (state >= prepared && state <= completion && state != stopped) {
            mediaPlayer.seekTo(position, mode == SeekMode.Accurate ? MediaPlayer.SEEK_CLOSEST : MediaPlayer.SEEK_PREVIOUS_SYNC);
        }
    }

    public long getDuration() {
        return state >= prepared && state != error ? mediaPlayer.getDuration() : 0;
    }

    /** Null until the source is prepared: the device tells nothing of the media before. */
    public MediaInfo getMediaInfo() {
        if (state < prepared || state == error) {
            return null;
        }
        List<MediaInfo.TrackInfo> tracks = new ArrayList<>();
        try {
            MediaPlayer.TrackInfo[] infos = mediaPlayer.getTrackInfo();
            for (int i = 0; i < infos.length; i++) {
                MediaInfo.TrackInfo track = new MediaInfo.TrackInfo();
                track.index = i;
                track.type = infos[i].getTrackType();
                track.language = infos[i].getLanguage();
                track.mimeType = infos[i].getFormat() == null ? null : infos[i].getFormat().getString("mime");
                tracks.add(track);
            }
        } catch (RuntimeException e) {
            // The device tells no tracks in this state.
        }
        return new MediaInfo(tracks);
    }

    public Object getOption(Option option) {
        return 0f;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    public float getVolume() {
        return volume;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        applyVolume();
    }

    private void applyVolume() {
        float level = mute ? 0f : volume;
        mediaPlayer.setVolume(level, level);
    }

    public void setLoop(boolean loop) {
        mediaPlayer.setLooping(loop);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    public void clearScreen() {
        mediaPlayer.setSurface(null);
    }

    public void reset() {
        mediaPlayer.reset();
        state(idle);
    }

    /**
     * The frame at the current position where the device gives one, else a bitmap of the video's
     * size; null when the device tells no size.
     */
    public void snapshot() {
        if (onSnapShotListener == null) {
            return;
        }
        int width = mediaPlayer.getVideoWidth();
        int height = mediaPlayer.getVideoHeight();
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri);
            frame = retriever.getFrameAtTime(mediaPlayer.getCurrentPosition() * 1000L);
            if (width == 0 || height == 0) {
                width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            }
            retriever.release();
        } catch (RuntimeException | java.io.IOException e) {
            // The device tells nothing more about this source.
        }
        if (frame == null && width > 0 && height > 0) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        onSnapShotListener.onSnapShot(frame, width, height);
    }

    public void release() {
        mediaPlayer.release();
        state = idle;
    }
}
