/*
 * Returns a product string, chosen again on every call: weekly_premium when Environment2 enables
 * weekly discounts, otherwise monthly_premium.
 */
package com.lanbetec.facefusion

import com.cydelor.base.Environment2
import kotlin.jvm.functions.Function0

object RemoveAdProDialogWeeklySku2:Function0<String> {
    override fun invoke(): String {
        return if (Environment2.isWeeklyDiscountEnabled()) {
            "weekly_premium"
        } else {
            //这里做一个兜底
            "monthly_premium"
        }
    }
}
