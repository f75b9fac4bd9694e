/*
 * A no-argument action usable wherever a () -> Unit callback is expected.
 */
package com.lanbetec

internal class MvSelectPhotoItemAdapterBindFilledVideoAction1 : () -> Unit {
    override fun invoke() {
        throw NullPointerException()
    }
}
