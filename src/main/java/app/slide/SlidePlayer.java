/*
 * Abstract slide player that adds lifecycle, JSON slide loading, an event listener, start, clear
 * and page seeking to SlideResourceApi's resource calls. Callers get instances through the static
 * create method, which delegates to SlidePlayerFactory.
 */
package app.slide;

import android.content.Context;

import com.cydelor.slideplayersdk.bean.SlideInfo;
import com.cydelor.slideplayersdk.control.SPConfig;
import com.cydelor.slideplayersdk.control.SlidePlayerFactory;

import app.callback.SlideEventListener;

/**
 * 描述：画布播放器抽象
 *
 */
public abstract class SlidePlayer implements SlideResourceApi {
    public static SlidePlayer create(Context context) {
        return SlidePlayerFactory.create(context);
    }

    abstract public SPConfig getConfig();
    abstract public SlideInfo getSlideInfo();
    abstract public void prepare();
    abstract public void release();


    abstract public void loadSlide(String slideJson);
    abstract public void setListener(SlideEventListener listener);

    abstract public void start();
    abstract public void clear();

    abstract public void seekToPage(int page);
}
