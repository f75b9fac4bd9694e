/*
 * Stand-in for the slide player engine's SPHairInfo (the hair data an image layer's algorithm takes),
 * handed to the engine as key-value pairs. The stand-in engine runs no algorithm: it holds no values.
 */
package com.cydelor.slideplayersdk.alg

import com.cydelor.slideplayersdk.control.SPKVParam

class SPHairInfo {
    fun toKVParam(): SPKVParam = SPKVParam()
}
