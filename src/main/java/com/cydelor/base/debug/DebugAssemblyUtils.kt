package com.cydelor.base.debug

/**
 * Switches of the debug panel. The panel is not part of this build, so every switch is off.
 */
object DebugAssemblyUtils {

    fun isDebugVip(): Boolean = false
}
