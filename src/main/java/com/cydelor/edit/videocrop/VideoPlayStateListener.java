package com.cydelor.edit.videocrop;

/** Told by the crop view when its video starts, pauses or stops for a scrub. */
public interface VideoPlayStateListener {
    void onVideoPlay();

    void onVideoPause();

    void onVideoStop();
}
