package res

import com.mivii.mvlite.editor.R

/** The crop page's layout (com.cydelor.editor.crop.CropActivity). */
object CropLayouts {
    @JvmField val activityCrop: Int = R.layout.activity_crop
}
