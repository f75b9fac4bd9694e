/* Stand-in for the slide player engine's slide description (size and length of a loaded slide). */
package com.cydelor.slideplayersdk.bean

class SlideInfo(val width: Int, val height: Int, val duration: Long)
