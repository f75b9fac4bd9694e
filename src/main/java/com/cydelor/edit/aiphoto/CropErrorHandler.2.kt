/*
 * Error callback that ignores any Throwable passed to it.
 */
package com.cydelor.edit.aiphoto

internal object CropErrorHandler : (Throwable) -> Unit {
    override fun invoke(e: Throwable) = Unit
}
