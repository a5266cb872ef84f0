/*
 * Saves Form Only orders through OrderBuffer and reloads them from the database to read their ship
 * and archive flags. dontShip runs on the SWT thread, and its stored result is polled for up to 20
 * seconds because it lands later. Archive and unarchive take a Callback on archiveDone, which
 * releases a semaphore the test waits on with a 20-second limit, so each step is checked only
 * after its callback.
 */
package com.selsavio.shipping;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import net.wireload.swtcallback.Callback;

import com.selsavio.base.SwtThread;
import com.selsavio.data.OrderBuffer;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.model.OrderPeer;
import com.selsavio.orders.DatabaseOrderCollection;
import com.selsavio.orders.Order;
import com.selsavio.plugins.MetaPlugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.modules.noneship.NoneShipModule;
import com.selsavio.util.DBString;

/**
 * Don't Ship and Archive / Unarchive from the shipping page. No ShipHandler runs here, so an order
 * set to ship stays queued, as it does while its module waits.
 */
public class DontShipAndArchiveTest extends ReadyShipperTestCase {

	/**
	 * Starts with no permits. Each archiveDone call adds one and each wait takes one, so the
	 * archive and unarchive steps are checked in turn.
	 */
	private final Semaphore done = new Semaphore(0);

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		PluginManager.createTestInstance(new MetaPlugin[] {
				new MetaPlugin(NoneShipModule.SHIP_NAME, new NoneShipModule()) });
	}

	/**
	 * When toShip is set the order is queued before saving, so it is stored as waiting to ship.
	 */
	private static long savedOrder(String id, boolean toShip) throws Exception {
		Order o = new Order();
		o.setId(id);
		o.setShipVia(new DBString(NoneShipModule.SHIP_NAME));
		o.setToShip(toShip, false);
		return OrderBuffer.getInstance().saveOrder(o, false);
	}

	/**
	 * Reads from the database on every call, so checks see the stored flags and not the object
	 * that was saved.
	 */
	private static Order reload(long trueid) throws Exception {
		DatabaseOrderCollection read = new DatabaseOrderCollection();
		read.populateByPK(new int[] { (int) trueid });
		return read.get(0);
	}

	public void testDontShipTakesTheOrderOffTheShipQueue() throws Exception {
		final long id = savedOrder("D-1", true);
		assertTrue(reload(id).hasToShip());
		// syncExec waits until dontShip has been called on the SWT thread, but the stored change
		// can come later, hence the polling below.
		SwtThread.syncExec(new Runnable() {
			public void run() {
				ShipHandler.dontShip(new long[] { id });
			}
		});
		long until = System.currentTimeMillis() + 20000;
		// Polls every 100 ms until the flag clears or 20 seconds pass; the assertions after the
		// loop fail if time ran out.
		while (reload(id).hasToShip() && System.currentTimeMillis() < until)
			Thread.sleep(100);
		Order o = reload(id);
		assertFalse(o.hasToShip());
		assertFalse(o.hasShipped());
	}

	/**
	 * Public so that Callback can reach it by name. It is called once for each archive or
	 * unarchive.
	 */
	public void archiveDone() {
		done.release();
	}

	public void testArchiveAndUnarchiveToggleTheOrder() throws Exception {
		long id = savedOrder("A-1", false);
		OrderPeer.archive(OrderBuffer.getInstance(), new long[] { id }, new Callback(this, "archiveDone"));
		assertTrue(done.tryAcquire(20, TimeUnit.SECONDS));
		assertTrue(reload(id).isArchived());

		OrderPeer.unarchive(OrderBuffer.getInstance(), new long[] { id }, new Callback(this, "archiveDone"));
		assertTrue(done.tryAcquire(20, TimeUnit.SECONDS));
		assertFalse(reload(id).isArchived());
	}
}
