/*
 * Connects a view with an autofill tree, holding the view's platform autofill service and opting
 * the view into autofill when built.
 */
package autofill

import android.os.Build
import android.view.View
import android.view.autofill.AutofillManager
import androidx.annotation.RequiresApi

/**
 * [AutofillTarget] backed by the platform [AutofillManager] of a view.
 */
@RequiresApi(Build.VERSION_CODES.O)
internal class AutofillBinder(val view: View, val autofillTree: AutofillTree) : AutofillTarget {
    val autofillManager: AutofillManager =
        view.context.getSystemService(AutofillManager::class.java)
            ?: throw IllegalStateException("Autofill service could not be located.")

    /**
     * Runs after the service lookup above, so a missing service throws before the view is changed.
     */
    init {
        // enable autofill
        view.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_YES
    }
}
