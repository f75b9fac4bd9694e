package annotations

import kotlin.collections.r_2
import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.descriptors.s0_2
import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames
import kotlin.reflect.jvm.internal.impl.load.java.s_2
import kotlin.reflect.jvm.internal.impl.load.kotlin.p_2
import kotlin.reflect.jvm.internal.impl.name.ClassId

object JvmAnnotationFilter {

    /**
     * Six annotation names converted to top-level class ids; because they are collected into a
     * set, duplicates collapse into one entry.
     */
    val annotationClassIds =
        r_2.o(
            JvmAnnotationNames.a,
            JvmAnnotationNames.l,
            JvmAnnotationNames.m,
            JvmAnnotationNames.d,
            JvmAnnotationNames.f,
            JvmAnnotationNames.i
        )
            .mapTo(mutableSetOf(), ClassId::topLevel)

    val repeatableAnnotationId =
        ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)

    // Visits the class annotations and reports whether one of them has the id s_2.a.a()
    fun containsAnnotation(klass: p_2): Boolean {
        // Starts false and is set only by the visitor; the Ref lets the visitor write back into
        // it.
        val hasMetadataRef = Ref.BooleanRef()
        klass.e(ClassFlagVisitor(hasMetadataRef), null)
        return hasMetadataRef.element
    }

    class ClassFlagVisitor(
        private val hasMetadataRef: Ref.BooleanRef,
    ) : p_2.c_2 {

        /**
         * Always returns null, so no visitor is supplied for any annotation it sees.
         */
        override fun b(classId: ClassId, source: s0_2): p_2.a_2? {
            if (classId == s_2.a.a()) {
                hasMetadataRef.element = true
            }
            return null
        }
        override fun visitEnd() {}
    }
}
