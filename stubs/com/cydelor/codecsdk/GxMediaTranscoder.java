// Stand-in for the codec SDK's transcoder (com/cydelor/codecsdk/GxMediaTranscoder.java is the JNI
// front end of a native codec that is not in the tree). It transcodes the one-frame JPEG videos
// that the stand-ins write (aiserver.Mp4): the frame is decoded, cut to the config's crop area and
// scaled to its video track's size (where given), the config's watermark is drawn into its area,
// and the frame is written to dstPath as such a video, on a thread of its own, with the listener
// told on the main thread. A clip range keeps the one frame. Any other video fails with code -1.
package com.cydelor.codecsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Range;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.codecsdk.bean.GxMediaTrack;
import com.cydelor.codecsdk.bean.GxWatermark;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

public final class GxMediaTranscoder {

    public static class Config {
        public String srcPath;
        public String dstPath;
        public GxMediaTrack videoTrack;
        public GxMediaTrack audioTrack;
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

    private final Config config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile TranscoderListener listener;
    private volatile boolean cancelled;

    public GxMediaTranscoder(Context context, Config config) {
        this.config = config;
    }

    public void setListener(TranscoderListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    public void release() {
        listener = null;
    }

    public void transcode() {
        new Thread(this::run, "GxMediaTranscoder").start();
    }

    private void run() {
        post(l -> l.onStarted(this));
        try {
            byte[] src = Files.readAllBytes(new File(config.srcPath).toPath());
            int start = jpegStart(src);
            Bitmap decoded = start < 0 ? null : BitmapFactory.decodeByteArray(src, start, src.length - start);
            if (decoded == null) {
                post(l -> l.onError(this, -1, "no JPEG frame in " + config.srcPath));
                return;
            }
            RectF crop = config.crop;
            if (crop != null) {
                int w = decoded.getWidth();
                int h = decoded.getHeight();
                int left = Math.max(0, Math.round(crop.left * w));
                int top = Math.max(0, Math.round(crop.top * h));
                decoded = Bitmap.createBitmap(decoded, left, top,
                        Math.max(1, Math.min(w, Math.round(crop.right * w)) - left), Math.max(1, Math.min(h, Math.round(crop.bottom * h)) - top));
            }
            GxMediaTrack size = config.videoTrack;
            if (size != null && size.width > 0 && size.height > 0) {
                decoded = Bitmap.createScaledBitmap(decoded, size.width, size.height, true);
            }
            Bitmap frame = decoded.copy(Bitmap.Config.ARGB_8888, true);
            GxWatermark mark = config.watermark;
            if (mark != null && mark.bitmap != null && mark.area != null) {
                RectF area = mark.area;
                int w = frame.getWidth();
                int h = frame.getHeight();
                new Canvas(frame).drawBitmap(mark.bitmap, null,
                        new RectF(area.left * w, area.top * h, area.right * w, area.bottom * h), new Paint(Paint.FILTER_BITMAP_FLAG));
            }
            post(l -> l.onProgress(this, 0.5f));
            if (cancelled) {
                post(l -> l.onCancelled(this));
                return;
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            Files.write(new File(config.dstPath).toPath(), aiserver.Mp4.ofJpeg(jpeg.toByteArray()));
            post(l -> l.onProgress(this, 1f));
            post(l -> l.onFinished(this));
        } catch (Exception e) {
            post(l -> l.onError(this, -1, String.valueOf(e.getMessage())));
        }
    }

    /** Where the mdat box's picture starts, or -1 when it holds no JPEG. */
    private static int jpegStart(byte[] data) {
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(data);
        for (int at = 0; at + 10 <= data.length; ) {
            int size = buffer.getInt(at);
            if (data[at + 4] == 'm' && data[at + 5] == 'd' && data[at + 6] == 'a' && data[at + 7] == 't') {
                return data[at + 8] == (byte) 0xFF && data[at + 9] == (byte) 0xD8 ? at + 8 : -1;
            }
            if (size < 8) return -1;
            at += size;
        }
        return -1;
    }

    private interface Event {
        void send(TranscoderListener listener);
    }

    private void post(Event event) {
        mainHandler.post(() -> {
            TranscoderListener current = listener;
            if (current != null) event.send(current);
        });
    }
}
