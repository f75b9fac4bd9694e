/*
 * Sends option code 3 and this position to the adapter's edit-popup callback, if one is returned.
 */
package com.lanbetec

internal class MvSelectPhotoItemAdapterBindFilledVideoAction2(
    val position: Int,
) : () -> Unit {
    override fun invoke() {
                MvSelectPhotoItemAdapter.getOnEditPopWindowOption(null)?.invoke(3, position)
    }
}
