package com.selsavio.orders;

import com.selsavio.data.FieldDescription;
import com.selsavio.model.ModelEntry;
import com.selsavio.util.Bag;
import com.selsavio.util.DBDate;
import com.selsavio.util.DBInt;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base class for the order classes. Anything and everything reused between
 * the order classes goes here.
 * 
 */
public abstract class OrderBase extends ModelEntry {

	public static final String DEFAULT_NAMESPACE = "";
	/**
	 * SQL form of the default namespace test; it must stay in step with DEFAULT_NAMESPACE.
	 */
	public static final String DEFAULT_NAMESPACE_SQL = "(namespace = '')";

	private DBInt trueId = new DBInt();

	private boolean archived = false;

	private DBMoney billedShipCost = new DBMoney();
	private DBMoney billedTax = new DBMoney();

	private boolean editable = true;

	private String id; // don't use the attribute system for the id.
	private DBLong importTime = new DBLong();
	private DBString message = new DBString();
	private DBLong numberId = new DBLong();
	private DBMoney shipCost = new DBMoney();
	private DBLong shipTime = new DBLong();
	private DBLong futureShipTime = new DBLong();
	private DBString shipType = new DBString();
	private DBString shipVia = new DBString();
	private DBString source = new DBString();
	private int status = 0;
	private DBMoney subTotal = new DBMoney();
	/**
	 * -1 means the order time has not been set.
	 */
	private long time = -1;
	private DBMoney total = new DBMoney();
	private String namespace = DEFAULT_NAMESPACE;
	private DBDate printDate = new DBDate();

	private transient OrderAddress shippingAddress = new OrderAddress();
	private transient OrderAddress billingAddress = new OrderAddress();
	private transient OrderAddress fromAddress = new OrderAddress();

	/**
	 * Transient fields are excluded from Java serialization, so aliases, custom fields, boxes and
	 * addresses are not written with the order.
	 */
	private transient Bag<OrderAlias> aliasIds = new Bag<OrderAlias>();

	private transient Bag<OrderCustomField> customFields = new Bag<OrderCustomField>();
	/**
	 * Kept ordered by box number by addBox.
	 */
	private final transient ArrayList<OrderBox> boxes = new ArrayList<OrderBox>();

	/**
	 * The three default addresses are registered as dependent children from the start. The address
	 * setters later swap that registration.
	 */
	public OrderBase() {
		addModelEntryDependentChild(shippingAddress);
		addModelEntryDependentChild(billingAddress);
		addModelEntryDependentChild(fromAddress);
	}

	public void addAlias(OrderAlias alias) {
		// A duplicate alias returns before set(), so it changes nothing.
		if (aliasIds.contains(alias)) {
			return;
		}
		set();
		aliasIds.add(alias);
		addModelEntryDependentChild(alias);
	}

	public void setAliases(OrderAlias[] aliasArray) {
		set();
		synchronized (aliasIds) {
			for (OrderAlias alias : aliasIds) {
				removeModelEntryDependentChild(alias);
			}
			// The bag is replaced before re-adding, so addAlias drops repeated entries within
			// aliasArray. set() runs even when the aliases are unchanged.
			aliasIds = new Bag<OrderAlias>();
			for (OrderAlias alias : aliasArray) {
				addAlias(alias);
			}
		}
	}

	public void addBox(OrderBox box) {
		set();
		// insert after the last box whose box number is smaller than this
		// box's number.
		int insertionPoint = 0;
		for (int i = 0; i < boxes.size(); i++) {
			// The duplicate test is by identity, not equals. set() has already run when this
			// throws.
			if (boxes.get(i) == box) {
				throw new IllegalStateException("a single box can't be added more than once to an order");
			}
			// Boxes are kept sorted, so insertionPoint ends just after the last smaller number.
			// Example: numbers [1,3,3,5] plus a new 3 gives index 1, so the new box goes before
			// the existing 3s.
			if (boxes.get(i).getBoxNumber().asInt() < box.getBoxNumber().asInt()) {
				insertionPoint = i + 1;
			}
		}
		boxes.add(insertionPoint, box);
		addModelEntryDependentChild(box);
	}

