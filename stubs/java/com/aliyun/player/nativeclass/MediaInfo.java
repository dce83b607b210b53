// Stand-in for the Aliyun player SDK (a renderer that no registry serves):
// the media's tracks, as the device's media player tells them.
package com.aliyun.player.nativeclass;

import java.util.List;

public class MediaInfo {
    private final List<TrackInfo> trackInfos;

    public MediaInfo(List<TrackInfo> trackInfos) { this.trackInfos = trackInfos; }

    public List<TrackInfo> getTrackInfos() { return trackInfos; }

    public static class TrackInfo {
        public int index;
        public int type;
        public String language;
        public String mimeType;
    }
}
