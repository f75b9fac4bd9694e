package evvenix

import kotlin.reflect.jvm.internal.impl.name.c_2

/**
 * The name that NonPlatformDependentFunctions checks on each function.
 */
val platformDependentClassId =
    c_2("kotlin.internal.PlatformDependent")
