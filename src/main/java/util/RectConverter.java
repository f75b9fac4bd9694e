package util;

import android.graphics.RectF;

/**
 * A rect as the float array {left, top, right, bottom}; null for no rect.
 */
public class RectConverter {
    public static float[] toFloats(RectF rect) {
        return rect == null ? null : new float[]{rect.left, rect.top, rect.right, rect.bottom};
    }
}
