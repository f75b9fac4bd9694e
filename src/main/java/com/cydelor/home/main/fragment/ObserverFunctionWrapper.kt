/*
 * Wraps a Kotlin function as a LiveData Observer whose equality follows the wrapped function, so
 * two wrappers of the same function compare equal.
 */
package com.cydelor.home.main.fragment

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class ObserverFunctionWrapper<T>(private val function: (T) -> Unit) :
    Observer<T>,
    FunctionAdapter {

    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(p0: T) {
        function.invoke(p0)
    }

    /**
     * Matches any Observer that is also a FunctionAdapter with the same delegate, so a separately
     * created wrapper of the same function is treated as equal in equality-based lookups.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return functionDelegate == other.functionDelegate
        }
        return false
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }
}
