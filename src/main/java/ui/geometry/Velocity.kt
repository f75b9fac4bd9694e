package ui.geometry

/**
 * Immutable 2D floating-point vector that holds velocity along the horizontal and vertical
 * axes, where x and y represent pixels/second.
 *
 * Common operations include [plus] and [minus] of two [Velocity]'s, to combine their
 * x and y coordinates separately, and [times] to scale both by a scalar.
 */
@JvmInline
value class Velocity(
    @PublishedApi
    internal val packedValue: Long
) {
    /**
     * Returns the difference of two velocity vectors.
     */
    inline operator fun minus(other: Velocity): Velocity {
        // The subtraction is done per axis: (3, 4) minus (1, 1) gives (2, 3).
        return Velocity(x - other.x, y - other.y)
    }

    /**
     * Returns the sum of two velocity vectors.
     */
    inline operator fun plus(other: Velocity): Velocity {
        // The addition is done per axis: (1, 2) plus (3, -1) gives (4, 1).
        return Velocity(x + other.x, y + other.y)
    }

    /**
     * Multiplies the velocity vector by a scalar operand.
     */
    inline operator fun times(operand: Float): Velocity {
        // Both axes are scaled: (2, -4) times 0.5 gives (1, -2).
        return Velocity(x * operand, y * operand)
    }

    /**
     * The high 32 bits hold the raw float bits of x.
     */
    inline val x: Float
        get() = Float.fromBits((packedValue shr 32).toInt())
    /**
     * The mask drops the x bits, leaving the raw float bits of y.
     */
    inline val y: Float
        get() = Float.fromBits((packedValue and 0xFFFFFFFF).toInt())

    /**
     * Any axis that is left out keeps its current value, so copy(y = 0f) zeroes only the vertical
     * speed.
     */
    fun copy(x: Float = this.x, y: Float = this.y): Velocity {
        return Velocity(x, y)
    }

    /**
     * For example, Velocity(1f, 2f) prints "(1.0, 2.0) px/sec".
     */
    override fun toString(): String = "(${x}, ${y}) px/sec"

    companion object {
        /**
         * Both axes are 0f, which is positive zero in both halves.
         */
        val Zero = Velocity(0f, 0f)
    }
}

/** A Velocity of [x] and [y] pixels/second: x's float bits in the high 32 bits, y's in the low. */
fun Velocity(x: Float, y: Float): Velocity =
    Velocity((x.toBits().toLong() shl 32) or (y.toBits().toLong() and 0xFFFF_FFFFL))
