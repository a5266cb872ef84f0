/*
 * Background task that clears the to-ship flag on a batch of orders. It first drops ids that are
 * not in the to-ship set and counts them as already done. It then sweeps the remaining ids,
 * clearing any order whose lock can be taken without waiting. When a whole sweep gets no lock, it
 * waits for the lock on the first remaining order. getWorkTask reports totalWork minus workDone as
 * the number left.
 */
package com.selsavio.shipping;

import com.selsavio.base.BackgroundTask;
import com.selsavio.data.OrderBuffer;
import com.selsavio.orders.Order;
import com.selsavio.util.SUtility;

import java.util.ArrayList;

public class DontShipTask extends BackgroundTask {

    long[] targetIds = null;

    public DontShipTask(long[] targetIds) {
        super("Don't Ship");
        this.targetIds = targetIds;
        this.totalWork = targetIds.length;
    }

    public Object call() throws Exception {
        OrderBuffer buffer = OrderBuffer.getInstance();

        long[] realIds = buffer.filterOrders(targetIds, OrderBuffer.SEARCH_SET_TOSHIP);
        // For example, 10 targets of which 7 are still to ship start with workDone at 3.
        workDone = targetIds.length - realIds.length;

        ArrayList<Long> todoList = SUtility.toLong(realIds);

        // Cancellation is checked once per cleared order, so a cancel takes effect between orders,
        // not in the middle of one.
        outerloop: while (todoList.size() > 0) {
            if (isCancelling()) {
                acknowledgeCancel();
                break;
            }

            for (int i = 0; i < todoList.size(); i++) {
                if (dontShip(todoList.get(i), false)) {
                    todoList.remove(i);
                    workDone++;
                    // Restarting from index 0 after each removal avoids skipping the entry that
                    // shifts into the removed slot.
                    continue outerloop;
                }
            }

            // The blocking call ensures the loop always moves forward even when every order is
            // locked elsewhere.
            if (dontShip(todoList.get(0), true)) {
                todoList.remove(0);
                workDone++;
                continue outerloop;
            } else {
                // dontShip returns true whenever block is true, so this branch is reached only if
                // that changes.
                throw new AssertionError("Unable to acquire order lock for stop ship.");
            }
        }

        return null;
    }

    public boolean dontShip(long trueid, boolean block) {
        Order order;
        OrderBuffer buffer = OrderBuffer.getInstance();
        order = buffer.getOrderByPK(trueid);
        // With block true, the || short-circuits past tryGetOrderLock and getOrderLock waits
        // instead; with block false, a failed try returns false and touches nothing.
        if (block || buffer.tryGetOrderLock(order)) {
            if (block) {
                buffer.getOrderLock(order);
            }
        } else {
            return false;
        }
        // The finally block releases the lock even if setToShip throws.
        try {
            order.setToShip(false, false);
        } finally {
            buffer.releaseOrderLock(order);
        }
        return true;
    }

    public boolean isCancelAllowed() {
        return true;
    }

    public String getWorkTask() {
        return String.format("Stop shipping (%d left)...", totalWork - workDone);
    }

}
