/*
 * Samples the order buffer's cached-order count on each poll as a non-cumulative level, with the
 * default empty unit.
 */
package com.selsavio.statistics;

import com.selsavio.data.OrderBuffer;

public class CachedOrderCountStatistic extends NumericStatistic {

	public CachedOrderCountStatistic() {
	}
	
	@Override
	protected void poll() {
		addValue(OrderBuffer.getInstance().getCachedOrderCount());
	}

	@Override
	public String getName() {
		return "Cached Orders";
	}
}
