/*
 * Adds suppressed exceptions through Throwable methods found by reflection, and supplies the
 * default Random. Both methods are open for substitution.
 */
package compat

import java.lang.reflect.Method
import kotlin.random.Random

open class SuppressionHelper {
    // Throwable's suppression methods, looked up by reflection
    private object ThrowableReflection {

        val addSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull {
                // Matched by name and by a last parameter of type Throwable; the lookup runs once,
                // on first use.
                it.name == "addSuppressed" && it.parameterTypes.last() == Throwable::class.java
            }

        val getSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { it.name == "getSuppressed" }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When no method was found, the call is skipped silently.
        ThrowableReflection.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random {
        return Random.Default
    }
}