	public Bag<OrderAlias> getAliasesBag() {
		// Returns a clone, so changes to the returned bag do not reach the order.
		return (Bag<OrderAlias>) aliasIds.clone();
	}

	// Minor custom field stuff.

	public Map<String, String> getAllCustomFields() {
		return (Map<String, String>) customFields.clone();
	}

	public DBMoney getBilledShipCost() {
		return billedShipCost;
	}

	public DBMoney getTax() {
		return billedTax;
	}

	public OrderAddress getBillingAddress() {
		return billingAddress;
	}

	/**
	 * This is intended so that each class doesn't have to independently decide
	 * which address is the *real* address by falling back on the shipping as
	 * the billing if one isn't provided.
	 */
	public OrderAddress getEffectiveBillingAddress() {
		// A billing address that is empty falls back to the shipping address.
		return getBillingAddress().isNotEmpty() ? getBillingAddress() : getShippingAddress();
	}

	/**
	 * Returns the box at the provided index in the list of boxes that this
	 * order contains.
	 */
	public OrderBox getBox(int index) {
		return boxes.get(index);
	}

	/**
	 * Returns a bag of boxes that have been added to this order.
	 */
	public Bag<OrderBox> getBoxesBag() {
		return new Bag<OrderBox>(boxes);
	}

	/**
	 * Returns an array of boxes that have been added to this order.
	 */
	public OrderBox[] getBoxes() {
		return boxes.toArray(new OrderBox[0]);
	}

	public Map<String, String> getCustomMap() {
		return (Map<String, String>) customFields.clone();
	}

	public OrderAddress getFromAddress() {
		return fromAddress;
	}

	/**
	 * the id is inaccessible but this call is provided as the 'getId' most
	 * classes will implement and the method is more fluent as opposed to
	 * exposing the data member.
	 */
	public String getId() {
		return id;
	}

	public DBLong getImportTime() {
		return importTime;
	}

	/**
	 * @param i
	 *            the overall position the item has within the order
	 * @return the item requested.
	 */
	public OrderItem getItem(int i) {
		// The index runs across all boxes in box order. The full item bag is rebuilt on every
		// call.
		return (OrderItem) getItemsBag().get(i);
	}

	public Bag<OrderItem> getItemsBag() {
		final Bag<OrderItem> items = new Bag<OrderItem>();
		for (final OrderBox b : boxes) {
			for (final OrderItem i : b.getItemsBag()) {
				items.add(i);
			}
		}
		return items;
	}

	public OrderItem[] getItems() {
		return getItemsBag().toArray(new OrderItem[0]);
	}

	public DBString getMessage() {
		return message;
	}

	public DBLong getNumberId() {
		return numberId;
	}

	public DBMoney getActualShipCost() {
		return shipCost;
	}

	public OrderAddress getShippingAddress() {
		return shippingAddress;
	}

	public static FieldDescription fromAddressFieldDescription = OrderAddress.orderAddress.copy().setDisplayName(
			"From Address");

	public static FieldDescription shippingAddressFieldDescription = OrderAddress.orderAddress.copy().setDisplayName(
			"Shipping Address");

	public static FieldDescription billingAddressFieldDescription = OrderAddress.orderAddress.copy().setDisplayName(
			"Billing Address");

	public DBLong getShipTime() {
		return shipTime;
	}

	public DBLong getFutureShipTime() {
		return futureShipTime;
	}
	
	public DBString getShipType() {
		return shipType;
	}

	public DBString getShipVia() {
		return shipVia;
	}

	/**
	 * Used to indicate what the source of a given order was.
	 * 
	 * */
	public DBString getSource() {
		return source;
	}

