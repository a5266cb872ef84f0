/*
 * Turns the rows of a table source into Order objects, using an OrderMap that links order fields
 * to column names. startImport runs first: for a CSV map it lets the superclass ask for the file,
 * and if no primary ID column is linked it asks for a starting order number. prepareWithSource
 * then checks the linked columns, caches the headers and the link map, and rewinds to row zero;
 * _nextOrder must not run before it. Each _nextOrder call resumes at the shared currentRow and
 * reads consecutive rows with the same ID into one order with one box and its items. A failure is
 * logged to the message console and that call returns null.
 */
package com.selsavio.plugins.ordermaps;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;
import com.selsavio.data.OrderFileImporter;
import com.selsavio.mapwizard.LinkDestination;
import com.selsavio.mapwizard.RSMap;
import com.selsavio.model.Container;
import com.selsavio.model.ContainerPeer;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderBoxShipOptions.CodAcceptablePayment;
import com.selsavio.orders.OrderBoxShipOptions.DeliveryConfirmationType;
import com.selsavio.orders.OrderItem;
import com.selsavio.orders.ParseError;
import com.selsavio.tablestorage.CSVParser;
import com.selsavio.tablestorage.NoSuchRowException;
import com.selsavio.tablestorage.TableSource;
import com.selsavio.tablestorage.UndefinedColumnException;
import com.selsavio.ui.messageconsole.MessageConsole;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBWeight;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Column lookups go through the OrderMap links. Row position, the cached link map and the
 * generated-number counter are instance state carried between calls.
 */
public class OrderMapParser extends OrderFileImporter {

	private static Logger log = Logger.getLogger(OrderMapParser.class);
	private static final String FALSE = "false";

	/**
	 * Supplies column links, repeated item links, weight units, the date format and the address
	 * options used throughout parsing.
	 */
	protected final OrderMap map;
	/**
	 * A value of -1 means orders are not numbered by a counter. Otherwise it holds the next number
	 * to hand to a row whose ID cell is empty.
	 */
	protected int rangeStart = -1;
	
	/**
	 * The index of the next row to read. It persists across _nextOrder calls so that each call
	 * continues where the previous order stopped.
	 */
	private int currentRow;
	/**
	 * All header names. They are scanned to decide whether a row is blank.
	 */
	private List<String> columns;
	protected TableSource source;
	/**
	 * Cached by prepareWithSource. isLinked and the row-reading code depend on it being set.
	 */
	private Map<LinkDestination, String> orderMap;

	public OrderMapParser(OrderMap map) {
		this.map = map;
	}

	/**
	 * Returns false to abort when the superclass file prompt fails or when no starting number is
	 * obtained.
	 */
	@Override
	public boolean startImport(boolean automatic) {

		// Ask for CSV file if CSV
		if (map.getSourceType() == RSMap.MapType.CSV && !super.startImport(automatic))
			return false;

		if (map.getOrderDataMap().get(OrderMap.PRIMARY_ID) == null) {
			// syncExec blocks until the dialog has closed on the UI thread, so rangeStart is final
			// when it is tested below.
			SwtThread.syncExec(new Runnable() {
				public void run() {
					OrderNumberRangeDialog d = new OrderNumberRangeDialog(MainFrame.getShell());
					d.open();
					rangeStart = d.getRangeStart();
				}
			});
			// If the dialog left rangeStart at -1, there is neither an ID column nor a counter, so
			// the import cannot proceed.
			if (rangeStart == -1)
				return false;
		}

		return true;
	}

	/**
	 * Initialize the import with the given table.
	 *
	 * @param source a real table equal to the source specifications.
	 */
	protected boolean prepareWithSource(TableSource source) {
		// This sets up the state _nextOrderWithExceptions needs. On a missing column it logs a
		// warning and returns false before the headers and the source are stored.
		if (source == null)
			throw new IllegalArgumentException("Null source.");

		orderMap = map.getOrderDataMap();

		try {
			verifyColumnsExist(source, orderMap);
		} catch (UnresolvedLinkException e) {
			log.error(e, e);
			MessageConsole.addLineToHeader("Import Warnings", map.getName() + " Import Error",
					"The source table is missing at least one expected column: " + e);
			return false;
		}

		// The stored headers are used only for blank-row detection in _nextOrderWithExceptions.
		columns = source.getHeaders();

		currentRow = 0;
		this.source = source;
		return true;
	}

	@Override
	public boolean resetImport() {
		// Only the row index is rewound. rangeStart keeps its value, so generated order numbers
		// continue rather than repeat.
		currentRow = 0;
		return true;
	}

