// Stand-in for the slide player engine's dynamic-text object (one laid-out piece that the engine
// animates and draws): its place, box, anchors, indexes in the text and its picture.
package com.cydelor.slideplayersdk.dytext;

import android.graphics.Bitmap;
import android.graphics.RectF;

class DyObject {
    boolean mbUseBG;
    int mViewId;
    final RectF mRectLine = new RectF();
    final RectF mRectLineExt = new RectF();
    int mLineCount;
    int mIdxObject;
    int mIdxWord;
    int mIdxLine;
    int mCountAoL;
    float mIdxAoLMid;
    int mIdxAoL;
    int mIdxAoT;
    int mIdxWoT;
    Bitmap mObjectBmp;
    float mPosX;
    float mPosY;
    float mAnchorX;
    float mAnchorY;
    int mBoxW;
    int mBoxH;
    float mTextExtScale;
    float mBaseKerning;
}
