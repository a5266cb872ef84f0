/*
 * Defines the contract for a controller that moves the selection to the previous order, with a
 * boolean check and an event class that carries only its source.
 */
package com.selsavio.controllers;

import com.selsavio.events.Event;

public abstract interface IEnableSelectPreviousOrder {

    public static class CanSelectPreviousOrderChangeEvent extends Event {
        public CanSelectPreviousOrderChangeEvent(Object source) {
            super(source);
        }
    }

    public abstract void doSelectPreviousOrder();

    public abstract boolean canSelectPreviousOrder();
}
