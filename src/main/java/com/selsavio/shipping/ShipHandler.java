/*
 * Coordinates shipping: preparing an order to ship, recording it as shipped or voided, and
 * matching each order to a shipping module plugin by its ship via. A single lazily created
 * instance listens for order-saved events and uses a CallDelayer to batch rebuilds of the queue of
 * orders set to ship but not shipped. rebuildShipQueues splits that queue by module and hands each
 * part to the module's queue builder, while the ProgressReporter methods expose the counters.
 * setToShip and dontShip start background tasks under a progress dialog.
 */
package com.selsavio.shipping;

import com.selsavio.config.Preferences;
import com.selsavio.data.OrderBuffer;
import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.events.OrderSavedEvent;
import com.selsavio.insurance.InsuranceTypeProviders;
import com.selsavio.localization.Locale;
import com.selsavio.model.StatisticsPeer;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.ShipType;
import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.SecondaryLabelModule;
import com.selsavio.plugins.ShippingModule;
import com.selsavio.plugins.ShippingModuleGeneralImpossibilityException;
import com.selsavio.plugins.ShippingModuleQueueBuilder;
import com.selsavio.printing.JasperForm;
import com.selsavio.printing.PrintSpool;
import com.selsavio.ui.messageconsole.MessageConsole;
import com.selsavio.util.CallDelayer;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.ProgressReporter;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SStandardDialog;
import com.selsavio.util.gui.TaskProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;

public class ShipHandler implements ProgressReporter {
	private static Logger log = Logger.getLogger(ShipHandler.class);
	private static Logger trace = Logger.getLogger("trace");
	
	/**
	 * This value and REBUILD_MAX_TIME are passed to the CallDelayer that batches rebuild requests.
	 */
	private static final int REBUILD_COLLECTION_TIME = 500;
	private static final int REBUILD_MAX_TIME = 30000;
	
	private static ShipHandler instance;

	private int totalWork = -1;
	private int workDone = 0;
	private String workTask = "Working...";
	private ShippingModuleQueueBuilder currentShipper;
	/**
	 * Ids from the last rebuild; null until the first rebuild runs, which isInQueue treats as an
	 * empty queue.
	 */
	private long[] currentShipQueueIds;

	private final CallDelayer rebuildDelayer;
	
	private ShipHandler() {
		// The callback invokes rebuildShipQueues by name, so renaming that method breaks delayed
		// rebuilds.
		rebuildDelayer = new CallDelayer(new Callback(this, "rebuildShipQueues"), REBUILD_COLLECTION_TIME, REBUILD_MAX_TIME, false);
		EventManager.addHandler(OrderSavedEvent.class, this, "handleOrderSaved");
		// Schedules the first queue build as soon as the instance exists.
		rebuildDelayer.callSoon();
	}
	
	/**
	 * Synchronized so concurrent first calls create one instance and register the event handler
	 * once.
	 */
	synchronized public static ShipHandler getInstance() {
		if (instance == null)
			instance = new ShipHandler();
		return instance;
	}
	
	public void handleOrderSaved(Event e) {
		Order o = (Order)e.getSource();
		// Also rebuilding for orders in the last queue lets an order that was taken off to-ship
		// leave the queue.
		if (o.hasToShip() || ShipHandler.getInstance().isInQueue(o.getTrueIdLong())) {
			rebuildDelayer.callSoon();
		}
	}
	
