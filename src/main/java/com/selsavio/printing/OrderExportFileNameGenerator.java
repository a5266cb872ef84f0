/*
 * Picks and reserves a unique export file for each order. getNameFor reads the naming preference,
 * cleanFileName strips characters that file systems refuse, and empty results fall back first to
 * the primary id and then to "order". Numbered names are then tried until createNewFile succeeds.
 * The method is synchronized on the class, so callers reserving names in the same folder cannot
 * pick the same file.
 */
package com.selsavio.printing;

import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Names the files orders are exported to, after the "File Names" setting (SETTINGS_FORM_NAME).
 */
public class OrderExportFileNameGenerator
{
	private static Logger log = Logger.getLogger(OrderExportFileNameGenerator.class);

	/**
	 * Returns a file in dir named by the order's order number, primary id or first tracking number
	 * as the setting says, falling back to the primary id when that value is missing. ext is
	 * appended as given, dot included (".pdf"). When the name is taken, "_2", "_3" and so on are
	 * added before the extension. The file is created empty to reserve its name, because the
	 * exports run in parallel only after all names have been chosen.
	 */
	public static synchronized File getUniqueFileForOrder(Order o, File dir, String ext)
	{
		String base = cleanFileName(getNameFor(o));
		if (base.length() == 0)
			base = cleanFileName(o.getId());
		if (base.length() == 0)
			base = "order";

		File target = new File(dir, base + ext);
		// i starts at 2 because the unnumbered name is the first try; with a.pdf and a_2.pdf
		// already present, the loop returns a_3.pdf.
		for (int i = 2; ; i++)
		{
			try
			{
				// createNewFile is atomic, and false means the name is taken, so the next number
				// is tried.
				if (target.createNewFile())
					return target;
			}
			catch (IOException e)
			{
				// The folder cannot be written; the export itself will report that.
				log.warn("Unable to reserve " + target + ": " + e.getMessage());
				// When the file cannot be created and does not exist, the name is returned without
				// being reserved.
				if (!target.exists())
					return target;
			}
			target = new File(dir, base + "_" + i + ext);
		}
	}

	private static String getNameFor(Order o)
	{
		Preferences.FormNamingStyle style = (Preferences.FormNamingStyle)Preferences.getInstance().getValue(RegistryKey.SETTINGS_FORM_NAME);
		// With no setting stored, files are named by order number.
		if (style == null)
			style = Preferences.FormNamingStyle.ORDER_NUMBER;
		switch (style)
		{
			case PRIMARY_ID:
				return o.getId();
			case TRACKING_NUMBER:
				for (OrderBox box : o.getBoxes())
				{
					// The first box that has a tracking number wins; boxes without one are
					// skipped.
					if (box.getTrackingNumber().isNotEmpty())
						return box.getTrackingNumber().toString();
				}
				return o.getId();
			default:
				return o.getOrderNumberEffective().toString(o.getId());
		}
	}

	/**
	 * Replaces the characters Windows or Mac OS refuse in a file name with "_" and trims the
	 * result; null gives "".
	 */
	private static String cleanFileName(String name)
	{
		if (name == null)
			return "";
		// Backslash, slash, colon, star, question mark, double quote, angle brackets, pipe and
		// control characters are replaced, so "A/B:1" becomes "A_B_1".
		return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
	}
}
