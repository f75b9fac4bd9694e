package sdkinit

import android.content.Context
import com.google.firebase.FirebaseApp

/** Makes sure the SDKs the app reports through (Firebase) are set up; safe to call more than once. */
object SdkInitializer {
    @JvmStatic
    fun init(context: Context) {
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context)
        }
    }
}
