package com.cydelor.moblie.universal_track.bean

import android.os.Bundle

/**
 * A command for one channel, e.g. "add_user_property" with the properties in commendData.
 */
class CommendData {
    var exeCommend: String? = null

    var commendData: Bundle? = null

    override fun toString(): String {
        return "CommendData(exeCommend=$exeCommend, commendData=$commendData)"
    }
}
