/*
 * Fully qualified annotation name checked by the platform-dependent function filter.
 */
package evvenix

import kotlin.reflect.jvm.internal.impl.name.FqName

val platformDependentClassId =
    FqName("kotlin.internal.PlatformDependent")
