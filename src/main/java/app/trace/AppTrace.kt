package app.trace

object AppTrace {
    @JvmField
    val NO_OP: TraceHook = NoOpTracer()
    private var tracer: Tracer? = null

    /**
     * Each beginSection must be matched by an endSection on the same thread, as android.os.Trace
     * requires.
     */
    @JvmStatic
    fun beginSection(name: String) {
        getTracer().beginSection(name)
    }

    @JvmStatic
    fun endSection() {
        getTracer().endSection()
    }

    /**
     * Created on first use. The null check happens before the lock, so only the creation runs
     * under it.
     */
    private fun getTracer(): Tracer {
        return tracer ?: synchronized(AppTrace::class.java) {
            AndroidTracer().also { tracer = it }
        }
    }


    @JvmStatic
    val isTracing: Boolean get() = getTracer().isTracing

    interface Tracer {
        /**
         * Whether we are currently tracing. To avoid string concatenation overhead.
         */
        val isTracing: Boolean

        /**
         * Begins a section of code execution.
         */
        fun beginSection(name: String)

        /**
         * Ends a section of code execution.
         */
        fun endSection()
    }

    interface TraceHook {

    }

    private class NoOpTracer : TraceHook


}
