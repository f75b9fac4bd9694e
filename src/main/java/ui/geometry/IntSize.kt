package ui.geometry

/**
 * Immutable 2D integer size class used for width and height.
 */
@JvmInline
value class IntSize(@PublishedApi internal val packedValue: Long) {

    // height bits = 0..31

    // width bits = 32..63
    inline val width: Int get() = (packedValue shr 32).toInt()
    /**
     * Masking keeps only the low 32 bits, and toInt restores the sign, so a negative height reads
     * back unchanged.
     */
    inline val height: Int get() = (packedValue and 0xFFFFFFFF).toInt()

    /**
     * For example, a width of 3 and a height of 5 prints "3 x 5".
     */
    override fun toString(): String = "$width x $height"

    companion object {
        /** An IntSize with zero width and height. */
        val Zero = IntSize(0L)
    }
}
