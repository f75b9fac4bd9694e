package common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The magnifier over a painted view: while a finger paints, it shows the display view around the
 * touch point at twice its size, with the brush as a circle in its middle.
 */
public class FaceDrivenApi extends View {
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PointF touch = new PointF();
    private View displayView;
    private boolean displayZoom;
    private float paintWidth;
    private float[] imageFloats;

    public FaceDrivenApi(Context context, AttributeSet attrs) {
        super(context, attrs);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setColor(Color.WHITE);
    }

    public void setDisplayView(View view) {
        displayView = view;
    }

    public void setDisplayZoom(boolean displayZoom) {
        this.displayZoom = displayZoom;
    }

    public void updateTouch(MotionEvent event) {
        touch.set(event.getX(), event.getY());
        displayZoom = true;
        invalidate();
    }

    public void setPaintWidth(float width) {
        paintWidth = width;
    }

    /** The image's corners on the display view (x, y of each of the four). */
    public void setImageFloats(float[] corners) {
        imageFloats = corners;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!displayZoom || displayView == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(cx - touch.x * 2, cy - touch.y * 2);
        canvas.scale(2f, 2f);
        displayView.draw(canvas);
        canvas.restore();
        canvas.drawCircle(cx, cy, paintWidth, brushPaint);
    }
}
