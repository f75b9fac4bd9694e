/*
 * Counts AI hug video uses per day in app preferences under a key holding the current date, so
 * each new day reads a fresh count.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.AppPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Daily usage count for AI Hug Video.
 * Uses [AppPreferences.getDailyTimes]/[AppPreferences.setDailyTimes]
 * keyed by date.
 */
class DailyHugQuota {

    /**
     * Read once at construction; example: a limit of 3 with two recorded uses leaves
     * remainingCount at 1.
     */
    private val dailyLimit: Int = AppPreferences.getAiVideoHugMaxDailyTimes()

    private fun dateKey(): String =
        "_ai_video_hug_" + SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

    /** Returns the remaining daily count. */
    fun remainingCount(): Int = dailyLimit - AppPreferences.getDailyTimes(dateKey())

    /** Record one usage, unless [AppPreferences.isVipOrDebug] holds. */
    fun recordUsage() {
        if (AppPreferences.isVipOrDebug(false)) return
        // The stored count for today's key is read, raised by one and written back.
        val current = AppPreferences.getDailyTimes(dateKey())
        AppPreferences.setDailyTimes(dateKey(), current + 1)
    }
}
