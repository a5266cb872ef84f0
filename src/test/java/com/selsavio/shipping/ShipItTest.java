/*
 * Checks that Ship It marks an order shipped through the Form Only (NoneShip) module, that Void
 * returns it to unshipped, and that the pre-ship checks refuse bad orders. setUp installs two
 * plug-ins, hooks a log appender and registers a did-ship handler; the tests then watch those for
 * the side effects that come after shipping. shipIt runs the action on the SWT thread and then
 * polls the database, because shipping finishes on other threads. Orders are saved with one box
 * and read back fresh, so the assertions see stored state and not the in-memory object.
 */
package com.selsavio.shipping;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import com.selsavio.base.SwtThread;
import com.selsavio.data.OrderBuffer;
import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.model.StatisticsShipper;
import com.selsavio.model.StatisticsShipperPeer;
import com.selsavio.orders.DatabaseOrderCollection;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.ShipType;
import com.selsavio.plugins.GeneralShippingQueueBuilder;
import com.selsavio.plugins.GeneralShippingUpdateThread;
import com.selsavio.plugins.MetaPlugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.ShippingModule;
import com.selsavio.plugins.ShippingModuleGeneralImpossibilityException;
import com.selsavio.plugins.ShippingModuleQueueBuilder;
import com.selsavio.plugins.VoidingProcess;
import com.selsavio.plugins.modules.noneship.NoneShipModule;
import com.selsavio.util.DBString;

/**
 * Ship It and Void through the Form Only module, as the shipping page runs them.
 */
public class ShipItTest extends ReadyShipperTestCase {

	/** A module whose own check refuses "soft-" orders as fixable and "hard-" orders as impossible. */
	static class CheckingModule extends ShippingModule {
		static final String NAME = "Checking";
		public String getShipName() { return NAME; }
		public String getDebugName() { return NAME; }
		public ShipType[] getAllShipTypes() { return new ShipType[] { new ShipType("Default") }; }
		public byte[] makeLabel(Order o, int labelOption) { return new byte[0]; }
		public ShippingModuleQueueBuilder getQueueBuilder() {
			return new GeneralShippingQueueBuilder(this, new GeneralShippingUpdateThread(this));
		}
		/**
		 * Sorts orders by id prefix: "hard-" throws the impossibility exception, "soft-" returns
		 * false, and any other id passes. testPreShipChecksStopABadOrder relies on these three
		 * outcomes.
		 */
		public boolean verifyAndMakeWarnings(Order o) throws ShippingModuleGeneralImpossibilityException {
			if (o.getId().startsWith("hard-")) throw new ShippingModuleGeneralImpossibilityException();
			return !o.getId().startsWith("soft-");
		}
	}

