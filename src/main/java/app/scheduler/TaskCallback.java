package app.scheduler;

/**
 * What a scheduler's handler hands its tasks to.
 */
public interface TaskCallback {
}
