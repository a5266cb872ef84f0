package com.selsavio.config;

import com.selsavio.base.MainFrame;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OriginDefinition;
import com.selsavio.orders.PackingSlipOrderNumber;
import com.selsavio.printing.PrinterSetup;
import com.selsavio.util.Base64;
import com.selsavio.util.DBLength;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBWeight;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SwtAbstractTableModelBoltOn;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * User preferences and layout storage class. This class is mainly used for storing the layout information but might
 * be used for other purposes as well.
 */
public class Preferences extends PreferencesBase {

	/**
	 * Static get, put, isSet and getBool in PreferencesBase always go through getInstance, so
	 * replacing this field sends every static accessor to the new object.
	 */
	private static Preferences instance;

	/******************************************************************************************
	 * Access to Singleton
	 ******************************************************************************************/

	public static synchronized Preferences getInstance() {
		// Creation and loading run under the class lock, so concurrent first callers get one
		// loaded instance. The field is assigned before load, so a reentrant call from the same
		// thread during load gets the not yet loaded object.
		if (instance == null) {
			instance = new Preferences(new FileSettings());
			instance.load();
		}
		return instance;
	}

	/**
	 * Replaces the singleton with one that has no file store, so load and save read and write no
	 * file. It then installs a single origin and selects index 0, so
	 * getOriginPanelCurrentOriginInstance returns that origin.
	 */
	public static synchronized void initializeTestMode() {
		instance = new Preferences(null);
		instance.load();
		// Events are turned off only after load, so the setValue inside load still sends its
		// event.
		instance.eventsEnabled = false;

		OrderAddress origin = new OrderAddress();
		origin.setCompany (new DBString ("Testing Inc."));
		origin.setNameFirst(new DBString("Chester"));
		origin.setNameLast (new DBString ("Chess"));
		origin.setAddress1 (new DBString ("New Street 101"));
		origin.setCity     (new DBString ("San Jose"));
		origin.setState    (new DBString ("CA"));
		origin.setZip      (new DBString ("95127"));
		origin.setCountryString (new DBString ("US"));

		OriginDefinition od = new OriginDefinition ("Test Origin", origin);
		ArrayList<OriginDefinition> origins = new ArrayList<OriginDefinition>();
		origins.add (od);

		// The static put behind these setters resolves to the instance just assigned above.
		instance.setOriginPanelOrigins          (origins);
		instance.setOriginPanelCurrentOrigin    (0);
	}

	/******************************************************************************************
	 * Constructors and Loading
	 ******************************************************************************************/

	/** Only the Singleton implementation can create new instances of this class. Create a FileSettings object
	 * for the usual FileSystem access or pass null for testing.
	 * @param fileSettings object used to load and save the settings or null if none is used.
	 */
	protected Preferences(FileSettings fileSettings) {
		super(fileSettings);
	}

	/**
	 * Seeds defaults before the file is read. When no value is stored, getValue returns the key's
	 * DEFAULT_VALUE object itself, so this put changes that object before storing it.
	 */
	void load() {
		// mark the first order inspector as open
		HashMap<String,Integer> controllerCount = (HashMap<String,Integer>) getValue (RegistryKey.VIEW_CONTROLLER_OPEN_COUNT);
		controllerCount.put("Order Inspector 0", 1);
		setValue (RegistryKey.VIEW_CONTROLLER_OPEN_COUNT, controllerCount);
		
		List<Integer> columnsList = new ArrayList<Integer>();
		columnsList.add (0);
		SwtAbstractTableModelBoltOn.setSortOrderSetting ("Orders Controller 0 Table", columnsList, 128);
		
		// The file load comes last, so stored values replace the seeds above. Load also clears
		// dirty, so the seeding alone does not count as an unsaved change.
		super.load();
	}

