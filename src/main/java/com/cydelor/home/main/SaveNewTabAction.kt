/*
 * Serializes the activity's groupNewList to JSON with Gson and writes it to GroupNewTagList under
 * filesDir; any failure is printed and ignored.
 */
package com.cydelor.home.main

import com.google.gson.Gson
import com.cydelor.common.utils.FileUtils

internal class SaveNewTabAction(
    private val activity: HomeActivity
) {
    suspend operator fun invoke() {
        try {
            val str = Gson().toJson(activity.groupNewList)
            FileUtils.writeString(str, "${activity.filesDir}/GroupNewTagList")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
