/*
 * Drawable ids the gallery shows for a failed image and while loading.
 */
package res

import com.mivii.mvlite.editor.R

object GalleryDrawables {
    val imageErrorCover: Int get() = R.drawable.gallery_image_error
    val loadingCover: Int get() = R.drawable.home_template_placeholder
}
