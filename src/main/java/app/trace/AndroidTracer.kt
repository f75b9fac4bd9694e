package app.trace

import android.os.Trace

/**
 * Backend implementation of [AppTrace.Tracer].
 *
 * Check [isTracing] before logging so that you don't have to compose string when not tracing.
 */
class AndroidTracer : AppTrace.Tracer {

    override fun beginSection(name: String) {
        if (isTracing) {
            Trace.beginSection(name)
        }
    }

    override fun endSection() {
        if (isTracing) {
            Trace.endSection()
        }
    }

    /**
     * isTracing is always false here, so beginSection and endSection never reach android.os.Trace.
     */
    override val isTracing: Boolean get() = false

}
