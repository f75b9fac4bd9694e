// Stand-in for the slide player engine's dynamic-text painter base (the engine and its dynamic
// text renderer are not in the tree): a painter lays out the objects of one view of a combo in the
// view's display rect; the stand-in engine draws none of them.
package com.cydelor.slideplayersdk.dytext;

import android.content.Context;
import android.graphics.RectF;

abstract class DyPainter {
    protected final Context mContext;
    protected final DyView mDyView;
    protected final DyCombo mDyCombo;
    protected final TextParam mTextParam = new TextParam();
    protected final RectF displayRect = new RectF();
    protected DyObject[] mDyObject;

    DyPainter(Context context, DyView view, DyCombo combo) {
        mContext = context;
        mDyView = view;
        mDyCombo = combo;
    }

    protected abstract void init();

    protected abstract void generateObjects();

    abstract void process();

    /** What the view shows: for an image view, the path of its picture. */
    static class TextParam {
        String mImgPath = "";
    }
}
