/*
 * Event subclass whose only data is the order id passed to Event.
 */
package com.selsavio.shipping;

import com.selsavio.events.Event;

public class OrderDidShipEvent extends Event {

    public OrderDidShipEvent(long trueid) {
        super(trueid);
    }

}
