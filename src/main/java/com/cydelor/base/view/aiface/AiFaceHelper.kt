package com.cydelor.base.view.aiface

import com.cydelor.base.bean.TemplateItem

/** The AI results that the user saved in this run, each with the template that made it. */
object AiFaceHelper {
    private val savedPaths = ArrayList<String>()
    private val templates = HashMap<String, TemplateItem?>()

    @JvmStatic
    fun addSavedPath(path: String) {
        if (path !in savedPaths) savedPaths.add(path)
    }

    @JvmStatic
    fun saveTemplateInfo(path: String, item: TemplateItem?) {
        templates[path] = item
    }
}
