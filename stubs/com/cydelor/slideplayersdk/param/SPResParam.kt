/* Stand-in for the slide player engine's base of a resource replacement (SPImageParam and the like). */
package com.cydelor.slideplayersdk.param

open class SPResParam