	/**
	 * Initialise values from older ReadyShipper versions.
	 */
	public void loadAndDeleteLegacy() {
		// Once the legacy file exists it is always deleted, even when reading returns null or the
		// transfer throws. Only a missing file skips the whole step.
		File legacy = new File(LegacyPreferences.getPath());
		LegacyPreferences legacyPreferences = null;
		if (legacy.exists()) {
			legacyPreferences = LegacyPreferences.readPreferences();
			if (legacyPreferences != null) {
				try {
					legacyPreferences.transferLegacySettings(this);
				} catch (Exception e) {
					log.error(e, e);
					MainFrame.displayErrorDialog("ReadyShipper was unable to convert some legacy settings.", true);
				}
			}
			legacy.delete();
		}
	}

	/******************************************************************************************
	 * Enum Types, code
	 ******************************************************************************************/
	public static enum FormNamingStyle {
		/**
		 * toString yields the label, not name(), so valueOf(toString()) does not round-trip.
		 */
		ORDER_NUMBER  ("Order Number"),
		PRIMARY_ID    ("Primary ID"),
		TRACKING_NUMBER("Tracking Number");

		final String name;
		FormNamingStyle (String name) {
			this.name = name;
		}
		public String toString() {
			return name;
		}
	};

	public static enum ReferenceDefaultContent {
		NONE                        ("None"),
		ORDER_NUMBER                ("Order Number"),
		PO_NUMBER                   ("PO Number"),
		PRIMARY_ID                  ("Primary ID"),
		CUSTOMER_NUMBER             ("Customer Number"),
		MESSAGE                     ("Message"),
		CUSTOM_1                    ("Custom Field 1"),
		CUSTOM_2                    ("Custom Field 2"),
		GIFT                        ("Gift"),
		PARTNO                      ("Part Number"),
		DESCRIPTION                 ("Description"),
		QUANTITY                    ("Quantity"),
		CUSTOM_TERMS_AND_CONDITIONS ("Custom Terms And Conditions");

		private final String  name;
		ReferenceDefaultContent(String name) {
			this.name = name;
		}
		public String toString() {
			return name;
		}

		/** Returns the constant with the given display name or null if there is none. */
		public static ReferenceDefaultContent getByName(String name) {
			for (ReferenceDefaultContent each : values()) {
				if (each.name.equals(name))
					return each;
			}
			return null;
		}
	};

	/**
	 * These constants have no labels, so toString is the constant name.
	 */
	public static enum ReferenceBarcodeContent {
		ORDER_NUMBER,
		PRIMARY_ID,
		TRACKING_NUMBER;
	}

	public static enum FormItemSort {
		PART_NUMBER     ("Part Number"),
		PICK_LOCATION   ("Pick Location"),
		DESCRIPTION     ("Description");

		private final String  name;
		FormItemSort(String name) {
			this.name = name;
		}
		public String toString() {
			return name;
		}
	};

	/******************************************************************************************
	 * Convenience getter/setter
	 ******************************************************************************************/

	/** Get the content used for the reference bar code. */
	public ReferenceBarcodeContent getOptionsReferenceBarCode() {
		return (ReferenceBarcodeContent) get(RegistryKey.SETTINGS_FORM_REFERENCE_BARCODE);
	}

	/** Returns the code that is currently selected for packing slip <b>customer</b> order number. */
	public String getPackingSlipOrderNumberCode() {
		// The stored value may be a display label or already a code. Known labels are mapped
		// case-insensitively, and the label for ORDER_NUMBER is "Order #", not "Order Number". Any
		// other text is returned unchanged and treated as a code.
		String packingSlipOrderNumber = (String)get(RegistryKey.SETTINGS_FORM_PACKING_SLIP_ORDER_NUMBER);

		if (packingSlipOrderNumber.equalsIgnoreCase("Primary ID"))
			return PackingSlipOrderNumber.PRIMARY_ID.code;

		else if (packingSlipOrderNumber.equalsIgnoreCase("Order #"))
			return PackingSlipOrderNumber.ORDER_NUMBER.code;

		else if (packingSlipOrderNumber.equalsIgnoreCase("PO Number"))
			return PackingSlipOrderNumber.PO_NUMBER.code;

		else if (packingSlipOrderNumber.equalsIgnoreCase("Reference 1"))
			return PackingSlipOrderNumber.REFERENCE_1.code;

		else if (packingSlipOrderNumber.equalsIgnoreCase("Reference 2"))
			return PackingSlipOrderNumber.REFERENCE_2.code;

		else
			return packingSlipOrderNumber;
	}

