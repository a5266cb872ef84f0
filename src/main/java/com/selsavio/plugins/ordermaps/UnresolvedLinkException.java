package com.selsavio.plugins.ordermaps;

/**
 * Thrown when we can't find something in an order map that should definitely be there when we are doing processing
 */
public class UnresolvedLinkException extends Exception
{
	/**
	 * Checked, so callers doing map processing must catch or declare it.
	 */
	public UnresolvedLinkException(String msg)
	{
		super(msg);
	}

}
