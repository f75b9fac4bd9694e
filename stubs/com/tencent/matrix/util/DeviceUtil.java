/*
 * Stand-in for Tencent Matrix's DeviceUtil (Matrix is not served by any registry here). Only the
 * member the app calls is here, under the SDK's own obfuscated name.
 */
package com.tencent.matrix.util;

import android.os.Process;

public class DeviceUtil {

    /** Whether this process runs 64-bit. */
    public static boolean a() {
        return Process.is64Bit();
    }
}