	@Override
	public int getTotalWork() {
		// -1 signals that no source has been prepared yet.
		if (source == null)
			return -1;
		else
			return source.getNumberOfRows();
	}

	@Override
	public String getName() {
		return map.getName();
	}

	/**
	 * Converts each checked parsing failure into a console warning and a null result. An
	 * AssertionError from container handling is not caught here and propagates.
	 */
	@Override
	protected Order _nextOrder() {

		try {
			return _nextOrderWithExceptions();
		} catch (CSVCellException e) {
			log.error(e, e);
			MessageConsole.addLineToHeader("Import Warnings", map.getName() + " Import Error", e.getMessage());
		} catch (UndefinedColumnException e) {
			log.error(e, e);
			MessageConsole.addLineToHeader("Import Warnings", map.getName() + " Import Error",
					"The source table is missing at least one expected column: " + e);
		} catch (NoSuchRowException e) {
			log.error(e, e);
			MessageConsole.addLineToHeader("Import Warnings", map.getName() + " Import Error", e.getMessage());
		} catch (ParseError e) {
			log.error(e, e);
			MessageConsole.addLineToHeader("Import Warnings", map.getName() + " Import Error", e.getMessage());
		}

		return null;
	}

	protected Order _nextOrderWithExceptions() throws UndefinedColumnException, NoSuchRowException, ParseError {

		String v;

		// This guards the call order: prepareWithSource must have succeeded first.
		if (source == null)
			throw new IllegalStateException("Null source.");

		Order o = null;

		// A row count of -1 is treated as unknown length. In that case the loop only ends by a
		// return or by an exception from getValue.
		while (source.getNumberOfRows() == -1 || currentRow < source.getNumberOfRows()) {
			// A row counts as blank when every header's cell is null or whitespace. Blank rows are
			// skipped without ending the current order.
			boolean allNull = true;
			for (String column : columns) {
				String v2 = source.getValue(currentRow, column);
				// A null cell while cancelling returns null at once, which also discards any order
				// built so far.
				if (v2 == null && isCancelling)
					return null;
				if (v2 != null && !v2.trim().equals("")) {
					allNull = false;
					break;
				}
			}
			if (allNull) {
				currentRow++;
			} else {
				DBString orderId = getLinkedValue(source, currentRow, orderMap, OrderMap.PRIMARY_ID);
				// A non-blank row whose ID is empty or differs from the current order's ID ends
				// that order without consuming the row. For IDs A, A, B, the first call returns A
				// with both rows' items and leaves currentRow at 2. The next call builds B. With
				// counter numbering, each non-blank row's ID is empty here, so every row becomes
				// its own order.
				if (o != null && (orderId.isEmpty() || !orderId.toString().equals(o.getId())))
					return o;

				// If primary ID is not defined use a continuous counter.
				if (orderId.isEmpty() && rangeStart > -1) {
					// The number is used and then incremented. With rangeStart 1000, the order
					// gets ID "1000", and 1001 is saved to preferences as the current number.
					orderId = new DBString(Integer.toString(rangeStart++));
					Preferences.getInstance().setGenerateOrderNumberCurrent(rangeStart);
				}

				// This case is reached only when the ID cell is empty and no counter is active.
				if (orderId.isEmpty())
					throw new CSVCellException(currentRow, orderMap, OrderMap.PRIMARY_ID, "Required cell is unavailable.");

				// Only the first row of an order fills the order-level fields, the addresses and
				// the single box. Later rows with the same ID only add items.
				if (o == null) {
					o = new Order();
					o.setId(orderId.toString());

					// The numeric ID is optional. When present it must parse as a long; "12a", for
					// example, raises a cell error.
					DBString orderNb = getLinkedValue(source, currentRow, orderMap, OrderMap.NUMERIC_ID);
					if (!orderNb.isEmpty()) {
						long nbr;
						try {
							nbr = Long.parseLong(orderNb.toString());
						} catch (NumberFormatException e) {
							throw new CSVCellException(currentRow, orderMap, OrderMap.NUMERIC_ID, "Expected a number but found '" + orderNb + "'.");
						}
						o.setOrderNumber(new DBLong(nbr));
					}

					fillInOrderData(o, source, currentRow);
					fillInBillingAddress(o, source, currentRow);
					// When fillInShipAddress reports no usable ship address, the billing address
					// is cloned so the shipping address is a separate object.
					if (!fillInShipAddress(o, source, currentRow)) {
						o.setShippingAddress((OrderAddress) o.getBillingAddress().clone());
					}
					OrderBox b = new OrderBox();
					DBString description = getLinkedValue(source, currentRow, orderMap, OrderMap.MERCHANDISE_DESCRIPTION);
					b.getShipOptions().setGeneralDescription(description);

					// A null default is passed on to the money parser when the column is unlinked
					// or the cell is null.
					v = getLinkedValueWithDefault(source, currentRow, orderMap, OrderMap.DECLARED_VALUE, null);
					try {
						b.setDeclaredValue(DBMoney.fromStringGuessCurrency(v));
					} catch (NumberFormatException e) {
						throw new CSVCellException(currentRow, orderMap, OrderMap.DECLARED_VALUE, "Expected a number but found '" + v + "'.");
					}
					
					v = getLinkedValueWithDefault(source, currentRow, orderMap, OrderMap.INSURED_VALUE, null);
					try {
						b.setInsuredValue(DBMoney.fromStringGuessCurrency(v));
					} catch (NumberFormatException e) {
						throw new CSVCellException(currentRow, orderMap, OrderMap.INSURED_VALUE, "Expected a number but found '" + v + "'.");
					}

					b.getShipOptions().setShipperRelease(new DBBoolean(checkTrue(getLinkedValueWithDefault(source, currentRow, orderMap, OrderMap.SHIPPER_RELEASE,
							"false"))));

					// An unlinked column or a null cell yields "N", so dc is then false.
					final boolean dc = checkTrue(getLinkedValueWithDefault(source, currentRow, orderMap, OrderMap.DELIVERY_CONFIRMATION, "N"));
					// dcHardNo is true when the column is linked and its value is not truthy. Such
					// an explicit no overrides both signature flags below.
					final boolean dcHardNo = isLinked(source, OrderMap.DELIVERY_CONFIRMATION) && !dc;
					final boolean signatureConfirm = checkTrue(getLinkedValueWithDefault(source, currentRow, orderMap, OrderMap.SIGNATURE_CONFIRMATION,
							"N"));
					final boolean adultSignatureReq = checkTrue(getLinkedValueWithDefault(source, currentRow, orderMap, OrderMap.ADULT_SIGNATURE_REQUIRED,
							"N"));
					// The checks are in precedence order. DC "N" with adult "Y" gives DISABLED. An
					// unlinked DC column with adult "Y" gives ADULT_SIGNATURE_REQUIRED. No flags
					// at all with DC unlinked stays NOT_SET.
					DeliveryConfirmationType dt = DeliveryConfirmationType.NOT_SET;

					if (dcHardNo)
						dt = DeliveryConfirmationType.DISABLED;
					else if (adultSignatureReq)
						dt = DeliveryConfirmationType.ADULT_SIGNATURE_REQUIRED;
					else if (signatureConfirm)
						dt = DeliveryConfirmationType.SIGNATURE_REQUIRED;
					else if (dc)
						dt = DeliveryConfirmationType.NO_SIGNATURE_REQUIRED;

					b.getShipOptions().setConfirmationType(dt);

					// COD
					b.getShipOptions().setCod(checkTrue(getLinkedValueWithDefault(source, currentRow, orderMap, OrderMap.COD, "false")));
					// An empty default is used here, unlike the null default for declared and
					// insured values.
					String codAmount = getLinkedValueWithDefault(source, currentRow, orderMap, OrderMap.COD_AMOUNT, "");
					try {
						b.getShipOptions().setCodAmount(DBMoney.fromStringGuessCurrency(codAmount));
					} catch (NumberFormatException e) {
						CSVCellException ce = new CSVCellException(currentRow, orderMap, OrderMap.COD_AMOUNT, "Expected a number but found '" + codAmount + "'.");
						ce.initCause(e);
						throw ce;
					}
					// An unlinked or unrecognised COD type falls back to the personal-check option
					// in getCodType.
					b.getShipOptions().setCodAcceptablePayment(getCodType(getLinkedValue(source, currentRow, orderMap, OrderMap.COD_TYPE)));

					// weight
					String overrideWeight = "";
					try {
						// The override weight is read in the map's weight units. An empty value
						// leaves the box weight unchanged.
						overrideWeight = getLinkedValueWithDefault(source, currentRow, orderMap, OrderMap.OVERRIDE_WEIGHT, "").toString();
						if (!overrideWeight.equals(""))
							b.setWeight(new DBWeight(overrideWeight, DBWeight.getUnitConstant(map.getWeightUnits())));
					} catch (NumberFormatException e) {
						CSVCellException ce = new CSVCellException(currentRow, orderMap, OrderMap.OVERRIDE_WEIGHT, "Expected a number but found '" + overrideWeight
								+ "'.");
						ce.initCause(e);
						throw ce;
					}

					// if package names are defined, get ID.
					DBString containerName = getLinkedValue(source, currentRow, orderMap, OrderMap.PACKAGE_NAME);
					if (!containerName.isEmpty()) {
						try {
							// The first container with a matching name is reused. If none exists,
							// a new one is created and saved so the box has a primary key to
							// reference.
							Container[] containers = ContainerPeer.getInstance().loadContainersByName(containerName);
							if (containers.length > 0) {
								// pick the first one.
								b.setContainerID(containers[0].getPk());
							} else {
								// create the container and set it.
								Container container = new Container();
								container.setName(containerName);
								container.save();
								b.setContainerID(container.getPk());
							}
						} catch (SQLException e) {
							// Database errors are rethrown as an AssertionError carrying the
							// SQLException as its cause, which bypasses the warning handling in
							// _nextOrder.
							AssertionError ae = new AssertionError("Unable to manipulate containers.");
							ae.initCause(e);
							throw ae;
						}
					}

					DBString packageType = getLinkedValue(source, currentRow, orderMap, OrderMap.PACKAGE_TYPE);
					b.setPackageType(packageType);

					DBString trackingNumber = getLinkedValue(source, currentRow, orderMap, OrderMap.TRACKING_NUMBER);
					b.setTrackingNumber(trackingNumber);

					DBString refrence1 = getLinkedValue(source, currentRow, orderMap, OrderMap.REFERENCE_1);
					// Reference slots are zero-based, so REFERENCE_1 goes to index 0 and
					// REFERENCE_2 to index 1.
					o.setReference(0, refrence1);

					DBString refrence2 = getLinkedValue(source, currentRow, orderMap, OrderMap.REFERENCE_2);
					o.setReference(1, refrence2);

					DBString CustomTermsAndConditions = getLinkedValue(source, currentRow, orderMap, OrderMap.CUSTOM_TERMS_AND_CONDITIONS);

					o.setCustomTermsAndConditions(CustomTermsAndConditions);

					o.addBox(b);

					// CUSTOM_1 through CUSTOM_5 map to numeric custom field indexes 0 through 4.
					o.setNumericCustomField(0, getLinkedValue(source, currentRow, orderMap, OrderMap.CUSTOM_1));

					o.setNumericCustomField(1, getLinkedValue(source, currentRow, orderMap, OrderMap.CUSTOM_2));
					o.setNumericCustomField(2, getLinkedValue(source, currentRow, orderMap, OrderMap.CUSTOM_3));
					o.setNumericCustomField(3, getLinkedValue(source, currentRow, orderMap, OrderMap.CUSTOM_4));
					o.setNumericCustomField(4, getLinkedValue(source, currentRow, orderMap, OrderMap.CUSTOM_5));

				}

				// This is the largest repeat count among the item links. Each row of the order,
				// including the first, is checked for that many item slots, and fillInNewItem
				// skips empty slots.
				int numberOfItems = map.getMaxRepeats(
							new LinkDestination[] { OrderMap.ITEM_PARTNO, OrderMap.ITEM_PICKLOCATION, OrderMap.ITEM_DESCRIPTION, OrderMap.ITEM_URL, OrderMap.ITEM_QTY, OrderMap.ITEM_WEIGHT });

				// Add new items to the order
				for (int itemi = 0; itemi < numberOfItems; itemi++) {
					fillInNewItem(o, source, currentRow, itemi);
				}

				// The row is consumed only after its items are added. An exception before this
				// point leaves currentRow on the failing row.
				currentRow++;
			}
		}

		// The rows are exhausted. This returns the last order, or null when only blank rows
		// remained.
		return o;
	}

