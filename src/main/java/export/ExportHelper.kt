package export

import android.graphics.Point
import android.widget.ImageView

/**
 * What the save page's progress views drive: a job that shows its cover, saves the video with its
 * progress (0 to 100) and hands over the saved path (null when nothing was saved).
 */
interface ExportHelper {

    /** Shows the cover of what is saved in [view]. */
    fun bindTarget(view: ImageView)

    /** The size of the saved video. */
    fun getResolution(): Point

    fun saveVideo(onProgress: (Float) -> Unit, onFinish: (String?) -> Unit)

    /** Cancels a running save; true when one was running. */
    fun onBackPressed(): Boolean
}
