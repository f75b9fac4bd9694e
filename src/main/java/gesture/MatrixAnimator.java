/*
 * Eases a matrix toward a target by blending all nine values over 200 ms. Each step is written
 * back into the caller's matrix and reported to the listener.
 */
package gesture;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

/**
 * Moves a matrix to a target matrix over a short animation, value by value.
 */
public class MatrixAnimator {
    private ValueAnimator animator;

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public void animate(final Matrix matrix, Matrix target, final MatrixListener listener) {
        // A new call cancels the running animation, so two animations from this instance never
        // write at once.
        if (animator != null) {
            animator.cancel();
        }
        final float[] from = new float[9];
        final float[] to = new float[9];
        final float[] now = new float[9];
        matrix.getValues(from);
        target.getValues(to);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                for (int i = 0; i < 9; i++) {
                    // Each value moves in step with f: a scale entry going from 1 to 3 is 2 at f =
                    // 0.5.
                    now[i] = from[i] + (to[i] - from[i]) * f;
                }
                matrix.setValues(now);
                listener.onMatrixChanged(matrix);
            }
        });
        animator.start();
    }
}
