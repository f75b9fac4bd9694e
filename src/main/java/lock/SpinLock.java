package lock;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A queue lock: each lock() call enqueues a fresh node and spins until its predecessor's node is
 * released.
 */
@Deprecated
public class SpinLock implements Lockable {

    /**
     * A thread's place in the queue; its successor spins on this node's flag.
     */
    public static class Node {
        private volatile boolean locked = true; // set to false once the owner releases the lock
    }

    private final static ThreadLocal<Node> currentNode = new ThreadLocal<>();

    private static final AtomicReferenceFieldUpdater<SpinLock, Node> tailUpdater =
            AtomicReferenceFieldUpdater.newUpdater(SpinLock.class, Node.class, "a");
    // Tail of the queue; the name is looked up by tailUpdater.
    private volatile Node a;

    @Override
    public void unlock() {
        Node node = currentNode.get();
        // Clearing the tail only works when no thread has queued behind this one. Otherwise the
        // successor is spinning on this node, so flag it free.
        if (!tailUpdater.compareAndSet(this, node, null))
            node.locked = false;
    }

    @Override
    public void lock() {
        Node node = new Node();
        currentNode.set(node);
        // The atomic swap gives a single queue order: each caller gets exactly the node that was
        // tail before it.
        Node pre = tailUpdater.getAndSet(this, node);
        if (pre != null) {
            while (pre.locked) {
                //do nothing
            }

            currentNode.set(node);
        }
    }
}
