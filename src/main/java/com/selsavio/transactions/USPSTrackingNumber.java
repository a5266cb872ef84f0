/*
 * Builds, checks and parses 22-digit tracking numbers made of 91, a two-digit service code, a
 * mailer id, a sequence number and a mod-10 check digit. The part-based constructors assemble a
 * number from its fields. The string constructor splits a number back into fields and rejects a
 * bad length, prefix, service code or check digit. getBarCodeString puts 420 and the origin ZIP in
 * front.
 */
package com.selsavio.transactions;

import com.selsavio.util.SUtility;

public class USPSTrackingNumber {

	private String outgoingZip5Digits;
	private boolean deliveryConfirmation;
	private String mailerId;
	private String uniqueSequentalNumber;

	private static final String _91 = "91";
	private static final String _420 = "420";

	/*
	 * Tracking number layout (22 digits):
	 * 91 - application ID, 2-digit service code (02 or 56),
	 * 9-digit mailer ID, 8-digit sequence number, check digit
	 */
	
	public USPSTrackingNumber(String outgoingZip, boolean deliveryConfirmation, String dunsNumber, String uniqueSequentalNumber)
	{
		this.outgoingZip5Digits = outgoingZip;
		this.deliveryConfirmation = deliveryConfirmation;
		this.mailerId = dunsNumber;
		this.uniqueSequentalNumber = uniqueSequentalNumber;
		
		
	}

	public USPSTrackingNumber(boolean deliveryConfirmation, String dunsNumber, String uniqueSequentalNumber)
	{
		// Sets the origin ZIP to an empty string.
		this("", deliveryConfirmation, dunsNumber, uniqueSequentalNumber);
		
	}

	public static int calculateCheck(String base)
	{
		// the last element of matrix is not filled and stays 0
		int matrix[] = new int[base.length() + 1];
		for (int i = 0; i < base.length(); i++)
			matrix[i] = Integer.parseInt(base.substring(i, i + 1));

		int a = 0;
		// Counting from the right, the last digit and every second one before it are summed and
		// tripled, while the rest are summed plainly; for base "12", a = 2*3 = 6 and b = 1, so c =
		// 10 - 7 = 3, and a sum already divisible by 10 gives 0.
		for (int i = 2; i <= matrix.length; i += 2)
			a += matrix[matrix.length - i];
		a = a * 3;
		int b = 0;
		for (int i = 3; i <= matrix.length; i += 2)
			b += matrix[matrix.length - i];
		int c = 10 - (a + b) % 10;
		return c == 10 ? 0 : c;
	}

	public String serviceCode()
	{
		// true gives 02 and false gives 56, and parseServiceTypeCode maps them back the same way.
		return deliveryConfirmation ? "02" : "56";
	}

	// USPS prefix Identification code (PIC)
	public String pic()
	{
		return USPSTrackingNumber._91 + middle();
	}

	public String middle()
	{
		return serviceCode() + mailerId + uniqueSequentalNumber;
	}

	public String primaryTrackingID()
	{
		// Same digits as the 22-digit number minus the leading 91, but the check digit is still
		// computed over the string that includes 91.
		return middle() + calculateCheck(pic());
	}

	public String get22DigitsTrackingNumber()
	{
		String pic = pic();
		// The length is 22 only when mailerId has 9 digits and the sequence has 8; the part-based
		// constructors take them as given.
		return pic + calculateCheck(pic);
	}

	public String toString()
	{
		return get22DigitsTrackingNumber();
	}

	/*
	 * Application Identifier 420, outgoing ZIP code, then the
	 * 22-digit tracking number
	 */
	public String getBarCodeString()
	{
		return USPSTrackingNumber._420 + SUtility.alphaNumeritate(getOutgoingZip5Digits()) + get22DigitsTrackingNumber();
	}

	public String getOutgoingZip5Digits()
	{
		return outgoingZip5Digits;
	}

	public USPSTrackingNumber(String trackingNumber, String outgoingZip5Digits)
	{
		this(trackingNumber);
		this.outgoingZip5Digits = outgoingZip5Digits;
		
	}

	public USPSTrackingNumber(String trackingNumber)
	{
		// Bad input raises AssertionError, which is an Error, so handlers catching Exception will
		// not see it.
		if (trackingNumber == null || trackingNumber.length() != 22)
			throw new AssertionError("Tracking number should 22 chars length");
		String appId = trackingNumber.substring(0, 2);
		if (!appId.equals("91"))
			throw new AssertionError("Tracking number application ID is invalid: " + appId + " should be " + _91);
		
		extractAndParseServiceTypeCode(trackingNumber);
		// Fixed offsets: 2-4 service code, 4-13 mailer id, 13-21 sequence, 21 check digit.
		mailerId = trackingNumber.substring(4, 13);
		uniqueSequentalNumber = trackingNumber.substring(13, 21);
		String cd = trackingNumber.substring(21, 22);
		// Rebuilds the prefix from the parsed fields, recomputes its check digit and compares it
		// as text.
		if (!cd.equals(new Integer(calculateCheck(pic())).toString()))
			throw new AssertionError("Invalid Tracking Number Check Digit. " + "Possibly tracking number was corrupted");
	}

	private void extractAndParseServiceTypeCode(String trackingNumber)
	{
		String serviceCode = extractServiceTypeCode(trackingNumber);
		parseServiceTypeCode(serviceCode);
		
	}

	protected void parseServiceTypeCode(String serviceCode)
	{
		if (serviceCode.equals("02"))
			deliveryConfirmation = true;
		else if (serviceCode.equals("56"))
			deliveryConfirmation = false;
		else 
			throw new AssertionError("Invalid service code "+serviceCode+". Should be either 02 or 56");
	}

	private String extractServiceTypeCode(String trackingNumber)
	{
		String serviceCode = trackingNumber.substring(2, 4);
		return serviceCode;
	}

	

}
