/*
 * Holds a ratio label with its drawables and a size pair, and toString leaves out
 * selectedDrawable.
 */
package app.effect

class ImageRatio(var ratio: String, var drawable: Int, var size: Pair<Int, Int>, var selectedDrawable: Int? = null) {
    override fun toString(): String {
        return "ImageRatio(ratio='$ratio', drawable=$drawable, size=$size)"
    }
}
