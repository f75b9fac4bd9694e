package com.cydelor.iaa.sdk

import androidx.annotation.Keep
import com.cydelor.common.utils.Logger

@Keep
data class AutoEvent(
    val country: String,
    val eventName: String,
    val conditionsGroup: List<Condition>
) {


    /**
     * Any satisfied OR condition is enough; otherwise every AND condition must hold. With no AND
     * conditions the event counts as satisfied only when it has no OR conditions either.
     */
    fun isSatisfied(): Boolean {
        Logger.debug("AutoIaaV2Configuration", "To judge $eventName")
        val orConditionList = mutableListOf<Condition>()
        val andConditionList = mutableListOf<Condition>()

        for (c in conditionsGroup) {
            // Only 0 means AND; every other value is treated as OR.
            if (c.conditionRelation == 0) {
                andConditionList += c
                Logger.debug("AutoIaaV2Configuration", "AND condition ${c.selectEventName}")
            } else {
                orConditionList += c
                Logger.debug("AutoIaaV2Configuration", "OR condition ${c.selectEventName}")
            }
        }

        if(orConditionList.isNotEmpty() && orConditionList.any { it.isSatisfied() }) return true
        Logger.debug("AutoIaaV2Configuration", "OR condition NOT satisfied!!!")
        if ((andConditionList.isNotEmpty() || orConditionList.isEmpty()) && andConditionList.all { it.isSatisfied() }) return true
        return false
    }
}
