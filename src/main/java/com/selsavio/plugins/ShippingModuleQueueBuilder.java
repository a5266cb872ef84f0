package com.selsavio.plugins;

import com.selsavio.util.ProgressReporter;

/** Populates the queue that will run through the shipping monkeys. */

public abstract class ShippingModuleQueueBuilder implements ProgressReporter {
	
	/**
	 * Receives the order ids to queue. Progress is reported through ProgressReporter.
	 */
	public abstract void setQueue(long[] trueIds);
	
	/** Return an exception, if one was raised during the previously executed
	 *  operation. */
	public abstract Exception getException();
	
}
