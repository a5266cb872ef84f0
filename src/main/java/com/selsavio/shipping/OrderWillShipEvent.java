/*
 * Event subclass carrying just the order id handed to Event.
 */
package com.selsavio.shipping;

import com.selsavio.events.Event;

public class OrderWillShipEvent extends Event {

    public OrderWillShipEvent(long trueid) {
        super(trueid);
    }

}
