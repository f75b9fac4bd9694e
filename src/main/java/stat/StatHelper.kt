package stat

import android.content.Context
import com.cydelor.common.utils.AppContext

/** Counts the ads shown in each place of the app (kept in the "stat" preferences). */
object StatHelper {
    fun markAdShow(scene: String) {
        val prefs = AppContext.get().getSharedPreferences("stat", Context.MODE_PRIVATE)
        val key = "ad_show_$scene"
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply()
    }
}
