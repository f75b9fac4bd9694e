/*
 * A Throwable handler that discards every error it is given.
 */
package com.cydelor.edit.aiphoto

// 忽略傳入的例外
private object CropErrorIgnorer : (Throwable) -> Unit {
    override fun invoke(th: Throwable) {
    }
}
