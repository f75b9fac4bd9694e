package com.cydelor.edit.videocrop;

/** Told the clip's start and end (ms) as the timeline scrolls. */
public interface VideoClipRangeListener {
    void onRangeChanged(long start, long end);
}
