/*
 * Builds the rows of a tree-shaped inspector for a single order. Section rows group fixed
 * children, leaf rows read or write one field of the order, a box or a line item, and header rows
 * build one child row per visible box or per line item each time they are expanded. Rows created
 * here get their context (order, box, item) from the parent's getChildren, so a child's getters
 * depend on that call having run. Getters return placeholder text such as "<not set>" when data is
 * missing, while isSet reports the underlying state. Editable rows cast the incoming value to the
 * type named by getValueClass and write it back. Shipping option sections add rows from the
 * order's shipping module, and for boxes from the per-package providers, after their fixed
 * children.
 */
package com.selsavio.data;

import com.selsavio.config.Preferences;
import com.selsavio.data.inspector.OrderInspectorBoxRowInsuranceValue;
import com.selsavio.data.inspector.OrderInspectorBoxRowUniversalInsuranceType;
import com.selsavio.model.Container;
import com.selsavio.model.ContainerPeer;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderDataStatus;
import com.selsavio.orders.OrderItem;
import com.selsavio.orders.OrderItemBase;
import com.selsavio.plugins.ShippingModule;
import com.selsavio.shipping.ShipHandler;
import com.selsavio.util.DBDecimal;
import com.selsavio.util.DBLength;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBUnsetException;
import com.selsavio.util.DBWeight;
import com.selsavio.util.SUtility;
import com.selsavio.util.inspector.InspectorRowProvider;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Holds the order inspector row implementations as static nested classes.
 * All the rows, along with their children, are defined explicitly here.
 */
public class OrderInspectorRows {
	
	/**
	 * Named grouping row with a fixed set of children and no value of its own. The same child
	 * instances are returned on every expansion, so they always show whichever order the section
	 * currently holds.
	 */
	public static class OrderInspectorRowSection extends OrderInspectorRow {

		/**
		 * Built once in the constructor and never replaced. getChildren only re-stamps the rows,
		 * so callers receive this same array each time.
		 */
		private final OrderInspectorRow[] children; 
		private final String name;
		
		public OrderInspectorRowSection(final String name, final OrderInspectorRow[] children) {
			this.children = children;
			this.name = name;
		}
		
		/**
		 * An empty string keeps the value cell blank, so the section reads as a label only.
		 */
		@Override
		public Object getValue() {
			return "";
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public String getName() {
			return name;
		}
		
		@Override
		public boolean isEditableSpecific() {
			return false;
		}

		@Override
		public InspectorRowProvider[] getChildren() {
			// Order and parent are stamped on every call rather than once. The section can be
			// moved to a different order after construction, and its reused children must follow
			// it.
			for(OrderInspectorRow row : this.children) {
				row.setOrder(getOrder());
				row.setParent(this);
			}
			return children;
		}
		
		@Override
		public boolean hasChildren() {
			// Counts only the fixed children, so a section built with an empty array reports no
			// children. This holds even when a subclass would add dynamic rows in getChildren.
			return children.length > 0;
		}

		@Override
		public boolean equals(Object obj) {
			// Only the base comparison and the name are checked. Two sections with equal names are
			// equal even if their child arrays differ.
			if(!super.equals(obj)) return false;
			OrderInspectorRowSection iobj = (OrderInspectorRowSection)obj;
			// Names match when both are null or when both are non-null and equal strings.
			if((this.name == null) != (iobj.name == null)) return false;
			return this.name == null || this.name.equals(iobj.name);
		}
	}
	

	/**
	 * Represents a section under which all
	 * the order shipping options appear.  This subclass is needed
	 * because these options differ based on which module controls shipping.
	 *
	 */
	public static class OrderInspectorRowShipOptionsSection extends OrderInspectorRowSection {
		
		public OrderInspectorRowShipOptionsSection(final String name, final OrderInspectorRow[] children) {
			super(name, children);
		}

		/**
		 * Returns the fixed children first, then the order's shipping module's per-order rows, in
		 * that order.
		 */
		@Override
		public InspectorRowProvider[] getChildren() {
			// The base call runs before any early return, so the fixed rows get the current order
			// on every path.
			final InspectorRowProvider[] superChildren = super.getChildren();
			// With no order there is no module to ask, so only the fixed rows are shown.
			if(getOrder() == null) return superChildren;
			
			final ShippingModule sm = ShipHandler.getShippingModuleForOrder(getOrder()); 
			// Orders without a shipping module fall back to the fixed rows alone.
			if(sm == null) return superChildren;
			final OrderInspectorRow[] dynamicOptions = sm.getPerOrderOptions();
			// With no module rows, the array from the base call is returned unchanged instead of
			// being copied.
			if(dynamicOptions.length == 0) return superChildren;
			// Module rows receive the order but not this section as parent, unlike the fixed
			// children stamped in the base call.
			for(final OrderInspectorRow row : dynamicOptions) row.setOrder(this.getOrder());
			// The two arrays are joined in order. For example, 3 fixed rows and 2 module rows give
			// a 5-slot array with the module rows at indexes 3 and 4.
			final InspectorRowProvider[] children = new InspectorRowProvider[superChildren.length + dynamicOptions.length];
			for(int i=0;i<superChildren.length;i++) children[i] = superChildren[i];
			for(int i=0;i<dynamicOptions.length;i++) children[i+superChildren.length] = dynamicOptions[i];
			return children;
		}

	}
	
	
	/**
	 * Read-only checkbox that mirrors the order's shipped flag.
	 */
	public static class OrderInspectorRowHasShipped extends OrderInspectorRow {

		@Override
		public String getName() {
			return "Shipped";
		}

		@Override
		public Class getValueClass() {
			return Boolean.class;
		}

		@Override
		public Object getValue() {
			// A missing order shows as unchecked rather than failing.
			if(getOrder() == null) return false;
			return getOrder().hasShipped();
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public String getToolTip() {
			return "Indicates if the order has been shipped"; 
		}
	}
	
	
	/**
	 * Editable checkbox for the order's "to ship" flag. Checking and unchecking go through
	 * different paths.
	 */
	public static class OrderInspectorRowReadyToShip extends OrderInspectorRow {

		@Override
		public String getName() {
			return "To Ship";
		}

		@Override
		public Class getValueClass() {
			return Boolean.class;
		}

		@Override
		public Object getValue() {
			if(getOrder() == null) return false;
			return getOrder().hasToShip();
		}

		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		/**
		 * Writes are ignored when no order is attached.
		 */
		@Override
		public void setValue(final Object value) {
			if(getOrder() == null) return;
			// A null value is treated the same as unchecking, and the flag is cleared directly on
			// the order.
			if(value == null || value == Boolean.FALSE) {
				getOrder().setToShip(false, false);
				return;
			}
			
			// Checking the box goes through ShipHandler with a one-element id array, the same
			// entry point that takes a list of orders.
			final long[] orderIds = new long[] { getOrder().getTrueIdLong() };
			ShipHandler.setToShip(orderIds);
		}

		@Override
		public String getToolTip() {
			return "When To Ship is checked the order is being shipped";
		}
	}

	
	/**
	 * Read-only row showing the order's identifier string, or a blank when no order is attached.
	 */
	public static class OrderInspectorRowPrimaryID extends OrderInspectorRow {

