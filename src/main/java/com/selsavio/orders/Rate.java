/*
 * One rate quote for a ship type, holding ship time and money amounts for base price, added
 * services, total and a discounted total. add sums two quotes of the same ship type into a new
 * Rate, and copy builds a new Rate that shares the same value objects.
 */
package com.selsavio.orders;

import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;

public class Rate {
	/**
	 * Starts as an unknown ship type with an empty name rather than null.
	 */
	private ShipType shipType = ShipType.unknownWithName(new DBString());
	private DBString shipTime = new DBString();
	private DBMoney basePrice = new DBMoney();
	private DBMoney addedServices = new DBMoney();
	private DBMoney total = new DBMoney();
	private DBMoney totalWithDiscount = new DBMoney();
	
	public Rate() {
	}

	public ShipType getShipType() {
		return shipType;
	}

	public void setShipType(ShipType shipType) {
		this.shipType = shipType;
	}

	public DBString getShipTime() {
		return shipTime;
	}

	public void setShipTime(DBString shipTime) {
		this.shipTime = shipTime;
	}

	public DBMoney getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(DBMoney basePrice) {
		this.basePrice = basePrice;
	}

	public DBMoney getAddedServices() {
		return addedServices;
	}

	public void setAddedServices(DBMoney addedServices) {
		this.addedServices = addedServices;
	}

	public DBMoney getTotal() {
		return total;
	}

	public void setTotal(DBMoney total) {
		this.total = total;
	}
	
	public DBMoney getTotalWithDiscount() {
		// A zero discounted total counts as unset and the plain total is returned, e.g. total 10
		// with discount 0 gives 10.
		if (totalWithDiscount.isNonZero()) {
			return totalWithDiscount;
		} else {
			return getTotal();
		}
	}

	public void setTotalWithDiscount(DBMoney totalWithDiscount) {
		this.totalWithDiscount = totalWithDiscount;
	}	
	
	public String toString() {
		return 
			getShipType().toString()+" "+
			getShipTime().toString("N/A")+" "+
			getBasePrice().toString()+" "+
			getAddedServices().toString()+" "+
			getTotal().toString()+" "+
			getTotalWithDiscount().toString();
	}
	
	public Rate add(Rate rate2) {
		if (!getShipType().equals(rate2.getShipType())) {
			// Ship types are compared with equals; a mismatch throws before any amount is summed.
			throw new java.lang.IllegalArgumentException("Original and target ship type's not match: "+getShipType()+" <> "+rate2.getShipType());
		}
		
		Rate result = new Rate();
		result.setShipType(getShipType());
		// Ship time comes from this rate only.
		result.setShipTime(getShipTime());
		result.setBasePrice(getBasePrice().add(rate2.getBasePrice()));
		result.setAddedServices(getAddedServices().add(rate2.getAddedServices()));
		result.setTotal(getTotal().add(rate2.getTotal()));
		// Sums through the getter, so each side's fallback applies: totals 10 and 5 with the
		// second discounted to 4 give 14.
		result.setTotalWithDiscount(getTotalWithDiscount().add(rate2.getTotalWithDiscount()));
		
		return result;
	}
	
	public Rate copy() {
		Rate n = new Rate();
		n.setShipTime(getShipTime());
		n.setShipType(getShipType());
		n.setBasePrice(getBasePrice());
		n.setAddedServices(getAddedServices());
		n.setTotal(getTotal());
		// Goes through getTotalWithDiscount, so a rate with a zero discount passes its total
		// object into the discounted slot.
		n.setTotalWithDiscount(getTotalWithDiscount());
		return n;
	}
}
