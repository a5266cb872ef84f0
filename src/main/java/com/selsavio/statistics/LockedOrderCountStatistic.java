/*
 * Samples the order buffer's locked-order count on each poll as a non-cumulative level.
 */
package com.selsavio.statistics;

import com.selsavio.data.OrderBuffer;

public class LockedOrderCountStatistic extends NumericStatistic {
	@Override
	protected void poll() {
		addValue(OrderBuffer.getInstance().getLockedOrderCount());
	}

	@Override
	public String getName() {
		return "Locked Orders";
	}
}
