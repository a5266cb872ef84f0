/*
 * An immutable record of one carrier scan. toString emits it as an HTML table row, escaping the
 * status and date through SUtility and leaving the location's markup to Address.
 */
package com.selsavio.tracking;

import com.selsavio.util.DBString;
import com.selsavio.util.SUtility;

/**
 * One scan reported by a carrier for a package. toString renders it as a row of the events table
 * built by PackageTrackingInfo: status, date, activity location.
 */
public class TrackingEvent {
	private final DBString status;
	private final DBString date;
	private final Address activityLocation;
	
	/**
	 * The date is shown as the carrier gave it. The location renders through Address, so an empty
	 * one shows "Unknown Location".
	 */
	public TrackingEvent(final DBString status, final DBString date, final Address activityLocation) {
		this.status = status;
		this.date = date;
		this.activityLocation = activityLocation;
	}
	
	@Override
	public String toString() {
		// The cells are appended in the order status, date, location, which must match the column
		// headers of the table the rows go into.
		StringBuffer toReturn = new StringBuffer();
		
		toReturn.append("<tr>");
		// Escaping keeps characters such as "<" or "&" in a carrier's status text from breaking
		// the surrounding HTML.
		toReturn.append("<td>" + SUtility.escapeString(status) + "</td>");
		toReturn.append("<td>" + SUtility.escapeString(date) + "</td>");
		// Not escaped here; Address escapes each of its parts.
		toReturn.append("<td>" + activityLocation.toString() + "</td>");
		toReturn.append("</tr>");
		
		return toReturn.toString();
	}
}
