/*
 * Samples the heap the JVM currently has reserved, in kilobytes rounded down by integer division.
 */
package com.selsavio.statistics;

public class TotalMemoryStatistic extends NumericStatistic {

	@Override
	protected void poll() {
		addValue(Runtime.getRuntime().totalMemory()/1024);
	}

	@Override
	public String getName() {
		return "Total Memory";
	}
	
	@Override
	public String getUnit() {
		return "KB";
	}

}
