/*
 * Wraps a Semaphore so that acquire waits at most the given number of milliseconds for one permit
 * and release returns one permit. While disabled, both calls return at once and do nothing.
 */
package lock;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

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
            // Waits at most timeout milliseconds. A timeout or interruption is thrown as an unchecked
            // exception.
            if (!semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
                throw new IllegalStateException("No permit available within " + timeout + " ms");
            }
        } catch (Exception e) {
            // This also catches the IllegalStateException thrown on timeout, so every failure
            // reaches the caller as a RuntimeException with the original exception as its cause.
            throw new RuntimeException(e);
        }
    }

    public void release() {
        if (disabled) return;
        semaphore.release();
    }
}
