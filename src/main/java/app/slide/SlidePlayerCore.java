/*
 * Abstract player that joins PlayerControl and SlideResourceApi. It adds queries for config, slide
 * info, current page and playing state, plus sizing, time seeking and playFrom, which takes a
 * FrameImageCallback.
 */
package app.slide;

import com.cydelor.slideplayersdk.bean.SlideInfo;
import com.cydelor.slideplayersdk.control.SPConfig;

import app.callback.FrameImageCallback;

/**
 * 描述：画布播放器抽象
 *
 */
public abstract class SlidePlayerCore implements PlayerControl, SlideResourceApi {
    abstract public SPConfig getConfig();

    abstract public SlideInfo getSlideInfo();

    abstract public int getCurrentPage();

    abstract public boolean isPlaying();

    abstract public void setSize(int width, int height);

    abstract public void seekToTime(long time);
    abstract public void playFrom(long seekUs,FrameImageCallback callback);
}
