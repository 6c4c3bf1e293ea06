package util;

import java.util.EventListener;

/**
 * EventBusProducer should be implemented by classes which would like to be
 * notified when listeners are added/removed from an EventBus.
 *
 * Producers are registered for particular event classes.
 */
public interface EventBusProducer {
        /**
         * Notification to producer that an EventListener has been added to a
         * particular event class on a particular EventBus.
         *
         * @param busName a String representing the name of the EventBus needing the event
         * @param eventClass the event class the listener is registered for
         * @param l the EventListener which needs to be registered
         */
        public void eventListenerAdded(String busName, Class eventClass,
                        EventListener l);

        /**
         * Notification to producer that an EventListener is being removed from
         * a particular event class on a particular EventBus.
         *
         * @param busName a String representing the name of the EventBus
         * @param eventClass the event class the listener was registered for
         * @param l the EventListener which needs to be removed
         */
        public void eventListenerRemoved(String busName, Class eventClass,
                        EventListener l);
}