	/** Sets the code that is currently selected for packing slip <b>customer</b> order number. */
	public void setPackingSlipOrderNumberCode(String code) {
		put(RegistryKey.SETTINGS_FORM_PACKING_SLIP_ORDER_NUMBER, code);
	}

	/** Returns the instance that is currently selected for packing slip <b>customer</b> order number. */
	public PackingSlipOrderNumber getPackingSlipOrderNumber() {
		// An unknown code falls back to ORDER_NUMBER, so this method does not return null.
		PackingSlipOrderNumber v = (PackingSlipOrderNumber) PackingSlipOrderNumber.all.getByCode(new DBString(getPackingSlipOrderNumberCode()));
		if (v == null) {
			return PackingSlipOrderNumber.ORDER_NUMBER;
		}
		else {
			return v;
		}
	}

	/** Sets the instance that is currently selected for packing slip <b>customer</b> order number by its code. */
	public void setPackingSlipOrderNumber(PackingSlipOrderNumber v) {
		// Only the code is stored, and the instance is looked up again on every read.
		setPackingSlipOrderNumberCode(v.code);
	}

	/** Get the printer setup, if there is one. */
	public PrinterSetup getPrintSetup() {
		return (PrinterSetup)getValue(RegistryKey.PRINTER_SETUP);
	}

	/** Get the default Tax Rate */
	public double getTaxRateDefaultRate() {
		// Unboxes, so the stored value must be a Double. setValue widens Float and Integer for
		// Double-typed keys.
		return (Double)getValue(RegistryKey.TAX_RATE_DEFAULT_RATE);
	}

	public enum TaxRateCalculationMethod {
		DEFAULT,
		TAX_TABLE,
	}

	/** Get the calculation method */
	public TaxRateCalculationMethod getTaxRateCalcMethod() {
		return (TaxRateCalculationMethod)getValue(RegistryKey.TAX_RATE_CALC_METHOD);
	}

	public enum TaxRateBasis {
		SHIP_TO_ADDRESS,
		BILL_TO_ADDRESS,
	}

	/** Get the method */
	public TaxRateBasis getTaxRateMethod() {
		return (TaxRateBasis)getValue(RegistryKey.TAX_RATE_BASIS);
	}

	/** Discard the cached logo so that it is loaded again by the next call to getOptionsCachedLogo. Use this after
	 * the path for the cached logo has changed.
	 */
	public void clearOptionsCachedLogo() {
		optionsCachedLogo = null;
	}

	/** Return the logo to use in forms as byte array. The logo is returned from cache if possible, otherwise read
	 * from a file or reconstructed from Base64-coded data. Falls back to the default logo; throws an AssertionError
	 * if even that cannot be read.
	 */
	public byte[] getOptionsCachedLogo() {
		// Fallback order: the cached bytes, then the configured file if it exists and is readable,
		// otherwise the Base64 cache. After that come the default logo on disk and then on the
		// classpath. A read error on an existing configured file goes straight to the default and
		// does not try the Base64 cache.
		if (optionsCachedLogo != null)
			return optionsCachedLogo;

		// First, try to read the filename from the options
		String logoPath = (String)get(RegistryKey.SETTINGS_LOGO_PATH);
		String defaultLogoPath = "/com/selsavio/images/icons/DefaultLogo.jpg";
		File imgFile = new File(logoPath);
		if(imgFile.exists() && imgFile.canRead()) {
			// Read from file
			try {
				optionsCachedLogo = SUtility.readFileFromDisk(logoPath);
			}
			catch (IOException e) {
			}
		}
		else {
			// Reconstruct from saved data
			String cachedImageData = (String)get(RegistryKey.SETTINGS_LOGO_CACHE);
			// An empty cache string means no logo was saved, so there is nothing to decode.
			if (!cachedImageData.equals(""))
				optionsCachedLogo = Base64.base64Decode(cachedImageData);
		}

		if(optionsCachedLogo == null) {
			try {
				// This relative path is "res/com/selsavio/images/icons/DefaultLogo.jpg".
				optionsCachedLogo = SUtility.readFileFromDisk("res" + defaultLogoPath);
			} catch (IOException e) {
			}
		}

		if(optionsCachedLogo == null) {
			optionsCachedLogo = SUtility.readFileFromJar(defaultLogoPath);
		}

		// The error is thrown explicitly, so it occurs whether or not assertions are enabled.
		if(optionsCachedLogo == null)
			throw new AssertionError("Unable to read default logo.");

		return optionsCachedLogo;
	}

