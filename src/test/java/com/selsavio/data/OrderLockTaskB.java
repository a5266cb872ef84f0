/*
 * Second half of a two-thread lock test: waits until Task_A holds order 456's lock, signals that
 * it has seen it, then blocks in getTapeLock until A releases, sets its flag and spins until A
 * ends the test.
 */
package com.selsavio.data;

import com.selsavio.base.BackgroundTask;
import com.selsavio.orders.Order;

class OrderLockTaskB extends BackgroundTask {
	final OrderBufferTest test;
	final orderLockFlag flagObject ;

	OrderLockTaskB(OrderBufferTest test, final String childName, final orderLockFlag flag) {
		super(childName);
		this.test = test;
		this.flagObject = flag;
	}
	@Override
	public Object call() throws Exception {
		while (!flagObject.getAHasOrderLock()) { // wait for A to have the order lock
			Thread.sleep(1);
		}
		flagObject.setHasSeenOrderLock(true);
		
		// Blocks here while A holds the lock, so B's flag can only be set after A releases it.
		Order o = OrderBuffer.getInstance().getTapeLock(456);
		if ( o == null ) {
			return false;
		} else {
			flagObject.setBHasOrderLock(true);
			
			// Stays alive until A has read B's flag and finished its checks.
			while(! flagObject.getTestDone()){
				Thread.sleep(1);
			}
			return true;
		}	
	}
	

}
