package applink

/**
 * The deferred deep link an install came with: when it was received, the template resource it
 * points at and that template's category.
 */
data class DeepLinkData(val time: Long, val resId: String?, val category: String?)
