package com.cydelor.base

import android.content.Context

/**
 * App-wide user state that the home page reads: the user id handed to the services, whether the
 * user rated the app, and the action a page left for home to run on its next resume (1 reload the
 * templates, 2 show the pending tip, 0 none).
 */
class AppStateManager private constructor() {

    fun setUserId(uid: String?) {
        UserIdentity.getInstance().setUserId(uid)
    }

    fun hasRated(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_RATED, false)

    fun setRated(context: Context, rated: Boolean) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_RATED, rated).apply()
    }

    companion object {
        private const val PREFS = "app_state"
        private const val KEY_RATED = "has_rated"
        private val instance = AppStateManager()
        private var pendingAction = 0

        @JvmStatic
        fun getInstance(): AppStateManager = instance

        @JvmStatic
        fun getPendingAction(): Int = pendingAction

        @JvmStatic
        fun setPendingAction(action: Int) {
            pendingAction = action
        }
    }
}
