/*
 * Implements IFilterComponent with no effect: lifecycle calls (onResume, onPause, onDestory), both
 * setEffectConfig and setSourceData overloads, and saving or cancelling edits do nothing. bmpPool
 * uses the interface's default accessors.
 */
package noop.component

import android.graphics.Bitmap
import android.view.ViewGroup
import app.bitmap.BitmapPool
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.EffectCallback
import com.calnonex.component.base.EffectConfig
import com.calnonex.component.base.component.filter.IFilterComponent

class NoOpFilterComponent : IFilterComponent {
  override fun saveEditResult() {}

  override fun cancelEdit() {}

  override fun clearRes() {}

  override var bmpPool: BitmapPool
    get() = super.bmpPool
    set(value) {
      super.bmpPool = value
    }

  override fun onDestory() {}

  override fun onResume() {}

  override fun onPause() {}

  /**
   * finishBlock accepts null, but it is never called here, not even with null, so a caller that
   * blocks until it runs never resumes.
   */
  override fun handleFilterWithoutUI(
    onePixelEffect: Boolean,
    filter: Filter,
    sourceBitmap: Bitmap,
    alpha: Float,
    finishBlock: (Bitmap?) -> Unit
  ) {

  }

  /**
   * No callback is kept, so no EffectCallback event is delivered.
   */
  override fun setEffectCallback(callback: EffectCallback?) {}

  override fun setEffectConfig(filterConfig: EffectConfig?) {}

  override fun setSourceData(
    bitmapList: List<Bitmap?>,
    effect: Any?,
    alpha: Float,
    useFaceDetect: Boolean
  ) {

  }

  override fun setEffectConfig(onePixelLayout: ViewGroup, onePixelEffect: Boolean) {}

  override fun setSourceData(
    bitmapList: MutableList<Bitmap>,
    effect: Any?,
    alpha: Float
  ) {

  }

}
