/*
 * Background task that marks orders as imported by setting their archived flag, reporting one unit
 * of progress per primary key.
 */
package com.selsavio.orderbrowser;

import com.selsavio.base.Task;
import com.selsavio.data.OrderBuffer;
import com.selsavio.orders.Order;

public class MarkOrdersAsImportedTask extends Task {
	private long[] ids;

	public MarkOrdersAsImportedTask(long[] ids) {
		this.ids = ids;
	}

	@Override
	public Object call() throws Exception {
		this.totalWork = this.ids.length;
		this.workDone = 0;
		for (long id : this.ids) {
			this.process(id);
			this.workDone++;
		}
		return null;
	}

	private void process(long id) {
		Order o = OrderBuffer.getInstance().getOrderByPK(id);
		// Orders in the default namespace and ones already archived are left untouched; the flag
		// is changed while holding the buffer's lock on that order.
		if (o.isDefaultNamespace() || o.isArchived())
			return;
		OrderBuffer.getInstance().getOrderLock(o);
		o.setArchived(true);
		OrderBuffer.getInstance().releaseOrderLock(o);
	}
}
