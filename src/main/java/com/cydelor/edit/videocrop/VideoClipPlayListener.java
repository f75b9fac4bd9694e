package com.cydelor.edit.videocrop;

/** Told when the playhead has swept the whole clip. */
public interface VideoClipPlayListener {
    void onPlayFinished();
}
