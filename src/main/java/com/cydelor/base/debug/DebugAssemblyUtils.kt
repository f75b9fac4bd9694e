package com.cydelor.base.debug

/**
 * Switches of the debug panel. The panel is not part of this build, so every switch is off.
 */
object DebugAssemblyUtils {

    fun isDebugVip(): Boolean = false

    /** Whether this is the debug assembly (it forces server requests); never in this build. */
    fun isDebugAssembly(): Boolean = false

    /** Hooks the debug panel into a page in the debug assembly; this build has none, so nothing is added. */
    fun attach(activity: android.app.Activity) {}

    /** Ends a server request that the debug panel forced; this build forces none. */
    fun reset() {}
}
