/*
 * Hands out tracking numbers from ranges that a server reached through KeyHandler grants per
 * customer number, through one shared instance. getUniqueTrackingNumber reads the registered
 * customer number and lets the inherited updateCurrent advance the counter. updateCurrent calls
 * checkOutNewRange when the number changes or the range is nearly used up. Failed requests show
 * Retry/Cancel dialogs, so a call can block on the user.
 */
package com.selsavio.transactions;

import com.selsavio.base.MainFrame;
import com.selsavio.localization.Locale;
import com.selsavio.registration.KeyHandler;
import com.selsavio.registration.KeyInfoSet;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;

public class CustomerNumberTransactionNumberFactory extends TransactionNumberFactory
{
	private static Logger log = Logger.getLogger(CustomerNumberTransactionNumberFactory.class);
	
	
	private static CustomerNumberTransactionNumberFactory instance;
	
	/**
	 * Created lazily and synchronized, so concurrent first calls still build one instance, and the
	 * base constructor restores the saved range state once.
	 */
	public static synchronized CustomerNumberTransactionNumberFactory getInstance()
		{
		if (instance == null)
			{
			instance = new CustomerNumberTransactionNumberFactory();
			}
		return instance;
		}
	
	
	public synchronized long getUniqueTrackingNumber()
			throws NoTrackingNumberException
		{
		String identifier = KeyHandler.getInstance().customerNumberString;
		// A null or empty customer number is rejected before any counter or saved state changes.
		if (identifier == null || identifier.length() == 0)
			{
			throw new IllegalStateException("Unable to generate tracking numbers without a customer number.");
			}
		updateCurrent(identifier);
		// updateCurrent has just advanced current, so repeated calls return increasing values
		// until a new range starts again at its low bound.
		return current;
		}
	
	
	protected void checkOutNewRange(String identifier)
			throws NoTrackingNumberException, IOException
		{
		if (identifier == null || identifier.length() == 0)
			{
			throw new IllegalArgumentException("Unable to check out range without a customer number.");
			}
		KeyInfoSet set = new KeyInfoSet();
		set.put("customer_number", identifier);
		// Repeats until the server grants a range or the user picks Cancel, and Retry resends the
		// same request.
		do
			{
			KeyInfoSet resp = null;
			try
				{
				resp = KeyHandler.sendKeyInfoSet("get_transaction_range", set);
				
				// Any code other than "0" counts as a refusal, and the Exception thrown here is
				// caught by the generic handler below, which shows the server message.
				if (!"0".equals(resp.get("code")))
					{
					log.error("Code: " + resp.get("code") + " Message: " + resp.get("message"));
					throw new Exception(resp.get("message", "Unknown error."));
					}
				// A missing or non-numeric bound throws NumberFormatException, which the generic
				// handler also treats as a retryable error.
				this.lowRange = Long.valueOf(resp.get("low_range"));
				this.highRange = Long.valueOf(resp.get("high_range"));
				return;
				}
			catch (IOException e)
				{
				log.error(e, e);
				MessageBox error = new MessageBox(MainFrame.getShell(), SWT.ICON_ERROR|SWT.RETRY|SWT.CANCEL);
				error.setText(Locale.getString("DIALOG_WARNING_TITLE"));
				error.setMessage("ReadyShipper was unable to request a transaction number range.\n"
						+ "Would you like to try again?");
				if (error.open() == SWT.CANCEL)
					{
					throw new NoTrackingNumberException("Server reported an error for the given customer number.");
					}
				}
			catch (Exception e)
				{
				MessageBox error = new MessageBox(MainFrame.getShell(), SWT.ICON_ERROR|SWT.RETRY|SWT.CANCEL);
				error.setText(Locale.getString("DIALOG_WARNING_TITLE"));
				error.setMessage("ReadyShipper received an error message during a request for transaction numbers.\n("
						+ e.getMessage() + ")\n"
						+ "Would you like to try again?");
				if (error.open() == SWT.CANCEL)
					{
					throw new NoTrackingNumberException("Server reported an error for the given customer number.");
					}
				}
			}
		while (true);
		}
	
	
	protected String getConfigPrefix()
		{
		// Put in front of every saved setting name, so this factory's identifier, range and
		// counter are stored apart from other factories'.
		return "TRACUSTNO_";
		}
	}
