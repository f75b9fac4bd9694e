package gaid

import android.content.Context
import android.provider.Settings

/** The advertising id of the device; without Play services it is the Android id (or ""). */
object GaidHelper {
    fun getGaid(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
