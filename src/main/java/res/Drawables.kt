package res

import com.mivii.mvlite.editor.R

/** The dynamic text box's handle icons: delete (top left), edit (top right), scale (bottom right). */
object Drawables {
    val iconDelete: Int get() = R.drawable.dytext_icon_delete
    val iconEdit: Int get() = R.drawable.dytext_icon_edit
    val iconScale: Int get() = R.drawable.dytext_icon_scale
}
