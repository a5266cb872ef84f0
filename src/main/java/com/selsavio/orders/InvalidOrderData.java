/*
 * Error subclass that carries only a message; being an Error, it is not caught by catch blocks for
 * Exception.
 */
package com.selsavio.orders;

public class InvalidOrderData extends Error {
    public InvalidOrderData(String message) {
        super(message);
    }
}