		@Override
		public String getName() {
			return "Primary ID";
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public Object getValue() {
			if(getOrder() == null) return "";
			return getOrder().getId();
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public String getToolTip() {
			return "The unique identifier for this order"; 
		}
	}
	
	
	/**
	 * Editable order number. The editor is told to expect a BigInteger, while display values are
	 * strings built from the stored long.
	 */
	public static class OrderInspectorRowNumericID extends OrderInspectorRow {

		@Override
		public String getName() {
			return "Order Number";
		}

		@Override
		public Class getValueClass() {
			return BigInteger.class;
		}

		@Override
		public Object getValue() {
			if(getOrder() == null) return "";
			// An unset stored number shows a placeholder. isSet reports the same state.
			if(!getOrder().getOrderNumberActual().isSet()) return "<not set>";
			return getOrder().getOrderNumberActual().toString();
		}

		@Override
		public boolean isSet() {
			if(getOrder() == null) return false;
			return getOrder().getOrderNumberActual().isSet();
		}

		/**
		 * A null edit clears the number by storing an unset DBLong.
		 */
		@Override
		public void setValue(final Object value) {
			if(getOrder() == null) return;
			if(value == null) {
				getOrder().setOrderNumber(new DBLong());
				return;
			}
			final BigInteger ival = (BigInteger)value;
			// BigInteger.longValue keeps only the low 64 bits, so an entry above Long.MAX_VALUE is
			// stored with its higher bits dropped.
			getOrder().setOrderNumber(new DBLong(ival.longValue()));
		}
		
		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		@Override
		public String getToolTip() {
			return "The numeric identifier for this order"; 
		}
	}
	
	
	/**
	 * Read-only order date. The stored time is in seconds and turned into a java.util.Date.
	 */
	public static class OrderInspectorRowOrderDate extends OrderInspectorRow {
		@Override
		public Object getValue() {
			if(getOrder() == null) return "";
			// Any time below 1, including 0 and negatives, counts as not set. This matches isSet,
			// which requires a value above 0.
			if(getOrder().getTime() < 1) return "<not set>";
			// Seconds become milliseconds for Date. For example, a stored 1,000,000,000 becomes
			// 1,000,000,000,000 ms.
			return new Date(getOrder().getTime() * 1000);
		}
		
		@Override
		public boolean isSet() {
			if(getOrder() == null) return false;
			return getOrder().getTime() > 0;
		}

		@Override
		public Class getValueClass() {
			return Date.class;
		}

		@Override
		public String getName() {
			return "Order Date";
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public String getToolTip() {
			return "The date the order was placed";
		}
	}

	
	/**
	 * Read-only import time, stored in seconds like the order date but held in a settable wrapper.
	 */
	public static class OrderInspectorRowImportDate extends OrderInspectorRow {
		@Override
		public Object getValue() {
			if(getOrder() == null) return "";
			if(!getOrder().getImportTime().isSet()) return "<not set>";
			// The isSet check above means the default of 0 passed to asLong is not used on this
			// path. The multiplication converts seconds to milliseconds.
			return new Date(getOrder().getImportTime().asLong(0) * 1000);
		}
		
		@Override
		public boolean isSet() {
			if(getOrder() == null) return false;
			return getOrder().getImportTime().isSet();
		}

		@Override
		public Class getValueClass() {
			return Date.class;
		}

		@Override
		public String getName() {
			return "Import Time";
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public String getToolTip() {
			return "The date the order was imported into ReadyShipper";
		}
	}
	
	
	/**
	 * Read-only ship time. The shipped flag is checked before the stored time.
	 */
	public static class OrderInspectorRowShipDate extends OrderInspectorRow {
		@Override
		public Object getValue() {
			if(getOrder() == null) return "";
			// An order that has not shipped shows "<not shipped>" even if a ship time is stored.
			if(!getOrder().hasShipped()) return "<not shipped>";
			if(!getOrder().getShipTime().isSet()) return "<not set>";
			return new Date(getOrder().getShipTime().asLong(0) * 1000);
		}
		
		/**
		 * Only the stored time is checked, not the shipped flag. The row can report set while
		 * displaying "<not shipped>".
		 */
		@Override
		public boolean isSet() {
			if(getOrder() == null) return false;
			return getOrder().getShipTime().isSet();
		}
		@Override
		public Class getValueClass() {
			return Date.class;
		}

		@Override
		public String getName() {
			return "Ship Time";
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public String getToolTip() {
			return "The date the order was shipped";
		}
	}
	
	
	/**
	 * Editable raw subtotal as imported. This row and the other money rows below call getOrder
	 * without a null check, so they expect an order to be attached before any getter runs.
	 */
	public static class OrderInspectorRowImportedSubTotal extends OrderInspectorRow {
		@Override
		public String getName() {
			return "Imported Subtotal";
		}

		@Override
		public Object getValue() {
			return getOrder().getSubTotal();
		}

		@Override
		public Class getValueClass() {
			return DBMoney.class;
		}
		
		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		@Override
		public boolean isSet() {
			return getOrder().getSubTotal().isSet();
		}
		
		@Override
		public void setValue(Object value) {
			// The value is cast to DBMoney. Any other type raises ClassCastException.
			getOrder().setSubTotal((DBMoney)value);
		}
		
		@Override
		public String getToolTip() {
			return "The subtotal of the order according to import data";
		}
	}
	
	
	/**
	 * Read-only subtotal read from getEffectiveSubTotal, shown next to the editable imported
	 * figure.
	 */
	public static class OrderInspectorRowSubTotal extends OrderInspectorRow {
		@Override
		public String getName() {
			return "Subtotal";
		}

		@Override
		public Object getValue() {
			return getOrder().getEffectiveSubTotal();
		}

		@Override
		public Class getValueClass() {
			return DBMoney.class;
		}
		
		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public boolean isSet() {
			return getOrder().getEffectiveSubTotal().isSet();
		}

		@Override
		public String getToolTip() {
			return "The subtotal that will show on the form (based on Charges settings)";
		}
	}
	
	
	/**
	 * Editable raw shipping and handling amount, stored as the order's billed ship cost.
	 */
	public static class OrderInspectorRowImportedShippingAndHandling extends OrderInspectorRow {
		@Override
		public String getName() {
			return "Imported S&H";
		}

		@Override
		public Object getValue() {
			return getOrder().getBilledShipCost();
		}

		@Override
		public Class getValueClass() {
			return DBMoney.class;
		}

		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		@Override
		public boolean isSet() {
			return getOrder().getBilledShipCost().isSet();
		}
		
		@Override
		public void setValue(Object value) {
			// The incoming value must be a DBMoney, as getValueClass declares.
			getOrder().setBilledShipCost((DBMoney)value);
		}

		@Override
		public String getToolTip() {
			return "The shipping and handling of the order according to import data";
		}
	}
	
	
	/**
	 * Read-only shipping and handling read from getEffectiveShippingAndHandling.
	 */
	public static class OrderInspectorRowShippingAndHandling extends OrderInspectorRow {
		@Override
		public String getName() {
			return "S&H";
		}

		@Override
		public Object getValue() {
			return getOrder().getEffectiveShippingAndHandling();
		}

		@Override
		public Class getValueClass() {
			return DBMoney.class;
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public boolean isSet() {
			return getOrder().getEffectiveShippingAndHandling().isSet();
		}

		@Override
		public String getToolTip() {
			return "The shipping and handling that will show on the form (based on Charges settings)";
		}
	}
	
	
	/**
	 * Editable raw tax amount from import data.
	 */
	public static class OrderInspectorRowImportedTax extends OrderInspectorRow {
		@Override
		public String getName() {
			return "Imported Tax";
		}

		@Override
		public Object getValue() {
			return getOrder().getTax();
		}

		@Override
		public Class getValueClass() {
			return DBMoney.class;
		}
		
		@Override
		public boolean isEditableSpecific() {
			return true;
		}
				
		@Override
		public boolean isSet() {
			return getOrder().getTax().isSet();
		}
		
		@Override
		public void setValue(Object value) {
			// The incoming value must be a DBMoney.
			getOrder().setTax((DBMoney)value);
		}

		@Override
		public String getToolTip() {
			return "The tax of the order according to import data";
		}
	}
	
	
	/**
	 * Read-only tax read from getEffectiveTax.
	 */
	public static class OrderInspectorRowTax extends OrderInspectorRow {
		@Override
		public String getName() {
			return "Tax";
		}

		@Override
		public Object getValue() {
			return getOrder().getEffectiveTax();
		}

		@Override
		public Class getValueClass() {
			return DBMoney.class;
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public boolean isSet() {
			return getOrder().getEffectiveTax().isSet();
		}

		@Override
		public String getToolTip() {
			return "The tax that will show on the form (based on Charges settings)";
		}
	}
	
	
	/**
	 * Editable raw order total from import data.
	 */
	public static class OrderInspectorRowImportedTotal extends OrderInspectorRow {
		@Override
		public String getName() {
			return "Imported Total";
		}

		@Override
		public Object getValue() {
			return getOrder().getTotal();
		}

		@Override
		public Class getValueClass() {
			return DBMoney.class;
		}
		
		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		@Override
		public boolean isSet() {
			return getOrder().getTotal().isSet();
		}
		
		@Override
		public void setValue(Object value) {
			// The incoming value must be a DBMoney.
			getOrder().setTotal((DBMoney)value);
		}

		@Override
		public String getToolTip() {
			return "The total of the order according to import data";
		}
	}
	
	
	/**
	 * Read-only total read from getEffectiveTotal.
	 */
	public static class OrderInspectorRowTotal extends OrderInspectorRow {
		@Override
		public String getName() {
			return "Total";
		}

		@Override
		public Object getValue() {
			return getOrder().getEffectiveTotal();
		}

		@Override
		public Class getValueClass() {
			return DBMoney.class;
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public boolean isSet() {
			return getOrder().getEffectiveTotal().isSet();
		}

		@Override
		public String getToolTip() {
			return "The total that will show on the form (based on Charges settings)";
		}
	}
	
	
	/**
	 * Read-only ship cost. It returns either a placeholder string or a DBMoney, depending on the
	 * order's state.
	 */
	public static class OrderInspectorRowActualShipCost extends OrderInspectorRow {
		@Override
		public String getName() {
			return "Ship Cost";
		}

		@Override
		public Object getValue() {
			// An unshipped order shows a placeholder, even when an effective cost is already set.
			if(!getOrder().hasShipped()) {
				return "<order not shipped>";
			}

			if(!getOrder().getEffectiveShipCost().isSet()) {
				return "<not set>";
			}
			return getOrder().getEffectiveShipCost();
		}

		@Override
		public Class getValueClass() {
			return DBMoney.class;
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		/**
		 * Like the ship date row, this ignores the shipped flag, so it can be true while the cell
		 * shows "<order not shipped>".
		 */
		@Override
		public boolean isSet() {
			return getOrder().getEffectiveShipCost().isSet();
		}

		@Override
		public String getToolTip() {
			return "The (estimated) ship cost charged when this order was shipped";
		}
	}
	
	
	/**
	 * Summary row for one address of the order. Its children are one row per address field, all
	 * reading through the same provider.
	 */
	public static class OrderInspectorRowAddress extends OrderInspectorRow {
		
		/**
		 * Decides which of the order's addresses this row shows, and supplies the row's name and
		 * tooltip.
		 */
		private final OrderInspectorAddressRows.AddressProvider addressProvider;
		/**
		 * Assigned only by the int constructor. When the row is built from a provider it stays 0.
		 */
		private int type;
		
		/**
		 * Created once per row and reused on every expansion, so each call to getChildren
		 * re-points these field rows at the current order and provider.
		 */
		protected OrderInspectorAddressRows.OrderInspectorRowAddressLine[] addressRows = new OrderInspectorAddressRows.OrderInspectorRowAddressLine[] {
				new OrderInspectorAddressRows.OrderInspectorRowAddressLineCompany(),
				new OrderInspectorAddressRows.OrderInspectorRowAddressLineFirst(),
				new OrderInspectorAddressRows.OrderInspectorRowAddressLineLast(),
				new OrderInspectorAddressRows.OrderInspectorRowAddressLineAddress1(),
				new OrderInspectorAddressRows.OrderInspectorRowAddressLineAddress2(),
				new OrderInspectorAddressRows.OrderInspectorRowAddressLineCity(),
				new OrderInspectorAddressRows.OrderInspectorRowAddressLineState(),
				new OrderInspectorAddressRows.OrderInspectorRowAddressLineZip(),
				new OrderInspectorAddressRows.OrderInspectorRowAddressLineCountry(),
				new OrderInspectorAddressRows.OrderInspectorRowAddressLinePhone(),
				new OrderInspectorAddressRows.OrderInspectorRowAddressLineEmail(),
				new OrderInspectorAddressRows.OrderInspectorRowAddressLineResidential(),
		};
		
		/**
		 * Wraps the type in a TypeBasedAddressProvider and also keeps the raw type for the
		 * placeholder choice in getValue.
		 */
		public OrderInspectorRowAddress(int type) {
			super();
			this.addressProvider = new OrderInspectorAddressRows.TypeBasedAddressProvider(type);
			this.type = type;
		}
		
		/**
		 * Leaves type at 0, so the "<default>" placeholder is never chosen for rows built this
		 * way.
		 */
		public OrderInspectorRowAddress(final OrderInspectorAddressRows.AddressProvider addressProvider) {
			this.addressProvider = addressProvider;
		}
		
		/**
		 * Asks the provider again on every call, so the address reflects the current order and may
		 * be null.
		 */
		protected OrderAddress getAddress() {
			return this.addressProvider.getAddress(getOrder());
		}
		
		@Override
		public Object getValue() {
			if(getAddress() != null && getAddress().isSet()) {
				// Newlines are replaced with spaces so a multi-line address fits one cell. For
				// example, "A\nB" displays as "A B".
				return getAddress().toString().replaceAll("\n", " ");
			} else if(type == 2) {
				return "<default>";	
			} else {
				return "<not set>";
			}
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public String getName() {
			return this.addressProvider.getName();
		}
		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		@Override
		public OrderInspectorRow[] getChildren() {
			// Returns null, not an empty array, when there is no order or no address. hasChildren
			// gives the matching false.
			if (getOrder() == null || getAddress() == null) return null;
			for(final OrderInspectorAddressRows.OrderInspectorRowAddressLine row : this.addressRows) {
				row.setOrder(getOrder());
				// Every field row shares this row's provider, so all of them read the same
				// address.
				row.setAddressProvider(this.addressProvider);
			}
			return addressRows;
		}

		@Override
		public boolean hasChildren() {
			return getOrder() != null && getAddress() != null;
		}

		@Override
		public boolean equals(Object obj) {
			if(!super.equals(obj)) return false;
			
			final OrderInspectorRowAddress iobj = (OrderInspectorRowAddress)obj;
			// Providers are compared by identity, so two rows built with separate provider
			// instances are never equal.
			if(this.addressProvider != iobj.addressProvider) return false;
			
			// Addresses must be both null, or both present and equal.
			if((getAddress() == null) != (iobj.getAddress() == null)) return false;
			if(getAddress() != null) {
				if(!getAddress().equals(iobj.getAddress())) return false;
			}
			
			return true;
		}

		@Override
		public String getToolTip() {
			return this.addressProvider.getToolTip();
		}
		
	}
	
	
	/**
	 * Editable carrier choice. The edit value is the stored ship-via, while the display uses the
	 * order's display variant.
	 */
	public static class OrderInspectorRowShipVia extends OrderInspectorRow {
		@Override
		public Object getValue() {
			if(getOrder() == null) return "";
			// Returns the stored text, or "<not set>" when it is unset.
			return getOrder().getShipVia().toString("<not set>");
		}
		
		@Override
		public Object getDisplayValue() {
			if(getOrder() == null) return "";
			return getOrder().getDisplayShipVia().toString("<not set>");
		}
		
		@Override
		public boolean isSet() {
			if(getOrder() == null) return false;
			return getOrder().getShipVia().isSet();
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public String getName() {
			return "Ship Via";
		}

		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		/**
		 * Choices come from ShipHandler's list of available ship systems on each call.
		 */
		@Override
		public String[] getDropDownChoices() {
			return ShipHandler.getAvailableShipSystems();
		}
		
		/**
		 * Lets the inspector mark the cell by the status the order reports for its ship-via, with
		 * NORMAL when no order is attached.
		 */
		@Override
		public OrderDataStatus getValueOrderStatus() {
			if(getOrder() == null) return OrderDataStatus.NORMAL;
			return getOrder().getShipViaStatus();
		}
		
		@Override
		public void setValue(Object value) {
			if(getOrder() == null) return;
			// The chosen string is wrapped in a DBString with a true flag, the same form the ship
			// type row uses.
			getOrder().setShipVia(new DBString((String)value, true));
		}

		@Override
		public String getToolTip() {
			return "The shipping service provider to use for this order";
		}
	}

	
	/**
	 * Editable ship type. Unlike ship via, the display value and the edit value both come from the
	 * stored ship type.
	 */
	public static class OrderInspectorRowShipType extends OrderInspectorRow {
		@Override
		public Object getValue() {
			if(getOrder() == null) return "";
			return getOrder().getShipType().toString("<not set>");
		}
		
		@Override
		public Object getDisplayValue() {
			if(getOrder() == null) return "";
			return getOrder().getShipType().toString("<not set>");
		}
		
		@Override
		public boolean isSet() {
			if(getOrder() == null) return false;
			return getOrder().getShipType().isSet();
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public String getName() {
			return "Ship Type";
		}

		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		/**
		 * Choices depend on the order's shipping module. The result is null with no order, a
		 * single "Default" with no module, and otherwise the module's ship types for this order
		 * turned into strings.
		 */
		@Override
		public String[] getDropDownChoices() {
			final Order o = getOrder();
			if(o == null) return null;

			// ask the order's shipping module for its ship types:
			final ShippingModule sm = ShipHandler.getShippingModuleForOrder(o); 
			if(sm == null) {
				return new String[] { "Default" };
			}
			return SUtility.toString(sm.getShipTypes(o));
		}
		
		/**
		 * Cell status comes from the order's ship type status, with NORMAL when no order is
		 * attached.
		 */
		@Override
		public OrderDataStatus getValueOrderStatus() {
			if(getOrder() == null) return OrderDataStatus.NORMAL;
			return getOrder().getShipTypeStatus();
		}
		
		@Override
		public void setValue(Object value) {
			final Order o = getOrder();
			if(o == null) return;
			
			// The selected string is wrapped with a true flag before it is stored on the order.
			final DBString newShipType = new DBString((String)value, true);
			o.setShipType(newShipType);
		}

		@Override
		public String getToolTip() {
			return "The shipping service to use for this order";
		}
	}
		
		
	/**
	 * Editable message, passed through as a DBString in both directions.
	 */
	public static class OrderInspectorRowMessage extends OrderInspectorRow {
		@Override
		public Object getValue() {
			if(getOrder() == null) return "";
			return getOrder().getMessage();
		}
		
		@Override
		public boolean isSet() {
			if(getOrder() == null) return false;
			return getOrder().getMessage().isSet();
		}

		@Override
		public Class getValueClass() {
			return DBString.class;
		}

		@Override
		public String getName() {
			return "Message";
		}

		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		@Override
		public void setValue(Object value) {
			if(getOrder() == null) return;
			// The value must be a DBString. Any other type raises ClassCastException.
			getOrder().setMessage((DBString)value);
		}

		@Override
		public String getToolTip() {
			return "The message that shows in the Message box on the form";
		}
	}
	
	
	/**
	 * Editable custom terms text, handled as a DBString like the message row.
	 */
	public static class OrderInspectorRowCustomTermsAndConditions extends OrderInspectorRow {
		@Override
		public Object getValue() {
			if(getOrder() == null) return "";
			return getOrder().getCustomTermsAndConditions();
		}
		
		@Override
		public boolean isSet() {
			if(getOrder() == null) return false;
			return getOrder().getCustomTermsAndConditions().isSet();
		}

		@Override
		public Class getValueClass() {
			return DBString.class;
		}

		@Override
		public String getName() {
			return "Custom Terms And Conditions";
		}
		
		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		@Override
		public void setValue(final Object value) {
			if(getOrder() == null) return;
			getOrder().setCustomTermsAndConditions((DBString)value);
		}

		@Override
		public String getToolTip() {
			return "The Custom Terms and Conditions for your record";
		}
	}
	
	
	/**
	 * Editable customer number, stored as a custom field of the order.
	 */
	public static class OrderInspectorRowCustomerNo extends OrderInspectorRow {
		@Override
		public Object getValue() {
			if(getOrder() == null) return "";
			// Uses isSet, so an empty customer number displays as "<not set>".
			if(!isSet()) return "<not set>";
			return getOrder().getCustomerNumber();
		}
		
		@Override
		public boolean isSet() {
			if(getOrder() == null) return false;
			// Set means non-empty. Empty text counts the same as no value.
			return !getOrder().getCustomerNumber().isEmpty();
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public String getName() {
			return "Customer #";
		}

		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		@Override
		public void setValue(final Object value) {
			if(getOrder() == null) return;
			// The string is written under the CUSTOMER_NUMBER custom key. The enum constant itself
			// is passed as the key.
			getOrder().setCustom(Order.CustomNames.CUSTOMER_NUMBER, (String)value);
		}

		@Override
		public String getToolTip() {
			return "The customer number for your records";
		}
	}
	
	
	/**
	 * Editable purchase order number, held as a DBString and treated as unset when empty.
	 */
	public static class OrderInspectorRowPoNo extends OrderInspectorRow {
		@Override
		public Object getValue() {
			if(getOrder() == null) return "";
			if(!isSet()) return "<not set>";
			return getOrder().getPoNumber();
		}
		
		@Override
		public boolean isSet() {
			if(getOrder() == null) return false;
			return !getOrder().getPoNumber().isEmpty();
		}

		@Override
		public Class getValueClass() {
			return DBString.class;
		}

		@Override
		public String getName() {
			return "PO #";
		}

		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		@Override
		public void setValue(Object value) {
			if(getOrder() == null) return;
			getOrder().setPoNumber((DBString)value);
		}

		@Override
		public String getToolTip() {
			return "The purcharce order number for your records";
		}
	}
	
	
	/**
	 * Editable payment text, stored as a custom field keyed by PAYMENT_TYPE's name.
	 */
	public static class OrderInspectorRowPayment extends OrderInspectorRow {
		@Override
		public Object getValue() {
			if(getOrder() == null) return "";
			if(!isSet()) return "<not set>";
			return getOrder().getCustom(Order.CustomNames.PAYMENT_TYPE.getName()).toString();
		}
		
		@Override
		public boolean isSet() {
			if(getOrder() == null) return false;
			// Set means the custom entry exists at all. An empty string stored there still counts
			// as set.
			return getOrder().getCustom(Order.CustomNames.PAYMENT_TYPE.getName()) != null;
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public String getName() {
			return "Payment";
		}

		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		@Override
		public void setValue(Object value) {
			if(getOrder() == null) return;
			getOrder().setCustom(Order.CustomNames.PAYMENT_TYPE.getName(), (String)value);
		}

		@Override
		public String getToolTip() {
			return "The payment information for your records";
		}
	}

	
	/**
	 * Header row for the order's boxes. Each expansion builds fresh child rows, one per visible
	 * box.
	 */
	public static class OrderInspectorRowBoxesHeader extends OrderInspectorRow {
		@Override
		public Object getValue() {
			if(getOrder() == null) return "";
			final OrderBox[] visibleBoxes = getOrder().getVisibleBoxes();  
			// Counts only visible boxes and picks the singular word when the count is exactly 1.
			return String.format("[%d %s]", visibleBoxes.length, visibleBoxes.length == 1 ? " box" : " boxes");
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public String getName() {
			return "Boxes";
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public OrderInspectorRow[] getChildren() {
			if (getOrder() == null) return null;
			// The emptiness test uses all boxes, but the rows are built from visible boxes. Boxes
			// that exist but are all hidden give an empty array rather than null.
			if(getOrder().getBoxes().length == 0) return null;
			final OrderBox[] visibleBoxes = getOrder().getVisibleBoxes();
			final OrderInspectorBoxRow[] currentBoxes = new OrderInspectorBoxRow[visibleBoxes.length];
			for (int i=0; i<currentBoxes.length; i++) {
				// Rows are created new on each call instead of reused, so there is no stale order
				// or box to re-stamp.
				currentBoxes[i] = new OrderInspectorBoxRowHeader();
				currentBoxes[i].setOrder(getOrder());
				currentBoxes[i].setOrderBox(visibleBoxes[i]);
			}
			return currentBoxes;
		}

		@Override
		public boolean hasChildren() {
			// Agrees with getChildren: true whenever the order has any boxes, hidden or not.
			return getOrder() != null && getOrder().getBoxes().length > 0;
		}
		
		@Override
		public String getToolTip() {
			return "The box or boxes this order will be shipped in";
		}
	}
	
	
	/**
	 * Row for one box. Its children are the box's weight, shipping and cost rows followed by one
	 * row per item in the box.
	 */
	public static class OrderInspectorBoxRowHeader extends OrderInspectorBoxRow {
		@Override
		public String getName() {
			if(getBox() == null) return "";
			// Box numbers are zero-based, so box number 0 is labelled "Box 1".
			return "Box " + (1 + getBox().getBoxNumber().asInt());
		}

		@Override
		public Object getValue() {
			if(getBox() == null) return "";
			// Adds up item quantities rather than counting item lines. Lines with quantities 2 and
			// 3 give 5.
			int ic = 0;
			for(final OrderItem item : getBox().getItemsBag()) {
				ic += item.getQuantity().asInt();
			}
			return String.format("[%d %s]", ic, ic == 1 ? " item" : " items");
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public OrderInspectorRow[] getChildren() {
			// Reads the box without a null check. This relies on the row being expanded only when
			// hasChildren is true, which requires a box.
			final int count = getBox().getItemsBag().size();
			// Must equal the number of fixed slots filled below (indexes 0 to 4). Item rows start
			// at this offset.
			final int nonItemRows = 5;
			final OrderInspectorBoxRow[] boxRows = new OrderInspectorBoxRow[nonItemRows + count];
			boxRows[0] = new OrderInspectorRowBoxCalculatedWeight();
			boxRows[1] = new OrderInspectorRowBoxActualWeight();
			// The shipping section is built with its fixed option rows here. It adds module and
			// provider rows when it is itself expanded.
			boxRows[2] = new OrderInspectorRowBoxShipOptionsSection("Shipping", new OrderInspectorBoxRow[] {
				new OrderInspectorRowBoxDescriptionOfGoods(),
				new OrderInspectorRowBoxDeclaredValue(),
				new OrderInspectorRowBoxPackageSize(),
				new OrderInspectorRowBoxPackageSizeWidth(),
				new OrderInspectorRowBoxPackageSizeHeight(),
				new OrderInspectorRowBoxPackageSizeLength(),
				new OrderInspectorBoxRowInsuranceValue(),
				new OrderInspectorBoxRowUniversalInsuranceType(),
			});
			boxRows[3] = new OrderInspectorRowBoxActualShipCost();
			boxRows[4] = new OrderInspectorRowBoxTracking();
			
			// Item rows follow the fixed rows in box order. With 2 items, the array has 7 slots
			// and the items sit at 5 and 6.
			for(int i=0; i<count; i++) {
				final OrderInspectorRowBoxItem itemRow = new OrderInspectorRowBoxItem();
				itemRow.setOrderItem(getBox().getItem(i));
				boxRows[nonItemRows + i] = itemRow;
			}

			// Order and box are stamped on every row, item rows included, once the whole array is
			// filled.
			for(final OrderInspectorBoxRow row : boxRows) {
				row.setOrder(getOrder());
				row.setOrderBox(getBox());
			}

			return boxRows;
		}

		@Override
		public boolean hasChildren() {
			return getBox() != null;
		}
	}

	
	
	/**
	 * Box-level counterpart of the order section. It stamps the order and this section's box on
	 * its reused children instead of setting a parent.
	 */
	public static class OrderInspectorRowBoxSection extends OrderInspectorBoxRow {

		private final OrderInspectorBoxRow[] children; 
		private final String name;
		
		public OrderInspectorRowBoxSection(final String name, final OrderInspectorBoxRow[] children) {
			this.children = children;
			this.name = name;
		}
		
		@Override
		public Object getValue() {
			return "";
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public String getName() {
			return name;
		}
		
		@Override
		public boolean isEditableSpecific() {
			return false;
		}

		@Override
		public InspectorRowProvider[] getChildren() {
			// Re-stamped on every call, so the reused children follow whichever box the section
			// currently holds.
			for(final OrderInspectorBoxRow row : this.children) {
				row.setOrder(getOrder());
				row.setOrderBox(getBox());
			}
			return children;
		}

		@Override
		public boolean hasChildren() {
			return children.length > 0;
		}

		@Override
		public boolean equals(Object obj) {
			// Equal when the base comparison passes and the names match. Children are not
			// compared.
			if(!super.equals(obj)) return false;
			OrderInspectorRowBoxSection iobj = (OrderInspectorRowBoxSection)obj;
			return this.name.equals(iobj.name);
		}
	}
	

	/**
	 * Represents a section under which all
	 * the package shipping options appear.  This subclass is needed
	 * because these options differ based on two things:
	 * 1) Which module controls shipping (different options)
	 * 2) The options the PerPackageOptionProviders supply for the box
	 *
	 */
	public static class OrderInspectorRowBoxShipOptionsSection extends OrderInspectorRowBoxSection {
		
		public OrderInspectorRowBoxShipOptionsSection(final String name, final OrderInspectorBoxRow[] children) {
			super(name, children);
		}

		/**
		 * Returns the fixed rows, then the module's per-package rows, then the provider rows for
		 * this box, in that order.
		 */
		@Override
		public InspectorRowProvider[] getChildren() {
			// The base call stamps order and box on the fixed rows before any early return.
			final InspectorRowProvider[] superChildren = super.getChildren();
			if(getOrder() == null) return superChildren;
			
			final ArrayList<OrderInspectorBoxRow> dynamicOptions = new ArrayList<>();

			// add from the current module: 
			final ShippingModule sm = ShipHandler.getShippingModuleForOrder(getOrder());
			// Without a shipping module this step is skipped, but the package option providers are
			// still asked for rows.
			if(sm != null) {
				dynamicOptions.addAll(Arrays.asList(sm.getPerPackageOptions()));
			}
			
			// add from the PerPackageOptionProviders:
			dynamicOptions.addAll(PerPackageOptionProviders.getInstance().allInspectorBoxRowsFor(this.getBox()));
			// When neither source adds rows, the fixed array is returned as is.
			if(dynamicOptions.size() == 0) return superChildren;

			// set the data + order
			for(OrderInspectorBoxRow row : dynamicOptions) {
				// Dynamic rows get the same order and box as the fixed rows.
				row.setOrder(getOrder());
				row.setOrderBox(getBox());
			}

			// Joins the two lists. For example, 8 fixed rows, 2 module rows and 1 provider row
			// give 11 slots, with the module rows at 8 and 9 and the provider row at 10.
			final InspectorRowProvider[] children = new InspectorRowProvider[superChildren.length + dynamicOptions.size()];
			for(int i=0;i<superChildren.length;i++) children[i] = superChildren[i];
			for(int i=0;i<dynamicOptions.size();i++) children[i+superChildren.length] = dynamicOptions.get(i);
			return children;
		}

		@Override
		public String getToolTip() {
			return "The shipping options for this particular box";
		}
	}


	
	/**
	 * Read-only box weight from calculateWeight, formatted in the preferred weight units.
	 */
	public static class OrderInspectorRowBoxCalculatedWeight extends OrderInspectorBoxRow {
		@Override
		public String getName() {
			// The label shows the current preferred unit abbreviation, so changing the preference
			// changes the label.
			return "Calculated Weight (" + Preferences.getInstance().getWeightUnits().getAbbreviation() + ")";
		}

		@Override
		public Object getValue() {
			try {
				return getBox().calculateWeight().toStringWithUnitDecimals(Preferences.getInstance().getWeightUnits());
			} catch (DBUnsetException e) {
				return "<unable to calculate>";
			}
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public boolean isSet() {
			// A missing box is reported as an explicit NullPointerException with a message.
			if(getBox() == null) {
				throw new NullPointerException("no box set");
			}
			return getBox().calculateWeight().isSet();
		}
		
		@Override
		public String getToolTip() {
			return "The weight of this box as calculated using the Products screen's weight per part number";
		}
	}

	
	/**
	 * Editable override weight for the box. The nature string identifies the box's weight field.
	 */
	public static class OrderInspectorRowBoxActualWeight extends OrderInspectorBoxRow {
		
		@Override
		public String getNature() {
			return "OrderBox.weight";
		}
		
		@Override
		public String getName() {
			return "Override Weight (" + Preferences.getInstance().getWeightUnits().getAbbreviation() + ")";
		}

		@Override
		public Object getValue() {
			try {
				// Shown in the preferred units, or "<not set>" when no override is stored.
				return getBox().getWeight().toStringWithUnitDecimals(Preferences.getInstance().getWeightUnits());
			} catch (DBUnsetException e) {
				return "<not set>";
			}
		}

		@Override
		public Class getValueClass() {
			return DBWeight.class;
		}

		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		@Override
		public boolean isSet() {
			return getBox().getWeight().isSet();
		}
		
		@Override
		public void setValue(final Object value) {
			// A null edit clears the override by storing an unset DBWeight.
			if(value == null) {
				getBox().setWeight(new DBWeight());
				return;
			} 
			// Any other value must be a DBWeight, as getValueClass declares.
			getBox().setWeight((DBWeight)value);
		}
		
		@Override
		public String getToolTip() {
			return "The manually entered weight for this box";
		}
	}
	

	/**
	 * Editable description of the box's goods. The display uses the effective description, while
	 * editing uses only the value stored on the box.
	 */
	public static class OrderInspectorRowBoxDescriptionOfGoods extends OrderInspectorBoxRow {
		@Override
		public String getName() {
			return "Description";
		}

		@Override
		public Object getDisplayValue() {
			// Display falls back to "<not set>" when the effective description is unset.
			return getBox().getEffectiveGeneralDescription().toString("<not set>");
		}
		
		@Override
		public Object getValue() {
			// The editor starts from the stored text, or from an empty string when nothing is
			// stored on the box.
			return getBox().getShipOptions().getGeneralDescription().toString("");
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}
		
		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		@Override
		public boolean isSet() {
			// Set means non-empty text stored on the box itself, not the effective value.
			return getBox().getShipOptions().getGeneralDescription().isNotEmpty();
		}
		
		@Override
		public void setValue(final Object value) {
			// The edited string is wrapped in a new DBString and stored in the box's ship options.
			getBox().getShipOptions().setGeneralDescription(new DBString((String)value));
		}

		@Override
		public String getToolTip() {
			return "A description of the goods in this box for e.g. customs purposes";
		}
		
		@Override
		public String getNature() {
			return "OrderBox.description";
		}
	}
	
	
	/**
	 * Editable declared value. It displays the effective amount but edits the box's own DBMoney.
	 */
	public static class OrderInspectorRowBoxDeclaredValue extends OrderInspectorBoxRow {
		@Override
		public String getName() {
			return "Declared Value";
		}

		@Override
		public Object getDisplayValue() {
			return getBox().getEffectiveDeclaredValue().toString("<not set>");
		}
		
		@Override
		public Object getValue() {
			return getBox().getDeclaredValue();
		}
		
		@Override
		public String getNature() {
			return "OrderBox.declaredValue";
		}
		
		@Override
		public Class getValueClass() {
			return DBMoney.class;
		}

		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		@Override
		public boolean isSet() {
			return getBox().getDeclaredValue().isSet();
		}
		
		@Override
		public void setValue(final Object value) {
			// The value must be a DBMoney.
			getBox().setDeclaredValue((DBMoney)value);
		}

		@Override
		public String getToolTip() {
			return "The declared value of the goods in this box for e.g. customs purposes";
		}
	}


	
	/**
	 * Package size chosen from the saved containers. Selection is matched by each container's
	 * string form.
	 */
	public static class OrderInspectorRowBoxPackageSize extends OrderInspectorBoxRow {
		@Override
		public String getName() {
			return "Package Size";
		}

		@Override
		public Object getValue() {
			// Shows the container's text, or an empty string when the box has no container.
			if(getBox().getContainer() != null) {
				return getBox().getContainer().toString();
			}
			return "";
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public String[] getDropDownChoices() {
			// The choices are reloaded on each call and sorted alphabetically.
			final Container[] containers = ContainerPeer.getInstance().loadAllContainers();
			final String[] choices = SUtility.toString(containers);
			Arrays.sort(choices);
			return choices;
		}

		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		@Override
		public boolean isSet() {
			return getBox().getContainerID().isSet();
		}
		
		@Override
		public void setValue(final Object value) {
			// The first container whose string form equals the choice wins, so duplicate names
			// resolve to the first one loaded.
			for(final Container container : ContainerPeer.getInstance().loadAllContainers()) {
				if(container.toString().equals(value)) {
					getBox().setContainerID(container.getPk());
					return;
				}
			}
			// A value that matches no container, null included, clears the container id.
			getBox().setContainerID(new DBLong());
		}

		@Override
		public String getToolTip() {
			return "The size of packaging this box will use based on the options available in the Package Sizes settings";
		}
	}


	/**
	 * Width of the box's packaging, read from getEffectiveContainerWidth.
	 */
	public static class OrderInspectorRowBoxPackageSizeWidth extends OrderInspectorRowBoxLength {
		public OrderInspectorRowBoxPackageSizeWidth() {
			super("Package Width", "The width of the packaging for this box");
		}

		@Override
		public DBLength getDBLength() {
			return getBox().getEffectiveContainerWidth();
		}

		@Override
		public void setDBLength(DBLength value) {
			// Entering a set width drops any chosen container id, so a manual dimension replaces
			// the preset. An unset value leaves the container in place.
			if(value.isSet() && getBox().getContainerID().isSet()) {
				getBox().setContainerID(new DBLong());
			}
			getBox().setContainerWidth(value);
		}
	}

	
	/**
	 * Height of the box's packaging, read from getEffectiveContainerHeight.
	 */
	public static class OrderInspectorRowBoxPackageSizeHeight extends OrderInspectorRowBoxLength {
		public OrderInspectorRowBoxPackageSizeHeight() {
			super("Package Height", "The height of the packaging for this box");
		}

		@Override
		public DBLength getDBLength() {
			return getBox().getEffectiveContainerHeight();
		}

		@Override
		public void setDBLength(DBLength value) {
			// A set height clears the container id, as for width.
			if(value.isSet() && getBox().getContainerID().isSet()) {
				getBox().setContainerID(new DBLong());
			}
			getBox().setContainerHeight(value);
		}
	}
	
	
	/**
	 * Length of the box's packaging, read from getEffectiveContainerLength.
	 */
	public static class OrderInspectorRowBoxPackageSizeLength extends OrderInspectorRowBoxLength {
		public OrderInspectorRowBoxPackageSizeLength() {
			super("Package Length", "The length of the packaging for this box");
		}

		@Override
		public DBLength getDBLength() {
			return getBox().getEffectiveContainerLength();
		}
		
		@Override
		public void setDBLength(DBLength value) {
			// A set length clears the container id, as for width and height.
			if(value.isSet() && getBox().getContainerID().isSet()) {
				getBox().setContainerID(new DBLong());
			}
			getBox().setContainerLength(value);
		}
	}

	
	/**
	 * Shared logic for one package dimension. Subclasses supply the getter and setter, and this
	 * class turns numbers into lengths in the preferred units.
	 */
	public static abstract class OrderInspectorRowBoxLength extends OrderInspectorBoxRow {

		private final String name;
		private final String tooltip;
		
		public OrderInspectorRowBoxLength(final String name, final String tooltip) {
			this.name = name;
			this.tooltip = tooltip;
		}
		
		/**
		 * Read on every call, so labels, displayed values and edits all follow the current
		 * preference.
		 */
		public DBLength.Units getUnits() {
			return Preferences.getInstance().getLengthUnits();
		}
		
		@Override
		public String getName() {
			// Appends the unit abbreviation in parentheses to the base name, such as the name
			// passed by the width row.
			return name + " (" + getUnits().getAbbreviation() + ")";
		}
		
		public abstract DBLength getDBLength();

		@Override
		public Object getValue() {
			// Formats the length in the current units, or "<not set>" when it is unset.
			return getDBLength().toStringWithDecimals(getUnits(), "<not set>");
		}

		@Override
		public Class getValueClass() {
			return DBDecimal.class;
		}

		@Override
		public boolean isEditableSpecific() {
			return true;
		}
		
		@Override
		public boolean isSet() {
			return getDBLength().isSet();
		}
		
		public abstract void setDBLength(DBLength val);
		
		@Override
		public void setValue(final Object value) {
			// The edited number is taken to be in the current preferred units. A DBDecimal of 12
			// becomes a length of 12 of those units.
			final DBDecimal dv = (DBDecimal)value;
			setDBLength(new DBLength(dv, getUnits()));
		}
		
		@Override
		public String getToolTip() {
			return tooltip;
		}
	}
	
	
	/**
	 * Read-only ship cost recorded on the box.
	 */
	public static class OrderInspectorRowBoxActualShipCost extends OrderInspectorBoxRow {
		@Override
		public String getName() {
			return "Ship Cost";
		}

		@Override
		public Object getValue() {
			return getBox().getActualShipCost();
		}

		@Override
		public Class getValueClass() {
			return DBMoney.class;
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public boolean isSet() {
			return getBox().getActualShipCost().isSet();
		}

		@Override
		public String getToolTip() {
			return "The (estimated) ship cost charged for this box";
		}
	}

	
	/**
	 * Read-only tracking number of the box, with "<not set>" when none is stored.
	 */
	public static class OrderInspectorRowBoxTracking extends OrderInspectorBoxRow {
		@Override
		public String getName() {
			return "Tracking Number";
		}

		@Override
		public Object getValue() {
			return getBox().getTrackingNumber().toString("<not set>");
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public boolean isSet() {
			return getBox().getTrackingNumber().isSet();
		}

		@Override
		public String getToolTip() {
			return "The tracking number for this box";
		}
	}

	
	/**
	 * Read-only leaf row for one item inside a box. The box header sets the item before adding the
	 * row.
	 */
	public static class OrderInspectorRowBoxItem extends OrderInspectorBoxRow {
		/**
		 * Left null until setOrderItem is called. getValue and getValueOrderStatus read it without
		 * a null check.
		 */
		private OrderItem item;
		
		public void setOrderItem(OrderItem item) {
			this.item = item;
		}
		
		public OrderItem getOrderItem() {
			return item;
		}
		
		@Override
		public Object getValue() {
			// Quantity and part number, such as "[2 x Part # A1]" for two units of part A1.
			return String.format("[%d x Part # %s]", item.getQuantity().asInt(), item.getPartNumber());
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public String getName() {
			return "Item";
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public OrderInspectorRow[] getChildren() {
			return null;
		}
		
		@Override
		public OrderDataStatus getValueOrderStatus() {
			// An invalid item marks the cell as ERRONEOUS.
			return getOrderItem().isValid() ? OrderDataStatus.NORMAL : OrderDataStatus.ERRONEOUS;
		}

		@Override
		public boolean hasChildren() {
			return false;
		}

		@Override
		public String getToolTip() {
			return "A line item in this box";
		}
		
		@Override
		public boolean equals(Object obj) {
			if(!super.equals(obj)) return false;
			// Besides the base comparison, items must be both null or equal.
			final OrderInspectorRowBoxItem oo = (OrderInspectorRowBoxItem)obj;
			if((this.item == null) != (oo.item == null)) return false;
			return item == null || item.equals(oo.item);
		}
	}

	
	/**
	 * Header row for the order's line items, with one fresh header row per item on each expansion.
	 */
	public static class OrderInspectorRowItemsHeader extends OrderInspectorRow {
		@Override
		public Object getValue() {
			if(getOrder() == null) return "";
			// Uses the order's item quantity count, picking the singular word when it is exactly
			// 1.
			return String.format("[%d %s]", getOrder().getItemQuantityCount(), getOrder().getItemQuantityCount() == 1 ? " item" : "items");
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public String getName() {
			return "Items";
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public OrderInspectorRow[] getChildren() {
			// Returns an empty array rather than null when there is no order or no item. This
			// differs from the boxes header.
			if (getOrder() == null) return new OrderInspectorItemRow[0];
			if(getOrder().getItemsBag().size() == 0) return new OrderInspectorItemRow[0];
			final OrderInspectorItemRow[] items = new OrderInspectorItemRow[getOrder().getItemsBag().size()];
			// Items are fetched by index, so row i shows the item at position i of the order.
			for(int i=0;i<getOrder().getItemsBag().size();i++) {
				items[i] = new OrderInspectorItemRowHeader();
				items[i].setOrderItem(getOrder().getItem(i));
				items[i].setOrder(getOrder());
			}
			return items;
		}

		@Override
		public boolean hasChildren() {
			return getOrder() != null && getOrder().getItemsBag().size() > 0;
		}

		@Override
		public String getToolTip() {
			return "The line items in this order";
		}
	}

	
	/**
	 * Lets item header rows hand the line item to child rows from two class hierarchies,
	 * OrderInspectorRow and OrderInspectorRowFromFieldDescription.
	 */
	public static interface ItemRow {
		public void setOrderItem(OrderItem item);
		public OrderItem getOrderItem();
	}
	
	
	/**
	 * Base for item-level rows. It stores the line item and adds it to the equality check.
	 */
	public static abstract class OrderInspectorItemRow extends OrderInspectorRow implements ItemRow {
		protected OrderItem item;
		
		@Override
		public void setOrderItem(OrderItem item) {
			this.item = item;
		}
	
		@Override
		public OrderItem getOrderItem() {
			return item;
		}

		@Override
		public boolean equals(Object obj) {
			// Besides the base comparison, items must be both null or equal.
			if(!super.equals(obj)) return false;
			final OrderInspectorItemRow iobj = (OrderInspectorItemRow)obj; 
			if((this.item == null) != (iobj.item == null)) return false;
			return item == null || item.equals(iobj.item);
		}
	}
	
	
	/**
	 * Field-description row bound to one line item. The item is returned as the target object.
	 */
	public static class OrderInspectorRowItemFromFieldDescription extends OrderInspectorRowFromFieldDescription implements ItemRow {

		protected OrderItem item;
		
		public OrderInspectorRowItemFromFieldDescription(FieldDescription description) {
			super(description);
		}
	
		@Override
		public void setOrderItem(OrderItem item) {
			this.item = item;
		}
	
		@Override
		public OrderItem getOrderItem() {
			return item;
		}

		@Override
		public boolean equals(Object obj) {
			// Besides the base comparison, items must be both null or equal.
			if(!super.equals(obj)) return false;
			final OrderInspectorRowItemFromFieldDescription iobj = (OrderInspectorRowItemFromFieldDescription)obj; 
			if((this.item == null) != (iobj.item == null)) return false;
			return item == null || item.equals(iobj.item);
		}
		
		@Override
		public Object getTargetObject() {
			return this.getOrderItem();
		}
	}
	
	
	/**
	 * Summary row for one line item. Its children are 19 field rows built fresh on each expansion.
	 */
	public static class OrderInspectorItemRowHeader extends OrderInspectorItemRow {
		@Override
		public String getName() {
			// A missing part number gives the label "Item " with nothing after it.
			return "Item " + item.getPartNumber().toString("");
		}
		
		@Override
		public String getNature() {
			// Path built from the item's index in the order. Index 2 gives "Order.items[2]".
			return String.format("Order.items[%d]", item.getIndexInTheOrder());
		}

		@Override
		public Object getValue() {
			// The placeholder stays when the effective unit weight is unset, because
			// DBUnsetException is caught and ignored.
			String uw = "<unknown>";
			try {
				uw = item.getEffectiveUnitWeight().toStringWithUnitDecimals(Preferences.getInstance().getWeightUnits());
			} catch (DBUnsetException e1) {
			}
			// Shows quantity, unit weight, unit abbreviation and description. A missing
			// description shows "<no desc>".
			return String.format("[%d qty, %s %s ea., %s]", 
					item.getQuantity().asInt(),
					uw,
					Preferences.getInstance().getWeightUnits().getAbbreviation(),
					item.getDescription().toString("<no desc>")
					);
		}

		@Override
		public Class getValueClass() {
			return String.class;
		}

		@Override
		public boolean isEditableSpecific() {
			return false;
		}
		
		@Override
		public OrderInspectorRow[] getChildren() {
			// Every entry is a field-description row for this item, which the cast to ItemRow
			// below relies on.
			final OrderInspectorRow[] itemRows = {
					new OrderInspectorRowItemFromFieldDescription(OrderItemBase.getPartNumberFieldDescription()),
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getItemIdFieldDescription()), 
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getQuantityFieldDescription()), 
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getUnitPriceFieldDescription()),
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getImportedUnitWeightFieldDescription()),
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getPickLocationFieldDescription()), 
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getDescriptionFieldDescription()), 
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getUrlFieldDescription()),						
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getOriginCountryCodeFieldDescription()), 
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getJointProductionFieldDescription()),
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getCommodityCodeFieldDescription()), 
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getNetcostCodeFieldDescription()), 
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getNetcostBeginDateFieldDescription()), 
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getNetcostEndDateFieldDescription()), 
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getProducerInfoCodeOptionFieldDescription()),
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getPreferenceCriteriaCodeFieldDescription()),
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getSchedulebCommodityCodeFieldDescription()),
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getExportTypeCodeFieldDescription()),
					new OrderInspectorRowItemFromFieldDescription(OrderItem.getConditionFieldDescription()),
			};
			// Each row gets this header's order and item. The cast works only because every entry
			// above implements ItemRow.
			for(int i=0;i<itemRows.length;i++) {
				itemRows[i].setOrder(getOrder());
				((ItemRow)itemRows[i]).setOrderItem(getOrderItem());
			}
			return itemRows;
		}
		
		@Override
		public OrderDataStatus getValueOrderStatus() {
			// An invalid item marks the cell as ERRONEOUS, the same rule as the box item row.
			return getOrderItem().isValid() ? OrderDataStatus.NORMAL : OrderDataStatus.ERRONEOUS;
		}

		@Override
		public boolean hasChildren() {
			// Children are offered only when both an order and an item are attached.
			return getOrder() != null && getOrderItem() != null;
		}

		@Override
		public String getToolTip() {
			return "A line item in this order";
		}
	}

}
