/*
 * Turns touches on one view into translate, scale and rotate steps on a single shared Matrix, then
 * asks the view to redraw. onTouch filters each event and sends one-pointer events to
 * handleSingleTouch and two-pointer events to handleMultiTouch. Both handlers compare a fresh
 * TouchTracker sample with the previous one held in startTracker and post the difference onto the
 * matrix. When a gesture ends, correctBounds may snap the image back by handing a target matrix to
 * the MatrixAnimator, and touches are swallowed while that animation runs. Callers read the result
 * through getMatrix.
 */
package com.cydelor.edit.view;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import gesture.MatrixAnimator;
import gesture.MatrixListener;
import gesture.TouchTracker;

import com.cydelor.common.utils.DensityUtils;

/**
 * Handle image touch
 * Translate, scale, rotation
 */
public class ImageTouchHandler implements View.OnTouchListener {

    /**
     * Transform built up in place by move events; getMatrix returns this same object.
     */
    private Matrix matrix = null;

    /**
     * Optional content rect in untransformed coordinates; when it is null, correctBounds uses a
     * rect the size of the view.
     */
    private RectF bounds = null;

    /**
     * When set, this replaces the view's measured width and height in correctBounds.
     */
    private Point viewSize = null;

    /**
     * Components to control touch
     */
    private TouchTracker startTracker = new TouchTracker();
    /**
     * Newest sample. After each move it is copied into startTracker, so every delta covers only
     * one event, not the whole gesture.
     */
    private TouchTracker currentTracker = new TouchTracker();

    /**
     * Touch parameters
     */
    private static int touchSlop = 50;
    /**
     * Time and position of the last down that did not count as a tap; ACTION_DOWN and ACTION_UP
     * test against them.
     */
    private long lastDownTime;
    private float downX;
    private float downY;

    /**
     * Single-finger events are only handled after a down event was seen.
     */
    private boolean pendingDown = false;
    /**
     * Set on down and cleared on up, cancel or a running animation; updateTouchState uses it to
     * drop the rest of a gesture whose down was not handled.
     */
    private boolean touchActive = false;

    /**
     * Scale parameters
     */
    private float minScale = 0.2f;
    private float maxScale = 3.0f;
    /**
     * Product of all pinch factors since the last reset, clamped to [minScale, maxScale]; rotation
     * and translation leave it unchanged.
     */
    private float currentScale = 1.0f;

    /**
     * Animators
     */
    private MatrixAnimator matrixAnimator = null;

    /**
     * The touch view
     */
    private View targetView = null;

    /**
     * Delay for long press
     */
    private Handler handler = new Handler();
    /**
     * Created lazily by getInvalidateListener. setMatrixListener replaces it, so a custom listener
     * also takes over the redraw that onTouch triggers.
     */
    private MatrixListener matrixListener = null;

    /**
     * Callbacks
     */
    private View.OnTouchListener externalListener = null;

    /**
     * Switches
     */
    private boolean singleTouchEnabled;
    private boolean multiTouchEnabled;
    private boolean scaleEnabled;
    private boolean rotateEnabled;
    private boolean translateEnabled;
    private boolean autoFitEnabled;

    /**
     * Posted 300 ms after a short, still tap ends, and removed when a second quick down arrives.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            isLongPressHandled();
        }
    };

    /**
     * Static like touchSlop, so the dp-to-px conversion runs only for the first handler built in
     * the process; later instances reuse the converted value.
     */
    private static boolean needsDensityScale = true;

    /**
     * Constructor function
     */
    public ImageTouchHandler(View view) {
        // Registers itself as the view's touch listener, so other listeners must go through
        // setExternalListener. All switches start enabled.
        matrix = new Matrix();
        matrixAnimator = new MatrixAnimator();
        targetView = view;
        view.setOnTouchListener(this);

        if (needsDensityScale) {
            touchSlop = DensityUtils.dpToPx(targetView.getContext(), touchSlop);
            needsDensityScale = false;
        }

        setTouchEnabled(true, true);
        setTransformEnabled(true, true, true);
        setAutoFitEnabled(true);
    }

