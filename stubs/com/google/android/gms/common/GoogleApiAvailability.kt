// Stand-in for play-services-base's GoogleApiAvailability (play-services-base is not served here;
// ConnectionResult comes from the served play-services-basement). The only Play service this
// build talks to is the billing stand-in under stubs/com/android/billingclient, which is always
// present, so the check succeeds.
package com.google.android.gms.common

import android.content.Context

class GoogleApiAvailability private constructor() {

    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance(): GoogleApiAvailability = instance
    }
}
