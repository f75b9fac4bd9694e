/*
 * Keeps pooled values grouped by key in a circular doubly linked list whose sentinel is head, with
 * keyMap giving direct access to each key's node. get moves the key's node to the spot just before
 * head, so walking from head.next visits nodes from least to most recently requested. removeLast
 * pops from the first node in that walk that still holds a value.
 */
package app.bitmap.lru;

import pool.Poolable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyedPool<K extends Poolable, V> {

    private final PoolNode<K, V> head = new PoolNode<K, V>();

    private final Map<K, PoolNode<K, V>> keyMap = new HashMap<K, PoolNode<K, V>>();

    private static class PoolNode<K, V> {
        private final K key;
        private List<V> values;
        /**
         * A new node links to itself, so the unlink in insertAtHead changes nothing for it.
         */
        PoolNode<K, V> next = this;
        PoolNode<K, V> prev = this;

        public PoolNode() {
            this(null);
        }

        public PoolNode(K key) {
            this.key = key;
        }


        public V pop() {
            int size = size();
            return size > 0 ? values.remove(size - 1) : null;
        }

        public int size() {
            return values != null ? values.size() : 0;
        }
    }

    private void insertAtHead(PoolNode<K, V> poolNode) {
        unlink(poolNode);

        poolNode.next = head;
        poolNode.prev = head.prev;
        link(poolNode);
    }


    private static <K, V> void unlink(PoolNode<K, V> poolNode) {
        PoolNode<K, V> next = poolNode.next;
        next.prev = poolNode.prev;
        poolNode.prev.next = next;
    }


    private static <K, V> void link(PoolNode<K, V> poolNode) {
        poolNode.prev.next = poolNode;
        poolNode.next.prev = poolNode;
    }


    public V get(K key) {
        PoolNode<K, V> poolNode = keyMap.get(key);
        if (poolNode == null) {
            poolNode = new PoolNode<K, V>(key);
            keyMap.put(key, poolNode);
        } else {
            // An equal key already sits in the node, so the caller's copy is offered back.
            key.offer();
        }
        insertAtHead(poolNode);

        return poolNode.pop();
    }

    public V removeLast() {
        PoolNode<K, V> current = head.next;
        while (!current.equals(head)) {
            V value = current.pop();
            if (value != null) {
                return value;
            }

            unlink(current);
            keyMap.remove(current.key);
            current.key.offer();
            current = current.next;
        }
        return null;
    }
}
