package com.selsavio.data;

import com.selsavio.base.BackgroundTask;
import com.selsavio.orders.Order;

class OrderLockTaskA extends BackgroundTask {

	final OrderBufferTest test;
	final orderLockFlag flagObject ;

	OrderLockTaskA(OrderBufferTest test, final String childName, final orderLockFlag flag) {
		super(childName);
		this.test = test;
		this.flagObject = flag;
	}

	/**
	 * Holds the lock on order 456 until Task_B has seen it, and fails if B got the order
	 * meanwhile. It then releases the lock and passes only if B takes it within about 2 ms. If the
	 * flag is already set on entry, it passes immediately.
	 */
	@Override
	public Object call() throws Exception {
		if (!flagObject.getAHasOrderLock() ) {
			Order o = OrderBuffer.getInstance().getOrderByPK(456L);
			OrderBuffer.getInstance().getOrderLock(o);
			flagObject.setAHasOrderLock(true);
			while(!flagObject.getHasSeenOrderLock()) {
				System.out.println("Seen Lock Status: "+flagObject.getHasSeenOrderLock() );
			}
			
			Thread.sleep(2);
			
			if (flagObject.getBHasOrderLock()) {// not expecting B to be able to get o, should NOT get a handle on the lock
				
				flagObject.setTestDone(true);
				
				return false;
			} else {
				OrderBuffer.getInstance().releaseOrderLock(o); // this lets B get o
				flagObject.setAHasOrderLock(false);
				Thread.sleep(2);
				
				flagObject.setTestDone(true);
				
				if (flagObject.getBHasOrderLock()) {
					return true;
				} else {
					return false;
				}	
			}
		} else {
			flagObject.setTestDone(true);
			return true;
		}
	}
	
}