	/**
	 * Property optionsCacheLogo. This is buffered from the logo settings.
	 * @see #getOptionsCachedLogo()
	 */
	protected transient byte[] optionsCachedLogo = null;


	/** Set the printer setup. */
	public void setPrintSetup(PrinterSetup setup) {
		setValue(RegistryKey.PRINTER_SETUP, setup);
	}

	/** Set the default tax rate */
	public void setTaxRateDefaultRate(double taxDefaultRate) {
		setValue(RegistryKey.TAX_RATE_DEFAULT_RATE, taxDefaultRate);
	}

	/** Set the calculation method */
	public void setTaxRateCalcMethod(TaxRateCalculationMethod taxRateCalcMethod) {
		setValue(RegistryKey.TAX_RATE_CALC_METHOD, taxRateCalcMethod);
	}

	/** Set the method */
	public void setTaxRateMethod(TaxRateBasis taxRateMethod) {
		setValue(RegistryKey.TAX_RATE_BASIS, taxRateMethod);
	}

	/********************************************************************************
	 * Buffered origins
	 ********************************************************************************/

	/** Get the current origin out of the currently selected origins. This does not return a copy of
	 * the origin!
	 */
	public OriginDefinition getOriginPanelCurrentOriginInstance() {
		// An index outside the list, such as -1 or one left over after origins were removed, gives
		// null instead of an exception. Editing the returned object does not go through setValue,
		// so it sends no event and does not set dirty.
		ArrayList<OriginDefinition> origins = (ArrayList<OriginDefinition>) get(RegistryKey.SETTINGS_ORIGINS);
		int originPanelCurrentOrigin = (Integer) get(RegistryKey.SETTINGS_ORIGINS_SELECTED);
		if ((originPanelCurrentOrigin < 0) || (originPanelCurrentOrigin >= origins.size()))
			return null;
		return origins.get(originPanelCurrentOrigin);
	}


	/********************************************************************************
	 * Generated order number
	 ********************************************************************************/

	/** Property originPanelOverrideAlways. */
	public boolean isOriginPanelOverrideAlways() {
		return (Boolean)getValue(RegistryKey.ORIGIN_PANEL_OVERRIDE_ALWAYS);
	}

	/** Simply changes the property and fires an event. @see #isOriginPanelOverrideAlways() */
	public void setOriginPanelOverrideAlways(boolean originPanelOverrideAlways) {
		setValue(RegistryKey.ORIGIN_PANEL_OVERRIDE_ALWAYS, originPanelOverrideAlways);
	}

	// Index for generated order numbers.
	public int getGenerateOrderNumberCurrent() {
		return (Integer)getValue(RegistryKey.GENERATE_ORDER_NUMBER_CURRENT);
	}

	public void setGenerateOrderNumberCurrent (int generateOrderNumberCurrent) {
		setValue(RegistryKey.GENERATE_ORDER_NUMBER_CURRENT, generateOrderNumberCurrent);
	}


	/********************************************************************************
	 * Misc Settings
	 ********************************************************************************/

	public void setDontAutoPrint(boolean state) {
		// The key stores "auto print on", so it is inverted here and in noAutoPrint.
		// setDontAutoPrint(true) stores false, and noAutoPrint then returns true.
		setValue(RegistryKey.AUTO_PRINT, !state);
	}

