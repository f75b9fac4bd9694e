/*
 * Public front end to a native transcoding engine. The constructor resolves the source path,
 * creates the native object from a Config and registers itself as that object's message proxy.
 * transcode, pause, resume and cancel pass straight to native code. Events that the native side
 * sends to onEvent become TranscoderListener calls posted to the main thread, and release frees
 * the native object.
 */
package com.cydelor.codecsdk;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;

import app.ffmpeg.FfmpegLoader;

import com.cydelor.codecsdk.bean.GxMediaTrack;
import com.cydelor.codecsdk.bean.GxWatermark;
import com.cydelor.codecsdk.util.GxFileUtil;

public final class GxMediaTranscoder extends BaseCodecMsgProxy {

    static {
        FfmpegLoader.load("GxMediaTranscoder");
    }

    public static class Config {
        public String srcPath;
        public String dstPath;
        public String tmpDir;
        public GxMediaTrack videoTrack;
        public GxMediaTrack audioTrack;
        public boolean useSrcTrack = false;
        public int decodeType = 2;
        public int encodeType = 2;
        public GxWatermark watermark;
        public Range<Long>[] clip;
        public RectF crop;
    }

    public interface TranscoderListener {
        void onFinished(GxMediaTranscoder transcoder);

        void onProgress(GxMediaTranscoder transcoder, float progress);

        void onStarted(GxMediaTranscoder transcoder);

        void onError(GxMediaTranscoder transcoder, int code, String msg);

        void onCancelled(GxMediaTranscoder transcoder);
    }

    private long nativeHandle;
    private final Context context;
    private TranscoderListener listener;
    private final Handler mainHandler;

    public GxMediaTranscoder(Context context, Config config) {
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        // This assignment changes the Config the caller passed in, so its srcPath afterwards holds
        // the resolved path that nCreate reads.
        config.srcPath = GxFileUtil.resolvePathWithTempDir(this.context, config.srcPath, config.tmpDir);

        nativeHandle = nCreate(context.getApplicationContext(), config);
        // Registers this object with the native side as its message proxy.
        nSetProxy(nativeHandle, this);
    }

    private static native long nCreate(Context context, Config config);

    private static native void nSetProxy(long handle, GxCodecMsgProxy proxy);

    private static native void nTranscode(long handle);

    private static native void nPause(long handle);

    private static native void nResume(long handle);

    private static native void nCancel(long handle);

    private static native void nDestroy(long handle);

    /**
     * Maps native event codes to listener calls: 203 started, 208 progress, 206 finished, 207
     * cancelled and 202 error; other codes are ignored. The listener is read once per event, so a
     * later setListener does not redirect an event already posted, and an event with no listener
     * is dropped. Each call is posted to the main looper, whichever thread raised the event.
     */
    @Override
    protected void onEvent(int what, float progress, Object extra) {
        if (what == 203) {
            final TranscoderListener current = listener;
            if (current != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        current.onStarted(GxMediaTranscoder.this);
                    }
                });
            }
        } else if (what == 208) {
            final TranscoderListener current = listener;
            if (current != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        current.onProgress(GxMediaTranscoder.this, progress);
                    }
                });
            }
        } else if (what == 206) {
            final TranscoderListener current = listener;
            if (current != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        current.onFinished(GxMediaTranscoder.this);
                    }
                });
            }
        } else if (what == 207) {
            final TranscoderListener current = listener;
            if (current != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        current.onCancelled(GxMediaTranscoder.this);
                    }
                });
            }
        } else if (what == 202) {
            final TranscoderListener current = listener;
            // For errors, the float carries the code and extra carries the message; the cast
            // truncates, so a progress of 3.0 gives code 3.
            final int errorCode = (int) progress;
            final String message = (String) extra;
            if (current != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        current.onError(GxMediaTranscoder.this, errorCode, message);
                    }
                });
            }
        }
    }

    public void cancel() {
        nCancel(nativeHandle);
    }

    /**
     * Zeroing the handle makes any second call do nothing.
     */
    public void release() {
        if (nativeHandle != 0) {
            nDestroy(nativeHandle);
            nativeHandle = 0;
        }
    }

    public void pause() {
        nPause(nativeHandle);
    }

    public void resume() {
        nResume(nativeHandle);
    }

    public void setListener(TranscoderListener listener) {
        this.listener = listener;
    }

    /**
     * Returns nothing; the listener hears about the outcome through onEvent, not through a return
     * value.
     */
    public void transcode() {
        nTranscode(nativeHandle);
    }
}