	/**
	 * Sources of every OrderDidShipEvent seen, filled by handleDidShip.
	 */
	private final List<Object> didShip = new ArrayList<Object>();
	/**
	 * Rendered messages from the "trace" logger; the appender and traced() both lock on this list,
	 * since log calls may come from shipping threads.
	 */
	private final List<String> trace = new ArrayList<String>();
	private final AppenderSkeleton traceCatcher = new AppenderSkeleton() {
		protected void append(LoggingEvent event) {
			synchronized (trace) {
				trace.add(event.getRenderedMessage());
			}
		}
		public boolean requiresLayout() { return false; }
		public void close() {}
	};

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Only these two modules exist for the test, so a ship-via such as "Pony Express" is
		// unknown.
		PluginManager.createTestInstance(new MetaPlugin[] {
				new MetaPlugin(NoneShipModule.SHIP_NAME, new NoneShipModule()),
				new MetaPlugin(CheckingModule.NAME, new CheckingModule()) });
		Logger.getLogger("trace").addAppender(traceCatcher);
		// Called for its side effect only; the returned handler is not kept.
		ShipHandler.getInstance();
		// The handler is named by string, so handleDidShip must stay public and keep this name and
		// signature.
		EventManager.addHandler(OrderDidShipEvent.class, this, "handleDidShip");
	}

	public void handleDidShip(Event e) {
		didShip.add(e.getSource());
	}

	@Override
	protected void tearDown() throws Exception {
		// Without this the appender would stay on the shared logger and collect lines from later
		// tests.
		Logger.getLogger("trace").removeAppender(traceCatcher);
		super.tearDown();
	}

	private static Order unsaved(String id, String shipVia) {
		Order o = new Order();
		o.setId(id);
		o.setShipVia(new DBString(shipVia));
		return o;
	}

	private static long savedOrder(String id) throws Exception {
		Order o = unsaved(id, NoneShipModule.SHIP_NAME);
		o.addBox(new OrderBox());
		// Saved without the flag set, so the order starts unshipped and the returned trueid is
		// used to reload it.
		return OrderBuffer.getInstance().saveOrder(o, false);
	}

	private static Order reload(long trueid) throws Exception {
		DatabaseOrderCollection read = new DatabaseOrderCollection();
		// The trueid is narrowed to int; populateByPK takes int keys.
		read.populateByPK(new int[] { (int) trueid });
		return read.get(0);
	}

	private boolean traced(String text) {
		synchronized (trace) {
			for (String line : trace)
				if (line != null && line.contains(text)) return true;
		}
		return false;
	}

	private static void shipIt(final long trueid) throws Exception {
		SwtThread.syncExec(new Runnable() {
			public void run() {
				// Queued on the SWT thread as the shipping page would do it.
				ShipHandler.setToShip(new long[] { trueid });
			}
		});
		// Polls every 100 ms for up to 20 s; on timeout it returns quietly and leaves the callers'
		// hasShipped assertions to fail.
		long until = System.currentTimeMillis() + 20000;
		while (!reload(trueid).hasShipped() && System.currentTimeMillis() < until)
			Thread.sleep(100);
	}

	public void testShipItShipsThroughFormOnlyAndSpoolsTheForms() throws Exception {
		// In seconds, because the ship time is compared with a seconds value below.
		long before = System.currentTimeMillis() / 1000;
		long id = savedOrder("S-1");
		shipIt(id);

		Order shipped = reload(id);
		assertTrue(shipped.hasShipped());
		assertFalse(shipped.hasToShip());
		assertTrue(shipped.getShipTime().asLong(0) >= before);
		// Printing is logged after the ship flag is stored, so the trace is polled separately for
		// up to 10 s.
		long until = System.currentTimeMillis() + 10000;
		while (!traced("Preparing to print ids") && System.currentTimeMillis() < until)
			Thread.sleep(100);
		assertTrue(traced("Preparing to print ids"));
		// Waits for queued did-ship events to be handled before counting them; exactly one is
		// expected for one order.
		EventManager.waitUntilDone(OrderDidShipEvent.class);
		assertEquals(1, didShip.size());
		// One statistics row for the module with a count of 1 shows that the label was counted
		// once.
		StatisticsShipper[] labels = StatisticsShipperPeer.getInstance().loadAllStatisticsShipper();
		assertEquals(1, labels.length);
		assertEquals(NoneShipModule.SHIP_NAME, labels[0].getShipVia().toString());
		assertEquals(1, labels[0].getCount().asInt());
	}

	public void testVoidReturnsAShippedOrderToUnshipped() throws Exception {
		long id = savedOrder("S-2");
		shipIt(id);
		assertTrue(reload(id).hasShipped());

		final VoidingProcess voider = new VoidingProcess(new long[] { id });
		// Started on the SWT thread, then finish is called from the test thread before the order
		// is reloaded.
		SwtThread.syncExec(new Runnable() {
			public void run() {
				voider.startExecution();
			}
		});
		voider.finish();

		Order voided = reload(id);
		assertFalse(voided.hasShipped());
		assertFalse(voided.getShipTime().isSet());
	}

	public void testPreShipChecksStopABadOrder() throws Exception {
		// "Pony Express" matches no installed module, so the check fails hard before any module
		// runs.
		Order unknown = unsaved("U-1", "Pony Express");
		try {
			ShipHandler.prepareOrderToShip(unknown);
			fail();
		} catch (PrepareToShipHardException expected) {
		}
		assertFalse(unknown.hasToShip());

		Order impossible = unsaved("hard-1", CheckingModule.NAME);
		try {
			ShipHandler.prepareOrderToShip(impossible);
			fail();
		} catch (PrepareToShipHardException expected) {
			// The module's exception is kept as the cause of the hard failure.
			assertTrue(expected.getCause() instanceof ShippingModuleGeneralImpossibilityException);
		}
		assertFalse(impossible.hasToShip());

		Order fixable = unsaved("soft-1", CheckingModule.NAME);
		try {
			ShipHandler.prepareOrderToShip(fixable);
			fail();
		} catch (PrepareToShipSoftException expected) {
		}
		// A soft refusal still leaves the order marked to ship, unlike the two hard cases above.
		assertTrue(fixable.hasToShip());

		Order good = unsaved("G-1", CheckingModule.NAME);
		ShipHandler.prepareOrderToShip(good);
		assertTrue(good.hasToShip());
	}
}
