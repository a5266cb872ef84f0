/*
 * Holds preferences in the older binary format, a serialized object in preferences.dat in the
 * preferences folder, and moves them into the current Preferences. readPreferences restores the
 * object through LegacyPreferencesObjectInputStream and falls back to fresh defaults when the file
 * is missing or cannot be read. transferLegacySettings then copies the three maps through the
 * PreferencesBase update methods and the other fields through Preferences setters, converting old
 * numeric codes and encoded mail fields along the way. writePreferences stores an instance back in
 * the same file.
 */
package com.selsavio.config;

import com.selsavio.base.Application;
import com.selsavio.base.MainFrame;
import com.selsavio.printing.PrinterSetup;
import com.selsavio.registration.KeyHandler;
import com.selsavio.util.DBMoney;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

import org.apache.log4j.Logger;

// Incompatibilities:
// (1) OPTIONS_HANDLING_MARKUP becomes OPTIONS_HANDLING_MARKUP_MONEY, and is now
//     a string in DBMoneyFormat.

public class LegacyPreferences implements Serializable {
	protected static Logger log = Logger.getLogger(LegacyPreferences.class);
	protected static transient Logger trace = Logger.getLogger("trace");

	@Deprecated
	// DO NO LONGER USE, this is only here for compatibility
	protected String exportTrackMenuAction = "";

	/**
	 * Set by the constructor; deserialization does not run that constructor, so an instance read
	 * from the file is not stored here.
	 */
	static LegacyPreferences globalPrefs = null;
	protected static final long serialVersionUID = 45L;

	/**
	 * Flat map of registry values keyed by name, passed unchanged to updateRegistryFromHashMap.
	 */
	protected HashMap<String, Serializable> registry = new HashMap<String, Serializable>();

	protected HashMap<String, String> dialogOptions = new HashMap<String, String>();

	/**
	 * Per-module maps of string options, keyed by module name.
	 */
	protected HashMap<String, HashMap<String, String>> moduleOptions = new HashMap<String, HashMap<String, String>>();
	protected String optionsLogoPath; // this is not used
	/**
	 * Transient fields are not kept in preferences.dat and come back as null or false after
	 * reading.
	 */
	protected transient byte[] optionsCachedLogo = null;

	String ordersPanelAutoImport = "";
	protected String ordersPanelAutoImportType = "";
	protected int ordersPanelAutoMinutes = 15;
	protected String ordersPanelImportDone = null;
	protected String ordersPanelImportFrom = null;

	protected boolean optionsOverrideMessageEnabled; // deprecated
	protected String PDFPrintDirectory;
	boolean printAuto;
	protected PrinterSetup printerSetup;
	String shipperNo;
	String stateName;

	// @NonRegistryVariables
	float tax; // deprecated

	protected double taxRateDefaultRate = 0;

	boolean taxRateIsShown; // deprecated
	// TODO: Change this to enum
	protected int taxRateCalcMethod = 0;

	// TODO: Change this to enum
	protected int taxRateMethod = 0;

	protected String optionsTermCond;
	String selsaVioPrinterName;

	protected boolean originPanelOverrideAlways = false;

	protected int generateOrderNumberCurrent = 1000;
	String userID;

	// TODO: place this variables in the Registry
	protected boolean menuDontAutoPrint = false;

	protected transient boolean shipOptionsDefaultLogo = false;

	protected byte[] mailServer;
	protected byte[] mailUser;
	protected byte[] mailPassword;
	protected byte[] mailPort;
	protected String testEmailAddress;

	/**
	 * Supplies the defaults used when no file exists or it cannot be read.
	 */
	protected LegacyPreferences() {
		globalPrefs = this;

		optionsLogoPath = "DefaultLogo.jpg";
		optionsTermCond = "(Sales Tax has been charged as required by State Law)\nAll amounts are shown as U.S. Dollars";
		printAuto = true;
		tax = 0f;
		stateName = "AK";
		taxRateIsShown = true;
		shipperNo = "";
		PDFPrintDirectory = null;
		printerSetup = new PrinterSetup();
	}

