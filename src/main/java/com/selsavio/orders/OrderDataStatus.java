/*
 * Lists the three statuses that order data can carry.
 */
package com.selsavio.orders;

public enum OrderDataStatus {
    NORMAL, WARNING, ERRONEOUS;
}
