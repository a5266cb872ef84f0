package com.selsavio.orders;

/**
 * A user-friendly exception that is thrown when a shipment cannot be created for whatever reason.
 *
 */
public class ShipToException extends Exception {
    /**
     * Null when built with the message-only constructor.
     */
    private Reason reason;

    public enum Reason {
        DATABASE_ERROR,
        NO_REFERENCE_NUMBER,
        ORDER_EXISTS,
        INVALID_ORDER,
        SHIPPING_MODULE_NOT_FOUND,
    }

    public ShipToException(String message) {
        super(message);
    }

    public ShipToException(String message, Reason reason) {
        super(message);
        this.reason = reason;
    }

    /**
     * The message is null with this constructor.
     */
    public ShipToException(Reason reason) {
        this.reason = reason;
    }


    /**
     * Get the reason for this failure. Can be used to programmatically handle specific failures.
     * @return the reason, or null if none was given
     */
    public Reason getReason() {
        return reason;
    }

}
