package com.cydelor.base

/**
 * How the user left the language page, for later pages: step 1 = picked a new language, step 2 =
 * kept the current one, 0 = not decided; flag is true while the page still waits for a choice.
 */
object PageStateTracker {
    @JvmStatic
    var step: Int = 0

    @JvmStatic
    var flag: Boolean = true
}
