// Stand-in for the codec SDK's track description (the native codec is not in the tree): a track's
// codec four-character code and its picture size.
package com.cydelor.codecsdk.bean;

public final class GxMediaTrack {
    public String codec;
    public int width;
    public int height;
    public int bitrate;

    public static GxMediaTrack create(String codec, int width, int height, int bitrate) {
        GxMediaTrack track = new GxMediaTrack();
        track.codec = codec;
        track.width = width;
        track.height = height;
        track.bitrate = bitrate;
        return track;
    }
}
