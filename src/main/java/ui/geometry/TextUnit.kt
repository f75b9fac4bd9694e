package ui.geometry

/**
 * A type-safe measurement unit for text-related distances. The [TextUnitType] is kept in
 * bits 32..39 and the float value in bits 0..31 of the packed value.
 */
@JvmInline
value class TextUnit internal constructor(
    @PublishedApi internal val packedValue: Long
) {

    /** The type bits which are defined by [TextUnitType]. */
    internal inline val typeBits: Long
        get() = packedValue and (0xFFL shl 32)
    // value bits = 0..31
    /** The type of units of this [TextUnit]. */
    val type: TextUnitType
        get() = types[(typeBits ushr 32).toInt()]

    /**
     * The value of this [TextUnit] in this [TextUnitType].
     */
    inline val value: Float
        get() {
            // The low 32 bits are the raw IEEE 754 bits of the float, so NaN and negative values
            // round-trip exactly.
            return Float.fromBits((packedValue and 0xFFFF_FFFF).toInt()) // value bits = 0..31
        }

    /**
     * The unit suffix comes from the type bits, so 16 sp prints "16.0.sp".
     */
    override fun toString(): String {
        return when (type) {
            TextUnitType.Unspecified -> "Unspecified"
            TextUnitType.Sp -> "$value.sp"
            TextUnitType.Em -> "$value.em"
            else -> "Invalid"
        }
    }
    companion object {

        /**
         * The order must match the TextUnitType values shifted right by 32: Unspecified is 0, Sp
         * is 1 and Em is 2. Type bits outside 0..2 make the type getter throw.
         */
        private val types = arrayOf(TextUnitType.Unspecified, TextUnitType.Sp, TextUnitType.Em)

        /**
         * Both the type bits and the kind of unit are left unspecified, and NaN marks the missing
         * value.
         */
        val Unspecified = pack(0L, Float.NaN)
    }
}

/** A TextUnit of the type bits [unitType] (a TextUnitType's packed value) and the value [v]. */
internal fun pack(unitType: Long, v: Float): TextUnit =
    TextUnit(unitType or (v.toBits().toLong() and 0xFFFF_FFFFL))
