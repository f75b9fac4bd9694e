package com.cydelor.base

import android.content.Context

/**
 * Facts about this install: the user id and traffic source of this run, and whether the user was
 * ever found to be free (kept in the "app_info" preferences).
 */
class AppInfoManager private constructor() {

    @Volatile
    private var userId: String? = null

    @Volatile
    private var trafficSource: String? = null

    fun getUserId(): String? = userId

    fun setUserId(id: String?) {
        userId = id
    }

    fun getTrafficSource(): String? = trafficSource

    fun setTrafficSource(source: String?) {
        trafficSource = source
    }

    fun hasFreeUserMark(context: Context): Boolean = prefs(context).getBoolean(KEY_FREE_USER_MARK, false)

    fun setFreeUserMark(context: Context, marked: Boolean) {
        prefs(context).edit().putBoolean(KEY_FREE_USER_MARK, marked).apply()
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS_NAME = "app_info"
        private const val KEY_FREE_USER_MARK = "free_user_mark"
        private val instance = AppInfoManager()

        @JvmStatic
        fun getInstance(): AppInfoManager = instance
    }
}
