/*
 * Samples used heap as reserved minus free memory, in kilobytes; e.g. 2048000 minus 1024000 bytes
 * gives 1000 KB.
 */
package com.selsavio.statistics;

public class UsedMemoryStatistic extends NumericStatistic {
	@Override
	protected void poll() {
		addValue((Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory())/1024);
	}

	@Override
	public String getName() {
		return "Used Memory";
	}
	
	@Override
	public String getUnit() {
		return "KB";
	}
}