	private CodAcceptablePayment getCodType(DBString linkedValue) {

		// The string must match an enum's toString exactly. An empty string from an unlinked
		// column matches none and takes the fallback.
		final String codType = linkedValue.toString();

		if (codType.equals(CodAcceptablePayment.CASH.toString()))
			return CodAcceptablePayment.CASH;
		else if (codType.equals(CodAcceptablePayment.CASHIERS_CHECK_MONEY_ORDER.toString()))
			return CodAcceptablePayment.CASHIERS_CHECK_MONEY_ORDER;
		else if (codType.equals(CodAcceptablePayment.PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER.toString()))
			return CodAcceptablePayment.PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER;
		else // use default fall back
			return CodAcceptablePayment.PERSONAL_CHECK_CASHIERS_CHECK_MONEY_ORDER;
	}

	private boolean checkTrue(String value) {
		// Matches "true", "1", "yes", "y" or "t" in any case. Any other value, including "", is
		// false.
		return value.equalsIgnoreCase("TRUE") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("YES") || value.equalsIgnoreCase("Y")
				|| value.equalsIgnoreCase("T");
	}

	protected static int parseInteger(String input) {
		// Accepts whole numbers written as decimals. "3" gives 3 and "3.0" gives 3 through the
		// double path. "3.5" rethrows the original exception, and "abc" fails in parseDouble with
		// that method's own exception.
		try {
			return Integer.parseInt(input);
		}
		catch (NumberFormatException e) {
			double d = Double.parseDouble(input);
			if (Math.floor(d) == d)
				return (int) Math.floor(d);
			throw e;
		}
	}

