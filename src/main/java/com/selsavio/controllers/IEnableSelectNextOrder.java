/*
 * Defines the contract for a controller that moves the selection to the next order, with a boolean
 * check and an event class that carries only its source.
 */
package com.selsavio.controllers;

import com.selsavio.events.Event;

public abstract interface IEnableSelectNextOrder {

    public static class CanSelectNextOrderChangeEvent extends Event {
        public CanSelectNextOrderChangeEvent(Object source) {
            super(source);
        }
    }

    public abstract void doSelectNextOrder();

    public abstract boolean canSelectNextOrder();
}