	/**
	 * Outcomes differ by case: an empty ship via only adds a warning and returns normally, an
	 * unknown module throws the hard exception, a failed module check throws the soft exception
	 * with the order still set to ship, and an impossibility from the module or insurance check
	 * clears the flag and throws the hard exception.
	 */
	public static void prepareOrderToShip(Order o) throws PrepareToShipHardException, PrepareToShipSoftException {
		// Send out an event so 3rd party shipModules can do things pre-ship.
		EventManager.sendEventAndWait(new OrderWillShipEvent(o.getTrueIdLong()));

		if (o.getShipVia().isEmpty()) {
			MessageConsole.addLineToHeader(
					"Shipping Warnings",
					Locale.getSString("SHIPIT_ERROR"),
					"No ship via was specified for " + o + ".", true);
			return;
		}
		ShippingModule sm = getShippingModuleForOrder(o);
		if (sm == null) {
			MessageConsole.addLineToHeader(
					"Shipping Warnings",
					Locale.getSString("SHIPIT_ERROR"),
					(o + " has an unknown Ship Via setting. Please make ").concat( 
					"the appropriate selection by double clicking ").concat(
					"the order and adjusting the Ship Via field."), true);
			
			// No error message here as we did it above.
			throw new PrepareToShipHardException();
		}
		
		// The flag is set before verification, so a soft failure leaves the order set to ship.
		if (! o.hasShipped()) o.setToShip(true, false);
		try {
			if (! sm.verifyAndMakeWarnings(o)) {
				throw new PrepareToShipSoftException();
			}
			
			if (! InsuranceTypeProviders.getInstance().verifyAndMakeWarnings(o)) {
				// TODO: Log it
				throw new ShippingModuleGeneralImpossibilityException();
			}
		} catch (ShippingModuleGeneralImpossibilityException e) {
			o.setToShip(false, false);
			PrepareToShipHardException pe = new PrepareToShipHardException();
			// Keeps the module or insurance failure as the cause of the hard exception.
			pe.initCause(e);
			throw pe;
		}
	}
	
	/**
	 * Order of steps: clear to-ship, mark shipped and read-only, stamp the time, run plugin
	 * processors, queue printing, trace, record statistics unless this is a sample label, then
	 * announce the shipment.
	 */
	public static void processShippedOrder(Order o, boolean sampleLabel) {
		o.setToShip(false, true);
		o.setShipped(true);
		o.setEditable(false); // Make this read-only from now on.
		// Stored in whole seconds; the division truncates, so 12,345 ms becomes 12.
		o.setShipTime(new DBLong(new Date().getTime() / 1000));
		processShippedOrderThirdparty(o, sampleLabel);
		
		if (! Preferences.getInstance().noAutoPrint()) {
			PrintSpool.addOrder(o.getTrueIdLong());
		}
		String tracks="";
		// Builds a comma-terminated list, e.g. boxes A1 and B2 give "A1,B2,".
		for (OrderBox box: o.getBoxes()) {
			tracks += box.getTrackingNumber() + ",";
		}
		trace.info(o + " shipped with " + o.getShipVia() + "/" + o.getShipType() + ", tracking number(s): " + tracks);
		if (! sampleLabel) {
			for (OrderBox box: o.getBoxes()) {
				// One statistics entry is logged per box, using the box cost with order fallback.
				StatisticsPeer.logLabelCreation(
						o.getShipVia().toString(),
						o.getShipType().toString(),
						box.getShipCostWithOrderFallback());
			}
		}
		EventManager.sendEvent(new OrderDidShipEvent(o.getTrueIdLong()));
	}

	/**
	 * Only plugins implementing OrderShippedProcessor are called, in the plugin iterator's order.
	 */
	private static void processShippedOrderThirdparty(Order o, boolean sampleLabel) {
		java.util.Iterator<Plugin> plugins = PluginManager.pluginIterator();
		while (plugins.hasNext()) {
			Plugin p = plugins.next();
			if (OrderShippedProcessor.class.isAssignableFrom(p.getClass())) {
				OrderShippedProcessor preparator = (OrderShippedProcessor)p;
				preparator.processShippedOrder(o, sampleLabel);
			}
		}
	}
	
	/**
	 * Secondary label data is prepared once per label type: a custom field named by the prefix
	 * plus the label id is set to "1" after a successful preparation, and a value of "1" skips it
	 * on later prints. A missing module posts a message and throws, which cancels the print.
	 */
	public static void prepareToPrint(Order o, JasperForm targetForm) throws ShippingModuleGeneralImpossibilityException {
		String sl = targetForm.getSecondaryLabel();
		if (sl != null && sl.length() > 0) {
			SecondaryLabelModule slm = getSecondaryLabelModuleFor(sl);
			if (slm == null) {
				log.warn("No " + sl + " secondary label generator available.");
				MessageConsole.addLineToHeader(
						"Other Messages",
						"Print Error",
						("The selected form requires an extra label identified as '" + sl + "', ").concat(
								"but there is no suitable module installed for this type of label.").concat(
								"Print cancelled."));
				throw new ShippingModuleGeneralImpossibilityException();
			}

			String cid = Order.CustomNames.SECONDARY_PREPARE_STAGE_DONE_PREFIX.getName();
			cid += sl;
			if (o.getCustom(cid) == null ||
					!o.getCustom(cid).equals("1")) {
				// The order lock is held only while preparing and storing the done flag.
				OrderBuffer.getInstance().getOrderLock(o);
				try {
					if (slm.prepareSecondaryLabelData(o)) {
						o.setCustom(cid, "1");
					}
				} finally {
					OrderBuffer.getInstance().releaseOrderLock(o);
				}
			}
		}
	}

