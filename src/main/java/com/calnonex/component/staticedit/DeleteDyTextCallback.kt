/*
 * Singleton one-argument function whose invoke ignores its Boolean and returns.
 */
package com.calnonex.component.staticedit

import kotlin.jvm.internal.Lambda

// 删除动态文字时使用的空回调
internal object DeleteDyTextCallback : Lambda<Unit>(1), (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {

    }
}
