package lock;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A permit gate whose acquire waits for at most a given time.
 */
@Deprecated
public class TimedSemaphore {

    private boolean disabled = false;

    private Semaphore semaphore;

    public TimedSemaphore(int permits) {
        semaphore = new Semaphore(permits);
    }

    public void acquire(long timeout) {
        if (disabled) return;
        try {
            // Returns after at most timeout milliseconds. Interruption is rethrown as an unchecked
            // exception.
            semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void release() {
        if (disabled) return;
        semaphore.release();
    }
}
