/*
 * Defines the contract for a controller that archives one order or the shipped orders, with a
 * boolean check and an event class that carries only its source.
 */
package com.selsavio.controllers;

import com.selsavio.events.Event;

public abstract interface IEnableArchive {

    public static class CanArchiveOrderChangeEvent extends Event {
        public CanArchiveOrderChangeEvent(Object source) {
            super(source);
        }
    }

    public abstract void doArchiveOrder();

    public abstract void doArchiveShippedOrders();

    public abstract boolean canArchiveOrder();
}
