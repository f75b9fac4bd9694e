/*
 * A placeholder task that does nothing when invoked.
 */
package com.cydelor.mediacodeclib.cache

internal object WriteRDefaultTask : () -> Unit {
    override fun invoke() {}
}
