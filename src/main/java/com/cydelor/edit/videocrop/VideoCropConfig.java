package com.cydelor.edit.videocrop;

/** The timeline's spacing: the time (ms) that one thumbnail stands for. */
final class VideoCropConfig {
    static final int THUMB_DURATION = 1000;

    static int frameInterval = THUMB_DURATION;

    private VideoCropConfig() {
    }

    static void setFrameInterval(int interval) {
        frameInterval = interval;
    }
}
