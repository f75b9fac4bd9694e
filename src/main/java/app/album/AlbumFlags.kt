/*
 * Holds three mutable, process-wide switches; two start enabled.
 */
package app.album

object AlbumFlags {
    @JvmField
    var isAigcFlagSet = false

    @JvmField
    var isAigcPromptEnabled = true

    @JvmField
    var isNoticeEnabled = true
}