	protected void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		if (registry == null)
			registry = new HashMap<String, Serializable>();
		if (dialogOptions == null)
			dialogOptions = new HashMap<String, String>();
		if (moduleOptions == null)
			moduleOptions = new HashMap<String, HashMap<String, String>>();
	}

	/**
	 * Field initializers do not run during deserialization, so maps absent from an older stream
	 * arrive null; this fills them before the instance is used.
	 */
	private Object readResolve() {
		if (registry == null)
			registry = new HashMap<String, Serializable>();
		if (dialogOptions == null)
			dialogOptions = new HashMap<String, String>();
		if (moduleOptions == null)
			moduleOptions = new HashMap<String, HashMap<String, String>>();
		return this;
	}

	/**
	 * Failures are only logged, so callers get no sign that the file was not written.
	 */
	protected static void writePreferences(LegacyPreferences pref) {
		try {
			FileOutputStream ostream = new FileOutputStream(getPath());
			ObjectOutputStream objectStream = new ObjectOutputStream(ostream);
			objectStream.writeObject(pref);
			objectStream.flush();
			ostream.close();
		}

		// error writing preferences
		catch (IOException e) {
			log.error(e, e);
		} catch (Exception ee) {
			log.error(ee, ee);
		}
	}

	/**
	 * Synchronized on the class; the overload taking a path is not.
	 */
	protected static synchronized LegacyPreferences readPreferences() {
		LegacyPreferences pref = null;
		String path = getPath();
		pref = readPreferences(path);
		return pref;
	}

	protected static String getPath() {
		return Application.getPreferencesFolder() + File.separator
				+ "preferences.dat";
	}

	protected static LegacyPreferences readPreferences(String path) {
		LegacyPreferences pref;
		FileInputStream istream = null;

		try {
			trace.info("Reading preferences from " + path);
			// A missing file is not an error: a default instance is returned without a dialog.
			if (!new File(path).exists()) {
				trace.info("No such file. Creating new preferences.");
				pref = new LegacyPreferences();
			} else {
				istream = new FileInputStream(path);

				ObjectInputStream objectStream = new LegacyPreferencesObjectInputStream(
						istream);
				pref = (LegacyPreferences) objectStream.readObject();
			}
		}

		// error reading preferences
		catch (Exception e) {
			// Any failure, including an unresolvable class or a failed cast, shows an error dialog
			// and falls back to defaults.
			log.error(e, e);
			MainFrame
					.displayErrorDialog(
							"ReadyShipper was unable to restore your settings.",
					true);
			pref = new LegacyPreferences();
		}

		finally {
			// Closing happens in finally so the file is released on both the success and the
			// failure path.
			if (istream != null)
				try {
					istream.close();
				} catch (IOException ee) {
				}
		}
		return pref;
	}

	public void transferLegacySettings(Preferences pref) {
		PreferencesBase.updateRegistryFromHashMap(pref, registry);
		PreferencesBase.updateModuleSettingsFromHashMap(pref, moduleOptions);
		PreferencesBase.updateDialogSettingsFromHashMap(pref, dialogOptions);

		// If it's explicitly-set (from Preferences defaults), also set OPTIONS_HANDLING_MARKUP_MONEY.
		Float oldOptionsHandlingMarkup = (Float) registry.get("OPTIONS_HANDLING_MARKUP");
		// Only a non-null, non-zero float counts as set: 2.5 becomes a USD DBMoney whose string
		// form is stored under OPTIONS_HANDLING_MARKUP_MONEY, while 0 leaves the new key
		// untouched.
		if (oldOptionsHandlingMarkup != null && oldOptionsHandlingMarkup != 0) {
			DBMoney newHandlingMarkup = new DBMoney(new BigDecimal(oldOptionsHandlingMarkup), "USD");
			pref.setValue(RegistryKey.OPTIONS_HANDLING_MARKUP_MONEY, newHandlingMarkup.toString());
		}

		pref.setPrintSetup(printerSetup);

		pref.setTaxRateDefaultRate(taxRateDefaultRate);
		// For the old int codes, 0 means DEFAULT and any other value TAX_TABLE; for the basis, 0
		// means SHIP_TO_ADDRESS and any other value BILL_TO_ADDRESS.
		pref.setTaxRateCalcMethod(taxRateCalcMethod == 0?Preferences.TaxRateCalculationMethod.DEFAULT:Preferences.TaxRateCalculationMethod.TAX_TABLE);
		pref.setTaxRateMethod(taxRateMethod == 0?Preferences.TaxRateBasis.SHIP_TO_ADDRESS:Preferences.TaxRateBasis.BILL_TO_ADDRESS);

		pref.setGenerateOrderNumberCurrent(generateOrderNumberCurrent);

		pref.setDontAutoPrint(menuDontAutoPrint);

		// Null byte fields become empty strings; stored ones are passed through
		// KeyHandler.bogoDecrypt and then turned into text.
		pref.setMailServer(mailServer!=null?new String(KeyHandler.bogoDecrypt(mailServer)):"");
		pref.setMailUser(mailUser!=null?new String(KeyHandler.bogoDecrypt(mailUser)):"");
		pref.setMailPassword(mailPassword!=null?new String(KeyHandler.bogoDecrypt(mailPassword)):"");
		String mailPortString;
		try {
			// A blank decoded port falls back to 143, as does any NullPointerException raised
			// here; otherwise the text is parsed as the port number.
			mailPortString = new String(KeyHandler.bogoDecrypt(mailPort));
			pref.setMailPort((!mailPortString.trim().equals(""))?new Integer(mailPortString).intValue():143);
		} catch (NullPointerException e) {
			/* mail_port not set in config, use default */
			pref.setMailPort(143);
		}
		pref.setTestEmailAddress(testEmailAddress!=null?testEmailAddress:"");
	}
}
