/*
 * Keeps the given type attribute translators and exposes that same list read-only.
 */
package translators

import kotlin.reflect.jvm.internal.impl.types.TypeAttributeTranslator

class TranslatorHolder(translators: List<out TypeAttributeTranslator>) {
    val translators: List<TypeAttributeTranslator> = translators
}
