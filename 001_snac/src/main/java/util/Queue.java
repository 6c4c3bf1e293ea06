/*
 * First-in, first-out queue over Vector: queue appends at the end, and dequeue removes from the
 * front, throwing NoSuchElementException when empty.
 */
package util;

import java.util.NoSuchElementException;
import java.util.Vector;

public class Queue extends Vector {

    public synchronized void queue (Object object) {
	    addElement(object);
    }

    public synchronized Object dequeue () throws NoSuchElementException {
	    Object object = firstElement();
	    removeElementAt(0);
	    return object;
    }
}