	public DBMoney getSubTotal() {
		return subTotal;
	}

	/**
	 * returns the time of the order, or -1 if it hasn't been set.
	 */
	public long getTime() {
		return time;
	}

	public DBMoney getTotal() {
		return total;
	}

	public DBInt getTrueId() {
		return trueId;
	}

	/**
	 * Returns the true id as a long, defaulting to -1.
	 */
	public long getTrueIdLong() {
		// Returns -1 when the true id has no value.
		return trueId.asInt(-1);
	}

	public int getTrueStatus() {
		return status;
	}

	public boolean hasAlias(final String alias) {
		return aliasIds.contains(new OrderAlias(alias));
	}

	/**
	 * Determines if the box provided is a box that is part of this order.
	 * 
	 * @param box
	 *            - the box to check instance of.
	 * @return True if the box provided is an instance of a box that exists
	 *         within the order.
	 */
	public boolean hasBoxInstance(OrderBox box) {
		for (final OrderBox b : boxes) {
			if (b == box) {
				return true;
			}
		}
		return false;
	}

	public boolean isArchived() {
		return archived;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * removes all items that in all boxes of the order.
	 */
	public void removeAllItems() {
		for (final OrderBox box : boxes) {
			// Only each box's item bag is replaced; the boxes stay attached to the order.
			box.setItemsBag(new Bag<OrderItem>());
		}
	}

	/**
	 * removes the box passed in from the order. The order will not test if
	 * instance is the object being passed in.
	 */
	public void removeBox(OrderBox boxItem) {
		set();
		// Removal uses equals, not identity.
		boxes.remove(boxItem);
		removeModelEntryDependentChild(boxItem);
	}

	public void setArchived(boolean archive) {
		// An unchanged value returns before set().
		if (archived == archive) {
			return;
		}
		set();
		archived = archive;
	}

	public void setBilledShipCost(DBMoney cost) {
		set();
		billedShipCost = cost;
	}

	public void setTax(DBMoney nTax) {
		set();
		billedTax = nTax;
	}

	public void setBillingAddress(OrderAddress nAddress) {
		set();
		// A null argument becomes an empty address, so the field is never null after this call.
		if (nAddress == null) {
			nAddress = new OrderAddress();
		}
		// remove/add the child in case it is not null.
		if (billingAddress != null) {
			removeModelEntryDependentChild(billingAddress);
		}
		billingAddress = nAddress;
		if (billingAddress != null) {
			addModelEntryDependentChild(billingAddress);
		}
	}

	public void setEditable(boolean value) {
		set();
		editable = value;
	}

	public void setFromAddress(OrderAddress nAddress) {
		set();
		// A null argument becomes an empty address, as in setBillingAddress.
		if (nAddress == null) {
			nAddress = new OrderAddress();
		}
		// remove/add the child in case it is not null.
		if (fromAddress != null) {
			removeModelEntryDependentChild(fromAddress);
		}
		fromAddress = nAddress;
		if (fromAddress != null) {
			addModelEntryDependentChild(fromAddress);
		}
	}

	/**
	 * Sets the primary id for the order. The value can be the same as the num
	 * id field but can also be different.
	 */
	public void setId(String newId) {
		if (newId == null) {
			// AssertionError is thrown whether or not assertions are enabled, and before set()
			// runs.
			throw new AssertionError("Null string provided as primary order id.");
		}
		set();
		id = newId;
	}

	/**
	 * @return the namespace. This value is an internal value and not typically exposed to anybody.
	 */
	public String getNamespace() {
		return namespace;
	}

	/**
	 * @return true if the order uses the default namespace.
	 * */
	public boolean isDefaultNamespace() {
		return DEFAULT_NAMESPACE.equals(getNamespace());
	}

	/**
	 * Sets the namespace of the order.
	 */
	public void setNamespace(String namespace) {
		if (namespace == null) {
			throw new AssertionError("namespace can't be null. It should be string value");
		}
		set();
		this.namespace = namespace;
	}

	public void setImportTime(DBLong nTime) {
		set();
		importTime = nTime;
	}

	public void setMessage(DBString msg) {
		set();
		message = msg;
	}

	public void setNumberId(DBLong numberId) {
		// An equal value returns before set(). setOrderNumber writes the same field without this
		// check.
		if (numberId.equals(this.numberId)) {
			return;
		}
		set();
		this.numberId = numberId;
	}

	public void setOrderNumber(DBLong nOrder) {
		set();
		numberId = nOrder;
	}

	public void setActualShipCost(DBMoney n) {
		set();
		shipCost = n;
	}

	public void setShippingAddress(OrderAddress nAddress) {
		set();
		if (nAddress == null) {
			// A null argument becomes an empty address, as in setBillingAddress.
			nAddress = new OrderAddress();
		}
		// remove/add the child in case it is not null.
		if (shippingAddress != null) {
			removeModelEntryDependentChild(shippingAddress);
		}
		shippingAddress = nAddress;
		if (shippingAddress != null) {
			addModelEntryDependentChild(shippingAddress);
		}
	}

	public void setShipTime(DBLong nTime) {
		set();
		shipTime = nTime;
	}

	public void setFutureShipTime(DBLong futureShipTime) {
		set();
		this.futureShipTime = futureShipTime;
	}

	public void setShipType(DBString nShipType) {
		// Null-safe equality: set() is skipped when both values are equal or both are null.
		if ((shipType != null && shipType.equals(nShipType)) || (shipType == null && shipType == nShipType)) {
			return;
		}
		set();
		shipType = nShipType;
	}

	public void setShipVia(DBString shipVia) {
		// Same null-safe equality check as setShipType.
		if ((this.shipVia != null && this.shipVia.equals(shipVia))
				|| (this.shipVia == null && this.shipVia == shipVia)) {
			return;
		}
		set();
		this.shipVia = shipVia;
	}

	/**
	 * Sets the source for an order. 
	 * */
	public void setSource(DBString source) {
		set();
		this.source = source;
	}

	public void setSubTotal(DBMoney nsTotal) {
		set();
		subTotal = nsTotal;
	}

	public void setTime(long nTime) {
		set();
		time = nTime;
	}

	public void setTotal(DBMoney nTotal) {
		set();
		total = nTotal;
	}

	public void setTrueId(DBInt trueId) {
		set();
		this.trueId = trueId;
	}

	public void setTrueStatus(int status) {
		set();
		this.status = status;
	}

	/**
	 * sets or clears a bit in the status field.
	 */
	public void setTrueStatus(boolean yesno, int statusBit) {
		if (yesno) {
			// Example: status 0b0101 with bit 0b0010 set gives 0b0111. Clearing 0b0100 from 0b0101
			// gives 0b0001.
			setTrueStatus(getTrueStatus() | statusBit);
		} else {
			setTrueStatus(getTrueStatus() & ~statusBit);
		}
	}

	/**
	 * Replaces the custom fields attached to an order.
	 */
	protected synchronized void setCustomFields(Bag<OrderCustomField> newCustomFields) {
		set();

		// The old fields are unregistered before the swap so that no stale children remain.
		for (OrderCustomField cf : customFields) {
			removeModelEntryDependentChild(cf);
		}

		// The given bag is stored as is, not copied. A null bag throws in the loop below.
		customFields = newCustomFields;

		for (OrderCustomField cf : customFields) {
			addModelEntryDependentChild(cf);
		}
	}

	/**
	 * Returns a copy of the custom fields.
	 */
	protected Bag<OrderCustomField> getCustomFieldsCopy() {
		return (Bag<OrderCustomField>) customFields.clone();
	}

	public DBDate getPrintDate() {
		return printDate;
	}

	public void setPrintDate(DBDate printDate) {
		set();
		this.printDate = printDate;
	}
}
