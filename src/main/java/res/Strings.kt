package res

import com.mivii.mvlite.editor.R

/** String resources that the AI observers show by name. */
object Strings {
    /** A finished job's result can no longer be handed over. */
    val taskResultUnavailable: Int get() = R.string.task_result_unavailable

    /** The job that a page came back to is gone. */
    val taskNotFound: Int get() = R.string.task_not_found
}
