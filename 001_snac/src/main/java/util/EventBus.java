package util;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Each named bus is one daemon-less thread that queues posted events and delivers them in post
 * order; buses are shared by name through joinBus and counted by cnt.
 */
public class EventBus extends Thread {
	private static final String MODULE = "EventBus";

	String name;
	Hashtable eventListeners;
	Hashtable eventProducers;
	Vector events;
	/**
	 * Number of joinBus callers not yet gone through leaveBus; the bus thread loops while it is
	 * above zero.
	 */
	int cnt;

	// used to temporarily store listeners to be removed until they can
	// be removed in a way which does not interfere with any event dispatch
	Vector removeVector;

	static Hashtable eventBuses = new Hashtable();

	public static String SYSTEM_BUS = "System";

	/**
	 * Cached class object for EventBusEvent; events which go over an EventBus
	 * must extend EventBusEvent.
	 */
	static Class eventBusEventClass;

	/**
	 * Cached class object for java.awt.AWTEvent, used by main.
	 */
	static Class awtEventClass;

	/**
	 * The thread starts here, so a bus begins waiting for events as soon as it is built; it is
	 * built only from joinBus.
	 */
	EventBus(String name) {
		super("EventBus: " + name + " Thread");

		this.name = name;
		eventListeners = new Hashtable();
		eventProducers = new Hashtable();
		events = new Vector();
		this.cnt = 1;
		removeVector = new Vector();
		start();
	}

	/******************************************************************
	 * 
	 * Public Methods for EventBus Management
	 * 
	 ********************************************************************/
	public void addListenerFor(EventListener el, Class c) {
		// The event class must be EventBusEvent or a subclass, since dispatch calls deliverEvent
		// on it.
		if (!(eventBusEventClass != null ? eventBusEventClass
				: (eventBusEventClass = classForName("util.EventBusEvent")))
				.isAssignableFrom(c)) {
			Log
					.log(
							MODULE,
							Log.ERROR,
							"Event bus can only only listen for events that implement EventBusEvent");
			return;
		}

		Vector v = (Vector) eventListeners.get(c);
		if (v == null) {
			v = new Vector();
			eventListeners.put(c, v);
		}

		// A listener added twice is stored twice and so receives each event twice.
		v.addElement(el);

		// now, tell all the producers
		v = (Vector) eventProducers.get(c);
		if (v != null) {
			int n = v.size();
			for (int i = 0; i < n; i++) {
				((EventBusProducer) v.elementAt(i)).eventListenerAdded(name, c,
						el);
			}
		}
	}

	/**
	 * Removal is deferred: the pair is queued and applied by the bus thread before it dispatches
	 * its next event, so an event already being dispatched still reaches el.
	 */
	public void removeListenerFor(EventListener el, Class c) {
		synchronized (removeVector) {
			removeVector.addElement(el);
			removeVector.addElement(c);
		}
	}

	public void addProducerFor(EventBusProducer ebp, Class c) {
		Vector v = (Vector) eventProducers.get(c);
		if (v == null) {
			v = new Vector();
			eventProducers.put(c, v);
		}
		v.addElement(ebp);
	}

	public void removeProducerFor(EventBusProducer ebp, Class c) {
		Vector v = (Vector) eventProducers.get(c);
		if (v != null) {
			v.removeElement(ebp);
		}
	}

	/**
	 * Wakes the bus thread blocked in getNextEvent.
	 */
	public synchronized void postEvent(EventBusEvent e) {
		events.addElement(e);
		notifyAll();
	}

	/******************************************************************
	 * 
	 * Internal Methods for EventBus Management
	 * 
	 ********************************************************************/
	synchronized EventBusEvent getNextEvent() throws InterruptedException {
		// A loop rather than a single wait, so a wakeup with an empty queue waits again while
		// the bus has users.
		while (events.size() == 0 && cnt > 0) {
			wait();
		}
		if (events.size() == 0) {
			return null;
		}
		EventBusEvent rv = (EventBusEvent) events.elementAt(0);
		events.removeElementAt(0);
		return rv;
	}

	void dispatchEvent(EventBusEvent eb) {
		Class c = eb.getClass();
		// Listeners are looked up by the event's exact class, so a listener for a superclass gets
		// no subclass events.
		Vector v = (Vector) eventListeners.get(c);

		if (v == null) {
			Log.log(MODULE, Log.DB3, "No listeners for event class " + c);
			return;
		}

		v = (Vector) v.clone();
		int n = v.size();
		for (int i = 0; i < n; i++) {
			try {
				eb.deliverEvent((EventListener) v.elementAt(i));
			} catch (RuntimeException x) {
				x.printStackTrace();
			}
		}
	}

	/**
	 * Removes a listener for a particular class of event. Normally this will
	 * only be called from the EventBus's thread, however, it may be called from
	 * outside if the EventBus's thread is not in an event dispatch at the time
	 * this method is called
	 */
	void removeListener(Class c, EventListener el) {
		Vector v = (Vector) eventListeners.get(c);
		if (v == null) {
			return;
		}

		if (!v.removeElement(el)) {
			return;
		}

		// now, tell all the producers
		v = (Vector) eventProducers.get(c);
		if (v != null) {
			int n = v.size();
			for (int i = 0; i < n; i++) {
				((EventBusProducer) v.elementAt(i)).eventListenerRemoved(name,
						c, el);
			}
		}
	}

	public void run() {
		try {
			while (cnt > 0) {
				EventBusEvent eb = getNextEvent();
				if (eb == null) {
					break;
				}

				// first, process removes
				synchronized (removeVector) {
					// Entries come in listener, class pairs; both are taken off before the next
					// pair is read.
					while (removeVector.size() > 0) {
						EventListener el = (EventListener) removeVector
								.elementAt(0);
						Class c = (Class) removeVector.elementAt(1);
						removeVector.removeElementAt(0);
						removeVector.removeElementAt(0);
						removeListener(c, el);
					}
				}

				// now, process this event
				dispatchEvent(eb);
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
		Log.log(MODULE, Log.DB1, name + " terminating.");
	}

	/**
	 * Drops el from every event class it was registered for, and at zero users forgets the bus
	 * name so the next joinBus makes a new bus.
	 */
	public void leaveBus(EventListener el) {
		synchronized (eventListeners) {
			cnt--;
			for (Enumeration e = eventListeners.keys(); e.hasMoreElements();) {
				removeListener((Class) e.nextElement(), el);
			}

			if (cnt == 0) {
				eventBuses.remove(name);
				synchronized (this) {
					notifyAll();
				}
			}
		}
	}

	/**
	 * Static synchronized so two callers for one name never both create a bus.
	 */
	public static synchronized EventBus joinBus(String name) {
		EventBus rv = (EventBus) eventBuses.get(name);
		if (rv == null) {
			rv = new EventBus(name);
			eventBuses.put(name, rv);
		} else {
			synchronized (rv.eventListeners) {
				rv.cnt++;
			}
		}
		return rv;
	}

	public static void main(String s[]) {
		joinBus("System").addListenerFor(null,
				awtEventClass != null ? awtEventClass
						: (awtEventClass = classForName("java.awt.AWTEvent")));

	}

	/**
	 * A missing class is turned into an Error, so callers need no checked handling.
	 */
	static Class classForName(String className) {
		Class rv;
		try {
			rv = Class.forName(className);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError ne = new NoClassDefFoundError(e.getMessage());
			throw ne;
		}
		return rv;
	}
}