	/**
	 * Fill in an item. Add it to the order with its parent box. If there's a problem parsing, spew out a ParseError.
	 * 
	 * @param o
	 *          the order the box should be added to.
	 * @param csp
	 *          the parser.
	 * @param row
	 *          the row the data is read from.
	 * @param itemi
	 *            item index, zero based.
	 * @throws CSVCellException
	 * @throws NoSuchRowException
	 * @throws UndefinedColumnException
	 */
	private void fillInNewItem(Order o, TableSource csp, int row, int itemi) throws UndefinedColumnException, NoSuchRowException, CSVCellException {

		// gotData becomes true once any item cell for this slot has a value. Without it, the slot
		// is ignored rather than producing an empty item.
		boolean gotData = false;
		DBString partno = getLinkedValueMulti(csp, row, itemi, OrderMap.ITEM_PARTNO);
		if (!partno.isEmpty())
			gotData = true;

		DBString qtyS = getLinkedValueMulti(csp, row, itemi, OrderMap.ITEM_QTY);
		// A blank quantity does not count as data and defaults to 1. A slot with only a part
		// number therefore gets quantity 1.
		if (!qtyS.isEmpty() && !qtyS.toString().trim().equals(""))
			gotData = true;
		else
			qtyS = new DBString("1");
		int qty;
		try {
			qty = parseInteger(qtyS.toString("1"));
		} catch (NumberFormatException e) {
			throw new CSVCellException(row, map, itemi, OrderMap.ITEM_QTY, "Expected a number but found '" + qtyS + "'.");
		}

		DBString priceS = getLinkedValueMulti(csp, row, itemi, OrderMap.ITEM_PRICE);
		if (!priceS.isEmpty())
			gotData = true;
		else
			priceS = new DBString();
		DBMoney price = new DBMoney(); 
		try {
			// The price stays an empty DBMoney unless a price string is set.
			if (priceS.isSet())
				price = DBMoney.fromStringGuessCurrency(priceS.toString(null));
		} catch (NumberFormatException e) {
			throw new CSVCellException(row, map, itemi, OrderMap.ITEM_PRICE, "Expected a number but found '" + priceS + "'.");
		}

		DBString weightS = getLinkedValueMulti(csp, row, itemi, OrderMap.ITEM_WEIGHT);
		DBWeight weight = new DBWeight();
		if (!weightS.isEmpty())
			gotData = true;
		try {
			// Weight uses the map's units, like the box override weight.
			if (weightS.isSet())
				weight = new DBWeight(weightS.toString(), DBWeight.getUnitConstant(map.getWeightUnits()));
		} catch (NumberFormatException e) {
			throw new CSVCellException(row, map, itemi, OrderMap.ITEM_WEIGHT, "Expected a number but found '" + weightS + "'.");
		}

		DBString desc = getLinkedValueMulti(csp, row, itemi, OrderMap.ITEM_DESCRIPTION);
		if (!desc.isEmpty())
			gotData = true;
		DBString url = getLinkedValueMulti(csp, row, itemi, OrderMap.ITEM_URL);
		if (!url.isEmpty())
			gotData = true;
		DBString picklocation = getLinkedValueMulti(csp, row, itemi, OrderMap.ITEM_PICKLOCATION);
		if (!picklocation.isEmpty())
			gotData = true;

		if (!gotData)
			return;
		
		// Every item is built against box 0, the only box this parser creates.
		OrderItem oi = new OrderItem(o.getBox(0), qty, new DBString(), partno, desc, price, new DBString(), picklocation, url);
		oi.setUnitWeight(weight);
	}

