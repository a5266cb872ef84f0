/*
 * Checks that setToShip(true, …) on a Form Only order fills the order's future ship time from its
 * module, and that the value survives saving and reloading. setUp swaps in a plug-in manager whose
 * only module is MockNoneShipModule, registered under the Form Only name that formOnlyOrder writes
 * into ship-via. The mock answers with the tomorrow field. setToShip(false, false) clears a frozen
 * value and setToShip(false, true) keeps it. A time set on the order by hand before queuing is
 * left alone in both directions.
 */
package com.selsavio.orders;

import com.selsavio.data.OrderBuffer;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.plugins.MetaPlugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.modules.noneship.NoneShipModule;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBString;

/**
 * Queuing an order to ship freezes the values its shipping module works out; unqueuing thaws them.
 */
public class OrderFreezersTest extends ReadyShipperTestCase {

	/** The future ship time the Form Only module offers; read by MockNoneShipModule. */
	static long tomorrow = System.currentTimeMillis() / 1000L + 24 * 60 * 60;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Runs after the base setup. Every order built here names this module, so the ship-time
		// requests go to the mock.
		PluginManager.createTestInstance(new MetaPlugin[] {
				new MetaPlugin(NoneShipModule.SHIP_NAME, new MockNoneShipModule()) });
	}

	private static Order formOnlyOrder(String id) {
		Order o = new Order();
		o.setId(id);
		o.setShipVia(new DBString(NoneShipModule.SHIP_NAME));
		return o;
	}

	public void testFrozenShipTimeIsStoredAndThawedAfterReload() throws Exception {
		Order o = formOnlyOrder("F-1");
		o.setToShip(true, false);
		assertEquals(new DBLong(tomorrow), o.getFutureShipTime());

		long trueid = OrderBuffer.getInstance().saveOrder(o, false);
		DatabaseOrderCollection read = new DatabaseOrderCollection();
		// Reads the saved order back by its key, so the check sees the stored value rather than
		// the object in memory.
		read.populateByPK(new int[] { (int) trueid });
		Order r = read.get(0);
		assertEquals(new DBLong(tomorrow), r.getFutureShipTime());
		r.setToShip(false, false);
		// Unqueuing without leaving the actual values thaws the frozen time, which leaves it
		// unset.
		assertFalse(r.getFutureShipTime().isSet());
	}

	public void testShipTimeSetOnTheOrderIsNeitherFrozenNorCleared() {
		Order o = formOnlyOrder("F-2");
		// A time already on the order is not replaced by the module's value when queuing, and it
		// is not cleared when unqueuing.
		o.setFutureShipTime(new DBLong(5));
		o.setToShip(true, false);
		o.setToShip(false, false);
		assertEquals(new DBLong(5), o.getFutureShipTime());
	}

	public void testUnqueuingWithLeaveActualKeepsTheFrozenShipTime() {
		Order o = formOnlyOrder("F-3");
		o.setToShip(true, false);
		// true keeps the values frozen at queuing, so tomorrow stays on the order.
		o.setToShip(false, true);
		assertEquals(new DBLong(tomorrow), o.getFutureShipTime());
	}
}
