// Stand-in for the codec SDK's media probe (native in the app): reads an MP4's boxes: the movie
// length (mvhd), and per track its type (hdlr 'vide' or 'soun'), sample format (stsd) and size (tkhd).
package com.cydelor.codecsdk.util;

import com.cydelor.codecsdk.bean.GxMediaInfo;
import com.cydelor.codecsdk.bean.GxMediaTrack;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class GxMediaUtil {

    private GxMediaUtil() {
    }

    /** The file's info; no tracks when it is missing or no MP4. */
    public static GxMediaInfo getMediaInfo(String path) {
        GxMediaInfo info = new GxMediaInfo();
        try {
            ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path)));
            int moov = find(data, 0, data.limit(), "moov");
            if (moov < 0) return info;
            int end = moov + data.getInt(moov);
            int mvhd = find(data, moov + 8, end, "mvhd");
            if (mvhd >= 0 && data.getInt(mvhd + 20) > 0) {
                info.setDuration(data.getInt(mvhd + 24) * 1000L / data.getInt(mvhd + 20));
            }
            for (int at = moov + 8; at + 8 <= end; at += data.getInt(at)) {
                if (!type(data, at).equals("trak") || data.getInt(at) < 8) continue;
                readTrack(data, at, at + data.getInt(at), info);
            }
        } catch (IOException | RuntimeException ignored) {
        }
        return info;
    }

    private static void readTrack(ByteBuffer data, int start, int end, GxMediaInfo info) {
        int tkhd = find(data, start + 8, end, "tkhd");
        int mdia = find(data, start + 8, end, "mdia");
        if (tkhd < 0 || mdia < 0) return;
        int mdiaEnd = mdia + data.getInt(mdia);
        int hdlr = find(data, mdia + 8, mdiaEnd, "hdlr");
        int minf = find(data, mdia + 8, mdiaEnd, "minf");
        int stbl = minf < 0 ? -1 : find(data, minf + 8, minf + data.getInt(minf), "stbl");
        int stsd = stbl < 0 ? -1 : find(data, stbl + 8, stbl + data.getInt(stbl), "stsd");
        if (hdlr < 0 || stsd < 0) return;
        String handler = fourCc(data, hdlr + 16);
        int tkhdEnd = tkhd + data.getInt(tkhd);
        GxMediaTrack track = GxMediaTrack.create(fourCc(data, stsd + 20),
                data.getInt(tkhdEnd - 8) >>> 16, data.getInt(tkhdEnd - 4) >>> 16, 0);
        if (handler.equals("vide")) info.putTrack(GxMediaInfo.TRACK_VIDEO, track);
        else if (handler.equals("soun")) info.putTrack(GxMediaInfo.TRACK_AUDIO, track);
    }

    /** The offset of the first box of [type] between [from] and [to], or -1. */
    static int find(ByteBuffer data, int from, int to, String type) {
        for (int at = from; at + 8 <= to; ) {
            int size = data.getInt(at);
            if (type(data, at).equals(type)) return at;
            if (size < 8) return -1;
            at += size;
        }
        return -1;
    }

    private static String type(ByteBuffer data, int box) {
        return fourCc(data, box + 4);
    }

    private static String fourCc(ByteBuffer data, int at) {
        byte[] code = new byte[4];
        for (int i = 0; i < 4; i++) code[i] = data.get(at + i);
        return new String(code, StandardCharsets.US_ASCII);
    }
}
