/*
 * Holds a share target's priority, app name and list of package names.
 */
package com.cydelor.edit.save

class ShareAppInfo(val priority: Int, val appName: String, val packageName: List<String>)
