/*
 * Stand-in for kotlinx.parcelize.Parcelize of kotlin-parcelize-runtime (not served here; its compiler
 * plugin crashed kotlin-maven-plugin): the marker annotation alone, which without the plugin writes
 * no Parcelable code. The classes that carry it here implement no Parcelable.
 */
package kotlinx.parcelize

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Parcelize
