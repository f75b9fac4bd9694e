/*
 * Debug logging helper that tags each message with the caller's simple class name and, for
 * progress providers, prefixes the progress value. Nothing is written while isDebug is false, and
 * its setter is private.
 */
package shortvideo

import android.util.Log
import app.core.ProgressProvider

open class ShortVideoLog {

    companion object {

        var isDebug = false
            private set

        private var ignoredTags: List<String> = listOf(
            "StandardShortVideoDecoder",
            "ShortVideoDrawable",
            "ShortVideoDrawableResource",
            "ShortVideoFrameLoader",
            "ReleaseShortVideoDecoderDecoder"
        )

        @JvmStatic
        fun log(instance: Any, msg: String) {

            if (isDebug) {
                // Example: progress 42 and msg "start" give "instance$42:start"; the backslash
                // keeps the first dollar literal.
                if (instance is ProgressProvider) {
                    Log.e(
                        instance::class.java.simpleName,
                        "instance\$${instance.progress}:$msg"
                    )
                } else {
                    Log.e(
                        instance::class.java.simpleName,
                        msg
                    )
                }
            }
        }
    }
}
