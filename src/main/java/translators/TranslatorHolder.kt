package translators

import kotlin.reflect.jvm.internal.impl.types.v0_2

class TranslatorHolder(translators: List<out v0_2>) {
    /**
     * The list is stored as given, not copied.
     */
    val translators: List<v0_2> = translators
}
