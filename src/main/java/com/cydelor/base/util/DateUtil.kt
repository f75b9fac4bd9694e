package com.cydelor.base.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /** Today as yyyy-MM-dd in the device time zone. */
    @JvmStatic
    fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
}
