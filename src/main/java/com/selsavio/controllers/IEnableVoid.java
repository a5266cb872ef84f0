/*
 * Defines the contract for a controller that can void an order, with a boolean check and an event
 * class that carries only its source.
 */
package com.selsavio.controllers;

import com.selsavio.events.Event;

public abstract interface IEnableVoid {
    public static class CanVoidOrderChangeEvent extends Event {
        public CanVoidOrderChangeEvent(Object source) {
            super(source);
        }
    }

    public abstract void doVoidOrder();

    public abstract boolean canVoidOrder();
}
