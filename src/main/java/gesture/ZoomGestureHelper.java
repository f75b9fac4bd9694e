/*
 * Registers itself on the view and records a start pair of touch points on each down or pointer
 * change. On each enabled move it applies the change since the previous event to the zoom matrix
 * and redraws; callers read the result through getZoomMatrix.
 */
package gesture;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Zooms and moves a view's content with two fingers (and moves it with one where enabled) through
 * its zoom matrix; every touch goes to the touch listener first.
 */
public class ZoomGestureHelper implements View.OnTouchListener {
    private final View view;
    private final Matrix zoomMatrix = new Matrix();
    private final TouchTracker start = new TouchTracker();
    private final TouchTracker current = new TouchTracker();
    private final RectF imageBounds = new RectF();
    private View.OnTouchListener touchListener;
    private boolean singleEnabled;
    private boolean multiEnabled;

    public ZoomGestureHelper(View view) {
        this.view = view;
        view.setOnTouchListener(this);
    }

    public void setGestureFlags(boolean singleEnabled, boolean multiEnabled) {
        this.singleEnabled = singleEnabled;
        this.multiEnabled = multiEnabled;
    }

    public void setTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    public Matrix getZoomMatrix() {
        return zoomMatrix;
    }

    public void setImageBounds(RectF bounds) {
        imageBounds.set(bounds);
    }

    private void track(TouchTracker tracker, MotionEvent event) {
        // A lifting pointer is still counted in its event, so its index is skipped. With up at 0
        // and two pointers, first is 1 and second is 2, which is past the count and falls back to
        // 1, giving a single point.
        int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int first = up == 0 ? 1 : 0;
        int second = first + 1 == up ? first + 2 : first + 1;
        if (second >= event.getPointerCount()) {
            second = first;
        }
        tracker.set(event.getX(first), event.getY(first), event.getX(second), event.getY(second));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The extra listener sees every event before the gesture logic, and its result only widens
        // the return value.
        boolean handled = touchListener != null && touchListener.onTouch(v, event);
        int pointers = event.getPointerCount();
        boolean enabled = pointers > 1 ? multiEnabled : singleEnabled;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_POINTER_UP) {
            // Resetting start on each pointer change keeps the next move from jumping by the gap
            // between the old and new pointers.
            track(start, event);
        } else if (action == MotionEvent.ACTION_MOVE && enabled) {
            track(current, event);
            zoomMatrix.postTranslate(current.getDeltaX(start), current.getDeltaY(start));
            if (pointers > 1) {
                float scale = current.getScale(start);
                zoomMatrix.postScale(scale, scale, current.getCenterX(), current.getCenterY());
            }
            // Copying current into start makes each move apply only its own step, so changes pile
            // up in the matrix.
            start.copyFrom(current);
            view.invalidate();
            return true;
        }
        // Claiming ACTION_DOWN when two-finger gestures are on keeps later pointer events coming
        // even if one-finger moves are off.
        return handled || enabled || (action == MotionEvent.ACTION_DOWN && multiEnabled);
    }
}
