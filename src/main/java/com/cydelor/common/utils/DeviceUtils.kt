package com.cydelor.common.utils

import android.content.Context
import android.view.View
import java.io.File

/** Device facts the edit pages check. */
object DeviceUtils {

    /** The fastest CPU core's top clock in kHz (cpufreq's cpuinfo_max_freq), 0 when the system names none. */
    @JvmStatic
    fun getPerformanceScore(): Int =
        File("/sys/devices/system/cpu").listFiles { f -> f.name.matches(Regex("cpu\\d+")) }.orEmpty()
            .mapNotNull { File(it, "cpufreq/cpuinfo_max_freq").takeIf(File::canRead)?.readText()?.trim()?.toIntOrNull() }
            .maxOrNull() ?: 0

    @JvmStatic
    fun isRtl(context: Context): Boolean =
        context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}
