/*
 * Asks the provider for the crop rect whenever the provider, the callback or the view size
 * changes, stores it, passes a copy to the callback and redraws. Drawing fills the four bands
 * around that rect with the mask colour and strokes its edge. Touches turn into drag deltas once a
 * gesture has moved past the touch slop, and an up with no drag counts as a tap. A disabled
 * overlay, or one with no callback, takes no touches.
 */
package com.cydelor.edit.videocrop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lies over the video: dims all but the crop frame (its rect comes from the page for the overlay's
 * size), outlines the frame, and hands a drag to the callback, which moves the video under the
 * frame; a tap without a drag plays or pauses.
 */
public class VideoCropOverlay extends View {

    public interface VideoCropAreaProvider {
        /**
         * Given the overlay's size in pixels; the returned rect is used as it stands.
         */
        Rect getCropArea(int width, int height);
    }

    public interface VideoOverlayCallback {
        /** The crop frame, in the overlay's coordinates. */
        void onCropAreaChanged(Rect area);

        void onVideoDrag(float dx, float dy);

        void onVideoTap();
    }

    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final Rect cropArea = new Rect();
    private final int touchSlop;
    private VideoCropAreaProvider provider;
    private VideoOverlayCallback callback;
    private float lastX, lastY;
    private boolean dragging;

    public VideoCropOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp outline, converted to pixels with the screen density.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setVideoCropAreaProvider(VideoCropAreaProvider provider) {
        this.provider = provider;
        updateCropArea();
    }

    public void setVideoOverlayCallback(VideoOverlayCallback callback) {
        this.callback = callback;
        updateCropArea();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateCropArea();
    }

    /**
     * Any of the three callers may come last, so each one retries; nothing happens until a
     * provider is set and the view has a size.
     */
    private void updateCropArea() {
        if (provider == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        cropArea.set(provider.getCropArea(getWidth(), getHeight()));
        if (callback != null) {
            // A copy, so the receiver cannot change the rect this view draws.
            callback.onCropAreaChanged(new Rect(cropArea));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropArea.isEmpty()) {
            return;
        }
        int w = getWidth(), h = getHeight();
        // The top and bottom bands span the full width and the side bands only the frame's height,
        // so no area is dimmed twice.
        canvas.drawRect(0, 0, w, cropArea.top, maskPaint);
        canvas.drawRect(0, cropArea.bottom, w, h, maskPaint);
        canvas.drawRect(0, cropArea.top, cropArea.left, cropArea.bottom, maskPaint);
        canvas.drawRect(cropArea.right, cropArea.top, w, cropArea.bottom, maskPaint);
        canvas.drawRect(cropArea, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here, on the down event too, leaves the whole gesture to other views.
        if (!isEnabled() || callback == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                dragging = false;
                // Taking the down event is what brings the later move and up events here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX, dy = event.getY() - lastY;
                // With a slop of 8 px, a move of 5 px across and 5 px down (about 7.1 px) still
                // counts as a tap; once past the slop, every move is passed on.
                if (!dragging && Math.hypot(dx, dy) < touchSlop) {
                    return true;
                }
                dragging = true;
                // The last point moves only once dragging starts, so the first delta covers the
                // whole distance from the down point.
                lastX = event.getX();
                lastY = event.getY();
                callback.onVideoDrag(dx, dy);
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    callback.onVideoTap();
                }
                return true;
            // Other actions, a cancel among them, end without a tap.
            default:
                return true;
        }
    }
}
