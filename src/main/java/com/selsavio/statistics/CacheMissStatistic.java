/*
 * Samples the order buffer's cache-hit count under the name "Cache Hits" and marks it cumulative,
 * so each sample is also added to the total.
 */
package com.selsavio.statistics;

import com.selsavio.data.OrderBuffer;

public class CacheMissStatistic extends NumericStatistic {
	@Override
	protected void poll() {
		addValue(OrderBuffer.getInstance().getCacheHitCount());
	}

	@Override
	public String getName() {
		return "Cache Hits";
	}
	
	@Override
	public String getUnit() {
		return "";
	}
	
	@Override
	public boolean isCumulative() {
		return true;
	}
}
