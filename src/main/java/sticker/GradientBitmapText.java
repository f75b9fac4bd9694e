/*
 * Text sticker that paints a bitmap scaled to the text's measured box and lays the text over it,
 * either in the paint's original shader or in a diagonal linear gradient. toBitmap sets the shader
 * on the shared TextPaint and then calls TextItem.toBitmap. That method runs drawContent for the
 * background before drawing the text, so the gradient colors the text only. The setters just store
 * state that the next toBitmap reads.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * Describe:
 * a text sticker drawn over a bitmap background, optionally with gradient text
 */

public class GradientBitmapText extends TextItem {

    private int startColor;

    private int endColor;

    private Shader solidShader;

    private Bitmap sourceBitmap;

    private boolean gradientEnabled;

    private Bitmap cachedBitmap;

    /**
     * Construct a GradientBitmapText
     *
     */
    public GradientBitmapText(Context context, String text, Bitmap textBitmap) {
        super(context, text);
        sourceBitmap = textBitmap;
        paint.setFakeBoldText(true);
        // Both ends start as the current paint color, so enabling the gradient with no colors set
        // gives a flat fill. The original shader is kept so solid mode can be restored.
        startColor = paint.getColor();
        endColor = paint.getColor();
        solidShader = paint.getShader();
    }

    public void setGradientEnabled(boolean gradientEnabled) {
        this.gradientEnabled = gradientEnabled;
    }

    public void setGradientColors(String start, String end) {
        try {
            // An empty string keeps that end as it was. If start fails to parse, the exception
            // skips end as well.
            if (!"".equals(start)) {
                startColor = Color.parseColor(start);
            }
            if (!"".equals(end)) {
                endColor = Color.parseColor(end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bitmap toBitmap() {
        if (gradientEnabled) {
            Shader gradientShader = new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP);
            paint.setShader(gradientShader);
        } else {
            paint.setShader(solidShader);
        }
        return super.toBitmap();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (sourceBitmap == null) return;

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int width = getWidth();
        int height = getHeight();
        // The scaled copy is made on the first draw and reused on every later one.
        if (cachedBitmap == null) {
            //未缩放之前
            cachedBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
        }
        if (cachedBitmap != null) {
            Rect src = new Rect(0, 0, width, height);
            canvas.drawBitmap(cachedBitmap, src, src, null);
        }
    }
}
