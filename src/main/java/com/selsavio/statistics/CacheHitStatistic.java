/*
 * Samples the order buffer's cache-miss count under the name "Cache Misses" and marks it
 * cumulative, so each sample is also added to the total.
 */
package com.selsavio.statistics;

import com.selsavio.data.OrderBuffer;

public class CacheHitStatistic extends NumericStatistic {
	@Override
	protected void poll() {
		addValue(OrderBuffer.getInstance().getCacheMissCount());
	}

	@Override
	public String getName() {
		return "Cache Misses";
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
