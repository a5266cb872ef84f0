/*
 * Samples the order buffer's flushed-order count under the name "Synced Orders", marked cumulative
 * so each sample also adds to the total.
 */
package com.selsavio.statistics;

import com.selsavio.data.OrderBuffer;

public class FlushedOrderCountStatistic extends NumericStatistic {
	@Override
	protected void poll() {
		addValue(OrderBuffer.getInstance().getFlushedOrderCount());
	}

	@Override
	public String getName() {
		return "Synced Orders";
	}
	
	@Override
	public boolean isCumulative() {
		return true;
	}

}
