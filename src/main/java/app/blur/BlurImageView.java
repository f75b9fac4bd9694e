/*
 * Wraps a single render surface in a layout and keeps it sized to the image's aspect ratio,
 * centered in this view. The setters pass blur radius, mask, effect switch and images straight to
 * the surface. After setImage and after every size change, the surface's margins and size are
 * recomputed.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.LinearLayout;

public class BlurImageView extends LinearLayout {

    private BlurRenderSurface surface;

    public BlurImageView(Context context) {
        super(context);
        initSurface();
    }


    private void initSurface() {

        surface = new BlurRenderSurface(getContext());
        // Starts as a 1x1 placeholder; updateSurfaceLayout replaces this size once both the image
        // and view dimensions are known.
        LayoutParams layoutParams2 = new LayoutParams(1, 1);
        addView(surface, 0, layoutParams2);
    }

    private void updateSurfaceLayout() {
        int w1 = surface.getImageWidth();
        int h1 = surface.getImageHeight();
        // Returns early until both the image and this view have a nonzero size, so the surface
        // keeps its previous layout meanwhile.
        if (w1 == 0 || h1 == 0) {
            return;
        }
        int w2 = getWidth();
        int h2 = getHeight();

        if (w2 == 0 || h2 == 0) {
            return;
        }

        RectF rectFearth = new RectF(0, 0, w1, h1);
        RectF rectFvwindow = new RectF(0, 0, w2, h2);
        Matrix matrix = new Matrix();
        // CENTER keeps the aspect ratio and centers the result: a 200x100 image in a 400x400 view
        // scales by 2 to 400x200, giving left 0 and top 100.
        matrix.setRectToRect(rectFearth, rectFvwindow, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(rectFearth);

        LayoutParams layoutParams = (LayoutParams) surface.getLayoutParams();
        layoutParams.leftMargin = (int) rectFearth.left;
        layoutParams.topMargin = (int) rectFearth.top;
        layoutParams.rightMargin = (int) rectFearth.left;
        layoutParams.width = (int) rectFearth.width();
        layoutParams.height = (int) rectFearth.height();
        // The params are edited in place, so a layout request is needed; posting it lets it run
        // after the current pass, since onSizeChanged calls this during layout.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                surface.requestLayout();
            }
        });

    }


    public void renderImage(Bitmap bitmap) {
        surface.renderImage(bitmap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSurfaceLayout();
    }

    public void setBlurRadius(float blurRadius) {
        surface.setBlurRadius(blurRadius);
    }

    public void setImage(Bitmap bitmap) {
        surface.setImage(bitmap);
        updateSurfaceLayout();
    }


    public void setMaskImage(Bitmap maskImage) {
        surface.setMaskImage(maskImage);
    }

    public void setOpenBlurEffect(boolean openBlurEffect) {
        surface.setOpenBlurEffect(openBlurEffect);
    }
}
