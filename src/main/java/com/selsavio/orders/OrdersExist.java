/*
 * Checked exception carrying two lists, trueIds and NamespaceAndId ids, stored as given.
 */
package com.selsavio.orders;

import java.util.ArrayList;

public class OrdersExist extends Exception {
	
	public ArrayList<Integer> trueIds;
	public ArrayList<NamespaceAndId> ids;
	
	public OrdersExist(ArrayList<Integer> trueIds,  ArrayList<NamespaceAndId> ids) {
		this.trueIds = trueIds;
		this.ids = ids;
	}

}
