/*
 * Yields the name with spaces as underscores plus the index, so "My Face" with 2 gives
 * "My_Face_2".
 */
package com.lanbetec.facefusion

class ExportTemplateNameProvider(
    private val name: String,
    private val index: Int,
) : () -> String {
    override fun invoke(): String = "${name.replace(" ", "_")}_$index"
}
