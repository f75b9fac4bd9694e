package com.cydelor.base.util

import app.tracking2.EventTracker
import com.cydelor.base.TemplateIdentifier
import com.cydelor.base.bean.TemplateItem

/**
 * Logs "template_show" the first time each template's cover is shown in the list that owns this
 * tracker; later loads of the same template (rebinds, scrolling back) are not logged again.
 */
class TemplateShowTracker {

    private val shown = HashSet<String>()

    fun trackShow(template: TemplateItem) {
        val identifier = TemplateIdentifier.getIdentifier(template)
        if (shown.add(identifier)) {
            EventTracker.logEventWithParam("template_show", "templates", identifier)
        }
    }
}
