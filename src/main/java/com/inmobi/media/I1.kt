/*
 * Wraps a J1 as a zero-argument function whose invoke returns a.f().
 */
package com.inmobi.media

import kotlin.jvm.internal.Lambda

class I1(@JvmField val a: J1) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        return a.f()
    }
}
