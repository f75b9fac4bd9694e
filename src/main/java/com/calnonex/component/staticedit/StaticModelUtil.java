/*
 * Turns percentage constraints of static edit elements into pixel positions and layout sizes, and
 * loads a bitmap from a file path. getTextOriginPoint returns a top-left origin for a text config.
 * It takes this from the translation of a non-identity matrix, or else from the left and top
 * constraint percentages. applyConstraints writes sizes and top/left margins into FrameLayout
 * parameters from the same kind of percentages, scaled by the video size. The methods are static
 * and keep no state.
 */
package com.calnonex.component.staticedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.widget.FrameLayout;

import com.calnonex.component.base.component.static_edit.IStaticConstraint;
import com.calnonex.component.base.component.static_edit.IStaticElement;
import com.calnonex.component.base.component.text.IDynamicTextConfig;

import imageloader.ImageBitmapLoader;
import imageloader.VideoFrameLoader;

import java.util.Objects;

public class StaticModelUtil {
    private static final String TAG = "StaticModelUtil";

    /**
     * Every early exit, and a config without constraints, gives (0, 0). The view size is logged
     * first.
     */
    public static Point getTextOriginPoint(IDynamicTextConfig config, int viewWidth, int viewHeight) {
        Log.d(TAG, "getDyTextOriginPoint: viewWidth = " + viewWidth + " viewHeight = " + viewHeight);
        int left = 0;
        int top = 0;
        if (config == null) {
            return new Point(0, 0);
        }
        if (Objects.equals(config.getType(), "text")) {
            Log.d(TAG, "TEXT OR ANIMATION_TEXT");
            return new Point(0, 0);
        }
        if (config.getConstraints() != null) {
            IStaticConstraint constraints = config.getConstraints();
            // Matrix.setValues reads nine values, so the array must hold a full 3x3 matrix.
            float[] matrixValue = config.getTextMatrixValue();
            Matrix mat = new Matrix();
            mat.setValues(matrixValue);
            RectF constraintRect;
            // A non-identity matrix takes precedence over the constraints. Its translation is
            // truncated to int, so a translate of 12.8 gives 12.
            if (!mat.isIdentity()) {
                // absolute
                left = (int) matrixValue[Matrix.MTRANS_X];
                top = (int) matrixValue[Matrix.MTRANS_Y];
            } else {
                // derive the position from the constraint percentages
                constraintRect = new RectF();
                // A missing constraint leaves its edge at 0. For example, a left percentage of
                // 0.25 in a 1080 px wide view gives 270.
                if (constraints.getLeft() != null) {
                    constraintRect.left = (int) (constraints.getLeft().getPercentage() * viewWidth);
                }
                if (constraints.getRight() != null) {
                    constraintRect.right = (int) ((1 - constraints.getRight().getPercentage()) * viewWidth);
                }
                if (constraints.getTop() != null) {
                    constraintRect.top = (int) (constraints.getTop().getPercentage() * viewHeight);
                }
                if (constraints.getBottom() != null) {
                    constraintRect.bottom = (int) ((1 - constraints.getBottom().getPercentage()) * viewHeight);
                }
                // Only the left and top edges feed the result.
                left = (int) constraintRect.left;
                top = (int) constraintRect.top;
            }
        }
        return new Point(left, top);
    }

    /**
     * The extension check ignores case, so a path ending in .MP4 also goes to the video loader for
     * a frame. Every other path is decoded as an image. A null path throws on toLowerCase.
     */
    public static Bitmap loadBitmap(Context context, String filePath) {
        if (!filePath.toLowerCase().endsWith(".mp4")) {
            return ImageBitmapLoader.decodeBitmap(context, filePath);
        } else {
            return VideoFrameLoader.INSTANCE.loadFrameBitmap(context, filePath);
        }
    }

    /**
     * A null element or null params returns with no change. A size is set only when both opposite
     * constraints exist and the result is positive; otherwise the existing width or height stays.
     */
    public static void applyConstraints(IStaticElement element, FrameLayout.LayoutParams layoutParams, int videoWidth, int videoHeight) {
        if (element == null || layoutParams == null) {
            return;
        }
        if (Objects.equals(element.getType(), "text") || Objects.equals(element.getType(), "dyText")) {
            Log.d(TAG, "TEXT OR ANIMATION_TEXT");
        } else {
            if (element.getConstraints() != null) {
                IStaticConstraint constraints = element.getConstraints();
                //sticker height,heightPercentage=1-bottom-top
                if (constraints.getBottom() != null && constraints.getTop() != null) {
                    // This rounds to nearest: top 0.1 and bottom 0.2 of a 1920 px video give 0.7 *
                    // 1920 + 0.5 = 1344.5, stored as 1344.
                    int height = (int) ((1 - constraints.getBottom().getPercentage() - constraints.getTop().getPercentage()) * videoHeight + 0.5F);
                    if (height > 0) {
                        layoutParams.height = height;
                    }
                }
                //sticker width,widthPercentage=1-right-left
                if (constraints.getRight() != null && constraints.getLeft() != null) {
                    int width = (int) ((1 - constraints.getRight().getPercentage() - constraints.getLeft().getPercentage()) * videoWidth + 0.5F);
                    if (width > 0) {
                        layoutParams.width = width;
                    }
                }
                if (constraints.getTop() != null) {
                    // Margins are truncated rather than rounded, unlike the sizes above. Right and
                    // bottom margins are never set.
                    layoutParams.topMargin = (int) (constraints.getTop().getPercentage() * videoHeight);
                }
                if (constraints.getLeft() != null) {
                    layoutParams.leftMargin = (int) (constraints.getLeft().getPercentage() * videoWidth);
                }
            }
        }
    }
}
