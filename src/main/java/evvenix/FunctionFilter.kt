/*
 * Decides whether a function of a class is kept; one filter keeps everything, the other drops
 * functions carrying the platform-dependent annotation.
 */
package evvenix

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor

interface FunctionFilter {
    fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean

    object AcceptAllFunctions : FunctionFilter {
        /**
         * Ignores both arguments and keeps every function.
         */
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: SimpleFunctionDescriptor): Boolean =
            true
    }

    /**
     * Rejects a function when annotations.hasAnnotation matches platformDependentClassId for it.
     */
    object NonPlatformDependentFunctions : FunctionFilter {
        /**
         * The class descriptor is not consulted; only the function's own annotations decide.
         */
        override fun accept(
            classDescriptor: ClassDescriptor,
            functionDescriptor: SimpleFunctionDescriptor
        ): Boolean =
            !functionDescriptor.annotations.hasAnnotation(platformDependentClassId)
    }
}
