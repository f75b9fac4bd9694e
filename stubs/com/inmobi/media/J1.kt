// Stand-in for a piece of the InMobi SDK (not served): com.inmobi.media.J1, the object whose f()
// the SDK's I1 calls on every invoke.
package com.inmobi.media

fun interface J1 {
    fun f(): Any?
}
