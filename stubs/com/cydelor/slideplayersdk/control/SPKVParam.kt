/*
 * Stand-in for the slide player engine's key-value parameter (the form in which the engine takes a
 * resource replacement): its resource type and its values, each a key, a value and the value's
 * type (1 string, 2 int, 3 float, 7 float array, 9 bitmap), and an image layer's face and hair values.
 */
package com.cydelor.slideplayersdk.control

class SPKVParam {
    @JvmField var resType = 0
    @JvmField var value: Array<Value?> = emptyArray()
    @JvmField var valueFace: Array<Value?>? = null
    @JvmField var valueHair: Array<Value?>? = null

    class Value(@JvmField val key: String, @JvmField val value: Any?, @JvmField val type: Int)
}
