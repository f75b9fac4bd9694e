/*
 * Sends option code 6 and this position to the adapter's edit-popup callback, if one is returned.
 */
package com.lanbetec

internal class MvSelectPhotoItemAdapterBindFilledVideoAction3(
    val position: Int,
) : () -> Unit {
    override fun invoke() {
                MvSelectPhotoItemAdapter.getOnEditPopWindowOption(null)?.invoke(6, position)
    }
}
