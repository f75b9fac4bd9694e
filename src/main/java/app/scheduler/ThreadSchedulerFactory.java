package app.scheduler;

/**
 * Tells whether the caller is on the scheduler's thread and makes handlers that post to it.
 */
public interface ThreadSchedulerFactory {
    boolean isMainThread();

    ThreadHandler createHandler(TaskCallback callback);
}
