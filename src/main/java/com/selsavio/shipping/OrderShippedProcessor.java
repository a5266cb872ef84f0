/*
 * Callback given a shipped order and a flag saying whether test mode is on.
 */
package com.selsavio.shipping;

import com.selsavio.orders.Order;

public interface OrderShippedProcessor {
    void processShippedOrder(Order order, boolean isTestMode);
}
