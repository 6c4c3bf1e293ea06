package util;

import java.util.EventListener;
import java.util.EventObject;

/**
 * An abstract class used to fire events within util.EventBus classes.
 */

public abstract class EventBusEvent extends EventObject {
        protected int id;

        /**
         * The id is kept as given and read back through getId.
         */
        public EventBusEvent (Object source, int id) {
                super(source);
                this.id = id;
        }

        /**
         * Each subclass casts el to its own listener type and calls the matching method.
         */
        public abstract void deliverEvent (EventListener el);

        public int getId () {
                return id;
        }
}
