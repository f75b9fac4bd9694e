package com.cydelor.home.main.observeprogressbg

import com.cydelor.base.bean.TemplateItem

/** What the home page does when the AI face job, running behind it, gets its photos or saves. */
interface AiFaceProgressListener {
    fun onImagesReady(imagePath: List<String>, template: TemplateItem)
    fun onSaved(savedPath: String, template: TemplateItem)
}
