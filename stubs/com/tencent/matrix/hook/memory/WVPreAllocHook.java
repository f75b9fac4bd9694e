/*
 * Stand-in for Tencent Matrix's WVPreAllocHook (Matrix is not served by any registry here): the
 * WebView pre-allocation hook, which HookManager cannot install without Matrix's native library.
 */
package com.tencent.matrix.hook.memory;

import com.tencent.matrix.hook.AbsHook;

public class WVPreAllocHook extends AbsHook {

    public static final WVPreAllocHook INSTANCE = new WVPreAllocHook();

    private WVPreAllocHook() {
    }
}
