/*
 * Test double whose future ship time is always OrderFreezersTest.tomorrow, whatever the order.
 */
package com.selsavio.orders;

import com.selsavio.plugins.modules.noneship.NoneShipModule;
import com.selsavio.util.DBLong;

class MockNoneShipModule extends NoneShipModule {
    public DBLong getEffectiveFutureShipTime(Order order) {
        return new DBLong(OrderFreezersTest.tomorrow);
    }
}
