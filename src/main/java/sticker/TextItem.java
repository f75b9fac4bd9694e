/*
 * Text sticker whose box is measured from its TextPaint. Width is the widest line and height is
 * the line count times the font's ascent-to-descent span, both scaled by lineSpacing. Changes of
 * size, text or typeface translate the matrix by half the size change, so the text keeps its
 * center. setDisplayRect first grows the text until it spans at least 60% of the display width,
 * unless setTextSize has set autoSized, then lets the base remap the transform. toBitmap draws
 * drawContent's background, then the text as a centered StaticLayout.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class TextItem extends StickerItem {

    protected TextPaint paint = null;
    private CharSequence text;
    private CharSequence placeholder = "";
    protected float lineSpacing = 1.2f;

    protected boolean layoutDirty = false;
    // Set once the text size has been chosen explicitly; disables auto-sizing.
    protected boolean autoSized = false;

    public int getTextHeight() {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        // Counts explicit line breaks only, with no wrapping, and split drops trailing empty
        // lines. For example, two lines with ascent -28 and descent 7 give 2 * 35 = 70.
        return text.toString().split("\\n").length * (getPaint().getFontMetricsInt().descent - getPaint().getFontMetricsInt().ascent);
    }

    public int measureTextWidth(Paint paint) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        String[] mLineStrings = text.toString().split("\\n");
        int maxWidth = 0;
        for (String str : mLineStrings) {
            // Each line's width is truncated to an int before the widest is kept.
            int lineWidth = (int) paint.measureText(str);
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }
        return maxWidth;
    }

    /**
     * Construct a TextItem
     *
     */
    public TextItem(Context context, String txt) {
        super(context);

        text = txt;
        paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setDither(true);
    }

    @Override
    public TextItem copy() {
        TextItem flow = new TextItem(getContext(), getText().toString());
        flow.paint.setTextSize(paint.getTextSize());
        flow.paint.setColor(paint.getColor());
        flow.paint.setTypeface(paint.getTypeface());
        flow.autoSized = autoSized;
        flow.layoutDirty = layoutDirty;

        copyStateTo(this, flow);
        return flow;
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    protected void drawContent(Canvas canvas) {
    }
    
    @Override
    public int getHeight() {
        // lineSpacing pads the box: a text height of 70 px gives (int)(1.2 * 70) = 84.
        return (int) (lineSpacing * getTextHeight());
    }

    @Override
    public int getWidth() {
        return getTextWidth(getPaint());
    }

    public int getTextWidth(Paint paint) {
        return (int) (lineSpacing * measureTextWidth(paint));
    }

    @Override
    public void setColor2(int color) {
        paint.setColor(color);
    }

    @Override
    public void setDisplayRect(RectF display) {
        // Re-Adjust the size to display RectF
        fitTextToRect(display);
        // Fitting must come first, since the base builds contentRect and the first-layout center
        // from the size measured at that moment.
        super.setDisplayRect(display);
    }

    @Override
    public void setText(String txt) {
        // Measured with the old text so that layoutText can shift by half the size change and keep
        // the center fixed.
        float width = getWidth();
        float height = getHeight();

        text = txt;
        layoutText(txt, width, height);
    }

    protected void fitTextToRect(RectF reference) {
        if (TextUtils.isEmpty(text)) {
            return; // Nothing to fit
        }

        if (autoSized) return; // No need to auto-size after a explicit size set
        
        float displayW = reference.width();
        if (0 == displayW) return;

        // Grow the text until it spans 60% of the display width
        float expectedW = 0.6f * displayW;
        // Starts at 1/18 of the display width and grows 4 px per step. A 1080 px display starts at
        // 60 and stops once the width reaches 648.
        float textSZ = displayW / 18.0f;
        applyTextSize(textSZ);

        while (0 < getWidth() && getWidth() < expectedW) {
            applyTextSize(paint.getTextSize() + 4.0f);
        }
    }

    protected void applyTextSize(float sz) {
        float width = getWidth();
        float height = getHeight();
        paint.setTextSize(sz);

        // Growing from 100x40 to 120x48 translates by (-10, -4), which keeps the box's center
        // where it was.
        translate((width - getWidth()) / 2.0f, (height - getHeight()) / 2.0f);
    }

    protected void layoutText(String text, float width, float height) {
        float fitWidth = getWidth();
        float fitHeight = getHeight();
        // Re-fits the size unless autoSized and rebuilds contentRect. The unchanged rect maps onto
        // itself, so the base leaves the matrix as it is.
        setDisplayRect(getDisplayRect());
        translate((width - fitWidth) / 2.0f, (height - fitHeight) / 2.0f);
        layoutDirty = false;
    }

    @Override
    public void setTextSize(float txtSz) {
        // Non-positive sizes are ignored and leave auto-sizing on.
        if (0 < txtSz) {
            // Customized by user.
            applyTextSize(txtSz);
            autoSized = true;
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        float origWidth = getWidth();
        float origHeight = getHeight();

        paint.setTypeface(tf);
        float fitWidth = getWidth();
        float fitHeight = getHeight();
        setDisplayRect(getDisplayRect());

        translate((origWidth - fitWidth) / 2.0f, (origHeight - fitHeight) / 2.0f);
    }

    @Override
    public Bitmap toBitmap() {
        // Math.max(1, ...) stops createBitmap from getting a zero size, which it rejects, when the
        // text is empty.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        drawContent(canvas);

        // Center alignment centers each line within the padded width. The spacing multiplier is
        // 1.0 because lineSpacing only pads the outer box.
        Layout layout = new StaticLayout(text, paint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0, false);
        // Shifts down by half the padding: a height of 84 with lineSpacing 1.2 gives (84 - 70) / 2
        // = 7 px.
        canvas.translate(0,(getHeight() - getHeight() / lineSpacing) / 2);
        layout.draw(canvas);

        return bitmap;
    }

    protected TextPaint getPaint() {
        return paint;
    }

    public CharSequence getText() {
        return text;
    }
}
