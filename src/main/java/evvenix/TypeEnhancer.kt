package evvenix

import kotlin.reflect.jvm.internal.impl.name.ClassId
import kotlin.reflect.jvm.internal.impl.types.j0_2

interface TypeEnhancer {
    fun enhance(classId: ClassId, computedType: j0_2): j0_2

    /**
     * Returns computedType unchanged and ignores classId.
     */
    object IdentityTypeEnhancer : TypeEnhancer {
        override fun enhance(classId: ClassId, computedType: j0_2): j0_2 = computedType
    }
}
