package app.scheduler;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the given looper for the callback's tasks, staying at most
 * maxMillisInsideHandleMessage in one message.
 */
public class LooperHandler extends Handler implements ThreadHandler {
    private final TaskCallback callback;
    private final int maxMillisInsideHandleMessage;

    public LooperHandler(TaskCallback callback, Looper looper, int maxMillisInsideHandleMessage) {
        super(looper);
        this.callback = callback;
        this.maxMillisInsideHandleMessage = maxMillisInsideHandleMessage;
    }
}