    /**
     * Move the image back into the view after a transform
     */
    private void correctBounds() {
        // Below scale 1 the image animates back to identity. Otherwise the content rect is mapped
        // through the matrix and moved on each axis. Example with vWidth 1000: if mapped left is
        // 100 and right is 1300, the width 1200 is wider than the view, so offsetX = -100 and the
        // left edge snaps to 0. If left is 100 and right is 1050, the width 950 fits, so offsetX =
        // 1000 - 1050 = -50 and the right edge snaps. A rect lying fully inside or fully covering
        // an axis gets no offset.
        if (currentScale < 1.0f) {
            resetMatrix();
        } else {
            float vWidth = viewSize == null ? targetView.getWidth() : viewSize.x;
            float vHeight = viewSize == null ? targetView.getHeight() : viewSize.y;

            // mapRect overwrites rect, so bounds is copied into it with set and the caller's RectF
            // stays unchanged.
            RectF rect = new RectF(0, 0, vWidth, vHeight);
            if (bounds != null) {
                rect.set(bounds);
            }

            matrix.mapRect(rect);
            float left = rect.left;
            float top = rect.top;
            float right = rect.right;
            float bottom = rect.bottom;

            float offsetX = 0;
            float offsetY = 0;

            if (left > 0 && right > vWidth) {
                if (vWidth < right - left) {
                    offsetX = -left;
                } else {
                    offsetX = vWidth - right;
                }
            } else if (left < 0 && right < vWidth) {
                if (vWidth < right - left) {
                    offsetX = vWidth - right;
                } else {
                    offsetX = -left;
                }
            }

            if (top > 0 && bottom > vHeight) {
                if (vHeight < bottom - top) {
                    offsetY = -top;
                } else {
                    offsetY = vHeight - bottom;
                }
            } else if (top < 0 && bottom < vHeight) {
                if (vHeight < bottom - top) {
                    offsetY = vHeight - bottom;
                } else {
                    offsetY = -top;
                }
            }

            // Animates only when there is an offset, because an animation blocks touch input until
            // it ends.
            if (Math.abs(offsetX) > 0 || Math.abs(offsetY) > 0) {
                // Works on a copy so the live matrix is not moved before the animator receives
                // both the current and the target matrix.
                Matrix m = new Matrix(matrix);
                m.postTranslate(offsetX, offsetY);
                applyMatrix(m);
            }
        }
    }

    /**
     * Call back
     */
    private MatrixListener getInvalidateListener() {
        if (matrixListener == null) {
            matrixListener = new MatrixListener() {
                @Override
                public void onMatrixChanged(Matrix newMatrix) {
                    targetView.invalidate();
                }
            };
        }
        return matrixListener;
    }

    /**
     * Recognize single tap
     */
    private boolean onSingleTap() {
        return true;
    }

    /**
     * Recognize long press
     */
    private boolean isLongPressHandled() {
        return false;
    }

    /**
     * Animate from the current matrix to the given one
     */
    private void applyMatrix(Matrix newMatrix) {
        matrixAnimator.animate(matrix, newMatrix, getInvalidateListener());
    }

    /**
     * Handle single-finger touch event
     */
    private boolean handleSingleTouch(MotionEvent event) {
        // The raw action is compared unmasked, which works here because only one pointer is
        // present.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            //Handle tap
            if (event.getDownTime() - lastDownTime < 300 && Math.abs(downX - event.getX(0)) < touchSlop && Math.abs(downY - event.getY(0)) < touchSlop) {
                handler.removeCallbacks(longPressRunnable);
                onSingleTap();
                startTracker.set(event.getX(0), event.getY(0), event.getX(0), event.getY(0));
            } else {
                //Remember the down position
                lastDownTime = event.getDownTime();
                downX = event.getX(0);
                downY = event.getY(0);
                startTracker.set(downX, downY, downX, downY);
            }
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            float currentX = event.getX(0);
            float currentY = event.getY(0);

            // Both tracker points take the same finger, so the delta is simply that finger's
            // movement.
            currentTracker.set(currentX, currentY, currentX, currentY);

            if (translateEnabled) {
                float dx = currentTracker.getDeltaX(startTracker);
                float dy = currentTracker.getDeltaY(startTracker);

                matrix.postTranslate(dx, dy);
            }

            startTracker.copyFrom(currentTracker);
            break;
        }

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            if (autoFitEnabled) {
                correctBounds();
            }

