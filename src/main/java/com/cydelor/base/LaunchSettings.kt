package com.cydelor.base

/**
 * What the home list does on its next resume: 0 nothing, 1 reload from the server (with the
 * "updated" toast), 2 only show the "updated" toast. Home resets it to 0 after reading it.
 */
object LaunchSettings {
    @JvmField
    @Volatile
    var mode: Int = 0
}