	/**
	 * Undoes shipping: clears every secondary-label done flag so labels are prepared again on the
	 * next print, makes the order editable, and resets ship cost and time on the order and each
	 * box.
	 */
	public static void voidOrder(Order o) {
		String tracks="";
		for (OrderBox box: o.getBoxes()) {
			tracks += box.getTrackingNumber() + ",";
		}
		trace.info("Voiding " + o + " with " + o.getShipVia() + "/" + o.getShipType() + ", tracking number(s): " + tracks);
		Map<String, String> m = o.getCustomMap();
		for (String key: m.keySet()) {
			if (key.startsWith(Order.CustomNames.SECONDARY_PREPARE_STAGE_DONE_PREFIX.getName())) {
				o.setCustom(key, null);
			}
		}
		o.setToShip(false, false);
		o.setShipped(false);
		o.setEditable(true);
		o.setActualShipCost(new DBMoney());
		o.setShipTime(new DBLong());
		for (int i = 0 ; i < o.getBoxes().length ; i ++) {
			OrderBox box = o.getBox(i);
			box.setActualShipCost(new DBMoney());
			box.setShipTime(new DBLong());
		}
	}
	
	/**
	 * One entry per installed shipping module, in iterator order.
	 */
	public static String [] getAvailableShipSystems() {
		ArrayList<String> res = new ArrayList<String>(1);
		java.util.Iterator<ShippingModule> ism = PluginManager.shippingModuleIterator();
		while (ism.hasNext()) {
			res.add(ism.next().getShipName());
		}

		return (String[])res.toArray(new String[0]);
	}

	public static ShipType [] getAvailableShipTypes(Order o) {
		ShippingModule sm = getShippingModuleForOrder(o);
		if (sm == null)
			return new ShipType[]{new ShipType("Default")};
		return sm.getShipTypes(o);
	}
	
	/**
	 * For unshipped orders the lookup tries the exact primary ship name, then the dirty name
	 * ignoring case, then legacy names, and returns the first hit. For shipped orders the first
	 * module matching any of the three names that can also make a label for the order wins.
	 * Returns null for an empty ship via or no match.
	 */
	public static ShippingModule getShippingModuleForOrder(Order o) {
		if (o.getShipVia().isEmpty())
			return null;
		
		if (! o.hasShipped()) {
			// 1. Get primary.
			ShippingModule res = getPrimaryShippingModuleFor(o.getShipVia());
			if (res != null) return res;
			// 2. Try the dirty names. Dirty takes precedence over legacy.
			for (ShippingModule sm : PluginManager.getShippingModules()) {
				if (o.getShipVia().toString("").equalsIgnoreCase(sm.getDirtyShipName()))
					return sm;
			}
			// 3. Try the legacy names.
			for (ShippingModule sm : PluginManager.getShippingModules()) {
				if (SUtility.stringMatch(o.getShipVia().toString(""), sm.getLegacyShipNames()))
					return sm;
			}
		} else {
			// There could be more than 1 possibility. We're interested in getting the right one.
			for (ShippingModule sm : PluginManager.getShippingModules()) {
				if (sm.getShipName().equalsIgnoreCase(o.getShipVia().toString()) ||
						sm.getDirtyShipName().equalsIgnoreCase(o.getShipVia().toString()) ||
						((SUtility.stringMatch(o.getShipVia().toString(""), sm.getLegacyShipNames())))) {
					if (sm.canMakeLabelFor(o))
						return sm;
				}
			}
		}
		return null;
	}
	
	public static ShippingModule getPrimaryShippingModuleFor(DBString shipVia) {
		if (shipVia.isEmpty())
			return null;
		
		ShippingModule res = null;
		for (ShippingModule sm : PluginManager.getShippingModules()) {
			if (sm.getShipName().equalsIgnoreCase(shipVia.toString())) {
				// Two modules sharing a ship name are an error, not a choice.
				if (res != null)
					throw new AssertionError("Multiple ship modules for " + shipVia + ".");
				res = sm;
			}
		}
		return res;
	}

