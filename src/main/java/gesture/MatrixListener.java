package gesture;

import android.graphics.Matrix;

/**
 * Told each time an animated matrix takes a new value.
 */
public interface MatrixListener {
    void onMatrixChanged(Matrix newMatrix);
}
