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
	 * meanwhile. It then releases the lock and passes only if B takes it within 5 s. If the flag
	 * is already set on entry, it passes immediately.
	 */
	@Override
	public Object call() throws Exception {
		if (!flagObject.getAHasOrderLock() ) {
			Order o = OrderBuffer.getInstance().getOrderByPK(456L);
			OrderBuffer.getInstance().getOrderLock(o);
			flagObject.setAHasOrderLock(true);
			while(!flagObject.getHasSeenOrderLock()) {
				Thread.sleep(1);
			}
			
			Thread.sleep(50); // time for B to reach the lock and block on it
			
			if (flagObject.getBHasOrderLock()) {// not expecting B to be able to get o, should NOT get a handle on the lock
				
				flagObject.setTestDone(true);
				
				return false;
			} else {
				OrderBuffer.getInstance().releaseOrderLock(o); // this lets B get o
				flagObject.setAHasOrderLock(false);
				for (int i = 0; i < 5000 && !flagObject.getBHasOrderLock(); i++) {
					Thread.sleep(1);
				}
				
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
