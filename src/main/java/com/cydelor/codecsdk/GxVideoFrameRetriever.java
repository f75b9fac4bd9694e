/*
 * Pulls single decoded video frames from a file through a native retriever. load resolves the
 * path, opens it natively and, on success, copies the track details into one GxMediaTrack that is
 * kept for the object's lifetime. getFrame and getFrameWithTimeout then ask native code for the
 * frame at a time given in microseconds, and release frees the native object.
 */
package com.cydelor.codecsdk;

import android.content.Context;

import com.cydelor.codecsdk.bean.GxMediaTrack;
import com.cydelor.codecsdk.bean.GxVideoFrame;
import com.cydelor.codecsdk.util.GxFileUtil;

import app.ffmpeg.FfmpegLoader;

public final class GxVideoFrameRetriever {

    static {
        FfmpegLoader.load("GxVideoFrameRetriever");
    }

    private long nativeHandle;
    private final Context context;
    private final GxMediaTrack track;

    public GxVideoFrameRetriever(Context context, int type) {
        this.context = context.getApplicationContext();
        nativeHandle = nCreate(this.context, type);
        track = new GxMediaTrack();
    }

    private static native long nCreate(Context context, int type);

    private static native void nDestroy(long ptr);

    private static native void nGetTrackInfo(long ptr, GxMediaTrack outTrack);

    private static native boolean nLoad(long ptr, String path);

    private static native boolean nGetFrame(long ptr, GxVideoFrame output, long timeUs, int timeoutMs);

    public void release() {
        if (nativeHandle != 0) {
            nDestroy(nativeHandle);
            nativeHandle = 0;
        }
    }

    public GxVideoFrame getFrame(long timeUs) {
        return getFrameWithTimeout(timeUs, 1500);
    }

    /**
     * Each call fills a new frame object, which is returned only if native code reports success;
     * otherwise the result is null.
     */
    public GxVideoFrame getFrameWithTimeout(long timeUs, int timeoutMs) {
        GxVideoFrame output = new GxVideoFrame();
        boolean ok = nGetFrame(nativeHandle, output, timeUs, timeoutMs);
        if (ok) {
            return output;
        }
        return null;
    }

    /**
     * Always the same instance: it holds default values until a load succeeds, and each later
     * successful load overwrites it.
     */
    public GxMediaTrack getTrack() {
        return track;
    }

    public boolean load(String path) {
        final String playablePath = GxFileUtil.resolvePath(context, path);
        boolean ok = nLoad(nativeHandle, playablePath);
        if (!ok) {
            return false;
        }

        nGetTrackInfo(nativeHandle, track);
        return true;
    }
}
