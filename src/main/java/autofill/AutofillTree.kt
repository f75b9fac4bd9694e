package autofill

/**
 * Holds the autofill nodes of a screen, keyed by their integer id.
 */
internal class AutofillTree {
    val children: MutableMap<Int, AutofillNode> = mutableMapOf()

    /**
     * Returns null when the id is unknown or the node has no onFill.
     */
    fun fillValue(id: Int, value: String): Unit? {
        return children[id]?.onFill?.invoke(value)
    }
}
