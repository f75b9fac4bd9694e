/*
 * Opens a video file with FFmpegMediaMetadataRetriever, reads its duration, rotation and frame
 * size, and extracts evenly spaced thumbnails on a background thread. extractFrames spaces frames
 * by VideoCropConfig.frameInterval, scales each to 200 px wide, rotates it by the stored angle and
 * hands it to the callback in batches of three on the worker thread, keeping every delivered frame
 * in frames. release sets the volatile cancelled flag, waits for the worker to end, then recycles
 * the kept bitmaps and releases the retriever, so it belongs after the last use of those frames.
 */
package com.cydelor.edit.videocrop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.codecsdk.util.GxMediaUtil;
import com.cydelor.common.utils.BitmapUtils;
import com.cydelor.common.utils.Logger;
import com.cydelor.edit.StringRes;

import java.util.ArrayList;
import java.util.List;

import toast.ToastUtil;
import wseemann.media.FFmpegMediaMetadataRetriever;

public final class VideoContainer {
    private Context appContext;

    /**
     * 视频分辨率宽高
     */
    private int width, height;

    /**
     * 视频帧旋转角度
     */
    private int rotation;

    /**
     * 视频时长
     */
    private long duration;
    /**
     * 截取视频帧列表
     */
    private final List<VideoFrame> frames = new ArrayList<>();
    /**
     * 抽取视频帧线程
     */
    private Thread extractThread;

    /**
     * 结束裁剪取消还在执行的子线程
     */
    private volatile boolean cancelled;
    /**
     * 视频文件路径
     */
    private final String path;
    /**
     * 抽取视频帧实例
     */
    private final FFmpegMediaMetadataRetriever retriever;

    /**
     * If the source cannot be opened, the activity is asked to finish and metadata parsing is
     * skipped, so duration, size and rotation keep their zero defaults.
     */
    public VideoContainer(Activity activity, String url) {
        this.path = url;
        this.retriever = new FFmpegMediaMetadataRetriever();

        appContext = activity.getApplicationContext();

        try {
            retriever.setDataSource(url);
        } catch (IllegalArgumentException e) {
            Log.e("VideoContainer", "VideoContainer IllegalArgumentException: " + e);
            ToastUtil.show(activity, StringRes.video_open_failed);
            retriever.release();
            activity.finish();
            return;
        }
        parseMetadata();
    }

    /**
     * 解析视频基础信息
     */
    private void parseMetadata() {
        // 解析视频文件时长
        String durationSting = retriever.extractMetadata("duration");
        // A missing or zero duration falls back to GxMediaUtil's parse of the file path; the value
        // is in milliseconds, the unit the rest of the code divides by frameInterval.
        if (TextUtils.isEmpty(durationSting) || Integer.parseInt(durationSting) == 0) {
            duration = GxMediaUtil.getMediaInfo(path).getDuration();
        } else {
            duration = Integer.parseInt(durationSting);
        }

        // 旋转角度
        String s = retriever.extractMetadata("rotate");

        if (TextUtils.isEmpty(s)) {
            rotation = 0;
        } else {
            rotation = Integer.parseInt(s);
        }

        // width 没有考虑到 rotation 的因素
        width = Integer.parseInt(retriever.extractMetadata("video_width"));
        height = Integer.parseInt(retriever.extractMetadata("video_height"));

        Logger.debug("VideoContainer", "Parsed. duration=" + duration + ", rotation=" + rotation + ", " +
                "width=" + width + ", height=" + height);
    }

    private static void recycleBitmaps(List<VideoFrame> frames) {
        for (VideoFrame frame : frames) {
            Bitmap bitmap = frame.getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    public interface FrameCallback {
        void onFramesReady(List<VideoFrame> videoFrames);
    }

    /**
     * 抽取视频帧
     */
    boolean extractFrames(FrameCallback callback) {
        // Returns false without starting anything for a null callback or after cancellation;
        // otherwise starts a new worker and returns true at once.
        if (callback == null || cancelled || retriever == null) {
            return false;
        }

        extractThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("VideoContainer", "-----Start-----");

                // 视频帧显示间隔 duration 毫秒(ms)
                int duration = VideoCropConfig.frameInterval;

                List<VideoFrame> frameList = new ArrayList<>();

                // The count rounds source duration over the interval: 60000 ms at 750 ms gives 80
                // frames at 0, 750, 1500 ms and so on, matching the adapter's fixed item count.
                int size = (int) (VideoContainer.this.duration * 1f / duration + .5f);
                Logger.debug("VideoContainer", "-----Total count=" + size + "-----, duration=" + VideoContainer.this.duration);

                for (int i = 0; i < size; i++) {
                    int start = duration * i;

                    Logger.debug("VideoContainer", "-----Frame[" + i + "]=" + start + "----");

                    // 以 200 像素的宽度抽取视频帧
                    Bitmap videoFrameBitmap = retriever.getScaledFrameAtTime(start * 1000L, 200, (int) (VideoContainer.this.height * 200f / VideoContainer.this.width));
                    if (videoFrameBitmap == null) {
                        videoFrameBitmap = retriever.getScaledFrameAtTime(start * 1000L, FFmpegMediaMetadataRetriever.OPTION_CLOSEST, 200, (int) (VideoContainer.this.height * 200f / VideoContainer.this.width));
                        Logger.debug("VideoContainer", "-----Frame[" + i + "] retry bmp = " + videoFrameBitmap);
                    }
                    if (videoFrameBitmap != null) {
                        // 缩略图需要旋转处理
                        if (VideoContainer.this.rotation != 0) {
                            videoFrameBitmap = BitmapUtils.rotate(videoFrameBitmap, VideoContainer.this.rotation);
                        }
                        // 缩放完成的缩略图
                        VideoFrame frame = VideoFrame.create(videoFrameBitmap, start, start + duration);

                        frameList.add(frame); // 成功抽取的帧

                        // 结束抽帧
                        if (cancelled) {
                            // Cancellation is checked after each kept frame; the frames collected
                            // so far are then recycled below instead of delivered.
                            break;
                        }

                        // 每凑满 3 帧回调一次
                        if (frameList.size() > 2) {
                            // Every third kept frame triggers a delivery; the callback receives
                            // this same list, which is cleared right after, so it must copy the
                            // elements before returning.
                            frames.addAll(frameList);
                            callback.onFramesReady(frameList);
                            frameList.clear();
                        }
                    }
                }

                // The last zero to two frames are delivered after the loop, possibly as an empty
                // list; on cancel, both the pending frames and all delivered ones are recycled.
                if (!cancelled) {
                    frames.addAll(frameList);
                    callback.onFramesReady(frameList);
                    frameList.clear();
                } else {
                    recycleBitmaps(frameList);
                    recycleBitmaps(frames);
                    frameList.clear();
                    frames.clear();
                }
                Logger.debug("VideoContainer", "-----End-----");
            }
        });
        extractThread.start();
        return true;
    }

    public long getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getWidth() {
        return width;
    }

    public void release() {
        // Joining blocks the caller until the worker sees the flag and exits, so no bitmap is
        // recycled while the worker still adds or delivers frames.
        if (extractThread != null && extractThread.isAlive()) {
            try {
                cancelled = true;
                extractThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        recycleBitmaps(frames);
        retriever.release();
    }
}
