/*
 * Finds the name of the running process. On API 28 and later it asks Application.getProcessName.
 * Otherwise, or when that name is empty, it searches ActivityManager's running processes for the
 * entry whose pid is this process's.
 */
package com.cydelor.common.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

public class ProcessUtil {

    /**
     * Name of the current process, e.g. "pkg" or "pkg:event"; null when it cannot be found.
     */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        // The context is read only on this fallback path, so on API 28+ with a non-empty name it
        // is never touched.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
