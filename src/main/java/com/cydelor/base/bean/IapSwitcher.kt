package com.cydelor.base.bean

import androidx.annotation.IntDef

/**
 * The in-app purchase switch from the server config: 0 sends the launch to home, 1 to 3 to the
 * subscribe page.
 */
@IntDef(0, 1, 2, 3)
@Retention(AnnotationRetention.SOURCE)
annotation class IapSwitcher
