/*
 * Draws a placeholder panel: a solid background colour, a grey dashed rectangle just inside the
 * edges and, when one is set, a bitmap centred in the view. Stroke and dash sizes are converted
 * from dp in the constructor. setDrawFlag(false) turns off all drawing. recycleEmptyIcon frees the
 * icon the view was given.
 */
package com.calnonex.component.staticedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cydelor.common.utils.DensityUtils;
import com.calnonex.component.staticedit.StaticEditColorIds;

public class StaticEditBorderView extends View {
    private Paint dashPaint;

    private float dashInset = 10;
    private float dashStrokeWidth = 10;

    private boolean drawFlag = true;

    private Bitmap emptyIconBitmap;

    private int backgroundColor;

    public StaticEditBorderView(Context context) {
        this(context,null);
    }

    public StaticEditBorderView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public StaticEditBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final float density = getResources().getDisplayMetrics().density;
        dashInset = dashInset * density;
        dashPaint = new Paint();
        // The stroke is 1.5 dp, but the paint draws at half of that.
        dashStrokeWidth = 1.5f * density;
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(dashStrokeWidth / 2);
        // Dash and gap lengths are equal: 3.1 dp converted to px, or 16 px when the context is
        // null.
        int space = context == null ? 16 : DensityUtils.dpToPx(context, 3.1f);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{space, space}, 0));
        dashPaint.setColor(Color.parseColor("#979797"));

        backgroundColor = getResources().getColor(StaticEditColorIds.backgroundColorResId);
    }

    /**
     * Recycles the bitmap passed to setBitmapEmptyIcon, so the caller must not use it afterwards.
     * A null or already recycled icon is left alone.
     */
    public void recycleEmptyIcon() {
        if(null != emptyIconBitmap && !emptyIconBitmap.isRecycled()) {
            emptyIconBitmap.recycle();
            emptyIconBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With the flag off, nothing is drawn, not even the background.
        if (!drawFlag) {
            return;
        }
        //draw background
        canvas.drawColor(backgroundColor);

        //draw seg line
        canvas.drawRect(dashStrokeWidth / 2 + 4, dashStrokeWidth / 2 + 4,
                getWidth() - dashStrokeWidth / 2 - 4, getHeight() - dashStrokeWidth / 2 - 4, dashPaint);

        //draw empty icon
        if(null != emptyIconBitmap && !emptyIconBitmap.isRecycled()) {
            // Integer division centres the icon. For a 200 px wide view and a 48 px icon, the left
            // edge is 100 - 24 = 76.
            canvas.drawBitmap(emptyIconBitmap, getWidth()/2 - emptyIconBitmap.getWidth()/2, getHeight()/2-emptyIconBitmap.getHeight()/2, dashPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Asks for a redraw after each layout pass so the rectangle follows the new size.
        postInvalidate();
    }

    /**
     * Does not invalidate, so the icon appears on the next draw.
     */
    public void setBitmapEmptyIcon(Bitmap bitmapEmptyIcon) {
        this.emptyIconBitmap = bitmapEmptyIcon;
    }

    public void setDrawFlag(boolean drawFlag) {
        this.drawFlag = drawFlag;
    }
}
