/*
 * Implements IMultiExpComponent with no effect: setters, touch and lifecycle calls do nothing, and
 * getResult and both handleMultiExpWithoutUI overloads never invoke finishBlock. Queries return
 * empty values, an all-zero RectF and a length-0 matrix, and bmpPool uses the interface's default
 * accessors. Callers must not block on a result or index into the returned matrix.
 */
package noop.component

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.ViewGroup
import app.bitmap.BitmapPool
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.EffectCallback
import com.calnonex.component.base.EffectConfig
import com.calnonex.component.base.component.multiexp.IMultiExpComponent

class NoOpMultiExpComponent : IMultiExpComponent {
  override fun saveEditResult() {}

  override fun cancelEdit() {}

  override fun clearRes() {}

  override var bmpPool: BitmapPool
    get() = super.bmpPool
    set(value) {
      super.bmpPool = value
    }

  override fun getResult(finishBlock: (Bitmap) -> Unit) {

  }

  /**
   * There is no image area: an empty one.
   */
  override fun getImageArea(): RectF {
    // RectF() is (0, 0, 0, 0), so width() and height() both return 0.
    return RectF()
  }

  /**
   * Reading any index of this length-0 array throws ArrayIndexOutOfBoundsException.
   */
  override fun getMatrix(): FloatArray = floatArrayOf()

  override fun doLandmarkDetector(bitmap: Bitmap) {}

  override fun setShowBmp(bitmap: Bitmap) {}

  override fun onDestory() {}

  override fun onResume() {}

  override fun onPause() {}

  override fun enableTouch(bEnable: Boolean, bTouch: Boolean) {}

  override fun resetTouchView() {}

  override fun setEffectCallback(callback: EffectCallback) {}

  override fun setEffectConfig(filterConfig: EffectConfig) {}

  /**
   * Nothing passed here is stored, so a later handleMultiExpWithoutUI or getResult call does not
   * see these filters or strengths.
   */
  override fun setSourceData(
    multiExpFilter: Filter,
    commonFilter: Filter?,
    commonFilterStrength: Float?,
    sourceBitmap: Bitmap,
    strength: Float,
    maskParam: Pair<String, Any?>,
    useFaceProtect: Boolean
  ) {

  }

  override fun setEffectConfig(
    onePixelLayout: ViewGroup,
    onePixelEffect: Boolean,
    targetBitmap: Bitmap
  ) {

  }

  override fun setSourceData(
    bitmapList: List<Bitmap>,
    filterList: List<Any>,
    strengthList: List<Float>,
    maskList: List<Pair<String, Any?>>,
    useFaceDetect: Boolean
  ) {}

  /**
   * A null mat is accepted and ignored like any other, and getMatrix still returns the length-0
   * array.
   */
  override fun setMatrix(mat: FloatArray?) {}

  override fun setBorderColor(color: Int) {}

  override fun handleMultiExpWithoutUI(
    filter: Filter,
    sourceBitmap: Bitmap,
    multiExpFilterAlpha: Float,
    matrixParam: Pair<String, Any?>,
    maskParam: Pair<String, Any?>,
    finishBlock: (Bitmap) -> Unit
  ) {

  }

  override fun handleMultiExpWithoutUI(
    multiExpFilter: Filter,
    commonFilter: Filter?,
    commonFilterStrength: Float?,
    sourceBitmap: Bitmap,
    strength: Float,
    matrixParam: Pair<String, Any?>,
    maskParam: Pair<String, Any?>,
    finishBlock: (Bitmap) -> Unit
  ) {

  }

}
