/*
 * Implements IBeautyComponent with no effect: every editing and setup call is empty, getResult
 * returns an array of length 0, and handleBeautyWithoutUI never calls finishBlock, so a caller
 * waiting for a beautified bitmap gets none. bmpPool reads and writes through the interface's
 * default accessors.
 */
package noop.component

import android.graphics.Bitmap
import android.view.ViewGroup
import app.bitmap.BitmapPool
import com.calnonex.component.base.component.beauty.IBeautyCallback
import com.calnonex.component.base.component.beauty.IBeautyComponent
import com.calnonex.component.base.component.beauty.IBeautyConfig

class NoOpBeautyComponent : IBeautyComponent {
  override fun saveEditResult() {}

  override fun cancelEdit() {}

  override fun clearRes() {}

  override var bmpPool: BitmapPool
    get() = super.bmpPool
    set(value) {
      super.bmpPool = value
    }

  override fun getResult(): Array<Bitmap> {
    // The array has length 0, so reading result[0] throws ArrayIndexOutOfBoundsException.
    return arrayOf()
  }

  override fun handleBeautyWithoutUI(
    layout: ViewGroup,
    autoChoose: Boolean,
    sourceBitmap: Bitmap,
    progressValue: Float,
    progressValue1: Float,
    finishBlock: (Bitmap) -> Unit
  ) {

  }

  override fun setBeautyConfig(config: IBeautyConfig) {}

  override fun setSourceData(
    bitmapList: List<Bitmap>,
    whiteStrengthList: List<Float>,
    beautyStrengthList: List<Float>
  ) {}

  override fun setBeautyCallback(callback: IBeautyCallback) {}

}
