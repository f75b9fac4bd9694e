/*
 * Stands in for IBlurComponent: getBlurResult gives an array of length 0, getComponentView gives
 * null, and bmpPool reads and writes through the interface's default accessors. Setters such as
 * setBlurCallback keep nothing, so no IBlurCallback event is ever delivered.
 */
package noop.component

import android.content.Context
import android.graphics.Bitmap
import com.cydelor.facesegment.FaceSegmentView
import com.cydelor.facesegment.SegmentComponentView
import com.calnonex.component.base.component.blur.IBlurCallback
import com.calnonex.component.base.component.blur.IBlurComponent
import com.calnonex.component.base.component.blur.IBlurConfig
import com.calnonex.component.base.component.static_edit.icellview.IAction
import app.bitmap.BitmapPool

/**
 * Every operation does nothing. Neither getBlurWithoutUI overload invokes onResult, so callers
 * must not wait on it.
 */
class NoOpBlurComponent : IBlurComponent {
  override fun saveBlurResult() {}

  override fun cancelBlurEdit() {}

  override fun clearRes() {}

  override var bmpPool: BitmapPool
    get() = super.bmpPool
    set(value) {
      super.bmpPool = value
    }

  override fun getBlurResult(): Array<Bitmap> {
    // Reading result[0] on this length-0 array throws ArrayIndexOutOfBoundsException.
    return arrayOf()
  }

  /**
   * There is no view, so callers that attach the component view to a layout must handle null.
   */
  override fun getComponentView(): SegmentComponentView? = null

  override fun getBlurWithoutUI(
    context: Context,
    action: IAction,
    sourceBitmap: Bitmap,
    maskBitmap: Bitmap,
    onResult: (Bitmap) -> Unit
  ) {

  }

  /**
   * bokeType may be null and is ignored along with rubberSize, and neither bitmap is read or
   * recycled, so both stay the caller's to manage.
   */
  override fun getBlurWithoutUI(
    context: Context,
    bokeType: FaceSegmentView.BokehType?,
    sourceBitmap: Bitmap,
    maskBitmap: Bitmap,
    rubberSize: Int,
    onResult: (Bitmap) -> Unit
  ) {

  }

  override fun showPaintSize(show: Boolean) {}

  override fun updateBlurEffect(bokeType: FaceSegmentView.BokehType?, size: Int) {}

  override fun setImage(bitmap: Bitmap) {}

  override fun setBlurConfig(config: IBlurConfig) {}

  override fun setBlurCallback(callback: IBlurCallback) {}

  override fun updateRubberSize(size: Float) {}

  override fun changeConfigForRubber(config: Int) {}

}
