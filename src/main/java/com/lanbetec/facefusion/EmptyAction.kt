/*
 * Provides one shared no-op callback for wherever a () -> Unit is expected.
 */
package com.lanbetec.facefusion

object EmptyAction : () -> Unit {
    override fun invoke() {}
}
