/*
 * Tracking summary for one package that renders itself as an HTML page with inline CSS. The header
 * table lists customer, order number, tracking number and the ship-from and ship-to addresses;
 * below it comes either one free-text paragraph or a table of tracking events. fillFromOrder fills
 * only the header fields still empty from an order, and copy gives a field-by-field clone.
 */
package com.selsavio.tracking;

import com.selsavio.orders.Order;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBString;
import com.selsavio.util.SUtility;

import java.util.ArrayList;

public class PackageTrackingInfo implements Cloneable {
	private DBString customerName = new DBString();
	private DBLong orderNumber = new DBLong();
	private DBString trackingNumber = new DBString();
	private DBString shipFrom = new DBString();
	private DBString shipTo = new DBString();
	/**
	 * Events are rendered in list order, each supplying its own table row through its toString.
	 */
	private ArrayList<TrackingEvent> trackingEventTemplates = new ArrayList<TrackingEvent>();
	private DBString singleParagraphInformation = new DBString();
	
	public DBString getCustomerName() {
		return customerName;
	}
	
	public void setCustomerName(DBString customerName) {
		this.customerName = customerName;
	}
	
	public DBLong getOrderNumber() {
		return orderNumber;
	}
	
	public void setOrderNumber(DBLong orderNumber) {
		this.orderNumber = orderNumber;
	}
	
	public DBString getTrackingNumber() {
		return trackingNumber;
	}
	
	public void setTrackingNumber(DBString trackingNumber) {
		this.trackingNumber = trackingNumber;
	}

	public DBString getShipFrom() {
		return shipFrom;
	}
	
	public void setShipFrom(DBString pickupLocation) {
		this.shipFrom = pickupLocation;
	}
	
	public DBString getShipTo() {
		return shipTo;
	}
	
	public void setShipTo(DBString shipTo) {
		this.shipTo = shipTo;
	}
	
	@Override
	public String toString() {
		// Customer and tracking numbers are escaped here. Ship-from and ship-to are appended as
		// is, so the <br /> breaks that Address.toDBString produces render as line breaks; values
		// that come from fillFromOrder are already escaped part by part.
		StringBuffer html = new StringBuffer();
	
		html.append("<style type=\"text/css\">");
		html.append("table {font-family: Arial,Verdana;");
		html.append("font-size: 11px;");
		html.append("width: 100%;");
		html.append("text-align: left;");
		html.append("border-style: solid; border-width: 1px; border-color: #000000;}");
		html.append("th {background-color: #EEEECC;}");
		html.append("table.overview th {width: 50%;}");
		html.append("table.events th.status {width: 50%;}");
		html.append("</style>");
		
		// Create top table
		html.append("<table class=\"overview\">");
		
		// First, add Customer name
		html.append("<tr><th>Customer Name:</th>");
		html.append("<td>" + SUtility.escapeString(getCustomerName()) + "</td></tr>");
		
		// Next, add Order number.
		html.append("<tr><th>Order Number:</th>");
		html.append("<td>" + getOrderNumber().toString() + "</td></tr>");
		
		// Next, add Tracking Number.
		html.append("<tr><th>Tracking Number:</th>");
		html.append("<td>" + SUtility.escapeString(getTrackingNumber()) + "</td></tr>");
		
		html.append("<tr><th>Ship From</th>");
		html.append("<th>Ship To</th></tr>");
		
		html.append("<tr><td>" + getShipFrom().toString() + "</td>");
		html.append("<td>" + getShipTo().toString() + "</td></tr>");
		
		html.append("</tr></table><br><table>");
		
		// A non-empty single paragraph takes precedence: when it is set, the event list is not
		// rendered at all.
		if (getSingleParagraphInformation().isNotEmpty())
			appendSingeParagraphInformation(html);
		else
			html.append(getTrackingEventsString());
			
		return html.toString();
	}

	/**
	 * The paragraph is escaped, so any markup in it shows as literal text.
	 */
	private void appendSingeParagraphInformation(StringBuffer html) {
		html.append("<table>");
		
		html.append("<tr><th>Information</th></tr>");
		html.append("<tr><td>");
		html.append(SUtility.escapeString(getSingleParagraphInformation()));
		html.append("</td></tr>");
		
		html.append("</table>");
	}

	/**
	 * Builds the events table with a Status, Date and Activity Location header row; with no events
	 * only the header row is produced.
	 */
	private String getTrackingEventsString() {
		final StringBuffer toReturn = new StringBuffer();
		
		// Next, create events template, upper bar: Status date location
		toReturn.append("<table class=\"events\">");
		toReturn.append("<tr>");
		
		toReturn.append("<th class=\"status\">Status</th>");
		toReturn.append("<th>Date</th>");
		toReturn.append("<th>Activity Location</th>");
		
		toReturn.append("</tr>");
		
		for(final TrackingEvent trackingEvent : getTrackingEventTemplates()) {
			// Append tracking event to the list of tracking events.
			toReturn.append(trackingEvent.toString());
		}
		
		// Append table structure.
		toReturn.append("</table>");
		
		// Return the list of tracking events.
		return toReturn.toString();
	}

	public void addTrackingEventTemplate(TrackingEvent trackingEventTemplate) {
		this.getTrackingEventTemplates().add(trackingEventTemplate);
	}

	/**
	 * Returns the live list, so callers adding through it change what toString renders.
	 */
	public ArrayList<TrackingEvent> getTrackingEventTemplates() {
		return trackingEventTemplates;
	}
	
	public void setSingleParagraphInformation(DBString singleParagraphInformation) {
		this.singleParagraphInformation = singleParagraphInformation;
	}
	
	public DBString getSingleParagraphInformation() {
		return singleParagraphInformation;
	}

	/**
	 * Object.clone on a Cloneable class copies fields shallowly, so the copy shares the same
	 * DBString objects and the same event list as the original; adding an event to either shows in
	 * both. The AssertionError path cannot run, because the class implements Cloneable.
	 */
	public PackageTrackingInfo copy() {
		try {
			return (PackageTrackingInfo) clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Each field is filled only when it is still empty or unset, so values a tracking provider
	 * already supplied win over order data. The addresses are stored as Address HTML.
	 */
	public void fillFromOrder(final Order order) {
		if (getCustomerName().isEmpty())
			setCustomerName(order.getEffectiveBillingAddress().getName());
		if (!getOrderNumber().isSet())
			setOrderNumber(order.getOrderNumberEffective());
		if (getShipFrom().isEmpty())
			setShipFrom(new Address(order.getFromAddress()).toDBString());
		if (getShipTo().isEmpty())
			setShipTo(new Address(order.getShippingAddress()).toDBString());
	}
}
