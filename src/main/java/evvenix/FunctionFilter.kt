package evvenix

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.r0_2

/**
 * Decides whether a function of a class is kept.
 */
interface FunctionFilter {
    fun accept(classDescriptor: ClassDescriptor, functionDescriptor: r0_2): Boolean

    object AcceptAllFunctions : FunctionFilter {
        override fun accept(classDescriptor: ClassDescriptor, functionDescriptor: r0_2): Boolean =
            true
    }

    /**
     * Rejects a function when annotations.w matches platformDependentClassId for it.
     */
    object NonPlatformDependentFunctions : FunctionFilter {
        override fun accept(
            classDescriptor: ClassDescriptor,
            functionDescriptor: r0_2
        ): Boolean =
            !functionDescriptor.annotations.w(platformDependentClassId)
    }
}
