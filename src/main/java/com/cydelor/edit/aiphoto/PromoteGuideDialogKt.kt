/*
 * Builds a PromoteGuideDialog on the receiving Activity without showing it.
 */
package com.cydelor.edit.aiphoto

import android.app.Activity

/**
 * 创建推广引导弹窗
 *
 */
fun Activity.createPromoteGuideDialog(): PromoteGuideDialog {
    return PromoteGuideDialog(this)
}
