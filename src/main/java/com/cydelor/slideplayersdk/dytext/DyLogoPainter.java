/*
 * Turns an image path into one positioned dynamic object for a view of type "image". process runs
 * init and then generateObjects. generateObjects decodes the bitmap through decodeBitmap, centers
 * it on the combo box's cross axis and fills a one-element mDyObject array with the bitmap, its
 * rectangles, centre position and scale. When the path is empty or decoding gives no bitmap, no
 * object array is built.
 */
package com.cydelor.slideplayersdk.dytext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

import util.PathResolver;
import util.StreamOpener;

/**
 * Paints an image logo as a single dynamic object.
 */
class DyLogoPainter extends DyPainter {
    private static final String TAG = "DyLogoPainter";

    DyLogoPainter(Context c, DyView cfg, DyCombo combo) {
        super(c, cfg, combo);
    }

    /**
     * Returns null instead of throwing in three cases: an empty path, a resolved path ending in
     * "/", or a stream that cannot be opened. The finally block closes the stream after decoding
     * even when decodeStream throws, and a failed close is only logged.
     */
    static Bitmap decodeBitmap(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        path = PathResolver.resolve(path);
        if (path != null && path.endsWith("/")) {
            return null;
        }

        Logger.verboseFormat(TAG, "decodeBitmap, path:" + path);
        InputStream inputStream = StreamOpener.open(context, path, 0);

        if(inputStream == null){
            return null;
        }

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at full resolution with 32-bit pixels that keep alpha, with no downsampling.
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.w(TAG, "decodeBitmap, close failed", e);
            }
        }
        return bitmap;
    }

    @Override
    protected void init() {
    }

    @Override
    protected void generateObjects() {

        RectF rect = displayRect;
        float x = rect.left;
        float y = rect.top;
        float w = rect.width();
        float h = rect.height();
        if(mTextParam.mImgPath.isEmpty()) {
            return;
        }
        Bitmap bitmap = decodeBitmap(mContext, mTextParam.mImgPath);
        if(bitmap == null) {
            return;
        }

        // center the logo inside the combo box along the cross axis
        if(mDyCombo.direct == 1) {
            // When direct is 1, x is centered in the box width, e.g. boxSizeW 400 and w 100 give x
            // 150. When direct is 0, y is centered in boxSizeH the same way. Any other value keeps
            // the display rect's top-left corner.
            x = (mDyCombo.boxSizeW-w) / 2.f;
        }
        else if(mDyCombo.direct == 0) {
            y = (mDyCombo.boxSizeH-h) / 2.f;
        }

        // The early returns above skip this, leaving mDyObject as it was.
        mDyObject = new DyObject[1];

        DyObject dc = new DyObject();
        dc.mbUseBG = false;
        dc.mViewId = mDyView.getIndex();
        dc.mRectLine.set(x, y, x + w, y + h);
        dc.mRectLineExt.set(x, y, x + w, y + h);
        dc.mLineCount = 1;

        // dy object data
        dc.mIdxObject = 0;
        dc.mIdxWord = 0;
        dc.mIdxLine = 0;
        dc.mCountAoL = 0;
        dc.mIdxAoLMid = 0.5f;
        dc.mIdxAoL = 0;
        dc.mIdxAoT = 0;
        dc.mIdxWoT = 0;

        dc.mObjectBmp = bitmap;
        // The position is the rect's centre and both anchors are 0.5, so the bitmap is placed by
        // its middle.
        dc.mPosX = x + w/2;
        dc.mPosY = y + h/2;
        dc.mAnchorY = 0.5f;
        dc.mAnchorX = 0.5f;
        dc.mBoxW = (int)w;
        dc.mBoxH = (int)h;
        // Ratio of bitmap pixels to display width, e.g. a 200 px wide bitmap in a 100-wide rect
        // gives 2.
        dc.mTextExtScale = bitmap.getWidth() / w;
        dc.mBaseKerning = 0;

        mDyObject[0] = dc;

    }

    @Override
    void process() {
        // Views of any other type return here without touching mDyObject.
        if (!mDyView.getType().equals("image")) {
            return;
        }

        init();
        generateObjects();
        Log.e(TAG,"process: ---" );
    }
}
