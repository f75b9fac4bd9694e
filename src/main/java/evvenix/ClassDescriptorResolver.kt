package evvenix

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.name.c_2

/**
 * resolveClass may return null. resolveClasses returns a collection, which can be empty.
 */
interface ClassDescriptorResolver {
    fun resolveClass(classId: ClassId): ClassDescriptor?
    fun resolveClasses(fqName: c_2): Collection<ClassDescriptor>
    fun hasFunction(fqName: c_2, name: Name): Boolean
}
