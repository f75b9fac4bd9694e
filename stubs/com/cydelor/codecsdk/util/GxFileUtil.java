// Stand-in for the codec SDK's path helper (native in the app): a file path is handed to the
// codec as it is.
package com.cydelor.codecsdk.util;

import android.content.Context;

public final class GxFileUtil {
    public static String resolvePath(Context context, String path) {
        return path;
    }
}
