/*
 * Extends Action with order-level entry points: batch perform by true ids, performNow on one
 * Order, and trigger, which AutomationManager calls with the trigger kind and the affected ids.
 */
package com.selsavio.plugins.automation;

import com.selsavio.orders.Order;
import com.selsavio.orders.SearchSet;
import com.selsavio.plugins.scripting.Recipe;

public interface OrderAction extends Action {
	public void perform(long[] trueIds);
	public void performNow(Order order);
	public boolean canPerform();
	public SearchSet getCanPerformSearchSet();

	void trigger(Recipe.AutomationTrigger automationTrigger, long[] trueIds);
}
