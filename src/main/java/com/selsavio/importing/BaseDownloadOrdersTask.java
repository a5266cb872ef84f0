/*
 * Base for tasks that download orders, exposing the fetched list and a fixed progress label.
 */
package com.selsavio.importing;

import com.selsavio.base.Task;
import com.selsavio.orders.Order;

import java.util.List;

public abstract class BaseDownloadOrdersTask extends Task {
	public abstract List<Order> getOrders();

	@Override
	public String getWorkTask() {
		return "Downloading orders...";
	}
}
