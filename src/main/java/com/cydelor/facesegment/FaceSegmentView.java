/*
 * An Android view that shows a photo and lets the user paint or erase a mask over it, in a cut
 * mode (maskOptionMode true) or a depth-blur mode. Touches reach one of two listeners through
 * ZoomGestureHelper. Each is mapped through the inverse zoom matrix into unzoomed view
 * coordinates, and drawStrokeToCanvases draws it into maskImage and maskResultImage. Each mode
 * keeps its own undo and redo lists, which redrawHistory replays. FaceSegmentEngine receives the
 * bitmaps and does the processing: processMask runs off the UI thread via runEngineAsync, while
 * bokeh and smartCut run on the caller's thread. onDraw layers the source, the backup and the mask
 * result through displayMatrix and the zoom matrix; setImage must come first, because the matrices
 * are only built once a source image and a laid-out size exist.
 */
package com.cydelor.facesegment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import common.FaceDrivenApi;
import common.ExecutorHolder;

import cutout.CutoutResult;

import gesture.ZoomGestureHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class FaceSegmentView extends View {

    /**
     * Static, so shared by every instance. init sets it to density * 18 / 100, so a density of 3
     * gives 0.54.
     */
    protected static float defaultStrokeWidth;
    /**
     * True selects drawTouchListener and the cut histories. False selects moveTouchListener, the
     * per-gesture mask histories and the bokeh features.
     */
    protected boolean maskOptionMode = true;
    protected Context context = null;
    protected FaceSegmentEngine engine = null;
    protected Paint maskPaint;
    /**
     * Canvases over maskImage and maskResultImage, created lazily in drawStrokeToCanvases. They
     * are nulled whenever their bitmap is replaced, so the next stroke builds a canvas on the new
     * bitmap.
     */
    protected Canvas maskCanvas = null;
    protected Canvas resultCanvas = null;
    //模型蒙版相关
    protected Paint erasePaint;
    /**
     * True paints with maskPaint into maskPath; false erases with erasePaint into erasePath (see
     * setMode).
     */
    protected boolean paintMode = true;
    protected Bitmap sourceImage = null;
    /**
     * Copy of the unblurred source, taken on the first applyBokeh. In depth mode it is drawn
     * beneath the blurred source and is the base of getResultBitmap.
     */
    protected Bitmap backupImage = null;
    /**
     * maskImage holds the painted mask and maskResultImage the one that is shown. When ksize is 0
     * the shown mask is a plain copy of maskImage; otherwise it comes from engine.processMask.
     */
    protected Bitmap maskImage = null;
    protected Bitmap maskResultImage = null;
    protected int ksize = 0;
    /**
     * Overlay opacity for the cut-mode mask: 178 of 255, about 70 percent. release restores it.
     */
    protected Paint maskAlphaPaint;
    protected int coverColor = Color.BLACK;
    protected int animColor = Color.parseColor("#60FF3344");
    /**
     * Colour that fills the cover layer when showCover is set in depth mode; setAnimColor keeps it
     * equal to animColor.
     */
    protected int animCoverColor = animColor;
    //绘制笔颜色
    protected int paintColor = Color.parseColor("#60FFFFFF");
    /**
     * imageMatrix and displayMatrix both fit the image centred into the view and are created only
     * once. touchMatrix is the inverse of the zoom matrix, captured on each ACTION_DOWN.
     */
    protected Matrix imageMatrix = null;
    protected Matrix displayMatrix = null;
    protected Matrix touchMatrix = null;
    //绘制路径相关
    protected Path currentPath = null;
    protected Path maskPath = null;
    protected Path erasePath = null;
    protected Paint layerPaint = null;
    protected Paint cursorPaint = null;
    protected Paint cutPaint = null;
    protected FaceDrivenApi zoomView = null;
    /**
     * Reusable two-element buffer for mapping one touch point through touchMatrix.
     */
    protected float[] mappedPoint = null;
    //绘制色
    protected int maskColor = Color.parseColor("#FCDF00");
    protected int deleteColor = Color.TRANSPARENT;
    /**
     * A depth-mode entry is the list of segments from one gesture; a cut-mode entry is one Stroke
     * per gesture. A new committed stroke clears the matching redo list.
     */
    protected List<List<Stroke>> maskUndoHistory = new ArrayList<>();
    protected List<List<Stroke>> maskRedoHistory = new ArrayList<>();
    protected List<Stroke> cutUndoHistory = new ArrayList<>();
    protected List<Stroke> cutRedoHistory = new ArrayList<>();
    /**
     * When true, onDraw hides the mask overlays.
     */
    protected boolean showResult = false;
    protected PorterDuffXfermode dstOutMode = null;
    /**
     * Set by a single-finger DOWN and cleared when a second finger arrives. Later single-pointer
     * events are rejected while it is false, until the next DOWN.
     */
    protected boolean isPointerDown = false;
    protected boolean moveEnabled = false;
    protected boolean daubEnabled = true;
    protected boolean debugEnabled = false;
    protected boolean displayZoom = false;
    /**
     * Set by the first blur in applyBokeh. Later calls then read the mask from the engine and
     * replay the history instead of copying maskResultImage.
     */
    protected boolean bokehApplied = false;
    /**
     * Set only when smartCut reports success, and it stops runSmartCut from running again. Only
     * release clears it.
     */
    protected boolean cutDone = false;
    protected int maskAlpha = 178;
    protected boolean showCover = false;
    private ExecutorService executor = ExecutorHolder.getInstance().getExecutor();
    /**
     * onDraw draws the brush cursor only while this is true.
     */
    protected boolean isDrawing = false;
    /**
     * Set by setPaintWidth so onDraw shows a preview circle in the centre of the view. Any touch
     * clears it.
     */
    protected boolean showBrushCursor = false;
    //景深模糊相关
    protected BokehType bokehType = BokehType.DISK;
    /**
     * Cache key and bytes for loadKernel. The kernel starts null, so the first call always reads
     * an asset.
     */
    protected int bokehRadius = 0;
    protected byte[] bokehKernel = null;
    protected int imageWidth = 0;
    protected int imageHeight = 0;
    /**
     * Built once by updateClipRect: the image bounds in view coordinates. It bounds the offscreen
     * layers in onDraw.
     */
    protected RectF clipRect = null;
    /**
     * Brush width in screen pixels. drawStrokeToCanvases divides it by the zoom scale.
     */
    protected float brushWidth = 0f;
    private boolean useCloud = false;
    ValueAnimator animator = null;
    //绘制描边半径
    private float blurRadius = 0f;
    /**
     * In cut mode this becomes true once the finger has moved at least 5 units. A stroke is
     * committed on release only if it is set.
     */
    private boolean hasStroke = false;

    /**
     * Touch handler for cut mode. One pointer goes to handleTouch. With two pointers, a stroke
     * that has already started keeps going on pointer 0, and lifting pointer 0 commits it; if no
     * stroke has started, the second finger ends the drawing gesture.
     */
    private View.OnTouchListener drawTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            //判定是否绘制笔停留
            zoomHelper.setGestureFlags(false, !hasStroke);
            int count = motionEvent.getPointerCount();
            switch (count) {
                case 1:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        isPointerDown = true;
                        hasStroke = false;
                        // The inverse is refreshed on each DOWN so the touch mapping follows the
                        // current pan and zoom.
                        zoomHelper.getZoomMatrix().invert(touchMatrix);
                    } else if (!isPointerDown && !hasStroke) {
                        return false;
                    }
                    if (motionEvent.getActionIndex() == 0) {
                        handleTouch(motionEvent);
                    }
                    break;
                case 2:
                    if (hasStroke && motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        if (motionEvent.getActionIndex() == 0) {
                            touchPoint.set(motionEvent.getX(), motionEvent.getY());
                            mappedPoint[0] = touchPoint.x;
                            mappedPoint[1] = touchPoint.y;
                            touchMatrix.mapPoints(mappedPoint);
                            float touchX = mappedPoint[0];
                            float touchY = mappedPoint[1];
                            showBrushCursor = false;
                            isDrawing = false;
                            // Same 5-unit threshold as handleTouch. A move from (100,100) to
                            // (103,104) has a distance of exactly 5 and extends the path; shorter
                            // moves are dropped.
                            double dis2 = Math.sqrt((touchX - lastX) * (touchX - lastX) + (touchY - lastY) * (touchY - lastY));
                            if (dis2 >= 5) {
                                // The last point is the control point and the midpoint is the end,
                                // which smooths the curve. With last point (100,100) and touch
                                // (110,120), the curve ends at (105,110).
                                currentPath.quadTo(lastX, lastY, (touchX + lastX) / 2, (touchY + lastY) / 2);
                                lastX = touchX;
                                lastY = touchY;
                                hasStroke = true;
                                drawStrokeToCanvases();
                            }
                            invalidate();
                        }
                        return true;
                    } else if (hasStroke && motionEvent.getAction() == MotionEvent.ACTION_POINTER_UP) {
                        if (motionEvent.getActionIndex() == 0) {
                            isDrawing = false;
                            currentPath.lineTo(lastX, lastY);
                            if (hasStroke) {
                                if (maskImage != null && !maskImage.isRecycled()) {
                                    drawStrokeToCanvases();
                                    runEngineAsync(2, ksize);
                                    // A copy of the path is stored because currentPath is reset a
                                    // few lines below.
                                    cutUndoHistory.add(new Stroke(paintMode, new Path(currentPath), maskPaint.getStrokeWidth()));
                                    if (cutRedoHistory.size() > 0) {
                                        cutRedoHistory.clear();
                                    }
                                    hasStroke = false;
                                }
                            }
                            currentPath.reset();
                            if (actionUpListener != null) {
                                actionUpListener.onActionUp();
                            }
                        }

                        return true;
                    } else if (isPointerDown) {
                        isPointerDown = false;
                        isDrawing = false;
                    }
                    // Hides the magnifier while two fingers are down.
                    if (displayZoom && zoomView != null) {
                        zoomView.setDisplayZoom(false);
                        zoomView.invalidate();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };


    private PointF touchPoint = new PointF();
    /**
     * Touch handler for depth mode. On each MOVE, currentPath is reset to the newest segment alone
     * and that segment is saved as a Stroke, so the whole gesture forms one undo entry on UP.
     * There is no distance threshold.
     */
    private View.OnTouchListener moveTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int count = motionEvent.getPointerCount();
            switch (count) {
                case 1:
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        isPointerDown = true;
                        zoomHelper.getZoomMatrix().invert(touchMatrix);
                    } else if (!isPointerDown) {
                        return false;
                    }
                    // Painting happens only when daubing is on and moving is off; otherwise
                    // single-pointer events are consumed without effect.
                    if (daubEnabled && !moveEnabled) {
                        if (displayZoom && zoomView != null) {
                            zoomView.updateTouch(motionEvent);
                        }
                        touchPoint.set(motionEvent.getX(), motionEvent.getY());
                        mappedPoint[0] = touchPoint.x;
                        mappedPoint[1] = touchPoint.y;
                        touchMatrix.mapPoints(mappedPoint);
                        float touchX = mappedPoint[0];
                        float touchY = mappedPoint[1];
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                showBrushCursor = false;
                                isDrawing = true;
                                lastX = touchX;
                                lastY = touchY;
                                currentPath.reset();
                                // A new segment list starts here. Its first entry holds the
                                // just-reset, empty path.
                                currentStroke = new ArrayList<>();
                                currentStroke.add(new Stroke(paintMode, new Path(currentPath), maskPaint.getStrokeWidth()));
                                drawStrokeToCanvases();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                isDrawing = true;
                                showBrushCursor = false;
                                // Only the newest segment stays in the path, so
                                // drawStrokeToCanvases draws just the new part. Earlier segments
                                // are already in the bitmaps.
                                currentPath.reset();
                                currentPath.moveTo(lastX, lastY);
                                currentPath.quadTo(lastX, lastY, (touchX + lastX) / 2, (touchY + lastY) / 2);
                                lastX = touchX;
                                lastY = touchY;
                                if (currentStroke != null) {
                                    currentStroke.add(new Stroke(paintMode, new Path(currentPath), maskPaint.getStrokeWidth()));
                                }
                                drawStrokeToCanvases();
                                break;
                            case MotionEvent.ACTION_UP:
                                isDrawing = false;
                                // The gesture enters the undo history only while the mask bitmap
                                // is live, and a new entry wipes out the redo branch.
                                if (maskImage != null && !maskImage.isRecycled()) {
                                    if (currentStroke != null) {
                                        currentStroke.add(new Stroke(paintMode, new Path(currentPath), maskPaint.getStrokeWidth()));
                                        maskUndoHistory.add(currentStroke);
                                    }
                                    if (maskRedoHistory.size() > 0) {
                                        maskRedoHistory.clear();
                                    }
                                }
                                drawStrokeToCanvases();
                                runEngineAsync(2, ksize);
                                if (actionUpListener != null) {
                                    actionUpListener.onActionUp();
                                }
                                break;
                        }
                        invalidate();
                    }
                    break;
                case 2:
                    // A second finger ends painting, and the magnifier is hidden below.
                    if (isPointerDown) {
                        isPointerDown = false;
                        isDrawing = false;
                    }
                    if (displayZoom && zoomView != null) {
                        zoomView.setDisplayZoom(false);
                        zoomView.invalidate();
                    }
                    break;
                default:
                    break;
            }

            return true;
        }
    };


    /**
     * Last accepted touch in unzoomed view coordinates. onDraw also uses it as the centre of the
     * cursor.
     */
    private float lastX, lastY;
    RectF imageRect = null;
    RectF viewRect = null;
    /**
     * Image corners after display and zoom mapping, as four x,y pairs passed to the zoom view.
     */
    private float[] imageCorners = null;
    /**
     * Segments of the depth-mode gesture in progress; null until the first DOWN.
     */
    private List<Stroke> currentStroke = null;
    private ZoomGestureHelper zoomHelper = null;
    private ActionUpListener actionUpListener = null;

    public FaceSegmentView(Context context) {
        super(context);
        this.context = context;
        init();
    }


    /**
     * Returns false while there is no live source image or the view has no size yet. Each matrix
     * is created only when null, so a later change of size or image keeps the old fit. For
     * example, a 1000x500 image in a 1080x1920 view gets scale min(1.08, 3.84) = 1.08, giving
     * 1080x540 drawn at a y offset of 690.
     */
    private boolean updateMatrices() {
        if (sourceImage == null || sourceImage.isRecycled()) {
            return false;
        }
        if (imageRect == null) {
            imageRect = new RectF();
        }
        imageRect.set(0, 0, sourceImage.getWidth(), sourceImage.getHeight());
        if (viewRect == null) {
            viewRect = new RectF();
        }
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        viewRect.set(0, 0, getWidth(), getHeight());
        if (imageMatrix == null) {
            imageMatrix = new Matrix();
            imageMatrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
        }
        if (displayMatrix == null) {
            displayMatrix = new Matrix();
            displayMatrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
        }
        return true;
    }

    /**
     * Runs only while clipRect is null. The rect is mapped twice, and the zoom helper keeps the
     * result from displayMatrix, which receives the bounds last.
     */
    private void updateClipRect() {
        if (clipRect == null) {
            clipRect = new RectF();
            clipRect.set(0, 0, imageWidth, imageHeight);
            if (imageMatrix != null) {
                imageMatrix.mapRect(clipRect);
                zoomHelper.setImageBounds(clipRect);
            }
            clipRect.set(0, 0, imageWidth, imageHeight);
            if (displayMatrix != null) {
                displayMatrix.mapRect(clipRect);
                zoomHelper.setImageBounds(clipRect);
            }
        }
    }

    /**
     * Runs synchronously on the calling thread. maskResultImage becomes a copy of maskImage
     * whatever the result; cutDone is set only on success, so a failed cut can be tried again
     * through resetCut.
     */
    private void runSmartCut() {
        if (!cutDone) {
            long startTime = debugEnabled ? System.currentTimeMillis() : 0;
            engine.setUseCloud(useCloud);
            CutoutResult result = engine.smartCut(sourceImage, maskImage, false);
            maskResultImage = maskImage.copy(Bitmap.Config.ARGB_8888, true);
            if (debugEnabled) {
                long useTime = System.currentTimeMillis() - startTime;
                Log.e("FaceSegmentView", "cutcut costTime = " + useTime + "ms");
            }
            if (result.isSuccess()) {
                cutDone = true;
            }
        }
    }

    /**
     * Replays the active mode's history onto bitmap after engine.readBitmap, called with mode 1 in
     * cut mode and 2 in depth mode. Each stroke is copied into maskPath or erasePath, setMode
     * points currentPath at that path, and currentPath is drawn. On return, paintMode is left as
     * the mode of the last replayed stroke.
     */
    private void redrawHistory(Bitmap bitmap) {
        //重新绘制历史路径
        Log.e("FaceSegmentView", "commondoSmartCutTrim");
        // The existing maskCanvas is reused only when the replay targets maskImage; any other
        // bitmap gets a canvas of its own below.
        Canvas canvas = (bitmap == maskImage) ? maskCanvas : null;
        if (engine == null) {
            engine = new FaceSegmentEngine(getContext());
        }
        engine.readBitmap(bitmap, maskOptionMode ? 1 : 2);
        // Nulled so the next live stroke builds a fresh canvas on whatever maskImage is then.
        maskCanvas = null;
        maskPath.reset();
        erasePath.reset();
        if (maskOptionMode) {
            //模型蒙版
            for (Stroke s : cutUndoHistory) {
                if (s != null) {
                    maskPaint.setStrokeWidth(s.strokeWidth);
                    erasePaint.setStrokeWidth(s.strokeWidth);
                    if (zoomView != null) {
                        zoomView.setPaintWidth(s.strokeWidth);
                    }
                    maskPath.reset();
                    erasePath.reset();
                    if (s.isMask) {
                        maskPath.set(s.path);
                    } else {
                        erasePath.set(s.path);
                    }
                    setMode(s.isMask);
                    if (canvas == null && bitmap != null) {
                        canvas = new Canvas(bitmap);
                        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        //将笔刷路径点转换成蒙版位图坐标
                        RectF maskViewRect = new RectF(0, 0, imageWidth, imageHeight);
                        updateMatrices();
                        imageMatrix.mapRect(maskViewRect);
                        RectF bitmapRect = new RectF(0, 0, imageWidth, imageHeight);
                        Matrix mapMatrix = new Matrix();
                        mapMatrix.setRectToRect(maskViewRect, bitmapRect, Matrix.ScaleToFit.FILL);
                        canvas.setMatrix(mapMatrix);
                    }
                    if (canvas != null) {
                        canvas.drawPath(currentPath, paintMode ? maskPaint : erasePaint);
                    }
                    // Puts the live brush width back after each replayed stroke. setPaintWidth
                    // also sets showBrushCursor and posts a redraw.
                    setPaintWidth(brushWidth);
                }
            }
        } else {
            //景深
            for (List<Stroke> list : maskUndoHistory) {
                for (Stroke s : list) {
                    if (s != null) {
                        maskPaint.setStrokeWidth(s.strokeWidth);
                        erasePaint.setStrokeWidth(s.strokeWidth);
                        if (zoomView != null) {
                            zoomView.setPaintWidth(s.strokeWidth);
                        }
                        maskPath.reset();
                        erasePath.reset();
                        if (s.isMask) {
                            maskPath.set(s.path);
                        } else {
                            erasePath.set(s.path);
                        }
                        setMode(s.isMask);
                        if (canvas == null && bitmap != null) {
                            canvas = new Canvas(bitmap);
                            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                            //将笔刷路径点转换成蒙版位图坐标
                            RectF maskViewRect = new RectF(0, 0, imageWidth, imageHeight);
                            updateMatrices();
                            imageMatrix.mapRect(maskViewRect);
                            RectF bitmapRect = new RectF(0, 0, imageWidth, imageHeight);
                            Matrix mapMatrix = new Matrix();
                            mapMatrix.setRectToRect(maskViewRect, bitmapRect, Matrix.ScaleToFit.FILL);
                            canvas.setMatrix(mapMatrix);
                        }
                        if (canvas != null) {
                            canvas.drawPath(currentPath, paintMode ? maskPaint : erasePaint);
                        }
                    }
                }
                // In depth mode the live width is restored once per gesture list rather than once
                // per segment.
                setPaintWidth(brushWidth);
            }
        }
        // With processing enabled the shown mask is rebuilt asynchronously; otherwise it is copied
        // from the mask now.
        if (ksize != 0) {
            runEngineAsync(2, ksize);
        } else {
            if (maskImage != null && !maskImage.isRecycled()) {
                maskResultImage = maskImage.copy(Bitmap.Config.ARGB_8888, true);
            } else if (bitmap != null && !bitmap.isRecycled()) {
                maskResultImage = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
    }

    /**
     * Builds a bitmap the size of the given image, filled with maskColor, and installs it through
     * setMaskImage, which makes another copy. Nothing happens for a null or recycled bitmap.
     */
    private void setBlankMask(Bitmap bitmap) {
        if (engine == null) {
            engine = new FaceSegmentEngine(getContext());
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap blank = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            blank.eraseColor(maskColor);
            setMaskImage(blank);
        }
    }

    /**
     * Returns the cached bytes only when type equals the cached bokehType and bytes are present.
     * Otherwise it reads the matching asset in 1024-byte chunks and updates both cache fields; any
     * type not listed falls back to the Disk asset.
     */
    private byte[] loadKernel(BokehType type) throws IOException {
        byte[] kernelBytes;
        if (bokehType == type && bokehKernel != null) {
            kernelBytes = bokehKernel;
        } else {
            String name;
            switch (type) {
                case HEART:
                    name = "defocusKernel/Heart";
                    break;
                case HEXAGONAL:
                    name = "defocusKernel/Hexagonal";
                    break;
                case TRIANGLE:
                    name = "defocusKernel/Triangle";
                    break;
                case DISK:
                default:
                    name = "defocusKernel/Disk";
                    break;
            }
            InputStream in = getContext().getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int size = 0;
            while ((size = in.read(bytes)) > 0) {
                out.write(bytes, 0, size);
                out.flush();
            }
            kernelBytes = out.toByteArray();
            in.close();
            out.close();

            bokehKernel = kernelBytes;
            bokehType = type;
        }
        return kernelBytes;
    }

    /**
     * Reads only MSCALE_X, which equals the zoom factor while the matrix holds only scale and
     * translation.
     */
    private float getMatrixScale(Matrix matrix) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    public interface ActionUpListener {
        void onActionUp();
    }

    /**
     * Single-pointer handling for cut mode. DOWN starts the path at the touch point without
     * drawing. MOVE extends the path once the finger is at least 5 units from the last accepted
     * point. UP commits the path only if something was drawn and the mask is live.
     */
    private void handleTouch(MotionEvent motionEvent) {
        if (!daubEnabled || moveEnabled) {
            return;
        }//不可绘制返回
        if (displayZoom && zoomView != null) {
            zoomView.updateTouch(motionEvent);
        }
        touchPoint.set(motionEvent.getX(), motionEvent.getY());
        mappedPoint[0] = touchPoint.x;
        mappedPoint[1] = touchPoint.y;
        touchMatrix.mapPoints(mappedPoint);
        float touchX = mappedPoint[0];
        float touchY = mappedPoint[1];
        // Snapshot taken before lastX and lastY change. MOVE uses it for the distance, and UP uses
        // it as the final point.
        float lastDrawX = lastX;
        float lastDrawY = lastY;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //设置初始化状态
                showBrushCursor = false;
                isDrawing = false;
                currentPath.reset();
                currentPath.moveTo(touchX, touchY);
                lastX = touchX;
                lastY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                showBrushCursor = false;
                isDrawing = false;
                double dis = Math.sqrt((touchX - lastDrawX) * (touchX - lastDrawX) + (touchY - lastDrawY) * (touchY - lastDrawY));
                if (dis >= 5) {
                    currentPath.quadTo(lastX, lastY, (touchX + lastX) / 2, (touchY + lastY) / 2);
                    lastX = touchX;
                    lastY = touchY;
                    hasStroke = true;
                    drawStrokeToCanvases();
                }
                break;
            case MotionEvent.ACTION_UP:
                isDrawing = false;
                // Ends the path at the last accepted point, so a final movement under the
                // threshold is not added.
                currentPath.lineTo(lastDrawX, lastDrawY);
                if (hasStroke) {
                    if (maskImage != null && !maskImage.isRecycled()) {
                        drawStrokeToCanvases();
                        runEngineAsync(2, ksize);
                        // A tap with no qualifying move leaves hasStroke false, so nothing reaches
                        // the history.
                        cutUndoHistory.add(new Stroke(paintMode, new Path(currentPath), maskPaint.getStrokeWidth()));
                        if (cutRedoHistory.size() > 0) {
                            cutRedoHistory.clear();
                        }
                        hasStroke = false;
                    }
                }
                // Always reset, so a stroke that was not committed is dropped.
                currentPath.reset();
                if (actionUpListener != null) {
                    actionUpListener.onActionUp();
                }
                break;
        }
        invalidate();
    }

    /**
     * maskPath and erasePath must exist before setMode(true), which points currentPath at
     * maskPath. The helper starts with drawTouchListener, matching the default cut mode.
     */
    public void init() {
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchMatrix = new Matrix();
        mappedPoint = new float[2];
        maskPath = new Path();
        erasePath = new Path();
        //设置当前模式和笔刷
        setMode(true);
        //设置透明色
        maskAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskAlphaPaint.setAlpha(maskAlpha);
        //设置填充色--透明色
        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        erasePaint.setColor(Color.TRANSPARENT);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeWidth(defaultStrokeWidth);
        erasePaint.setAntiAlias(true);
        // CLEAR makes erase strokes wipe mask pixels to transparent; setDeleteColor removes this
        // mode.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        //设置填充色--主体色
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(maskColor);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeWidth(defaultStrokeWidth);
        maskPaint.setAntiAlias(true);
        //设置图层存储
        layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Shared DST_OUT mode: onDraw uses it to cut the masked area out of the blurred layer, and
        // cutPaint uses it to cut the mask shape out of the cover colour.
        dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        //缩放手势控制初始化
        zoomHelper = new ZoomGestureHelper(this);
        zoomHelper.setGestureFlags(false, true);
        zoomHelper.setTouchListener(drawTouchListener);
        //绘制笔宽
        defaultStrokeWidth = getResources().getDisplayMetrics().density * 18f / 100;
        cutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cutPaint.setXfermode(dstOutMode);
    }

    /**
     * 释放所有内存
     */
    public void release() {
        clipRect = null;
        imageMatrix = null;
        displayMatrix = null;
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        if (maskPaint != null) {
            maskPaint.setMaskFilter(null);
        }
        if (maskAlphaPaint != null) {
            maskAlphaPaint.setAlpha(178);
        }
        if (sourceImage != null && !sourceImage.isRecycled()) {
            sourceImage.recycle();
            sourceImage = null;
        }
        if (backupImage != null && !backupImage.isRecycled()) {
            backupImage.recycle();
            backupImage = null;
        }
        if (maskImage != null && !maskImage.isRecycled()) {
            maskImage.recycle();
            maskImage = null;
        }
        if (maskResultImage != null && !maskResultImage.isRecycled()) {
            maskResultImage.recycle();
            maskResultImage = null;
        }
        if (engine != null) {
            engine.release();
            engine = null;
        }
        if (zoomHelper != null) {
            zoomHelper.getZoomMatrix().reset();
        }
        cutDone = false;
        bokehApplied = false;
        cutUndoHistory.clear();
        cutRedoHistory.clear();
        maskUndoHistory.clear();
        maskRedoHistory.clear();
        maskCanvas = null;
        resultCanvas = null;
        showResult = false;
    }

    /**
     * Maps 0..1 to an alpha of 0..255 by truncation; 0.5 gives 127. layerPaint carries this alpha
     * into the blurred layer in onDraw and into getResultBitmap.
     */
    public void applyLayerAlpha(float transparent) {
        layerPaint.setAlpha((int) (transparent * 255));
        postInvalidate();
    }

    /**
     * Depth mode only. srcImage is a new bitmap handed to engine.readBitmap with mode 0. A radius
     * of 0 just installs it as the source. Otherwise the kernel is loaded, the mask is taken from
     * the engine or from maskResultImage, and engine.bokeh runs synchronously. sourceImage and
     * maskResultImage are then swapped for the new bitmaps.
     */
    public synchronized boolean applyBokeh(int radius, BokehType type) {
        if (maskOptionMode) {//模型蒙版不支持
            return false;
        }
        // Stored before the validity checks, so applyBokehType reuses this radius even when this
        // call returns false.
        bokehRadius = radius;
        if (sourceImage == null || sourceImage.isRecycled() || maskResultImage == null || maskResultImage.isRecycled()) {
            return false;
        }
        // The original is backed up only once, so repeated blurs never overwrite the unblurred
        // copy.
        if (backupImage == null || backupImage.isRecycled()) {
            backupImage = sourceImage.copy(Bitmap.Config.ARGB_8888, true);
        }
        Bitmap srcImage = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        if (engine == null) {
            engine = new FaceSegmentEngine(getContext());
        }
        engine.readBitmap(srcImage, 0);
        if (bokehRadius == 0) {
            if (sourceImage != null && !sourceImage.isRecycled()) {
                sourceImage.recycle();
            }
            sourceImage = srcImage;
            postInvalidate();
            return true;
        }
        byte[] kernel = null;
        try {
            kernel = loadKernel(type);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (kernel == null) {
            return false;
        }
        Bitmap src = null;
        // After the first blur, the mask is read from the engine into a new bitmap. Before it,
        // maskResultImage is pushed to the engine and copied.
        if (bokehApplied) {
            src = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
            engine.readBitmap(src, 2);
        } else {
            engine.updateBitmap(maskResultImage, 2);
            src = maskResultImage.copy(Bitmap.Config.ARGB_8888, true);
        }
        long startTime = debugEnabled ? System.currentTimeMillis() : 0;
        //实际景深算法调用
        if (engine == null) {
            engine = new FaceSegmentEngine(getContext());
        }
        engine.bokeh(srcImage, src, kernel, radius);
        if (debugEnabled) {
            long useTime = System.currentTimeMillis() - startTime;
            Log.e("FaceSegmentView", "bokeh costTime = " + useTime + "ms");
        }

        if (bokehApplied) {
            redrawHistory(src);
        } else {
            bokehApplied = true;
            // Blur width for soft brush edges: density * 12 + 0.5, so a density of 3 gives 36.5.
            // setMode(true) returns the brush to painting.
            blurRadius = getResources().getDisplayMetrics().density * 12f + 0.5f;
            maskPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
            setMode(true);
        }
        // The new source replaces the old one only when the old one is still live.
        if (sourceImage != null && !sourceImage.isRecycled()) {
            sourceImage.recycle();
            sourceImage = srcImage;
        }
        // In both branches src is a different bitmap from maskResultImage, so a live old result is
        // recycled and src takes its place.
        if (src != maskResultImage && maskResultImage != null && !maskResultImage.isRecycled()) {
            maskResultImage.recycle();
            maskResultImage = src;
        }
        postInvalidate();
        return true;
    }

    /**
     * Runs only when ksize is non-zero, on the shared executor. The result is computed off the
     * UI thread and then handed to the UI thread, which replaces maskResultImage. resultCanvas is
     * nulled so the next stroke draws onto the new bitmap.
     */
    public void runEngineAsync(int type, int ksize) {
        if (ksize != 0) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (engine == null) {
                        engine = new FaceSegmentEngine(getContext());
                    }
                    final Bitmap result = engine.processMask(maskImage, maskColor, type, ksize);
                    // Compares the field, which setKsize may have changed since, with the value
                    // captured for this call. On a mismatch, the result goes to the engine with
                    // mode 3 and the field is updated on the UI thread.
                    final boolean ksizeChanged = FaceSegmentView.this.ksize != ksize;
                    if (ksizeChanged) {
                        engine.updateBitmap(result, 3);
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            maskResultImage = result;
                            if (ksizeChanged) {
                                FaceSegmentView.this.ksize = ksize;
                            }
                            resultCanvas = null;
                            invalidate();
                        }
                    });
                    Log.d("singleThreadExecutor", "ksize:" + ksize);
                }
            });
        }
    }


    public void setFaceSegmentListener(FaceSegmentListener listener) {
    }


    public interface FaceSegmentListener {

    }

    /**
     * Moves the newest entry of the active mode to its redo list and rebuilds the mask from the
     * entries left. The redraw is immediate on the main thread and posted from any other thread.
     */
    public void undo() {
        if (maskOptionMode) {
            int position = cutUndoHistory.size() - 1;
            if (position >= 0) {
                Stroke stroke = cutUndoHistory.remove(position);
                if (stroke != null) {
                    cutRedoHistory.add(stroke);
                }
            }
        } else {
            int position = maskUndoHistory.size() - 1;
            if (position >= 0) {
                List<Stroke> list = maskUndoHistory.remove(position);
                if (list != null) {
                    maskRedoHistory.add(list);
                }
            }
        }
        redrawHistory(maskImage);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Returns null when any needed bitmap is missing. In cut mode, DST_IN keeps source pixels only
     * where the result mask has alpha, scaled by it; without an engine the source bitmap itself is
     * returned. In depth mode the blurred source is kept only outside the mask and drawn over the
     * original.
     */
    public Bitmap getResultBitmap() {
        Bitmap bitmap = null;
        if (maskOptionMode) {
            if (maskImage != null && !maskImage.isRecycled() && maskResultImage != null && !maskResultImage.isRecycled() &&
                    sourceImage != null && !sourceImage.isRecycled()) {
                if (engine != null) {
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    canvas.drawBitmap(sourceImage, 0, 0, p);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    canvas.drawBitmap(maskResultImage, 0, 0, p);
                } else {
                    bitmap = sourceImage;
                }
            }
        } else {
            if (backupImage != null && !backupImage.isRecycled() && maskImage != null && !maskImage.isRecycled()
                    && maskResultImage != null && !maskResultImage.isRecycled() &&
                    sourceImage != null && !sourceImage.isRecycled()) {
                bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(backupImage, 0, 0, null);
                Bitmap resultImage = null;
                try {
                    resultImage = maskResultImage.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (resultImage != null && !resultImage.isRecycled() && sourceImage != null) {
                    Canvas canvas1 = new Canvas(resultImage);
                    canvas1.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    canvas1.drawBitmap(resultImage, 0, 0, layerPaint);
                    // SRC_OUT replaces the mask copy with source pixels weighted by one minus the
                    // mask alpha, leaving a hole where the mask is opaque. layerPaint is shared
                    // with onDraw, so the mode is cleared right after.
                    layerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                    canvas1.drawBitmap(sourceImage, 0, 0, layerPaint);
                    layerPaint.setXfermode(null);
                    //按原层次绘制到人物以及背景上
                    canvas.drawBitmap(resultImage, 0, 0, null);
                    //使用后应该尽快回收
                    resultImage.recycle();
                } else {
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * Keeps the current kernel type and changes only the radius; applyBokehType below keeps the
     * radius and changes the type.
     */
    public boolean applyBokehRadius(int radius) {
        if (maskOptionMode) {
            return false;
        }
        return applyBokeh(radius, bokehType);
    }

    public boolean applyBokehType(BokehType type) {
        if (maskOptionMode) {
            return false;
        }
        return applyBokeh(bokehRadius, type);
    }

    /**
     * Starts a new engine, builds a blank mask from the source, then replaces it with copies of
     * the two given bitmaps before engine.restore. Both arguments must be non-null, because copy
     * is called on them.
     */
    public void restoreMasks(Bitmap maskImage, Bitmap resultImage) {
        if (engine != null) {
            engine.release();
            engine = null;
        }
        setBlankMask(sourceImage);
        setMaskImage(maskImage);
        setMaskResultImage(resultImage);
        if (engine == null) {
            engine = new FaceSegmentEngine(getContext());
        }
        engine.restore(sourceImage, this.maskImage, maskResultImage);
        postInvalidate();
    }

    public void setDrawing(boolean isDrawing) {
        this.isDrawing = isDrawing;
        postInvalidate();
    }


    /**
     * The zoom matrix is concatenated first, so every draw through displayMatrix is also panned
     * and zoomed. In depth mode the original is drawn, then the blurred source in a layer with the
     * masked area cut out by DST_OUT, so the original shows through the mask.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (updateMatrices()) {
            updateClipRect();
            canvas.concat(zoomHelper.getZoomMatrix());
            if (sourceImage != null && !sourceImage.isRecycled()) {
                canvas.drawBitmap(sourceImage, displayMatrix, null);
            }
            if (maskOptionMode) {
                if (!showResult && maskResultImage != null && !maskResultImage.isRecycled()) {
                    canvas.drawBitmap(maskResultImage, displayMatrix, maskAlphaPaint);
                }
            } else {
                if (backupImage != null && !backupImage.isRecycled()) {
                    canvas.drawBitmap(backupImage, displayMatrix, null);
                }
                if (maskResultImage != null && !maskResultImage.isRecycled()
                        && sourceImage != null && !sourceImage.isRecycled()) {
                    if (!showResult) {
                        int save = canvas.saveLayer(clipRect, null);
                        canvas.drawBitmap(sourceImage, displayMatrix, layerPaint);
                        layerPaint.setXfermode(dstOutMode);
                        canvas.drawBitmap(maskResultImage, displayMatrix, layerPaint);
                        layerPaint.setXfermode(null);
                        canvas.restoreToCount(save);
                    }
                    if (showCover && !showResult) {
                        // The cover layer is filled with animCoverColor, and the mask shape is
                        // then removed from it by cutPaint.
                        int save = canvas.saveLayer(clipRect, null);
                        canvas.drawColor(animCoverColor);
                        canvas.drawBitmap(maskResultImage, displayMatrix, cutPaint);
                        canvas.restoreToCount(save);
                    }
                }
            }
            if (displayZoom && sourceImage != null && !sourceImage.isRecycled()) {
                imageCorners = new float[]{
                        0f, 0f, sourceImage.getWidth(), 0f, 0f, sourceImage.getHeight(),
                        sourceImage.getWidth(), sourceImage.getHeight()
                };
                displayMatrix.mapPoints(imageCorners);
                zoomHelper.getZoomMatrix().mapPoints(imageCorners);
                //同步给放大视图
                if (zoomView != null) {
                    zoomView.setImageFloats(imageCorners);
                }
            }
            if (isDrawing) {
                if (showBrushCursor) {
                    // Preview after a width change: identity matrix, circle in the view centre,
                    // radius scaled by the zoom. With brushWidth 40, blurRadius 36.5 and zoom 2,
                    // the radius is 76.5.
                    canvas.setMatrix(null);
                    canvas.drawCircle(getWidth() / 2, getHeight() / 2, (brushWidth + blurRadius) * getMatrixScale(zoomHelper.getZoomMatrix()) / 2, cursorPaint);
                } else {
                    // Otherwise the circle sits at the last point in the still-zoomed canvas. It
                    // is skipped while the raw touch is within 8 pixels of the top or left edge.
                    if (touchPoint.x > 8 && touchPoint.y > 8) {
                        canvas.drawCircle(lastX, lastY, (brushWidth + blurRadius) / 2, cursorPaint);
                    }
                }
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrices();
    }

    /**
     * In cut mode nothing changes unless both bitmaps are live and an engine exists; then the flag
     * is set and the engine is called with coverColor, or readBitmap mode 0. Depth mode only flips
     * the flag.
     */
    public void setShowResult(boolean showResult) {
        if (maskOptionMode) {
            if (maskResultImage == null || maskResultImage.isRecycled() || sourceImage == null || sourceImage.isRecycled() || engine == null) {
                return;
            }
            this.showResult = showResult;
            if (showResult) {
                FaceSegmentEngine.apply(sourceImage, maskResultImage, coverColor);
            } else {
                engine.readBitmap(sourceImage, 0);
            }
        } else {
            this.showResult = showResult;
        }
        invalidate();
    }

    /**
     * Starts a new engine, installs a blank mask and runs smartCut on the calling thread. After
     * one successful cut, cutDone skips the cut until release clears it.
     */
    public void resetCut() {
        if (engine != null) {
            engine.release();
            engine = null;
        }
        setBlankMask(sourceImage);
        runSmartCut();
        postInvalidate();
    }

    /**
     * Draws currentPath into both mask bitmaps. Each canvas maps view coordinates back to bitmap
     * pixels, through imageMatrix for the mask and displayMatrix for the result. The width is
     * divided by the zoom scale so the stroke looks the same on screen: width 40 at zoom 2 draws
     * 20 view units.
     */
    public void drawStrokeToCanvases() {
        //设置转换矩阵
        if (maskCanvas == null && maskImage != null) {
            maskCanvas = new Canvas(maskImage);
            maskCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            //获取当前mask到视图的转换矩阵
            RectF maskViewRect = new RectF(0, 0, maskImage.getWidth(), maskImage.getHeight());
            updateMatrices();
            imageMatrix.mapRect(maskViewRect);
            RectF bitmapRect = new RectF(0, 0, maskImage.getWidth(), maskImage.getHeight());
            Matrix mapMatrix = new Matrix();
            mapMatrix.setRectToRect(maskViewRect, bitmapRect, Matrix.ScaleToFit.FILL);
            maskCanvas.setMatrix(mapMatrix);
        }
        if (resultCanvas == null && maskResultImage != null) {
            resultCanvas = new Canvas(maskResultImage);
            resultCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            //获取当前mask到视图的转换矩阵
            RectF maskViewRect = new RectF(0, 0, maskResultImage.getWidth(), maskResultImage.getHeight());
            updateMatrices();
            displayMatrix.mapRect(maskViewRect);
            RectF bitmapRect = new RectF(0, 0, maskResultImage.getWidth(), maskResultImage.getHeight());
            Matrix mapMatrix = new Matrix();
            mapMatrix.setRectToRect(maskViewRect, bitmapRect, Matrix.ScaleToFit.FILL);
            resultCanvas.setMatrix(mapMatrix);
        }
        if (resultCanvas != null)
        {
            // Only maskPaint is rescaled here; erasePaint keeps the width last set by
            // setPaintWidth or redrawHistory.
            maskPaint.setStrokeWidth(brushWidth / getScale());
            resultCanvas.drawPath(currentPath, paintMode ? maskPaint : erasePaint);
        }
        if (maskCanvas != null)
        {
            maskPaint.setStrokeWidth(brushWidth / getScale());
            maskCanvas.drawPath(currentPath, paintMode ? maskPaint : erasePaint);
        }

        // Without processing, the shown mask is refreshed by copying the mask after every segment.
        if (ksize == 0)
        {
            if(maskImage != null)
            {
                maskResultImage = maskImage.copy(Bitmap.Config.ARGB_8888, true);
            }
        }
    }

    /**
     * Moves the newest redo entry back to undo and rebuilds the mask from the full undo list.
     */
    public void redo()
    {
        if (maskOptionMode)
        {
            int position = cutRedoHistory.size() - 1;
            if (position >= 0)
            {
                Stroke remove = cutRedoHistory.remove(position);
                if (remove != null)
                {
                    cutUndoHistory.add(remove);
                }
            }
        }
        else
        {
            int position = maskRedoHistory.size() - 1;
            if (position >= 0)
            {
                List<Stroke> strokes = maskRedoHistory.remove(position);
                if (strokes != null)
                {
                    maskUndoHistory.add(strokes);
                }
            }
        }
        redrawHistory(maskImage);
    }

    public void setActionUpListener(ActionUpListener actionUpListener) {
        this.actionUpListener = actionUpListener;
    }

    public void setAnimColor(int animColor) {
        this.animColor = animColor;
        animCoverColor = animColor;
    }

    public void setBokehAlpha(float alpha) {
        if (maskOptionMode) {
            return;
        }
        applyLayerAlpha(alpha);
    }

    public void setCoverColor(int coverColor) {
        this.coverColor = coverColor;
    }

    public void setDaubEnable(boolean daubEnable) {
        this.daubEnabled = daubEnable;
    }

    public void setDebug(boolean debug) {
        this.debugEnabled = debug;
    }

    /**
     * Removes the CLEAR mode, so erase strokes paint this colour normally. With the default
     * TRANSPARENT, source-over drawing leaves the pixels unchanged.
     */
    public void setDeleteColor(int deleteColor) {
        this.deleteColor = deleteColor;
        erasePaint.setColor(deleteColor);
        erasePaint.setXfermode(null);
    }

    /**
     * Keeps a reference rather than a copy, and release recycles it. Matrices that already exist
     * are not refitted to a new size.
     */
    public void setImage(Bitmap image) {
        if (image == null || image.isRecycled()) {
            return;
        }
        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
        sourceImage = image;
        if (engine == null) {
            engine = new FaceSegmentEngine(getContext());
        }
        engine.setImage(sourceImage);
        invalidate();
    }

    /**
     * runEngineAsync compares its captured value against this field to decide whether the result
     * also goes to the engine with mode 3.
     */
    public void setKsize(int ksize) {
        this.ksize = ksize;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        this.maskPaint.setColor(maskColor);
    }

    /**
     * Installs a copy of the argument and nulls maskCanvas, so the next stroke draws on the copy.
     * A null argument fails at copy.
     */
    public void setMaskImage(Bitmap maskImage) {
        this.maskImage = maskImage.copy(Bitmap.Config.ARGB_8888, true);
        maskCanvas = null;
        if (engine == null) {
            engine = new FaceSegmentEngine(getContext());
        }
        engine.setMask(this.maskImage);
    }

    public void setMaskResultImage(Bitmap maskResultImage) {
        this.maskResultImage = maskResultImage.copy(Bitmap.Config.ARGB_8888, true);
        if (engine == null) {
            engine = new FaceSegmentEngine(getContext());
        }
        engine.setMaskResult(this.maskResultImage);
    }

    /**
     * Switches between the two path objects without clearing them, so each keeps its own contents.
     */
    public void setMode(boolean paintMode) {
        this.paintMode = paintMode;
        if (paintMode) {
            currentPath = maskPath;
        } else {
            currentPath = erasePath;
        }
    }

    public void setMoveEnable(boolean moveEnable) {
        this.moveEnabled = moveEnable;
    }

    /**
     * Also swaps the touch listener; entering depth mode clears both paths and selects painting.
     */
    public void setOptionMode(boolean usingCut) {
        maskOptionMode = usingCut;
        zoomHelper.setTouchListener(usingCut ? drawTouchListener : moveTouchListener);
        if (!maskOptionMode) {
            //切换到景深模式时重置路径
            maskPath.reset();
            erasePath.reset();
            currentPath = maskPath;
        }
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        cursorPaint.setColor(paintColor);
    }


    /**
     * Sets the live brush width and asks for the centred preview circle, which onDraw shows only
     * while isDrawing is true.
     */
    public void setPaintWidth(float width) {
        showBrushCursor = true;
        this.brushWidth = width;
        maskPaint.setStrokeWidth(width);
        erasePaint.setStrokeWidth(width);
        if (zoomView != null) {
            zoomView.setPaintWidth(width);
        }
        postInvalidate();
    }

    public void setUseCloud(boolean useCloud) {
        this.useCloud = useCloud;
    }


    public enum BokehType {
        DISK, HEART, HEXAGONAL, TRIANGLE
    }

    /**
     * Snapshot of one committed path with its mode and width, replayed by redrawHistory.
     */
    class Stroke {
        boolean isMask;
        Path path;
        float strokeWidth;

        public Stroke(boolean isMask, Path path, float strokeWidth) {
            this.isMask = isMask;
            this.path = path;
            this.strokeWidth = strokeWidth;
        }
    }

    /**
     * Flag 1 asks about undo and 2 about redo; any other flag returns false.
     */
    public boolean hasHistory(int flag) {
        if (maskOptionMode) {
            if (flag == 1) {
                return !cutUndoHistory.isEmpty();
            } else if (flag == 2) {
                return !cutRedoHistory.isEmpty();
            }
        } else {
            if (flag == 1) {
                return !maskUndoHistory.isEmpty();
            } else if (flag == 2) {
                return !maskRedoHistory.isEmpty();
            }
        }
        return false;
    }

    public void setZoomEnabled(boolean enabled) {
        this.displayZoom = enabled;
    }

    public Bitmap getMaskImage() {
        return maskImage;
    }

    public Bitmap getMaskResultImage() {
        return maskResultImage;
    }

    /**
     * Flag 1 gives the undo count; any other flag gives the redo count.
     */
    public int getHistorySize(int flag) {
        if (maskOptionMode) {
            if (flag == 1) {
                return cutUndoHistory.size();
            } else {
                return cutRedoHistory.size();
            }
        } else {
            if (flag == 1) {
                return maskUndoHistory.size();
            } else {
                return maskRedoHistory.size();
            }
        }
    }

    public int getKsize() {
        return ksize;
    }

    /**
     * value[0] is MSCALE_X, the zoom factor when the matrix holds only scale and translation.
     */
    public float getScale() {
        float[] value = new float[9];
        zoomHelper.getZoomMatrix().getValues(value);
        return value[0];
    }

    /**
     * Links the zoom view back to this view and pushes the default width, which also sets
     * brushWidth.
     */
    public void setZoomView(FaceDrivenApi faceDrivenApi) {
        zoomView = faceDrivenApi;
        if (zoomView != null) {
            zoomView.setDisplayView(this);
            setPaintWidth(defaultStrokeWidth);
        }
    }
}
