package com.cydelor.base

/** The user id of this install (the device id), set once home starts. */
class UserIdentity private constructor() {
    @Volatile
    var userId: String? = null
        private set

    fun setUserId(id: String?) {
        userId = id
    }

    companion object {
        private val instance = UserIdentity()

        @JvmStatic
        fun getInstance(): UserIdentity = instance
    }
}
