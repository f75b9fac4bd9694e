package com.calnonex.component.base.component.edit.param

import android.graphics.Bitmap
import com.calnonex.component.base.component.stroke.StrokeType

/**
 * One layer's edit state: the user's input picture, the pictures each effect step made (p2 the
 * layer's picture, p2_1 its cut-out, the background, mask and stroke) with the files they are kept
 * in, and the effect settings (outline kind, style name) that say which steps apply.
 */
interface IBaseEditParam {
    var inputBmpPath: String
    var p2: Bitmap?
    var p2Path: String
    var p2_1: Bitmap?
    var p2_1Path: String
    var uiP2_1: Bitmap?
    var bgBmp: Bitmap?
    var bgPath: String
    var maskBmp: Bitmap?
    var maskPath: String
    var strokeBmp: Bitmap?
    var strokeBmpPath: String
    var strokeType: StrokeType
    var stName: String
    var videoSegmentP2_1Path: String

    /** Drops the pictures; the files stay and the pictures are read from them again. */
    fun releaseBmp()
}
