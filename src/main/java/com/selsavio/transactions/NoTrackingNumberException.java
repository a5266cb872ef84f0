/*
 * Checked exception raised when no tracking number range could be obtained.
 */
package com.selsavio.transactions;

public class NoTrackingNumberException extends Exception
{
	public NoTrackingNumberException(String msg)
		{
		super(msg);
		}
	}
