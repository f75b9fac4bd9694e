/*
 * Stand-in for Tencent Matrix's hook base class (Matrix is not served by any registry here): the
 * common type of the hooks that HookManager takes.
 */
package com.tencent.matrix.hook;

public abstract class AbsHook {
}
