/*
 * Runs a background thread that takes order ids from a blocking queue and ships each eligible
 * order on one of a fixed number of ShipAction tasks held in the shipActions slots. run() blocks
 * on the queue, then calls runFor under this object's lock and, while every slot is busy, waits up
 * to 100 ms between tries. Each ShipAction locks its order and ships it through the module, or
 * voids it, via ShipHandler. When a ShipAction reaches its normal end it marks itself done and
 * interrupts this thread, so a waiting retry wakes at once. addOrder and clear feed the queue from
 * other threads, and shutdown ends the loop.
 */
package com.selsavio.plugins;

import com.selsavio.base.BackgroundTask;
import com.selsavio.data.OrderBuffer;
import com.selsavio.orders.Order;
import com.selsavio.shipping.ShipHandler;
import com.selsavio.ui.messageconsole.MessageConsole;
import com.selsavio.util.MemoryEfficientLinkedBlockingQueue;

import org.apache.log4j.Logger;

public class GeneralShippingUpdateThread extends Thread {
	private static Logger log = Logger
			.getLogger(GeneralShippingUpdateThread.class);
	private static Logger trace = Logger.getLogger("trace");

	protected final ShippingModule module;

	protected final OrderBuffer buffer;
	private boolean stop = false;
	private final MemoryEfficientLinkedBlockingQueue<Long> queue;
	/**
	 * One slot per allowed concurrent shipment; a null or done entry is free for reuse.
	 */
	ShipAction[] shipActions;

	class ShipAction extends BackgroundTask {
		protected final long id;
		private final ShippingModule module;
		private final GeneralShippingUpdateThread updateThread;
		/**
		 * Set when call reaches its normal end, so isDone reports true regardless of
		 * BackgroundTask's own state and the slot frees at once.
		 */
		private boolean callOver = false;

		ShipAction(GeneralShippingUpdateThread updateThread, ShippingModule module,
				long id) {
			super(module.getDebugName() + " Shipper Task, Order " + id);
			this.id = id;
			this.updateThread = updateThread;
			this.module = module;
		}

		@Override
		public Object call() throws Exception {

			OrderBuffer buffer = OrderBuffer.getInstance();
			Order o = buffer.getOrderByPK(id);
			buffer.getOrderLock(o);

			module.reportShippingActivity(o);

			try {

				// Removed, already shipped or not-to-ship orders are skipped, but the finally
				// block still reports done and releases the lock.
				if (o == null || o.hasShipped() || (!o.hasToShip())) {

					callOver = true;
					updateThread.interrupt();
					return Boolean.FALSE;
				}

				if (module.shipImpl(o)) {
					ShipHandler.processShippedOrder(o, module.isTestMode());
				} else {
					ShipHandler.voidOrder(o);
				}

			} catch (Exception e) {
				log.error(e, e);

				MessageConsole.addLineToHeader("Shipping Warnings", module.getShipName()
						+ " Process Error", o + " could not be shipped ("
						+ e.getMessage() + ")");

				return Boolean.TRUE;
			} finally {
				if (o != null) {
					module.reportShippingDone(o.getTrueIdLong());
				}
				buffer.releaseOrderLock(o);
			}

			callOver = true;
			updateThread.interrupt();
			return Boolean.TRUE;
		}

		@Override
		public boolean isDone() {
			return callOver || super.isDone();
		}
	}

	public GeneralShippingUpdateThread(ShippingModule module) {
		this(module, new MemoryEfficientLinkedBlockingQueue<Long>(), 1);
	}

	public GeneralShippingUpdateThread(ShippingModule module, int numberOfParallelShippings) {
		this(module, new MemoryEfficientLinkedBlockingQueue<Long>(), numberOfParallelShippings);
	}

	public GeneralShippingUpdateThread(ShippingModule module,
			MemoryEfficientLinkedBlockingQueue<Long> queue) {
		this(module, queue, 1);
	}

	public GeneralShippingUpdateThread(ShippingModule module,
			MemoryEfficientLinkedBlockingQueue<Long> queue, int concurrentShipments) {

		this.module = module;

		buffer = OrderBuffer.getInstance();

		this.queue = queue;

		// concurrentShipments fixes the slot count; the constructors without a count use one slot.
		shipActions = new ShipAction[concurrentShipments];
	}

	@Override
	public void run() {

		initialize();

		while (!stop) {

			long id = -1;

			try {
				id = queue.take();
			} catch (InterruptedException e) {
				if (stop) {
					return;
				} else {
					continue;
				}
			}

			while (true) {
				synchronized (this) {
					// runFor returns false only when every slot holds a live task; wait releases
					// the lock and retries after 100 ms or on interrupt.
					if (runFor(id)) {
						break;
					} else {
						try {
							this.wait(100);
						} catch (InterruptedException e) {
							if (stop)
								return;
						}
					}
				}
			}
		}
	}

	private synchronized boolean runFor(long id) {

		if (id == -1) {
			return true;
		}

		Order o = OrderBuffer.getInstance().getOrderByPK(id);

		if (o == null || o.hasShipped() || (!o.hasToShip())) {
			return true;
		}

		for (int i = 0; i < shipActions.length; i++) {
			// An order already being shipped by a live task counts as handled, so a duplicate
			// queue entry never ships it twice at once.
			if (shipActions[i] != null && !shipActions[i].isDone() && (shipActions[i].id == id))
				return true;
		}

		for (int i = 0; i < shipActions.length; i++) {
			if (shipActions[i] == null || shipActions[i].isDone()) {
				shipActions[i] = new ShipAction(this, module, id);
				shipActions[i].start();
				return true;
			}
		}

		return false;
	}

	protected void initialize() {
		// Called from run, so currentThread is this update thread itself.
		Thread.currentThread().setName(module.getShipName() + "UpdateThread");
		trace.info(module.getShipName() + " Update Thread started with "
				+ shipActions.length + " concurrent threads.");
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
	}

	public void clear() {
		queue.clear();
	}

	public void addOrder(long id) {
		queue.add(id);
	}

	public void shutdown() {
		stop = true;
		this.interrupt();
	}
}
