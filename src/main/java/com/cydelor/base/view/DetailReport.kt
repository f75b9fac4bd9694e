package com.cydelor.base.view

import android.app.Activity
import android.view.View
import app.tracking2.EventTracker
import com.cydelor.base.bean.TemplateItem

/** The report button of a template's page: a tap reports the template that the page shows. */
class DetailReport(private val activity: Activity) {

    /**
     * Shows [view] when [visible] and reports the template of [template] on its tap, calling
     * [onOpen] before and [onClose] after; [editPage] tells an edit page from a result page.
     */
    fun bind(
        view: View, visible: Boolean, template: () -> TemplateItem?, onOpen: () -> Unit, onClose: () -> Unit,
        editPage: Boolean,
    ) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
        view.setOnClickListener {
            if (activity.isFinishing) return@setOnClickListener
            onOpen()
            val item = template()
            EventTracker.logEventWithParams(
                "template_report_click",
                mapOf("templates" to "${item?.groupName ?: "none"}_${item?.resId}", "from" to if (editPage) "edit" else "result")
            )
            onClose()
        }
    }
}