	public boolean noAutoPrint() {
		return ! (Boolean) getValue(RegistryKey.AUTO_PRINT);
	}



	/** SMTP sender server.
	 */
	public void setMailServer(String server) {
		setValue (RegistryKey.EMAIL_SMTP_SERVER_HOST, server);
	}

	public String getMailServer() {
		return (String) getValue(RegistryKey.EMAIL_SMTP_SERVER_HOST);
	}

	/** SMTP sender server user name.
	 */
	public void setMailUser(String user) {
		setValue (RegistryKey.EMAIL_SMTP_SERVER_USER, user);
	}

	public String getMailUser() {
		return (String) getValue(RegistryKey.EMAIL_SMTP_SERVER_USER);
	}

	/** SMTP sender server password.
	 */
	public void setMailPassword(String password) {
		setValue (RegistryKey.EMAIL_SMTP_SERVER_PASSWORD, password);
	}

	public String getMailPassword() {
		return (String) getValue(RegistryKey.EMAIL_SMTP_SERVER_PASSWORD);
	}

	/** SMTP sender server port.
	 */
	public void setMailPort(int port) {
		setValue (RegistryKey.EMAIL_SMTP_SERVER_PORT, port);
	}

	public int getMailPort() {
		return (Integer) getValue(RegistryKey.EMAIL_SMTP_SERVER_PORT);
	}

	/** E-Mail test address defined by user.
	 */
	public String getTestEmailAddress() {
		return (String) getValue(RegistryKey.EMAIL_TEST_ADDRESS);
	}

	public void setTestEmailAddress(String testEmailAddress) {
		setValue(RegistryKey.EMAIL_TEST_ADDRESS, testEmailAddress);
	}


	/********************************************************************************
	 * Buffered origins
	 ********************************************************************************/

	public ArrayList<OriginDefinition> getOriginPanelOrigins() {
		// Returns the stored list itself, or the key's default object when unset. Changing it
		// bypasses setValue, so no event is sent and dirty is not set.
		return (ArrayList<OriginDefinition>) get(RegistryKey.SETTINGS_ORIGINS);
	}

	/** @return Index of selected origin. */
	public int getOriginPanelCurrentOrigin() {
		return (Integer) get(RegistryKey.SETTINGS_ORIGINS_SELECTED);
	}

	/** Select the origin for newly imported or created orders
	 * @param i
	 */
	public void setOriginPanelCurrentOrigin(int i) {
		// There is no range check. An index outside the list makes
		// getOriginPanelCurrentOriginInstance return null.
		put(RegistryKey.SETTINGS_ORIGINS_SELECTED, i);
	}

	public void setOriginPanelOrigins(ArrayList<OriginDefinition> origins) {
		put(RegistryKey.SETTINGS_ORIGINS, origins);
	}

	/** Defines the weight units to use with various display functions for the user. If a user sets the weight, he can chose the units
	 * into which the weight should be converted. The units do not change the units the database stores weight fields in, they only
	 * change the output and the consequential input units.
	 */
	public DBWeight.Unit getWeightUnits() {
		// Units are stored as the constant name written by setWeightUnits, not as a display label.
		return DBWeight.getUnitConstant((String) get(RegistryKey.WEIGHT_UNITS));
	}

	/** @see #getWeightUnits()
	 */
	public void setWeightUnits(DBWeight.Unit units) {
		put(RegistryKey.WEIGHT_UNITS, units.name());
	}

	public DBLength.Units getLengthUnits() {
		return DBLength.Units.getByName ((String) get(RegistryKey.LENGTH_UNITS));
	}

	/** @see #getLengthUnits()
	 */
	public void setLengthUnits(DBLength.Units units) {
		put(RegistryKey.LENGTH_UNITS, units.name());
	}

	/** Returns the handling markup amount. */
	public DBMoney getOptionsHandlingMarkup() {
		// The amount is stored as text and parsed again on every call.
		return DBMoney.fromString ((String) get(RegistryKey.OPTIONS_HANDLING_MARKUP_MONEY));
	}

