/*
 * Holds one state's name, abbreviation, enabled flag and rate; only the flag and rate can change
 * after construction, and getDataAsRow exposes all four values as one table row.
 */
package com.selsavio.tax;

public class StateData {
	private String state;
	private String abbv;
	private boolean enabled;
	private double rate;
	
	public StateData(final String state, final String abbv, final boolean enabled, final double rate) {
		this.state = state;
		this.abbv = abbv;
		this.enabled = enabled;
		this.rate = rate;
	}
	
	public String getState() {
		return state;
	}

	public String getAbbv() {
		return abbv;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public double getRate() {
		return rate;
	}
	
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setRate(final double rate) {
		this.rate = rate;
	}
	
	public Object[] getDataAsRow() {
		// Column order is enabled, state, abbv, rate, and the boolean and double are autoboxed, so
		// any table reading this row must expect that order and those wrapper types.
		final Object[] row = {enabled, state, abbv, rate};
		return row;
	}
}
