/*
 * A single-method interface that supplies a key string, so a Kotlin lambda can stand in for it.
 */
package app.billing

fun interface BlockKeyProvider {
    fun getKey(): String
}
