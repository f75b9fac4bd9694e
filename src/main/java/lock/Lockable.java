/*
 * Declares the lock and unlock calls that SpinLock implements.
 */
package lock;

@Deprecated
public interface Lockable {

    void unlock();

    void lock();
}
