package app.scheduler;

/**
 * A handler that runs tasks on its scheduler's thread.
 */
public interface ThreadHandler {
}
