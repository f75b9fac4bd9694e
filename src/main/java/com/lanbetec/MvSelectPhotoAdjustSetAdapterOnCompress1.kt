/*
 * Compression callback that clears the element's compressing flag. When a confirmation is pending
 * and the view's readiness checks pass, it fires onConfirmed.
 */
package com.lanbetec

import com.cydelor.base.bean.StaticElement

internal class MvSelectPhotoAdjustSetAdapterOnCompress1(
    val view: MvSelectPhotoAdjustView,
    val element: StaticElement,
) : (Boolean) -> Unit {
    override fun invoke(effect: Boolean) {
        element.isCompressing = false
        // 当处理进行中的异步方法完成后，检查并确认选择结果
        if (view.isCompressionDone() && view.isPhotoRequirementMet() && view.canFinish() && view.confirmPending) {
            // The flag is cleared before onConfirmed so a later callback cannot confirm a second
            // time.
            view.confirmPending = false
            view.onConfirmed()
        }
    }
}
