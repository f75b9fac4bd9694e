/*
 * Stand-in for the slide player engine's SPFaceInfo (the face data an image layer's algorithm takes),
 * handed to the engine as key-value pairs. The stand-in engine runs no algorithm: it holds no values.
 */
package com.cydelor.slideplayersdk.alg

import com.cydelor.slideplayersdk.control.SPKVParam

class SPFaceInfo {
    fun toKVParam(): SPKVParam = SPKVParam()
}
