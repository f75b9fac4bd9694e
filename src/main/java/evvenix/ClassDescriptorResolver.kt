/*
 * Declares lookups of class descriptors by class id or fully qualified name, and a check for a
 * function name under a qualified name.
 */
package evvenix

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.name.FqName

interface ClassDescriptorResolver {
    fun resolveClass(classId: ClassId): ClassDescriptor?
    fun resolveClasses(fqName: FqName): Collection<ClassDescriptor>
    fun hasFunction(fqName: FqName, name: Name): Boolean
}
