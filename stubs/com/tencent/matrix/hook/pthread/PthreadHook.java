/*
 * Stand-in for Tencent Matrix's PthreadHook (Matrix is not served by any registry here). It keeps
 * the settings it is given; the hook itself needs Matrix's native library (see HookManager). Only
 * the members the app calls are here, under the SDK's own obfuscated names.
 */
package com.tencent.matrix.hook.pthread;

import com.tencent.matrix.hook.AbsHook;

import java.util.ArrayList;
import java.util.List;

public class PthreadHook extends AbsHook {

    public static final PthreadHook INSTANCE = new PthreadHook();

    private final List<String> hookThreadPatterns = new ArrayList<>();
    private boolean stackShrinkEnabled;
    private boolean threadTraceEnabled;
    private boolean quickenUnwindEnabled;
    private a_2 stackShrinkConfig;

    private PthreadHook() {
    }

    /** Thread stack shrinking on or off. */
    public void g(boolean enabled) {
        stackShrinkEnabled = enabled;
    }

    /** Adds a regex of thread names to hook. */
    public PthreadHook f(String threadNameRegex) {
        hookThreadPatterns.add(threadNameRegex);
        return this;
    }

    /** Thread trace on or off. */
    public PthreadHook j(boolean enabled) {
        threadTraceEnabled = enabled;
        return this;
    }

    /** Quicken unwinding on or off. */
    public PthreadHook h(boolean enabled) {
        quickenUnwindEnabled = enabled;
        return this;
    }

    /** Sets the stack shrink configuration. */
    public PthreadHook i(a_2 config) {
        stackShrinkConfig = config;
        return this;
    }

    /** Stack shrink configuration: enabled flag and the creator .so patterns it ignores. */
    public static class a_2 {
        private boolean enabled;
        private final List<String> ignoreCreatorSoPatterns = new ArrayList<>();

        public a_2 b(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public a_2 a(String soPattern) {
            ignoreCreatorSoPatterns.add(soPattern);
            return this;
        }
    }
}
