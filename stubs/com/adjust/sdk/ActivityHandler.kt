// Stand-in for the Adjust SDK's ActivityHandler (com.adjust.sdk, not served here): the handler
// whose executor runs the SDK's background work (the app swaps in a named one by reflection).
package com.adjust.sdk

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class ActivityHandler {
    private var executor: Executor = Executors.newSingleThreadExecutor()
}
