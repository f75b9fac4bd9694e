package com.calnonex.component.base.component.edit

/** The edit component of a module that edits a template's media; the editor releases it on exit. */
interface IEditComponent {
    fun release()
}
