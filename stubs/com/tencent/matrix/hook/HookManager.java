/*
 * Stand-in for Tencent Matrix's HookManager (Matrix is not served by any registry here). Hooks are
 * collected by a(hook) and installed by c(). Matrix installs them through its native libraries,
 * which this build does not have, so c() reports every pending hook as failed. Only the members
 * the app calls are here, under the SDK's own obfuscated names.
 */
package com.tencent.matrix.hook;

import java.util.LinkedHashSet;
import java.util.Set;

public class HookManager {

    public static final HookManager INSTANCE = new HookManager();

    private final Set<AbsHook> pendingHooks = new LinkedHashSet<>();

    private HookManager() {
    }

    /** Adds a hook to the next commit. */
    public HookManager a(AbsHook hook) {
        if (hook != null) {
            pendingHooks.add(hook);
        }
        return this;
    }

    /** Commits the added hooks. */
    public void c() throws HookFailedException {
        if (pendingHooks.isEmpty()) {
            return;
        }
        int count = pendingHooks.size();
        pendingHooks.clear();
        throw new HookFailedException("Matrix native hooks are not available: " + count + " hook(s) not installed");
    }

    public static class HookFailedException extends Exception {
        public HookFailedException(String message) {
            super(message);
        }
    }
}