	private void fillInBillingAddress(Order o, TableSource csp, int row) throws UndefinedColumnException, NoSuchRowException {

		// The address object is filled in place through the shared billing mapping. The map's
		// name-order option applies to it.
		OrderAddress oa = o.getBillingAddress();
		map.getOrderDataMap();

		fillOrderAddress(csp, row, oa, billingAddressMapping,
				map.getAddressLastNameFirst());

		o.setBillingAddress(oa);
	}

	/**
	 * Holds the links for one address so that fillOrderAddress can serve both the billing and the
	 * shipping fields.
	 */
	public static class AddressMapping {
		public LinkDestination address;
		public LinkDestination addressAptNo;
		public LinkDestination city;
		public LinkDestination country;
		public LinkDestination company;
		public LinkDestination email;
		public LinkDestination firstName;
		public LinkDestination lastName;
		public LinkDestination phone;
		public LinkDestination state;
		public LinkDestination zip;
	}

	public static AddressMapping createShippingAddressMapping() {
		AddressMapping am = new AddressMapping();
		am.address = OrderMap.TO_ADDRESS_ADDRESS;
		am.addressAptNo = OrderMap.TO_ADDRESS_APTNO;
		am.city = OrderMap.TO_ADDRESS_CITY;
		am.country = OrderMap.TO_ADDRESS_COUNTRY;
		am.company = OrderMap.TO_ADDRESS_COMPANY;
		am.email = OrderMap.TO_ADDRESS_EMAIL;
		am.firstName = OrderMap.TO_ADDRESS_FIRST_NAME;
		am.lastName = OrderMap.TO_ADDRESS_LAST_NAME;
		am.phone = OrderMap.TO_ADDRESS_PHONE;
		am.state = OrderMap.TO_ADDRESS_STATE;
		am.zip = OrderMap.TO_ADDRESS_ZIP;
		
		return am;
	}
	
