/*
 * Returns the SDK extension version on API 30 and above, and 0 below it. The SdkExtensions call
 * sits in a nested object that is reached only after the version check.
 */
package app.sdk

import android.os.Build
import android.os.ext.SdkExtensions

object SdkExtensionVersion {
    val extensionVersion: Int
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Api30Holder.extensionVersion
        } else {
            0
        }

    private object Api30Holder {
        val extensionVersion: Int
            get() = SdkExtensions.getExtensionVersion(1000000)
    }
}
