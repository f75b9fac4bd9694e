package app.util

/**
 * The data index of a position in a looping list, which holds one extra page at each end: the
 * first position shows the last item and the last position the first. A list that does not loop
 * keeps its positions.
 */
object PositionUtil {
    fun loopPosition(isLoop: Boolean, position: Int, size: Int): Int {
        if (!isLoop || size <= 1) return position
        return when (position) {
            0 -> size - 1
            size + 1 -> 0
            else -> position - 1
        }
    }
}
