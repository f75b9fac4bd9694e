package export

import android.app.Activity
import app.tracking2.EventTracker
import com.cydelor.base.bean.TemplateItem

/** What the wait page does when a job ended without a result file: the failure is tracked. */
object ExportFailHandler {

    fun handle(templateItem: TemplateItem?, activity: Activity) {
        EventTracker.logEventWithParam(
            "AIface_export_fail", "template", templateItem?.resId?.toString().orEmpty()
        )
    }
}
