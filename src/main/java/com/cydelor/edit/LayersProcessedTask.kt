/*
 * Runnable wrapper so onLayersProcessed can be posted to a Handler.
 */
package com.cydelor.edit

class LayersProcessedTask(val activity: CombineEditActivity) : Runnable {
    override fun run() {
        activity.onLayersProcessed()
    }
}
