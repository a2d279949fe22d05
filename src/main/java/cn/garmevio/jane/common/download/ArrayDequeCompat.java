/*
 * Double-ended queue on a circular array whose length is always a power of two, so indexes wrap
 * with a bitmask instead of a modulo. head is the first element's slot and tail is the next free
 * slot. An empty slot is null, so null elements are rejected. When an add makes head equal tail
 * the array is full and its capacity doubles at once.
 */
package cn.garmevio.jane.common.download;

public class ArrayDequeCompat<E> {

    private transient E[] elements;
    private transient int head;
    private transient int tail;

    private static final int MIN_CAPACITY = 8;

    public ArrayDequeCompat() {
        elements = (E[]) new Object[16];
    }

    public ArrayDequeCompat(int numElements) {
        allocate(numElements);
    }

    private void allocate(int numElements) {
        int initialCapacity = MIN_CAPACITY;
        // Find the best power of two to hold elements.
        if (numElements >= initialCapacity) {
            // Sets every bit below the highest one, then adds one, giving the next power of two
            // above the count. 8 becomes 15 and then 16; 20 becomes 31 and then 32.
            initialCapacity = numElements;
            initialCapacity |= (initialCapacity >>> 1);
            initialCapacity |= (initialCapacity >>> 2);
            initialCapacity |= (initialCapacity >>> 4);
            initialCapacity |= (initialCapacity >>> 8);
            initialCapacity |= (initialCapacity >>> 16);
            initialCapacity++;

            // A count of 2^30 or more yields 2^31, which overflows to negative, so it is halved
            // back to 2^30.
            if (initialCapacity < 0)   // Too many elements, must back off
                initialCapacity >>>= 1;
        }
        elements = (E[]) new Object[initialCapacity];
    }

    private void doubleCapacity() {
        assert head == tail;
        int p = head;
        int n = elements.length;
        // Unrolls the ring into order: slots p to the end go first, then slots 0 to p. For n 8 and
        // p 3, five elements land in a[0..4], three in a[5..7], and tail becomes 8.
        int r = n - p; // number of elements to the right of p
        int newCapacity = n << 1;
        // Only happens when the length is already 2^30, since shifting it left overflows.
        if (newCapacity < 0)
            throw new IllegalStateException("Sorry, deque too big");
        Object[] a = new Object[newCapacity];
        System.arraycopy(elements, p, a, 0, r);
        System.arraycopy(elements, 0, a, r, p);
        elements = (E[]) a;
        head = 0;
        tail = n;
    }

    public void addFirst(E e) {
        if (e == null)
            throw new NullPointerException("e == null");
        // Decrements head with wraparound: head 0 in a 16-slot array becomes 15.
        elements[head = (head - 1) & (elements.length - 1)] = e;
        if (head == tail)
            doubleCapacity();
    }

    public void addLast(E e) {
        if (e == null)
            throw new NullPointerException("e == null");
        elements[tail] = e;
        if ((tail = (tail + 1) & (elements.length - 1)) == head)
            doubleCapacity();
    }

    public boolean offer(E e) {
        return offerLast(e);
    }

    public boolean offerFirst(E e) {
        addFirst(e);
        return true;
    }

    public boolean offerLast(E e) {
        addLast(e);
        return true;
    }

    public E poll() {
        return pollFirst();
    }

    /**
     * Relies on the null-slot rule: an empty deque has null at head, so null comes back with
     * nothing changed.
     */
    public E pollFirst() {
        int h = head;
        E result = elements[h];
        // Element is null if deque empty
        if (result == null)
            return null;
        // The slot must be nulled so the empty check keeps working once the ring wraps back to it.
        elements[h] = null;     // Must null out slot
        head = (h + 1) & (elements.length - 1);
        return result;
    }

    public E pollLast() {
        int t = (tail - 1) & (elements.length - 1);
        E result = elements[t];
        if (result == null)
            return null;
        elements[t] = null;
        tail = t;
        return result;
    }

    public int size() {
        // Masked difference handles wraparound: head 14 and tail 2 in 16 slots give (2-14)&15 = 4,
        // the slots 14, 15, 0 and 1.
        return (tail - head) & (elements.length - 1);
    }
}
