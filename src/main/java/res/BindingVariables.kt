/*
 * Layout ids of the gallery's date and camera rows, read from R on each get.
 */
package res

import com.mivii.mvlite.editor.R

object BindingVariables {
    val dateItem: Int get() = R.layout.gallery_date_item
    val cameraItem: Int get() = R.layout.gallery_camera_item
}
