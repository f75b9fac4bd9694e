/*
 * Wraps LocalBroadcastManager behind a process-wide singleton bound to the application context,
 * letting callers register, unregister and send in-process broadcasts. Each call looks up the
 * manager afresh, and any Throwable from the second attempt is swallowed, so failures never reach
 * the caller.
 */
package com.anythink.core.common.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LocalBroadcastHelper {
    /**
     * Volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile LocalBroadcastHelper instance;

    Context context;

    private LocalBroadcastHelper(Context context) {
        this.context = context;
    }

    public static LocalBroadcastHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalBroadcastHelper.class) {
                if (instance == null) {
                     // Storing the application context avoids holding an Activity; the context
                     // passed to any later call is ignored.
                     instance = new LocalBroadcastHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    // Each operation is tried once more if the first attempt throws.
    public final void registerReceiver(BroadcastReceiver br, IntentFilter filter) {
        try {
            LocalBroadcastManager.getInstance(this.context).registerReceiver(br, filter);
        } catch (Throwable th) {
            try {
                LocalBroadcastManager.getInstance(this.context).registerReceiver(br, filter);
            } catch (Throwable th2) {
            }
        }
    }

    public final void unregisterReceiver(BroadcastReceiver br) {
        try {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(br);
        } catch (Throwable th) {
            try {
                LocalBroadcastManager.getInstance(this.context).unregisterReceiver(br);
            } catch (Throwable th2) {
            }
        }
    }

    public final void sendBroadcast(Intent intent) {
        try {
            // Whether any receiver matched is reported by the manager but discarded here.
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        } catch (Throwable th) {
            try {
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
            } catch (Throwable th2) {
            }
        }
    }
}
