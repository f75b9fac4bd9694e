package com.cydelor.edit.videocrop;

import android.graphics.Bitmap;

/** A timeline thumbnail: the frame's picture and the time span (ms) it stands for. */
final class VideoFrame {
    private final Bitmap bitmap;
    private final long start;
    private final long end;

    private VideoFrame(Bitmap bitmap, long start, long end) {
        this.bitmap = bitmap;
        this.start = start;
        this.end = end;
    }

    static VideoFrame create(Bitmap bitmap, long start, long end) {
        return new VideoFrame(bitmap, start, end);
    }

    Bitmap getBitmap() {
        return bitmap;
    }
}
