/*
 * Defines the contract for a controller that unarchives one order or all archived orders, with a
 * boolean check and an event class that carries only its source.
 */
package com.selsavio.controllers;

import com.selsavio.events.Event;

public abstract interface IEnableUnarchive {

    public static class CanUnarchiveOrderChangeEvent extends Event {
        public CanUnarchiveOrderChangeEvent(Object source) {
            super(source);
        }
    }

    public abstract void doUnarchiveOrder();

    public abstract void doUnarchiveArchivedOrders();

    public abstract boolean canUnarchiveOrder();
}
