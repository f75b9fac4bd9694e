// Stand-in for the codec SDK's media info: the tracks of a file by type (1 audio, 2 video), the
// video's size and the length in ms.
package com.cydelor.codecsdk.bean;

import java.util.HashMap;
import java.util.Map;

public final class GxMediaInfo {
    public static final int TRACK_AUDIO = 1;
    public static final int TRACK_VIDEO = 2;

    private final Map<Integer, GxMediaTrack> tracks = new HashMap<>();
    private long duration;

    public void putTrack(int type, GxMediaTrack track) {
        tracks.put(type, track);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean hasTrack(int type) {
        return tracks.containsKey(type);
    }

    public GxMediaTrack getTrack(int type) {
        return tracks.get(type);
    }

    public int getWidth() {
        GxMediaTrack video = tracks.get(TRACK_VIDEO);
        return video == null ? 0 : video.width;
    }

    public int getHeight() {
        GxMediaTrack video = tracks.get(TRACK_VIDEO);
        return video == null ? 0 : video.height;
    }

    public long getDuration() {
        return duration;
    }
}
