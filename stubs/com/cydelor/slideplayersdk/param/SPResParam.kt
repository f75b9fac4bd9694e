/*
 * Stand-in for the slide player engine's base of a resource replacement (SPImageParam, SPAeTextParam
 * and the like): which resource (resId, path) goes into which engine layer, handed to the engine as
 * key-value pairs (toKVParam).
 */
package com.cydelor.slideplayersdk.param

import com.cydelor.slideplayersdk.control.SPKVParam

open class SPResParam {
    @JvmField var resType = 0
    @JvmField var resId: String? = null
    @JvmField var path: String? = null
    @JvmField var layerId = 0

    open fun toKVParam(): SPKVParam = SPKVParam().also { it.resType = resType }
}
