package app.blur;

import android.content.Context;
import android.graphics.Bitmap;

import com.ufoto.render.engine.view.RenderSurface;

public class BlurRenderSurface extends RenderSurface {

    private float blurRadius = 10f;
    private boolean openBlurEffect = false;
    private Bitmap maskImage = null;

    public void setMaskImage(Bitmap maskImage) {
        this.maskImage = maskImage;
        requestRender();
    }

    public void setOpenBlurEffect(boolean openBlurEffect) {
        this.openBlurEffect = openBlurEffect;
        requestRender();
    }

    public BlurRenderSurface(Context context) {
        super(context);
    }

    /**
     * Blocks the calling thread until the queued event runs and notifies mLock; the event is queued
     * under mLock, so its notify can't come before the wait. An interrupt also ends the wait, and
     * mIsModified is cleared either way.
     */
    public void renderImage(Bitmap bmp) {
        try {
            synchronized (mLock) {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mLock) {
                            mLock.notify();
                        }
                    }
                });
                mLock.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mIsModified = false;
    }

    /**
     * Each setter stores its value and requests a redraw, so the next frame uses the new blur
     * settings.
     */
    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        requestRender();
    }


    /**
     * Stores the bitmap and its size on the caller's thread. A null bitmap throws here, before
     * anything is queued.
     */
    public void setImage(Bitmap bitmap) {
        mOriBmp = bitmap;
        mImgWidth = bitmap.getWidth();
        mImgHeight = bitmap.getHeight();

        queueEvent(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
}
