package splash

import android.content.Context
import com.cydelor.base.constance.Const

/**
 * Ends the first-launch flow's hold on the first guide page: its Const slot is cleared so nothing
 * finishes or reaches it after the flow was left.
 */
object SplashCleaner {
    @JvmStatic
    fun clear(context: Context) {
        Const.splashguide1 = null
    }
}
