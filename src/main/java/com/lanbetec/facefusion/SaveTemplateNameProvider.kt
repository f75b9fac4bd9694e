/*
 * Yields the name with spaces as underscores, then an underscore and the index, so "Pic 1" with 3
 * gives "Pic_1_3".
 */
package com.lanbetec.facefusion

class SaveTemplateNameProvider(
    private val name: String,
    private val index: Int,
) : () -> String {
    override fun invoke(): String = "${name.replace(" ", "_")}_$index"
}