	public static SecondaryLabelModule getSecondaryLabelModuleFor(String identifier) {
		if (identifier == null || identifier.length() == 0) return null;
		for (SecondaryLabelModule sm: PluginManager.getSecondaryLabelModules()) {
			// Case-insensitive; the first module with a matching identifier wins.
			if (sm.getLabelTypeIdentifier().equalsIgnoreCase(identifier.toString()))
				return sm;
		}
		return null;
	}
	
	/**
	 * Synchronized with rebuildShipQueues, so it never sees the queue array while a rebuild
	 * replaces it.
	 */
	synchronized public boolean isInQueue(long orderid) {
		// No queue has been built yet.
		if (this.currentShipQueueIds == null) return false;
		for (long inQueue: this.currentShipQueueIds) {
			if (orderid == inQueue) return true;
		}
		return false;
	}
	
	/**
	 * Every module gets a list up front, so each queue builder receives a queue even when it has
	 * no orders. Orders with no module get a ship error and have to-ship cleared under their lock.
	 * Any exception, including one reported by a builder, is logged, shown in a dialog and turns
	 * into a false result, which skips the remaining modules. HashMap order decides which module
	 * runs first.
	 */
	synchronized public boolean rebuildShipQueues() {
		currentShipper = null;
		workTask = "Preparing to ship...";
		OrderBuffer buffer = OrderBuffer.getInstance();
		try {
			this.currentShipQueueIds = buffer.getOrderIds(OrderBuffer.SEARCH_SET_TO_SHIP_NOT_SHIPPED);
			totalWork = currentShipQueueIds.length;
			
			ArrayList<ShippingModule> sms = PluginManager.getShippingModules();
			
			HashMap<ShippingModule, ArrayList<Long>> splits = new HashMap<ShippingModule, ArrayList<Long>>();
			for (ShippingModule sm: sms) {
				splits.put(sm, new ArrayList<Long>());
			}
			
			for (long id : this.currentShipQueueIds) {
				Order o = buffer.getOrderByPK(id);
				ShippingModule sm = ShipHandler.getShippingModuleForOrder(o);
				if (sm == null) {
					MessageConsole.addShipError(o, "The Ship Via is unknown.");
					buffer.getOrderLock(o);
					try {
						o.setToShip(false, false);
					} finally {
						buffer.releaseOrderLock(o);
					}
				} else {
					trace.debug("Adding " + o + " to " + sm + " list.");
					splits.get(sm).add(id);
				}
			}
			
			for (ShippingModule sm: splits.keySet()) {
				ShippingModuleQueueBuilder qb = sm.getQueueBuilder();
				// Set while setQueue runs so getWorkDone can include the builder's progress.
				currentShipper = qb; /* Allow for % complete. */
				trace.info("Processing " + sm + " list with " + splits.get(sm).size() +" orders.");
				qb.setQueue(SUtility.toLong(splits.get(sm)));
				// Builders report failure through getException rather than throwing, so it is
				// rethrown here to reach the handler below.
				if (qb.getException() != null) {
					throw qb.getException();
				}
				
				/*
				 * Done with the shipper. The toShip should have been set
				 * to false in the process. 
				 */
				currentShipper = null;
				// Adds the finished builder's total to the running done count.
				workDone += qb.getTotalWork();
			}
			return true;
		} catch (Exception e) {
			log.error(e, e);
			SStandardDialog.displayErrorDialog(
					"Unable to queue some orders for shipping.");
			return false;
		}
	}

	public int getTotalWork() {
		return totalWork;
	}

	public int getWorkDone() {
		// While a builder is active, its done count is added into the stored workDone on every
		// call.
		if (currentShipper != null) {
			workDone += currentShipper.getWorkDone();
		}
		return workDone;
	}

	public String getWorkTask() {
		return workTask;
	}

	public static void setToShip(long[] ids) {
		// The task runs under TaskProgressDialog, which reads its progress and cancel support.
		SetToShipTask setToShipTask = new SetToShipTask(ids);
		TaskProgressDialog.execute(setToShipTask);
	}

	public static void dontShip(long[] ids) {
		// Same pattern as setToShip, with DontShipTask doing the work.
		DontShipTask dontShipTask = new DontShipTask(ids);
		TaskProgressDialog.execute(dontShipTask);
	}
}
