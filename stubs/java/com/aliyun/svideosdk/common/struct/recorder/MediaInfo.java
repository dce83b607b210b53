// Stand-in for the Aliyun short-video recorder SDK (a camera device and encoder that no registry serves):
// the recording parameters.
package com.aliyun.svideosdk.common.struct.recorder;

import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.encoder.VideoCodecs;

public class MediaInfo {
    private int videoWidth;
    private int videoHeight;
    private int crf;
    private int fps = 30;
    private int encoderFps = 30;
    private int gop = 250;
    private int videoBitrate;
    private VideoQuality videoQuality = VideoQuality.HD;
    private VideoCodecs videoCodec = VideoCodecs.H264_HARDWARE;

    public int getVideoWidth() { return videoWidth; }
    public void setVideoWidth(int videoWidth) { this.videoWidth = videoWidth; }
    public int getVideoHeight() { return videoHeight; }
    public void setVideoHeight(int videoHeight) { this.videoHeight = videoHeight; }
    public int getCrf() { return crf; }
    public void setCrf(int crf) { this.crf = crf; }
    public int getFps() { return fps; }
    public void setFps(int fps) { this.fps = fps; }
    public int getEncoderFps() { return encoderFps; }
    public void setEncoderFps(int encoderFps) { this.encoderFps = encoderFps; }
    public int getGop() { return gop; }
    public void setGop(int gop) { this.gop = gop; }
    public int getVideoBitrate() { return videoBitrate; }
    public void setVideoBitrate(int videoBitrate) { this.videoBitrate = videoBitrate; }
    public VideoQuality getVideoQuality() { return videoQuality; }
    public void setVideoQuality(VideoQuality videoQuality) { this.videoQuality = videoQuality; }
    public VideoCodecs getVideoCodec() { return videoCodec; }
    public void setVideoCodec(VideoCodecs videoCodec) { this.videoCodec = videoCodec; }
}
