// Stand-in for the Adjust SDK's AdjustInstance (com.adjust.sdk, not served here): the default
// instance holds the activity handler that runs the SDK's work. Only what the app reaches is here.
package com.adjust.sdk

class AdjustInstance {
    private val activityHandler = ActivityHandler()
}
