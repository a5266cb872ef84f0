/*
 * Defines the contract for a controller that can delete an order, with a boolean check and an
 * event class that carries only its source.
 */
package com.selsavio.controllers;

import com.selsavio.events.Event;

public abstract interface IEnableDelete {

    public static class CanDeleteOrderChangeEvent extends Event {
        public CanDeleteOrderChangeEvent(Object source) {
            super(source);
        }
    }

    public abstract void doDeleteOrder();

    public abstract boolean canDeleteOrder();
}