	/**
	 * A shared static instance that fillInShipAddress uses on every order.
	 */
	public static AddressMapping shippingAddressMapping = createShippingAddressMapping();

	public static AddressMapping createBillingAddressMapping() {
		AddressMapping am = new AddressMapping();
		am.address = OrderMap.BILL_ADDRESS_ADDRESS;
		am.addressAptNo = OrderMap.BILL_ADDRESS_APTNO;
		am.city = OrderMap.BILL_ADDRESS_CITY;
		am.country = OrderMap.BILL_ADDRESS_COUNTRY;
		am.company = OrderMap.BILL_ADDRESS_COMPANY;
		am.email = OrderMap.BILL_ADDRESS_EMAIL;
		am.firstName = OrderMap.BILL_ADDRESS_FIRST_NAME;
		am.lastName = OrderMap.BILL_ADDRESS_LAST_NAME;
		am.phone = OrderMap.BILL_ADDRESS_PHONE;
		am.state = OrderMap.BILL_ADDRESS_STATE;
		am.zip = OrderMap.BILL_ADDRESS_ZIP;
		
		return am;
	}
	
	/**
	 * A shared static instance that fillInBillingAddress uses on every order.
	 */
	public static AddressMapping billingAddressMapping = createBillingAddressMapping();

	private boolean fillInShipAddress(Order o, TableSource csp, int row) throws UndefinedColumnException, NoSuchRowException {
		OrderAddress oa = o.getShippingAddress();
		// The shipping address is filled even when false is returned. The caller then replaces it
		// with the billing clone.
		fillOrderAddress(csp, row, oa, shippingAddressMapping, map.getAddressLastNameFirst());

		// This returns false only when the map asks to fall back to billing and the ship street
		// line is empty.
		if (map.getUseBillIfNoShip() && oa.getAddress1().isEmpty())
			return false;

		o.setShippingAddress(oa);
		return true;
	}

	private void fillOrderAddress(TableSource csp, int row, OrderAddress oa, AddressMapping addressMapping, boolean lastNameFirst) throws UndefinedColumnException,
			NoSuchRowException {
		Map<LinkDestination, String> orderMap = map.getOrderDataMap();

		oa.setAddress1(getLinkedValue(csp, row, orderMap, addressMapping.address));
		oa.setAddressApt(getLinkedValue(csp, row, orderMap, addressMapping.addressAptNo));
		oa.setCity(getLinkedValue(csp, row, orderMap, addressMapping.city));
		oa.setCountryString(getLinkedValue(csp, row, orderMap, addressMapping.country));
		oa.setCompany(getLinkedValue(csp, row, orderMap, addressMapping.company));
		oa.setEmail(getLinkedValue(csp, row, orderMap, addressMapping.email));
		String firstNameColumn = orderMap.get(addressMapping.firstName);
		String lastNameColumn = orderMap.get(addressMapping.lastName);
		// When first and last name link to the same column, for example a single "Name" column,
		// the whole string is passed to setName. That call is told whether the order is
		// first-then-last, the inverse of lastNameFirst.
		if (firstNameColumn != null && lastNameColumn != null && firstNameColumn.equals(lastNameColumn)) {
			oa.setName(getLinkedValue(csp, row, orderMap, addressMapping.firstName), !lastNameFirst);
		} else {
			oa.setNameFirst(getLinkedValue(csp, row, orderMap, addressMapping.firstName));
			oa.setNameLast(getLinkedValue(csp, row, orderMap, addressMapping.lastName));
		}
		oa.setPhone(getLinkedValue(csp, row, orderMap, addressMapping.phone));
		oa.setState(getLinkedValue(csp, row, orderMap, addressMapping.state));
		oa.setZip(getLinkedValue(csp, row, orderMap, addressMapping.zip));
	}

