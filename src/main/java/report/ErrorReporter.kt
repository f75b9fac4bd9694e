package report

import app.tracking2.EventTracker

/**
 * Reports an error that kept a job from running: its code and the scene it happened in.
 */
object ErrorReporter {

    fun report(code: Int, scene: String) {
        EventTracker.logEventWithParams("error_report", mapOf("code" to code.toString(), "scene" to scene))
    }
}
