/*
 * Records a ZIP change for an address; apply writes only the new ZIP, and the old one appears only
 * in the toString description.
 */
package com.selsavio.plugins;

import com.selsavio.orders.OrderAddress;
import com.selsavio.util.DBString;

public class ZipCorrection {
	
	private String oldZip;
	private String newZip;
	
	public ZipCorrection(String oldZip, String newZip) {
		this.oldZip = oldZip;
		this.newZip = newZip;
	}
	
	public void apply(OrderAddress address) {
		address.setZip(new DBString(this.newZip));
	}
	
	public String toString() {
		return "zip code correction from " + this.oldZip + " to " + this.newZip;
	}
	
}