	/**
	 * Fill in order info for shipping.
	 *
	 * @param o
	 * @param csp
	 * @param row
	 * @throws UndefinedColumnException
	 * @throws NoSuchRowException
	 * @throws ParseError
	 */
	private void fillInOrderData(Order o, TableSource csp, int row) throws UndefinedColumnException, NoSuchRowException, ParseError {

		// Order times are stored as seconds, because the milliseconds from Date and the system
		// clock are divided by 1000.
		Map<LinkDestination, String> orderMap = map.getOrderDataMap();

		String shipCost = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.BILLED_SHIP_COST, "");
		try {
			o.setBilledShipCost(DBMoney.fromStringGuessCurrency(shipCost));
		} catch (NumberFormatException e) {
			throw new CSVCellException(row, orderMap, OrderMap.BILLED_SHIP_COST, "Expected a number but found '" + shipCost + "'.");
		}

		String placeTime = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.PLACEMENT_TIME, "");
		// A blank placement time means the order is stamped with the current time instead of
		// raising an error.
		if (placeTime.trim().equals("")) {
			// no valid date, current time it is then.
			o.setTime(System.currentTimeMillis() / 1000);
		} else {

			// A fresh formatter is built for each row using the map's pattern. A value that does
			// not fit the pattern raises a cell error quoting that pattern.
			final SimpleDateFormat sf = new SimpleDateFormat(map.getOrderTimeFormat());
			try {
				Date d = sf.parse(placeTime);
				o.setTime(d.getTime() / 1000);
			} catch (ParseException e) {
				throw new CSVCellException(row, orderMap, OrderMap.PLACEMENT_TIME, "Expected a date of format '" + map.getOrderTimeFormat() + "' but found '"
						+ placeTime + "'.");
			}
		}

		// This reads the source and currentRow fields rather than csp and row. The only caller
		// passes the same values.
		final String futureShipDate = getLinkedValueWithDefault(source, currentRow, orderMap, OrderMap.FUTURE_SHIP_DATE, "").toString();
		if (futureShipDate.trim().equals("")) {
			// A blank future ship date clears the field with an empty DBLong.
			o.setFutureShipTime(new DBLong());
		} else {
			final SimpleDateFormat sf = new SimpleDateFormat(map.getOrderTimeFormat());
			try {
				final Date d = sf.parse(futureShipDate);
				o.setFutureShipTime(new DBLong(d.getTime() / 1000));
			} catch (ParseException e) {
				throw new CSVCellException(row, orderMap, OrderMap.FUTURE_SHIP_DATE, "Expected a date of format '" + map.getOrderTimeFormat()
						+ "' but found '" + futureShipDate + "'.");
			}
		}

		// When the residential column is unlinked, the preference default applies. When it is
		// linked but blank, checkTrue makes the address non-residential.
		if (isLinked(csp, OrderMap.RESIDENTIAL_INDICATOR)) {
			String resIndicatorVal = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.RESIDENTIAL_INDICATOR, "");
			o.getShippingAddress().setResidential(new DBBoolean(checkTrue(resIndicatorVal)));
		} else {
			o.getShippingAddress().setResidential(new DBBoolean(Preferences.getInstance().isImportAsResidentalByDefault()));
		}

		String customerNumber = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.CUSTOMER_NUMBER, "");
		o.setCustom(Order.CustomNames.CUSTOMER_NUMBER, customerNumber);

		String payment = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.PAYMENT, "");
		// Payment is stored under the custom key "terms".
		o.setCustom("terms", payment);

		String shipType = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.SHIP_TYPE, "");
		o.setShipType(new DBString(shipType, true));

		String shipVia = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.SHIP_VIA, "");
		o.setShipVia(new DBString(shipVia, true));

		DBBoolean shipped = new DBBoolean(checkTrue(getLinkedValueWithDefault(csp, row, orderMap, OrderMap.SHIPPED, "false")));
		o.setShipped(shipped.isTrue());

		String subTotal = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.SUB_TOTAL, "");
		try {
			o.setSubTotal(DBMoney.fromStringGuessCurrency(subTotal));
		} catch (NumberFormatException e) {
			throw new CSVCellException(row, orderMap, OrderMap.SUB_TOTAL, "Expected a number but found '" + subTotal + "'.");
		}

		String billedTax = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.BILLED_TAX, "");
		try {
			o.setTax(DBMoney.fromStringGuessCurrency(billedTax));
		} catch (NumberFormatException e) {
			throw new CSVCellException(row, orderMap, OrderMap.BILLED_TAX, "Expected a number but found '" + billedTax + "'.");
		}

		String total = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.TOTAL, "");
		try {
			o.setTotal(DBMoney.fromStringGuessCurrency(total));
		} catch (NumberFormatException e) {
			throw new CSVCellException(row, orderMap, OrderMap.TOTAL, "Expected a number but found '" + total + "'.");
		}

		DBString message = getLinkedValue(csp, row, orderMap, OrderMap.MESSAGE);
		o.setMessage(message);

		boolean returnsLabel = false;
		String returnsLabelVal = getLinkedValueWithDefault(csp, row, orderMap, OrderMap.RETURNS_LABEL, "");
		// The same truthy strings as checkTrue are accepted here.
		if (returnsLabelVal.equalsIgnoreCase("TRUE") || returnsLabelVal.equalsIgnoreCase("1") || returnsLabelVal.equalsIgnoreCase("YES")
				|| returnsLabelVal.equalsIgnoreCase("Y") || returnsLabelVal.equalsIgnoreCase("T")) {
			returnsLabel = true;
		}
		o.setReturnServices(returnsLabel);
		
		o.setSaturdayDelivery(checkTrue(getLinkedValueWithDefault(source, currentRow, orderMap, OrderMap.SATURDAY_DELIVERY, "false")));
	}

	/**
	 * Get the value of a piece of data in row that is requested by link, using orderMap to point out the column.
	 *
	 * @param csp
	 *          the source to get the value from.
	 * @param row
	 *          the row to get the value from.
	 * @param orderMap
	 *          a HashMap with column order as string values and orderdata fields as LinkDestination keys.
	 * @param link
	 *          the LinkDestination to look up our column by.
	 * @return value the value as an DBString.
	 * @throws UndefinedColumnException
	 * @throws NoSuchRowException
	 */
	private DBString getLinkedValue(TableSource csp, int row, Map<LinkDestination, String> orderMap, LinkDestination link) throws UndefinedColumnException,
			NoSuchRowException {

		// An unlinked field yields an empty DBString. A linked field's cell is trimmed before
		// wrapping.
		if (orderMap.get(link) == null)
			return new DBString();
		else
			return new DBString(csp.getValue(row, orderMap.get(link)).trim(), true);
	}

	private DBString getLinkedValueMulti(TableSource csp, int row, int index, LinkDestination link) throws UndefinedColumnException, NoSuchRowException {

		// The column for repeat index N comes from the map's repeat links. These values are not
		// trimmed, unlike those from getLinkedValue.
		String header = map.getRepeatLink(link, index);
		if (header == null)
			return new DBString();
		else
			return new DBString(csp.getValue(row, header), true);
	}

	private String getLinkedValueWithDefault(TableSource csp, int row, Map<LinkDestination, String> orderMap, LinkDestination link, String def)
			throws UndefinedColumnException, NoSuchRowException {
		// The default is returned when the field is unlinked or the cell is null. A blank but
		// non-null cell is returned as-is.
		if (orderMap.get(link) == null)
			return def;
		else {
			String v = csp.getValue(row, orderMap.get(link));
			if (v == null)
				return def;
			else
				return v;
		}
	}

	private boolean isLinked(TableSource csp, LinkDestination link) {
		// csp is not consulted; the answer depends only on the cached link map.
		return (orderMap.get(link) != null);
	}

	private String getLinkedValueNonEmpty(CSVParser csp, int row, Map<LinkDestination, String> orderMap, LinkDestination link) throws UndefinedColumnException,
			NoSuchRowException, ParseError {
		if (orderMap.get(link) == null)
			throw new ParseError("Missing required connection to " + link.toString() + ".");
		String v = csp.getValue(row, orderMap.get(link));
		if (v.trim().equals(""))
			throw new CSVCellException(row, orderMap, link, "Required cell is empty.");
		return v;
	}

	/**
	 * Verify that every column exists that connects to it.
	 *
	 * @throws UnresolvedLinkException
	 *           if there is an associated column which doesn't exist.
	 */
	private void verifyColumnsExist(TableSource source, Map<LinkDestination, String> orderMap) throws UnresolvedLinkException {
		// The first linked column the source lacks raises an UnresolvedLinkException naming both
		// the link and the column.
		for (LinkDestination d : orderMap.keySet()) {
			String colName = orderMap.get(d);
			if (colName == null)
				return;
			else {
				if (!source.hasColumn(colName))
					throw new UnresolvedLinkException("Column for link " + d.name() + "(" + colName + ") missing in data.");
			}
		}

	}

}
