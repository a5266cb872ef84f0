package com.selsavio.plugins;

import com.selsavio.base.Rs;
import com.selsavio.data.OrderInspectorBoxRow;
import com.selsavio.data.OrderInspectorRow;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.ShipType;
import com.selsavio.ui.activity.ActivityDisplayManager;
import com.selsavio.ui.activity.ActivityHandle;
import com.selsavio.ui.orders.OrdersController;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBString;
import com.selsavio.util.DBTimeOfDay;
import com.selsavio.util.PropertyAccessor;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Base for shipper plugins. Orders are matched to a module by getShipName(), which also serves as
 * its label type and appears in activity and error messages.
 */
public abstract class ShippingModule extends LabelModule {
	
	/** Return the name of this module's shipper, eg "DHL". */
	public abstract String getShipName();
	
	/** If the name of the ship via should be different from the shipper name,
	 *  return it here.  */
	public String getDirtyShipName() {
		return this.getShipName();
	}

	/** If the shipper used to be called something else, return that stuff here.  This
	 *  is mostly useful during migrations. */
	public String[] getLegacyShipNames() {
		return new String[] {};
	}
	
	public boolean canMakeLabelFor(Order o) {
		// The order's ship via, read as "" when unset, must equal getShipName() ignoring case.
		// Neither getDirtyShipName() nor the legacy names are consulted here.
		return o.getShipVia().toString("").equalsIgnoreCase(getShipName());
	}
	
	@Override
	public String getLabelTypeIdentifier() {
		// The label type is keyed by the shipper name, so renaming getShipName() changes the label
		// type too.
		return this.getShipName();
	}
	
	public ShipType[] getShipTypes(Order o) {
		// The default ignores the order and offers every ship type. Override to narrow the list
		// per order.
		return this.getAllShipTypes();
	}
	
	/** Return a list of all the ship types this shipper has available.
	 *  @return All ship types the user could potentially have available. */
	public abstract ShipType[] getAllShipTypes();
		
	/** Return the ShipType with the given name.  If not found, return
	 *  an instance of ShipType.Unknown with that name. */
	public ShipType getShipType(DBString name) {
		for (ShipType type : this.getAllShipTypes())
			if (name.equals(type))
				return type;
		// Names that match nothing fall back to an Unknown type carrying that name, so callers
		// always get a ShipType back.
		return ShipType.unknownWithName(name);
	}
	
	public abstract ShippingModuleQueueBuilder getQueueBuilder();

	/** Return a list of valid package type strings for this module.<br>
	 *  The first one returned should be a "safe" default. */
	public String[] getPackageTypes() {
		return new String[] {"Standard"};
	}
	
	public DBString getEffectivePackageType(OrderBox orderBox) {
		// A box whose package type is not in getPackageTypes() gets the first entry instead. With
		// {"Standard"}, a box typed "Tube" reports "Standard". An empty list keeps the box's own
		// value.
		if (this.getPackageTypes().length != 0 && !Arrays.asList(this.getPackageTypes()).contains(orderBox.getPackageType().toString(null))) {
			return new DBString(this.getPackageTypes()[0]);
		} else {
			return orderBox.getPackageType();
		}
	}

	/**
	 * Report that the given order is shipping to the ActivityDisplayManager.
	 * Use reportShippingDone() to signal completion.
	 */
	public final synchronized void reportShippingActivity(Order o) {
		ActivityDisplayManager mgr = ActivityDisplayManager.getInstance();
		ActivityHandle ah = mgr.registerActivityStart(ActivityDisplayManager.ActivityType.SHIPPING, this.getShipName() + " is shipping " + o + ".");
		// Keeps one handle per order id. Reporting the same order again finishes the older handle
		// so it does not stay open in the display.
		ActivityHandle prevAH = this.orderActivities.get(o.getTrueIdLong());
		if (prevAH != null) prevAH.finish();
		this.orderActivities.put(o.getTrueIdLong(), ah);
	}
	
	/**
	 * Throws when no activity is open for the id, including a second call for the same id, because
	 * the entry is removed once finished.
	 */
	public final synchronized void reportShippingDone(Long trueid) {
		ActivityHandle ah = this.orderActivities.get(trueid);
		if (ah == null) throw new IllegalArgumentException("Unknown order activity.");
		ah.finish();
		this.orderActivities.remove(trueid);
	}

	/** Override this method if "Track Shipping" navigation command should be enabled */
	public boolean hasTrackingWindow() {
		return false;
	}

	/** Override this method to show tracking numbers in a special window managed by the plugin. */
	public void showTrackingWindow(String[] trackingNumbers, Long[] ids) {
		// Only call this when hasTrackingWindow() returns true.
		throw new UnsupportedOperationException("Plugin " + this.getDebugName() + " does not provide a tracking window.");
	}

	/** Return uniquely-defined per-order options to be displayed in the order inspector.
	 *  (Do not include standard options like signature.)   */
	public OrderInspectorRow[] getPerOrderOptions() {
		return new OrderInspectorRow[] {};
	}
	
	/** Return settings for a given package to be displayed in the order inspector. */
	public OrderInspectorBoxRow[] getPerPackageOptions() {
		return new OrderInspectorBoxRow[] {};
	}
	
	/** Set settings for the given order based on the shipper-specific settings. */
	public void setOrderDefaults(Order o) {
		// do nothing.
	}

	/** Provide a list of insurance types for display in the order inspector based
	 *  on the current form settings. If insurance is not provided by your plugin,
	 *  leave it as the default empty list. */
	public String[] getInsuranceTypes(OrderBox orderBox) {
		return new String[] {};
	}
	
