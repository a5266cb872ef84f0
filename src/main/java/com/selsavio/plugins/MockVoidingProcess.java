/*
 * VoidingProcess variant whose voidOrder keeps the unshipped-order prompt but skips the module's
 * voidImpl, the task text and the progress count; it only marks tracking numbers voided and voids
 * through ShipHandler.
 */
package com.selsavio.plugins;

import com.selsavio.orders.Order;
import com.selsavio.shipping.ShipHandler;

import java.util.concurrent.CancellationException;

public class MockVoidingProcess extends VoidingProcess {

	public MockVoidingProcess(long[] targetIds) {
		super(targetIds);
	}
	
	public void voidOrder(Order o) throws CancellationException {
		if (!o.hasShipped() && !this.shouldContinueIfOrderIsUnshipped(o)) return;
		
		o.markTrackingNumbersAsVoided();
		ShipHandler.voidOrder(o);
	}

}
