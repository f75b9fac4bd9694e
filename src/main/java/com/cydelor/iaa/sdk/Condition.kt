/*
 * Models one condition of an AutoEvent, which is satisfied either by matching stored events or by
 * checking its parameters directly.
 */
package com.cydelor.iaa.sdk

import androidx.annotation.Keep
import com.cydelor.common.utils.Logger

@Keep
data class Condition(
    val selectEventName: String,
    // 0 -> &&
    val conditionRelation: Int,
    val eventParams: List<SecondaryCondition>
) {
    // runtime field
    var parent: AutoEvent? = null

    /**
     * If any parameter uses TOUCH mode, in any letter case, stored events are checked; otherwise
     * every parameter is checked without an event. With no parameters the result is true.
     */
    fun isSatisfied(): Boolean {
        if (eventParams.any {
            it.calculationMode.uppercase() == "TOUCH"
        }) {
            // Needs at least one stored event named selectEventName whose parameters all match;
            // with no stored events the result is false.
            val list = getEventsDao().queryByEventName(selectEventName)
            for (l in list) {
                // 全部 and 条件都满足
                Logger.debug("AutoIaaV2Configuration", "-------------------")
                if (eventParams.all { it.isSatisfied(l) }) {
                    Logger.debug(
                        "AutoIaaV2Configuration",
                        "Event $l satisfy all secondary condition!"
                    )
                    // 有任一事件内部条件都满足了，就满足
                    return true
                }
            }
        } else if (eventParams.all { it.isSatisfied() }) {
            return true
        }
        return false
    }
}