            //Handle long press
            if (event.getEventTime() - event.getDownTime() < 300
                    && Math.abs(downX - event.getX(0)) < touchSlop && Math.abs(downY - event.getY(0)) < touchSlop) {
                handler.postDelayed(longPressRunnable, 300);
            }
            break;
        }

        // Returning false keeps onTouch from redrawing for other actions.
        default:
            return false;
        }
        return true;
    }

    /**
     * Handle two-finger touch event
     */
    private boolean handleMultiTouch(MotionEvent event) {
        // Masking strips the pointer-index bits so that ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match for any finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_POINTER_DOWN: {
            //Two fingers down
            float downX = event.getX(0);
            float downY = event.getY(0);
            float downX_2 = event.getX(1);
            float downY_2 = event.getY(1);
            // Pointers 0 and 1 form the starting pair that the first move compares against.
            startTracker.set(downX, downY, downX_2, downY_2);
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            float currentX = event.getX(0);
            float currentY = event.getY(0);
            float currentX_2 = event.getX(1);
            float currentY_2 = event.getY(1);

            currentTracker.set(currentX, currentY, currentX_2, currentY_2);

            if (translateEnabled) {
                float dx = currentTracker.getDeltaX(startTracker);
                float dy = currentTracker.getDeltaY(startTracker);

                matrix.postTranslate(dx, dy);
            }

            if (scaleEnabled) {
                float scale = currentTracker.getScale(startTracker);
                float centerX = currentTracker.getCenterX();
                float centerY = currentTracker.getCenterY();

                matrix.postScale(scale, scale, centerX, centerY);

                currentScale *= scale;
                System.out.println("xyz scale=" + scale + " mScale=" + currentScale);
                // Clamp example: if currentScale is 2.8 and this move gives 1.2, the product 3.36
                // exceeds 3. A second postScale by 3 / 3.36 ≈ 0.893 about the same center brings
                // the net scale back to exactly 3. The minimum clamp works the same way.
                if (currentScale > maxScale) {
                    scale = maxScale / currentScale;
                    matrix.postScale(scale, scale, centerX, centerY);
                    currentScale = maxScale;
                }
                if (currentScale < minScale) {
                    scale = minScale / currentScale;
                    matrix.postScale(scale, scale, centerX, centerY);
                    currentScale = minScale;
                }
            }

            if (rotateEnabled) {
                float angle = currentTracker.getRotation(startTracker);

                float centerX = currentTracker.getCenterX();
                float centerY = currentTracker.getCenterY();

                //! Pivot is the mapped point
                matrix.postRotate(angle, centerX, centerY);
            }

            startTracker.copyFrom(currentTracker);
            break;
        }

        // Only the bounds are corrected here. startTracker still holds the two-finger sample.
        case MotionEvent.ACTION_POINTER_UP: {
            //When one finger is up, just do bound correct
            if (autoFitEnabled) {
                correctBounds();
            }
            break;
        }

        default:
            break;
        }
        return true;
    }

    /**
     * If is in touching state
     */
    private boolean updateTouchState(MotionEvent event) {
        // Returns true for a down and for any event while a gesture is active. For up or cancel it
        // returns the state before clearing it, so the up of an active gesture is still handled.
        boolean ret = touchActive;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchActive = true;
            ret = true;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            touchActive = false;
            break;
        }
        return ret;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Once either switch is on, the method always returns true and consumes the whole gesture;
        // result only decides whether to redraw.
        boolean result = false;

        //If canceled
        if (!singleTouchEnabled && !multiTouchEnabled) {
            return result;
        }

        //In callback
        if (externalListener != null) {
            // The external listener sees every event before any filtering, and its return value is
            // ignored.
            externalListener.onTouch(v, event);
        }

        //! If animator is in processing state, cancel touch
        if (matrixAnimator.isAnimating()) {
            // Clearing touchActive makes updateTouchState drop the remaining events of this
            // gesture until the next down.
            touchActive = false;
            return true;
        }

        if (!updateTouchState(event)) {
            return true;
        }

        // Events with three or more pointers are consumed without any change.
        switch (event.getPointerCount()) {
        case 1: {
            //Check if single touch is enabled
            if (!singleTouchEnabled) {
                return true;
            }

            // pendingDown marks a one-finger gesture that began with its own down; without one,
            // single-finger moves are dropped.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pendingDown = true;
            } else if (!pendingDown) {
                return true;
            }

            if (handleSingleTouch(event)) {
                result = true;
            }
            break;
        }
        case 2: {
            if (!multiTouchEnabled) {
                return true;
            }

            //Start handle multi touch
            if (pendingDown) {
                // Clearing pendingDown means that after one finger lifts, the remaining finger's
                // events are ignored until a fresh down, because startTracker still holds a
                // two-finger sample.
                pendingDown = false;
            }

            if (handleMultiTouch(event)) {
                result = true;
            }
            break;
        }
        default: break;
        }

        if (result) {
            // This goes through the listener slot, which holds either the default invalidate
            // listener or a listener set with setMatrixListener.
            getInvalidateListener().onMatrixChanged(matrix);
        }
        return true;
    }

    /**
     * Set control switch
     */
    public void setTouchEnabled(boolean singleTouchEnabled, boolean multiTouchEnable) {
        this.singleTouchEnabled = singleTouchEnabled;
        this.multiTouchEnabled = multiTouchEnable;
    }

    public void setTransformEnabled(boolean enableTranslate, boolean enableScale, boolean enableRot) {
        this.translateEnabled = enableTranslate;
        this.scaleEnabled = enableScale;
        this.rotateEnabled = enableRot;
    }

    public void setAutoFitEnabled(boolean enable) {
        this.autoFitEnabled = enable;
    }

    /**
     * Set callback listener
     */
    public void setExternalListener(View.OnTouchListener listener) {
        // Registering the handler as its own external listener would make onTouch call itself
        // without end.
        if (listener == this) {
            return;
        }
        externalListener = listener;
    }

    /**
     * Get matrix
     */
    public Matrix getMatrix() {
        // Returns the live matrix, so any change a caller makes also changes the handler's own
        // transform.
        return matrix;
    }

    /**
     * Set view size
     */
    public void setViewSize(Point size) {
        viewSize = size;
    }

    /**
     * Reset matrix
     */
    public void resetMatrix() {
        // The scale is set to 1 at once while the matrix animates toward identity.
        applyMatrix(new Matrix());
        currentScale = 1;
    }

    /**
     * Set view bounds
     */
    public void setBounds(RectF rect) {
        bounds = rect;
    }

    /**
     * Set transform state change callback
     */
    public void setMatrixListener(MatrixListener listener) {
        matrixListener = listener;
    }
}
