package ui.geometry

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.IntOffset

/**
 * Constructs an IntSize from [width] and [height].
 */
inline fun createIntSize(width: Int, height: Int): IntSize {
    // Height is masked to 32 bits so that the sign extension of a negative height cannot overwrite
    // the width bits. For example, a height of -1 stores 0xFFFFFFFF in the low half.
    return IntSize(
        (width.toLong() shl 32) or (height.toLong() and 0xFFFFFFFF)
    )
}

/**
 * Integer division truncates toward zero, so a 5 x 3 size has its center at (2, 1).
 */
fun IntSize.getCenter(): IntOffset = IntOffset((width / 2).toInt(), (height / 2).toInt())

/** Converts this integer size to a floating-point size. */
fun IntSize.copyIntSize() = Size(width.toFloat(), height.toFloat())
