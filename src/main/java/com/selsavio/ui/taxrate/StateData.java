/*
 * Holds one state's name, abbreviation, enabled flag and tax rate. Name and abbreviation are fixed
 * once built, while the flag and rate can change, and getDataAsRow returns them in the order
 * enabled, state, abbreviation, rate.
 */
package com.selsavio.ui.taxrate;

public class StateData
{
	private String state;
	private String abbv;
	private boolean enabled;
	private double rate;
	
	public StateData(String state, String abbv, boolean enabled, double rate)
	{
		this.state = state;
		this.abbv = abbv;
		this.enabled = enabled;
		this.rate = rate;
	}
	
	public String getState()
	{
		return state;
	}
	
	public String getAbbv()
	{
		return abbv;
	}
	
	public boolean getEnabled()
	{
		return enabled;
	}
	
	public double getRate()
	{
		return rate;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public void setRate(double rate)
	{
		this.rate = rate;
	}
	
	public Object[] getDataAsRow()
	{
		return new Object[]{enabled, state, abbv, rate};
	}
}
