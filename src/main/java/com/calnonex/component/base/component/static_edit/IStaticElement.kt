package com.calnonex.component.base.component.static_edit

/** One layer's element of a template; its root path is the template's folder. */
interface IStaticElement {
    fun getRootPath(): String?
}