	public OrderBox.GeneralDescriptionOption getBoxDescriptionFillingOption() {
		OrderBox.GeneralDescriptionOption value;
		try {
			// For a null setting, "" + value gives "null", which valueOf rejects. Unset and
			// unknown names therefore both end up as Default.
			value = OrderBox.GeneralDescriptionOption.valueOf("" + get(RegistryKey.BOX_DESCRIPTION_FILLING_OPTION));
		} catch (IllegalArgumentException e) {
			value = null;
		}
		return value != null ? value : OrderBox.GeneralDescriptionOption.Default;
	}

	public void setBoxDescriptionFillingOption(OrderBox.GeneralDescriptionOption value) {
		put(RegistryKey.BOX_DESCRIPTION_FILLING_OPTION, value.name());
	}

	public OrderBox.DeclaredValueOption getDeclaredValueFillingOption() {
		OrderBox.DeclaredValueOption value;
		try {
			value = OrderBox.DeclaredValueOption.valueOf("" + get(RegistryKey.DECLARED_VALUE_FILLING_OPTION));
		} catch (IllegalArgumentException e) {
			value = null;
		}
		return value != null ? value : OrderBox.DeclaredValueOption.Default;
	}

	public void setDeclaredValueFillingOption(OrderBox.DeclaredValueOption value) {
		put(RegistryKey.DECLARED_VALUE_FILLING_OPTION, value.name());
	}

	/** Import addresses as residential by default.
	 * @param importAsResidentalByDefault
	 */
	public void setImportAsResidentalByDefault(Boolean importAsResidentalByDefault) {
		put(RegistryKey.IMPORT_AS_RESIDENTAL_BY_DEFAULT, importAsResidentalByDefault);
	}

	public Boolean isImportAsResidentalByDefault() {
		return (Boolean) get(RegistryKey.IMPORT_AS_RESIDENTAL_BY_DEFAULT);
	}
	
	/** Auto fill phone number field in name column if empty
	 * @param autoFillPhoneNumber
	 */
	public void setAutoFillPhoneNumber(Boolean autoFillPhoneNumber) {
		put(RegistryKey.AUTO_FILL_PHONE_NUMBER, autoFillPhoneNumber);
	}

	public Boolean isAutoFillPhoneNumber() {
		return (Boolean) get(RegistryKey.AUTO_FILL_PHONE_NUMBER);
	}

	/**
	 * Show automatic ZIP code corrections.
	 * @param value
	 */
	public void setShowAutomaticZipCodeCorrections(Boolean value) {
		put(RegistryKey.SHOW_AUTOMATIC_ZIP_CODE_CORRECTIONS, value);
	}
	
	public Boolean isShowAutomaticZipCodeCorrections() {
		return (Boolean) get(RegistryKey.SHOW_AUTOMATIC_ZIP_CODE_CORRECTIONS);
	}

	public Long getWorldShipCreateUserTimeout() {
		return (Long) get(RegistryKey.WORLDSHIP_CREATE_USER_TIMEOUT);
	}

	public void getWorldShipCreateUserTimeout(Long worldshipCreateUserTimeout) {
		put(RegistryKey.WORLDSHIP_CREATE_USER_TIMEOUT, worldshipCreateUserTimeout);
	}
	
	/** Display imported orders.
	 * @param displayImportedOrders
	 */
	public void setDisplayImportedOrders(Boolean displayImportedOrders) {
		put(RegistryKey.DISPLAY_IMPORTED_ORDERS, displayImportedOrders);
	}

	public Boolean isDisplayImportedOrders() {
		return (Boolean) get(RegistryKey.DISPLAY_IMPORTED_ORDERS);
	}

	/** Return the default customs content type. */
	public DBString getDefaultContentType() {
		// A new DBString is built from the stored text on every call.
		return new DBString((String)get(RegistryKey.DEFAULT_CONTENT_TYPE));
	}
	
	/** Set the default customs content type. 
	 * @param contentType
	 */
	public void setDefaultContentType(DBString contentType) {
		put(RegistryKey.DEFAULT_CONTENT_TYPE, contentType.toString(null));
	}
}
