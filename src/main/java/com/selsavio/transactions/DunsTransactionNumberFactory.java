package com.selsavio.transactions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Obtains ranges by posting the DUNS number to a fixed URL. Subclasses supply the config prefix.
 */
public abstract class DunsTransactionNumberFactory extends TransactionNumberFactory
{
	private static final String CHECKURL = "http://www.tracking-range.example/keys/dunstrack.php";
	
	
	// returns the next number of the range as an 8-digit zero-padded string
	public synchronized String getUniqueTrackingNumber(String dunsNumber)
			throws NoTrackingNumberException
		{
		updateCurrent(dunsNumber);
		// For example, current 1234 gives "00001234". Values above 99999999 produce more than 8
		// digits.
		return String.format("%08d", current);
		}
	
	
	// check out a range of identifier numbers from a server
	// IOException implies that something went wrong with the initial request
	// NoTrackingNumberException implies that the reply is bad
	@Override
	protected void checkOutNewRange(String identifier)
			throws NoTrackingNumberException, IOException
		{
		// URL-encode digits of DUN number
		String data = URLEncoder.encode(identifier, "UTF-8");
		
		// Form the URL and open a connection
		URL url;
		try
			{
			url = new URL(DunsTransactionNumberFactory.CHECKURL);
			}
		catch (MalformedURLException e1)
			{
			// if this URL is malformed, ReadyShipper will not work
			throw new AssertionError("URL handling problem.");
			}
		URLConnection urlC = url.openConnection();
		
		// Send the DUNS number
		urlC.setDoOutput(true);
		urlC.connect();
		// The request body must be written and closed before getInputStream() reads the reply.
		PrintWriter out = new PrintWriter(urlC.getOutputStream());
		out.print("duns=" + data);
		out.close();
		
		// Get the range back from the server
		BufferedReader in = new BufferedReader(new InputStreamReader(urlC.getInputStream()));
		// The reply is two lines, low then high. A missing or non-numeric line makes parseLong
		// throw NumberFormatException.
		String lowLine = in.readLine();
		String highLine = in.readLine();
		
		long newLow = Long.parseLong(lowLine);
		long newHigh = Long.parseLong(highLine);
		
		// The server signals failure only through low = -1. The high value is not checked.
		if (newLow == -1) // error
			{
			throw new NoTrackingNumberException("Server reported an error for the given DUNS number.");
			}
		// set values of class attributes
		this.lowRange = newLow;
		this.highRange = newHigh;
		in.close();
		}
	}
