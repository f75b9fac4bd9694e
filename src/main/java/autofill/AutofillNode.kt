/*
 * Describes one autofill entry by its types, optional screen bounds and optional fill callback,
 * and gives it value equality over those three fields.
 */
package autofill

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.geometry.Rect

/**
 * Represents an Autofill Node in the tree of AutofillNodes.
 */
@OptIn(ExperimentalComposeUiApi::class)
internal class AutofillNode(
    val autofillTypes: List<AutofillType>,
    val bounds: Rect?,
    val onFill: ((String) -> Unit)?,
) {
    companion object {
        private var previousId: Int = 0
    }

    /**
     * Two nodes are equal when types, bounds and callback all match; the callback is compared
     * through its own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AutofillNode) return false

        if (autofillTypes != other.autofillTypes) return false
        if (bounds != other.bounds) return false
        if (onFill != other.onFill) return false

        return true
    }

    /**
     * Combines the same three fields as equals with a multiplier of 31, using 0 for a null bounds
     * or callback, so equal nodes hash alike.
     */
    override fun hashCode(): Int {
        var result = autofillTypes.hashCode()
        result = 31 * result + (bounds?.hashCode() ?: 0)
        result = 31 * result + (onFill?.hashCode() ?: 0)
        return result
    }
}
