/*
 * A Robolectric shadow that sends each call the app makes on FFmpegMediaMetadataRetriever to an
 * Android MediaMetadataRetriever held by that instance. The static initializer and constructor are
 * empty, so no native code runs. setDataSource has to come first, then metadata and frame calls
 * read what the test registered for that path. release ends the retriever.
 */
package com.cydelor.host;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * FFmpegMediaMetadataRetriever (its FFmpeg libraries are native and do not load on a JVM) answered
 * by Robolectric's media retriever: a test tells what the device reads of a file with
 * ShadowMediaMetadataRetriever.addMetadata / addFrame, keyed by path. Registered for every test in
 * robolectric.properties.
 */
@Implements(FFmpegMediaMetadataRetriever.class)
public class ShadowFFmpegMediaMetadataRetriever {
    /**
     * One platform retriever per shadowed instance.
     */
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    /**
     * Replaces the class's static setup with nothing, so loading the class needs no native
     * library.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void setDataSource(String path) {
        retriever.setDataSource(path);
    }

    @Implementation
    protected String extractMetadata(String key) {
        // Only these four FFmpeg keys map to platform keys; any other key gives null, as for
        // metadata the file lacks.
        switch (key) {
            case "duration":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            case "rotate":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            case "video_width":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            case "video_height":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            default:
                return null;
        }
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int width, int height) {
        // Without an option the closest sync frame is used.
        return getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
        Bitmap frame = retriever.getFrameAtTime(timeUs, option);
        // A missing frame stays null; otherwise it is scaled to exactly width by height with
        // filtering, so the aspect ratio is not kept.
        return frame == null ? null : Bitmap.createScaledBitmap(frame, width, height, true);
    }

    @Implementation
    protected void release() {
        try {
            // The IOException that the platform release declares is dropped, because this method
            // declares none.
            retriever.release();
        } catch (java.io.IOException ignored) {
        }
    }
}
