package com.cydelor.base.util

import java.util.Calendar

object DateUtils {

    /**
     * Whether both instants fall on the same calendar day in the default time zone.
     */
    fun isSameDay(time1: Long, time2: Long): Boolean {
        val first = Calendar.getInstance().apply { timeInMillis = time1 }
        val second = Calendar.getInstance().apply { timeInMillis = time2 }
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
    }
}
