/*
 * Joins the name, with spaces as underscores, and the index; a null index yields "name_null".
 */
package com.lanbetec.facefusion

class ResumeTemplateNameProvider(
    private val name: String,
    private val index: Int?,
) : () -> String {
    override fun invoke(): String = "${name.replace(" ", "_")}_$index"
}