	/** Provide a value to display near the user-selectable $ amount insured field
	 *  indicating what you want the default value to be for the current ship type
	 *  and user settings. */
	public DBString getInsuranceValueIndicator(OrderBox orderBox) {
		return new DBString();
	}

	/** If you need to export any secondary files associated with the order,
	 *  do it here.  Don't export the label file itself in this method. */
	public void exportSecondaryDocuments(Order o, OrderBox orderBox, File targetDir, boolean notifyUser) throws IncompleteDataException {}

	/**
	 * Return true here when overriding updateRatesFor(), whose default throws.
	 */
	public boolean hasRatesSupport() {
		return false;
	}
	
	/** Get shipping rates from shipping carrier for the given order.
	 *  You must also implement hasRatesSupport() if you override this.
	 */
	public void updateRatesFor(Order order) {
		throw new UnsupportedOperationException("Plugin " + this.getDebugName() + " does not provide rates");
	}

	/**
	 * Perform shipping on the given order, returning true if it's been shipped.
	 * */
	public boolean shipImpl(Order o) 
	throws Exception {
		// The default ships nothing and reports false.
		return false;
	}
	
	/** This returns the list of freezers to put on the setting of your choice,
	 *  or null if there are none. */
	public Order.Freezer[] getOrderFreezers() {
		// Null, not an empty array, means there are no freezers.
		return null;
	}

	/** Attempts to void the order.<br>
	 *  <br>
	 *  If there are additional steps that need to be taken on the shipper
	 *  side to make the order not charge for shipping, take them now.
	 *  
	 *  @throws VoidException to indicate that voiding the order failed. */
	public void voidImpl(Order order) throws VoidException {
		// For implementing classes!
	}

	/** Pops up a window which voids all the selected orders.  The Order=>ShippingModule
	 *  lookup is in VoidingProcess. */
	public void voidSelectedOrders() {
		// Takes every selected order, not only this shipper's. VoidingProcess looks up each
		// order's own module.
		VoidingProcess voider = new VoidingProcess(this, OrdersController.getInstance().getSelectedOrderPKs());
		voider.startExecution();
	}
		
	/**
	 * Plain HashMap, touched only inside the synchronized report methods.
	 */
	private final HashMap<Long, ActivityHandle> orderActivities = new HashMap<Long, ActivityHandle>();
	
	private static final PropertyAccessor<DBTimeOfDay> dailyShipTime =
		new SettingPropertyAccessor("DAILY_SHIP_TIME").withConversionTo(DBTimeOfDay.class);
	public DBTimeOfDay getDailyShipTime() {
		// A stored setting that is set wins. Otherwise the module default applies, which is unset
		// unless overridden.
		return dailyShipTime.getValue(this).isSet() ? 
			dailyShipTime.getValue(this) : this.getDefaultDailyShipTime();
	}
	
	/** The daily ship time to use if none is specified.  Leave this as unset
	 *  to make shipping happen asap. */
	protected DBTimeOfDay getDefaultDailyShipTime() {
		return new DBTimeOfDay();
	}
	
	public void setDailyShipTime(DBTimeOfDay dailyShipTime) {
		// The accessor is shared by all modules, but each call passes this module, so the value is
		// kept per module.
		ShippingModule.dailyShipTime.setValue(this, dailyShipTime);
	}
	
	/**
	 * Returns now, or the same clock time on the next day once today's ship time has been reached.
	 * With 15:30 set, 15:29 stays today, while 15:30 and 16:05 move to tomorrow.
	 */
	public DBLong getEffectiveFutureShipTime(Order order) {
		// Do not use anything but now for now (heh).
		DateTime shipTime = Rs.getInstance().getTimeNow();
		// Consult default daily ship time (if set) for later ship time
		if (this.getDailyShipTime().isSet()) {
			int hour = shipTime.getHourOfDay();
			int minute = shipTime.getMinuteOfHour();
			if (hour > this.getDailyShipTime().getHours() ||
					(hour == this.getDailyShipTime().getHours() && minute >= this.getDailyShipTime().getMinutes())) {
				shipTime = shipTime.plusDays(1);
			}
		}
		return new DBLong(shipTime.toDate());
	}

	/** Returns false if you want the shipping monkey to validate 
	 *  even without a weight. True by default. */
	public boolean isWeightRequired() {
		return true;
	}
	
	/** Returns true if this module is set up properly, false if this module
	 *  is missing some setting and is not yet ready to perform automated
	 *  shipping. */
	public boolean isConfigured() {
		return true;
	}
	
	public Map<DBString, DBString> getContentTypeMapping() {
		// Null means no mapping, and getContentType() then returns its input unchanged.
		return null;
	}
	
	public DBString getContentType(DBString contentType) {
		Map<DBString, DBString> mapping = this.getContentTypeMapping();
		// Content types missing from the mapping pass through unchanged.
		return mapping == null || !mapping.containsKey(contentType) ? contentType : mapping.get(contentType);
	}
	
	/** If this module is set up in test mode (as appropriate for that particular shipper),
	 *  return true here.
	 */
	public boolean isTestMode() {
		return false;
	}
	
	public AddressValidationResult validateAddress(Order order, OrderAddress orderAddress, boolean bypassUpdate) {
		// The default performs no validation and returns a new result.
		return new AddressValidationResult();
	}
	
	public void openAddressVerificationDialogWithOrders(final long[] trueIds) {
		// sub-classes can implement this for opening focus on address verification window
	}
	
}
