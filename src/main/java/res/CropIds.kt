package res

import com.mivii.mvlite.editor.R

/** View ids that the crop page (com.cydelor.editor.crop.CropActivity) looks up. */
object CropIds {
    @JvmField val cropContainer: Int = R.id.crop_container
}
