package nativead

import android.app.Activity
import android.app.Dialog
import java.lang.ref.WeakReference

/**
 * The loading dialog that may stand over a page while its open ad shows, and the activity it
 * belongs to (held weakly; null detaches it).
 */
object LoadingDialogManager {
    private var activityRef: WeakReference<Activity>? = null
    private var dialog: Dialog? = null

    @JvmStatic
    fun getDialog(): Dialog? = dialog

    @JvmStatic
    fun updateActivity(activity: Activity?) {
        activityRef = activity?.let { WeakReference(it) }
        if (activity == null) dialog = null
    }

    @JvmStatic
    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}
