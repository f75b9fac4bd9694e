package ui.geometry

/**
 * The text units types used to specify [TextUnit]s.
 */
@JvmInline
value class TextUnitType internal constructor(internal val packedValue: Long) {

    /**
     * Each type is matched by its full packed value, so any other value prints "Invalid".
     */
    override fun toString(): String {
        return when (packedValue) {
            Unspecified.packedValue -> "Unspecified"
            Sp.packedValue -> "Sp"
            Em.packedValue -> "Em"
            else -> "Invalid"
        }
    }

    /**
     * The values occupy bits 32..39 so they can be ORed straight into TextUnit.packedValue. For
     * example, Sp is 0x100000000, which is index 1 after a right shift by 32.
     */
    companion object {

        /**
         * Specifies that the [TextUnit] does not have specified value and that they should look
         * elsewhere.
         */
        val Unspecified = TextUnitType(0x000000000L)

        /** TextUnit type measured in font-scaled pixel (sp) */
        val Sp = TextUnitType(0x100000000L)

        /** TextUnit type measured in em */
        val Em = TextUnitType(0x200000000L)
    }
}
