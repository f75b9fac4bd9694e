/*
 * ThreadSchedulerFactory tied to the main looper: it tests whether the caller is on the main
 * thread and creates handlers on that looper.
 */
package app.thread;

import android.os.Looper;

import app.scheduler.LooperHandler;
import app.scheduler.TaskCallback;
import app.scheduler.ThreadHandler;
import app.scheduler.ThreadSchedulerFactory;

/**
 * Schedules work on the Android main thread.
 */
public class MainThreadScheduler implements ThreadSchedulerFactory {
    @Override
    public boolean isMainThread() {
        // On a thread without a looper, myLooper is null, so this returns false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    @Override
    public ThreadHandler createHandler(TaskCallback callback) {
        // Handlers always target the main looper, whichever thread calls this. The value 10 is
        // passed through unchanged.
        return new LooperHandler(callback, Looper.getMainLooper(), 10);
    }
}
