/*
 * Mutable, shrink-protected record of an item's id, category, file path, thumbnail, ratio text,
 * timestamp and template group and id.
 */
package com.cydelor.base.bean

import androidx.annotation.Keep
import facedriven.FaceDrivenApi

@Keep
open class MvClt : FaceDrivenApi {
    @Keep
    var id: Int = 0

    @Keep
    var category:Int = 0



    @Keep
    var path: String = ""

    @Keep
    var thumb: String = ""

    @Keep
    var ratio: String = ""

    @Keep
    var dateTime: Long? = 0

    @Keep
    var templateGroup: String? = ""

    @Keep
    var templateId: String? = ""
}
