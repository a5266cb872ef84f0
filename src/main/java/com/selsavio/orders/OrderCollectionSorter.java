package com.selsavio.orders;

import java.util.Comparator;
import java.util.Iterator;

/**
 * Class with a collection of comparator classes that can sort orders
 */
public class OrderCollectionSorter {
	/**
	 * Compare two orders based on their shipped status, sorting orders that are shipped after
	 * those that are not.
	 */
	public final static class SortShipped implements Comparator<Order> {
		/**
		 * Unshipped orders sort first. Two orders with the same status compare equal, so a stable
		 * sort keeps the order left by an earlier sort.
		 */
		public int compare(Order o1, Order o2) {
			if(o1.hasShipped()){
				if(o2.hasShipped()){
					return 0;
				}else{
					return 1;
				}
			}else{
				if(o2.hasShipped()){
					return -1;
				}else{
					return 0;
				}
			}
		}
	}

	/**
	 * Compare two orders based on the value of the flag for this order.
	 * This does not indicate if an order has actually shipped, but that there is a desire to ship it.
	 */
	public final static class SortShipIt implements Comparator<Order> {
		/**
		 * Same pattern as SortShipped: orders not flagged to ship sort first, and equal flags
		 * compare as 0.
		 */
		public int compare(Order o1, Order o2) {
			if(o1.hasToShip()){
				if(o2.hasToShip()){
					return 0;
				}else{
					return 1;
				}
			}else{
				if(o2.hasToShip()){
					return -1;
				}else{
					return 0;
				}
			}
		}
	}

	/**
	 * Compare two orders based on their primary ids
	 */
	public final static class SortPrimaryId implements Comparator<Order> {
		public int compare(Order o1, Order o2) {
			return o1.getId().compareTo(o2.getId());
		}
	}

	/**
	 * Compare two orders based on their order numbers
	 */
	public final static class SortOrderNo implements Comparator<Order> {
		public int compare(Order o1, Order o2) {
			return o1.getOrderNumberEffective().compareTo(o2.getOrderNumberEffective());
		}
	}

	/**
	 * Compare two orders based on the names that they are shipped to
	 */
	public final static class SortShipTo implements Comparator<Order> {
		public int compare(Order o1, Order o2) {
			return o1.getShippingAddress().getName().compareTo(o2.getShippingAddress().getName());
		}
	}

	/**
	 * Compare two orders based on name that they are billed to
	 */
	public final static class SortBillTo implements Comparator<Order> {
		public int compare(Order o1, Order o2) {
			return o1.getBillingAddress().getName().compareTo(o2.getBillingAddress().getName());
		}
	}

	/**
	 * Compare two orders based on the date when the order was placed.
	 */
	public final static class SortOrderDate implements Comparator<Order> {
		public int compare(Order o1, Order o2) {
			// Long.compareTo is used rather than subtraction, so large time differences cannot
			// overflow.
			Long ot1 = o1.getTime();
			Long ot2 = o2.getTime();
			return ot1.compareTo(ot2);
		}
	}

	/**
	 * Compare two orders based on the date they were imported.
	 */
	public final static class SortImportDate implements Comparator<Order> {
		public int compare(Order o1, Order o2) {
			return o1.getImportTime().compareTo(o2.getImportTime());
		}
	}

	/**
	 * Compare two orders based on the date they were shipped.
	 */
	public final static class SortShipDate implements Comparator<Order> {
		public int compare(Order o1, Order o2) {
			return o1.getShipTime().compareTo(o2.getShipTime());
		}
	}

	/**
	 * Compare two orders based on desired shipper.
	 */
	public final static class SortShipVia implements Comparator<Order> {
		public int compare(Order o1, Order o2) {
			return o1.getShipVia().compareTo(o2.getShipVia());
		}
	}

	/**
	 * Compare two orders based on the type of shipping requested
	 */
	public final static class SortShipType implements Comparator<Order> {
		public int compare(Order o1, Order o2) {
			return o1.getShipType().compareTo(o2.getShipType());
		}
	}

	/**
	 * Compare two orders based on the total number of items within each.
	 */
	public final static class SortNoItems implements Comparator<Order> {
		public int compare(Order o1, Order o2) {
			// Compares with Integer.compareTo for the same reason: no overflow from subtracting
			// counts.
			Integer ot1 = o1.totalQuantity();
			Integer ot2 = o2.totalQuantity();
			return ot1.compareTo(ot2);
		}
	}

	/**
	 * Compare two orders based on the total number of boxes within each order.
	 */
	public final static class SortNoBoxes implements Comparator<Order> {
		public int compare(Order o1, Order o2) {
			Integer ot1 = o1.getBoxes().length;
			Integer ot2 = o2.getBoxes().length;
			return ot1.compareTo(ot2);
		}
	}

	/**
	 * Compare two orders based on the calculated total of each order.
	 */
	public final static class SortTotal implements Comparator<Order> {
		public int compare(Order o1, Order o2) {
			return o1.getCalculatedTotal().compareTo(o2.getCalculatedTotal());
		}
	}

	/**
	 * Compare two orders based on the cost to ship each.
	 */
	public final static class SortShipCost implements Comparator<Order> {
		public int compare(Order o1, Order o2) {
			return o1.getActualShipCost().compareTo(o2.getActualShipCost());
		}
	}

	/**
	 * Compare two orders based on the part number of their first items.
	 */
	public final static class SortPartNumber implements Comparator<Order> {
		/**
		 * Only the first item of each order is compared, because the inner loop returns on its
		 * first pass. If either order has no items, the result is 0.
		 */
		public int compare(Order o1, Order o2) {
			for(OrderItem i1 : o1){
				for(Iterator items2 = o2.iterator(); items2.hasNext();){
					OrderItem i2 = (OrderItem)items2.next();
					return i1.getPartNumber().compareTo(i2.getPartNumber());
				}
			}
			
			return 0;
		}
	}

	/**
	 * Compare two orders based on the pick location of their first items.
	 */
	public final static class SortPickLocation implements Comparator<Order> {
		/**
		 * Same first-item rule as SortPartNumber, using the effective pick location. An order with
		 * no items compares equal to any other order.
		 */
		public int compare(Order o1, Order o2) {
			for(OrderItem i1 : o1){
				for(Iterator items2 = o2.iterator(); items2.hasNext();){
					OrderItem i2 = (OrderItem)items2.next();
					return i1.getEffectivePickLocation().compareTo(i2.getEffectivePickLocation());
				}
			}
			
			return 0;
		}
	}

	/**
	 * Compare two orders based on the numeric value of a custom field.
	 */
	public final static class SortCustomField implements Comparator<Order> {
		private int fieldNumber = 0;
		
		/**
		 * fieldNumber is passed unchanged to getNumericCustomField for both orders.
		 */
		public SortCustomField(int fieldNumber){
			this.fieldNumber = fieldNumber;
		}
		
		public int compare(Order o1, Order o2) {
			return o1.getNumericCustomField(fieldNumber).compareTo(o2.getNumericCustomField(fieldNumber));
		}
	}

}
