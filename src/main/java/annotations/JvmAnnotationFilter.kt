/*
 * Collects the ClassIds of a few JVM annotations into sets and scans a compiled class's
 * annotations for the repeatable-container meta-annotation. containsAnnotation creates a boolean
 * holder, passes it to a ClassFlagVisitor, and lets the binary class drive that visitor over each
 * class-level annotation. The visitor only ever flips the holder to true, so the caller reads the
 * result after loading completes. The two ClassId values are built once when the object is first
 * accessed.
 */
package annotations

import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.load.java.JvmAnnotationNames
import kotlin.reflect.jvm.internal.impl.load.java.JvmAbi
import kotlin.reflect.jvm.internal.impl.load.kotlin.KotlinJvmBinaryClass
import kotlin.reflect.jvm.internal.impl.name.ClassId

object JvmAnnotationFilter {

    /**
     * Top-level ClassIds for the listed annotation names; mapTo collects them into a mutable set,
     * so a repeated name would be stored once.
     */
    val annotationClassIds =
        listOf(
            JvmAnnotationNames.METADATA_FQ_NAME,
            JvmAnnotationNames.JETBRAINS_NOT_NULL_ANNOTATION,
            JvmAnnotationNames.JETBRAINS_NULLABLE_ANNOTATION,
            JvmAnnotationNames.TARGET_ANNOTATION,
            JvmAnnotationNames.RETENTION_ANNOTATION,
            JvmAnnotationNames.DOCUMENTED_ANNOTATION
        )
            .mapTo(mutableSetOf(), ClassId::topLevel)

    val repeatableAnnotationId =
        ClassId.topLevel(JvmAnnotationNames.REPEATABLE_ANNOTATION)

    // Visits the class annotations and reports whether one of them is the repeatable-container
    // meta-annotation
    fun containsAnnotation(klass: KotlinJvmBinaryClass): Boolean {
        // Starts as false and stays false when no visited annotation matches; the visitor writes
        // into this holder because visitAnnotation cannot return the answer.
        val hasMetadataRef = Ref.BooleanRef()
        klass.loadClassAnnotations(ClassFlagVisitor(hasMetadataRef), null)
        return hasMetadataRef.element
    }

    class ClassFlagVisitor(
        private val hasMetadataRef: Ref.BooleanRef,
    ) : KotlinJvmBinaryClass.AnnotationVisitor {

        override fun visitAnnotation(
            classId: ClassId,
            source: SourceElement,
        ): KotlinJvmBinaryClass.AnnotationArgumentVisitor? {
            // The flag is set but never cleared, so one match anywhere is enough, whatever the
            // order or number of annotations.
            if (classId == JvmAbi.INSTANCE.getREPEATABLE_ANNOTATION_CONTAINER_META_ANNOTATION()) {
                hasMetadataRef.element = true
            }
            // No argument visitor is returned, so the annotation's arguments are not read.
            return null
        }
        override fun visitEnd() {}
    }
}
