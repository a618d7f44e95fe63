/*
 * A concurrent deque whose addFirst drops tail elements until size is back within capacity, which
 * defaults to five.
 */
package app.capture;

import java.util.concurrent.ConcurrentLinkedDeque;

public class BoundedDeque<T> extends ConcurrentLinkedDeque<T> {

    @Override
    public void addFirst(T element) {
        super.addFirst(element);
        while (size() > capacity)
            removeLast();
    }

    public int capacity = 5;

}
