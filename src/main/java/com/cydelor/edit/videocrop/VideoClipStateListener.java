package com.cydelor.edit.videocrop;

/** Told when the timeline starts (true) and stops (false) being scrolled. */
public interface VideoClipStateListener {
    void onPlayingChanged(boolean scrolling);
}
