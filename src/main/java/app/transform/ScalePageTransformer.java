/*
 * Page transform for ViewPager2 that scales each page about its vertical centre. The centred page
 * has scale 1, and neighbours shrink linearly to minScale as position reaches ±1. Beyond that they
 * stay at minScale. The pivot X moves toward the edge facing the centre page.
 */
package app.transform;

import android.view.View;

/**
 * 描述： 界面缩放转场
 */
public class ScalePageTransformer extends BasePageTransformer{
    private float minScale;

    public ScalePageTransformer(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View view, float position) {
        final float pageWidth = view.getWidth();
        final float pageHeight = view.getHeight();

        view.setPivotY(pageHeight/2f);
        view.setPivotX(pageWidth/2f);

        if (position < -1f) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleX(minScale);
            view.setScaleY(minScale);
            view.setPivotX(pageWidth);
        } else if (position <= 1f) { // [-1,1]

            if (position < 0) { // [-1,0)
                // Scale the page down (between minScale and 1)
                float scaleFactor = minScale + (position + 1) * (1 - minScale);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setPivotX(pageWidth * (0.5f+0.5f*(-position)));
            } else {// [0,1]
                // Scale the page down (between minScale and 1)
                float scaleFactor = minScale + (1-position) * (1 - minScale);
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
                view.setPivotX(pageWidth * (0.5f*(1f-position)));
            }
        }else { // (1,+Infinity]
            view.setPivotX(0f);

            view.setScaleX(minScale);
            view.setScaleY(minScale);
        }
    }
}
