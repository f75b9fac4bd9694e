/*
 * Text sticker drawn over a filled rounded rectangle that covers the text's whole measured box,
 * with the text in either the paint's original shader or a diagonal gradient. The constructor
 * parses the background color into fillPaint and keeps the raw radius as well as its dpToPx
 * result. drawContent, reached through TextItem.toBitmap, paints the rectangle before the text is
 * laid over it. toBitmap sets the shader on the text paint only, so the background stays one flat
 * color. copy rebuilds the item from its constructor arguments, then overwrites the paints,
 * gradient state and flags so the copy renders like the original.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

import com.cydelor.common.utils.DensityUtils;

/**
 * Describe: a TextSticker which supports gradient color
 */

public class RoundRectText extends TextItem {

    private int gradientStart;

    private int gradientEnd;

    private Shader solidShader;

    private boolean gradientEnabled;

    private Paint fillPaint;

    private String backgroundColor;

    private int radius; //目标半径
    private int radiusRes;

    /**
     * Construct a RoundRectText
     *
     */
    public RoundRectText(Context context, String text, String color, int radius) {
        super(context, text);
        paint.setFakeBoldText(true);
        gradientStart = paint.getColor();
        gradientEnd = paint.getColor();
        solidShader = paint.getShader();
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        this.radiusRes = radius;
        // The raw radius is kept alongside the pixel value from dpToPx because copy passes
        // radiusRes back to the constructor.
        this.radius = DensityUtils.dpToPx(context, radius);

        backgroundColor = color;
        try {
            int colorRgb = Color.parseColor(color);
            fillPaint.setColor(colorRgb);
        } catch (Exception e) {
            // A color string that Color.parseColor rejects leaves the fill at 0, which is fully
            // transparent, so only the text shows.
            fillPaint.setColor(0);
        }
    }

    private int getRadius() {
        // Recomputes from radiusRes whenever the stored pixel radius is 0.
        if (radius == 0) {
            radius = DensityUtils.dpToPx(context, radiusRes);
        }
        return radius;
    }

    public void setGradientEnabled(boolean gradientEnabled) {
        this.gradientEnabled = gradientEnabled;
    }

    public void setGradientColors(String start, String end) {
        try {
            if (!"".equals(start)) {
                gradientStart = Color.parseColor(start);
            }
            if (!"".equals(end)) {
                gradientEnd = Color.parseColor(end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public Bitmap toBitmap() {
        if (gradientEnabled) {
            Shader gradientShader = new LinearGradient(0, 0, getWidth(), getHeight(), gradientStart, gradientEnd, Shader.TileMode.CLAMP);
            paint.setShader(gradientShader);
        } else {
            paint.setShader(solidShader);
        }
        return super.toBitmap();
    }

    @Override
    public TextItem copy() {
        RoundRectText textItem = new RoundRectText(getContext(), getText().toString(), backgroundColor, radiusRes);
        // The copy gets its own TextPaint and fill Paint, so later size or color changes on one
        // item do not reach the other.
        textItem.paint = new TextPaint(paint);
        textItem.fillPaint = new Paint(fillPaint);
        textItem.solidShader = solidShader;
        textItem.gradientEnabled = gradientEnabled;
        textItem.gradientStart = gradientStart;
        textItem.gradientEnd = gradientEnd;
        // Carrying autoSized over stops an explicit text size from being auto-fitted again when
        // the copy's display rect is set.
        textItem.layoutDirty = layoutDirty;
        textItem.autoSized = this.autoSized;

        copyStateTo(this, textItem);
        return textItem;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int width = getWidth();
        int height = getHeight();
        RectF dst = new RectF(0, 0, width, height);
        // The rectangle spans the whole bitmap, including the lineSpacing padding that TextItem
        // adds around the text.
        canvas.drawRoundRect(dst, getRadius(), getRadius(), fillPaint);
    }
}
