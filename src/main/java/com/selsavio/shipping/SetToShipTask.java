/*
 * Marks a batch of orders to ship as a cancellable background task. call first drops ids that the
 * buffer filter excludes, then works through the rest: it tries each remaining order without
 * waiting for its lock, and blocks on the first one only when no lock is free. workDone against
 * totalWork drives the remaining count in getWorkTask.
 */
package com.selsavio.shipping;

import com.selsavio.base.BackgroundTask;
import com.selsavio.data.OrderBuffer;
import com.selsavio.orders.Order;
import com.selsavio.util.SUtility;

import java.util.ArrayList;

public class SetToShipTask extends BackgroundTask {
		long[] targetIds = null;
		
		public SetToShipTask(long[] targetIds) {
			super("Set To Ship");
			this.targetIds = targetIds;
			this.totalWork = targetIds.length;
		}
		
		@Override
		public Object call() throws Exception {
			OrderBuffer buffer = OrderBuffer.getInstance();
			long[] realIds = buffer.filterOrders(targetIds, OrderBuffer.SEARCH_SET_NOT_SHIPPED_NOT_TO_SHIP);
			// Ids removed by the filter count as finished at once, e.g. 10 targets with 3 filtered
			// out leaves 7 to process and workDone at 3.
			workDone = targetIds.length - realIds.length; // Update to account for shipped items.
			ArrayList<Long> todoList = SUtility.toLong(realIds);
			
			todo: while (todoList.size() > 0) {
					if (isCancelling()) {
						acknowledgeCancel();
						break;
					}
					// Try the orders whose lock can be taken without waiting.
					for (int i=0 ; i<todoList.size() ; i++) {
						if (setToShip(todoList.get(i), false)) {
							todoList.remove(i);
							workDone ++;
							// Restarting the outer loop checks for cancellation after every order
							// and rescans from index 0.
							continue todo;
						}
					}
					// Lock next in list
					if (!setToShip(todoList.get(0), true)) {
						throw new AssertionError("Unable to acquire order lock for set to ship.");
					}
					todoList.remove(0);
					workDone ++;
			}
			return null;
		}
		
		public boolean setToShip(long trueid, boolean block) {
			OrderBuffer buffer = OrderBuffer.getInstance();
			Order o = buffer.getOrderByPK(trueid);
			// Shipped orders count as done without taking the lock.
			if (o.hasShipped()) return true; // done
			if (!block && !buffer.tryGetOrderLock(o)) {
				return false; // not-done
			} else {
				// The blocking path takes the lock here, while the non-blocking path already holds
				// it from tryGetOrderLock; either way the finally below releases it.
				if (block) buffer.getOrderLock(o);
				try {
					o.prepareToShip();
				} catch (PrepareToShipHardException e) {
					return true;
				} catch (PrepareToShipSoftException e) {
					return true;
				} finally {
					buffer.releaseOrderLock(o);
				}
				return true; // done
			}
		}

		@Override
		public boolean isCancelAllowed() {
			return true;
		}

		@Override
		public String getWorkTask() {
			return String.format("Preparing to ship (%d left)...", totalWork - workDone);
		}
}
