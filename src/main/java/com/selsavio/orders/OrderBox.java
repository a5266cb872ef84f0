/*
 * Models one shipping box of an order: the items it holds, a set of named custom fields used as
 * storage for package type, declared and insured value, insurance type, visibility and other
 * references, and a cache of rate results. Most getters named "effective" pick an explicit value
 * stored on the box first and otherwise fall back to the linked order, the preferences registry,
 * the order's shipping module or an insurance type provider. The items bag and custom fields bag
 * come from OrderBoxBase, while the order link and rates are transient. Methods that read the
 * order need setOrder to have been called first.
 */
package com.selsavio.orders;

import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.data.FieldDescription;
import com.selsavio.insurance.InsuranceTypeProvider;
import com.selsavio.insurance.InsuranceTypeProviders;
import com.selsavio.model.Container;
import com.selsavio.model.ContainerPeer;
import com.selsavio.plugins.ShippingModule;
import com.selsavio.shipping.Country;
import com.selsavio.shipping.ShipHandler;
import com.selsavio.util.Bag;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBInt;
import com.selsavio.util.DBLength;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBUnsetException;
import com.selsavio.util.DBWeight;
import com.selsavio.util.GeneralPropertyAccessor;
import com.selsavio.util.PropertyAccessor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.TransformerUtils;
import org.apache.log4j.Logger;

public class OrderBox extends OrderBoxBase implements Iterable<OrderItem>, CustomAccessor, DisplayRatesCalculatorSource {
	
	private static Logger log = Logger.getLogger(OrderBox.class);
	
	private static final long serialVersionUID = 1L;

	/**
	 * Back-reference to the owning order, skipped by serialization, so it is null after
	 * deserialization until setOrder runs again; getSubtotal, getVisibleBoxNumber,
	 * getAvailableInsuranceTypes and several others dereference it.
	 */
	transient private Order order;
	
	/**
	 * Keys under which box values are kept in the custom fields bag; lookups by getCustom are
	 * case-insensitive and setCustom stores new names in upper case.
	 */
	public enum CustomNames{
		PACKAGE_TYPE("SO_PKG_TYPE"),
		DECLARED_VALUE("DECLARED_VALUE"),
		INSURED_VALUE("INSURED_VALUE"),
		INSURANCE_TYPE("INSURANCE_TYPE"),
		INVISIBLE("INVISIBLE"),
		REFERENCE_1("SO_REFERENCE_1"),
		REFERENCE_2("SO_REFERENCE_2");
		
		private final String customName;

		CustomNames(String configName) {
			this.customName = configName;
		}

		public String getName() {
			return customName;
		}
	}
	
	/**
	 * Invokes getShipOptions on the box, so the two accessors built with it read and write
	 * properties of the ship options object instead of the box itself.
	 */
	public static Transformer shipOptionsTransformer = TransformerUtils.invokerTransformer("getShipOptions");
	
	public static PropertyAccessor generalDescriptionProperty = new GeneralPropertyAccessor("generalDescription", DBString.class, shipOptionsTransformer);
	public static PropertyAccessor shipperReleaseProperty = new GeneralPropertyAccessor("shipperRelease", DBBoolean.class, shipOptionsTransformer);
	/**
	 * Built without the transformer, so this accessor applies to the box, reaching the
	 * availability-checked shipper release logic rather than the raw ship option.
	 */
	public static PropertyAccessor effectiveShipperReleaseProperty = new GeneralPropertyAccessor("effectiveShipperRelease", DBBoolean.class);
	
	public static GeneralPropertyAccessor declaredValueProperty = new GeneralPropertyAccessor("declaredValue", DBMoney.class);
	public static GeneralPropertyAccessor effectiveDeclaredValueProperty = new GeneralPropertyAccessor("effectiveDeclaredValue", DBMoney.class);
		
	public String toLongString() {
		String r = "";
		r += "Box No " + getBoxNumber() + ": shipTime " + getShipTime() 
		+ " trackingNumber: " + getTrackingNumber()  + " shipCost: " 
		+ getActualShipCost() + "Options: " + getOptions() + "\n";
		r += "Items:\n";
		for (int i = 0; i < getItemsBag().size(); i++)
			r += getItemsBag().get(i)+"\n";
		return r;
	}
	
	/**
	 * Returns null when no container ID is set; a SQLException from the peer lookup is rethrown as
	 * an AssertionError carrying the original cause, so callers need no checked exception
	 * handling.
	 */
	public Container getContainer() {
		if (!getContainerID().isSet()) 
			return null;
		try {
			return ContainerPeer.getInstance().getContainerById(getContainerID());
		} catch (SQLException e) {
			AssertionError err = new AssertionError("Unable to access box container.");
			err.initCause(e);
			throw err;
		}
	}
	
	/**
	 * A linked container's dimension takes priority over the box's own stored dimension, which is
	 * used only when getContainer returns null.
	 */
	public DBLength getEffectiveContainerLength() {
		if (getContainer() != null) {
			return getContainer().getLength();
		}
		return getContainerLength();
	}
	
	public DBLength getEffectiveContainerWidth() {
		if (getContainer() != null) {
			return getContainer().getWidth();
		}
		return getContainerWidth();
	}
	
	public DBLength getEffectiveContainerHeight() {
		if (getContainer() != null) {
			return getContainer().getHeight();
		}
		return getContainerHeight();
	}
	
	public Iterator<OrderItem> itemIterator() {
		return getItemsBag().iterator();
	}
	
	public OrderItem getItem(int i) {
		return getItemsBag().get(i);
	}
	
	/**
	 * @return weight of box, whenever specified, or sum of items weight and weight of box. May return an unset weight if box weight is not specified and one of the items weight is not set. 
	 */
	public DBWeight getEffectiveWeight() {
		// Any set weight is returned as is, including a set zero, so calculation only happens when
		// no weight was entered.
		if (getWeight().isSet()) {
			return getWeight();
		}
		return calculateWeight();
	}
	
	/**
	 * @return sum of effective item weights and weight of box. May return UnsetDBWeight if one of the items weight is not set 
	 */
	public DBWeight calculateWeight()
	{
		// The sum starts as zero; when the add-box-weight preference is on, the configured empty
		// box weight in pounds is added first. Example: box weight 0.5 lb with items totalling 2
		// lb and 1 lb gives 3.5 lb. A single item with an unset weight makes the whole result an
		// unset DBWeight, discarding the partial sum.
		DBWeight sum = new DBWeight("0", DBWeight.Unit.DMG);
		// weight of the empty box is added when the option is enabled
		if ((Boolean) Preferences.getInstance().getValue(RegistryKey.OPTIONS_ADD_BOX_WEIGHT)) {
			DBWeight dbw = new DBWeight(((Float) Preferences.getInstance().getValue(RegistryKey.OPTIONS_BOX_WEIGHT)).floatValue(), DBWeight.Unit.LBS);
			if (dbw.isSet() && !dbw.isZero()) {
				// Add failures for the box weight are ignored, leaving the sum without it.
				try { sum = sum.add(dbw); } catch (DBUnsetException e) {}
			}
		}
		for (int i = 0; i < getItemsBag().size(); i++) {
			DBWeight iw = getItemsBag().get(i).getTotalEffectiveWeight();
			if (!iw.isSet()) 
				return new DBWeight();
			try {
				sum = sum.add(iw);
			} catch (DBUnsetException e) {
				// Both operands are known set at this point, so an unset failure is treated as
				// impossible and raised as an AssertionError.
				throw new AssertionError("Missing Box Weight.");
			}
		}
		return sum;
	}
	
	/**
	 * @return sum of the items' total prices
	 */
	public DBMoney getSumOfItemPrices() {
		// Starts from an empty DBMoney and folds each item's total effective unit price with
		// sumOrNonEmpty; with no items the empty value is returned.
		DBMoney sum = new DBMoney();
		for (OrderItem it : getItemsBag())
			sum = sum.sumOrNonEmpty(it.getTotalEffectiveUnitPrice());
		return sum;
	}
		
	public DBMoney getOrCalculateDeclaredValue() {
		// An explicitly stored declared value wins; otherwise the item price sum is used.
		return getDeclaredValue().isSet() ? getDeclaredValue() : getSumOfItemPrices();
	}
	
	/**
	 * @return 1-based visible box number.
	 */
	public String toString() {
		// Shows the 0-based visible number plus one, so it needs the order link and propagates the
		// IllegalStateException from getVisibleBoxNumber.
		return "Box " + (getVisibleBoxNumber()+1);
	}

	public Iterator<OrderItem> iterator() {
		return itemIterator();
	}

	public void setCustom(String name, String data) {
		// Returns early when the stored value already equals the new one or both are null, so
		// set() runs only on a real change.
		if ((getCustom(name) != null && getCustom(name).equals(data))
				|| (getCustom(name) == null && data == null))
			return;

		set();
		Bag<OrderBoxCustomField> cfs = getCustomFieldsBag();
		// An existing field, matched case-insensitively, is updated in place; null data removes it
		// and the bag is written back with setCustomFieldsBag. A missing field is appended under
		// the upper-cased name only when data is non-null.
		synchronized (cfs) {
			for (int i = 0; i < getCustomFieldsBag().size(); i++) {
				if (getCustomFieldsBag().get(i).getName().toString()
						.equalsIgnoreCase(name)) {
					if (data != null) {
						cfs.get(i)
								.setValue(new DBString(data));
					} else {
						cfs.remove(i);
						setCustomFieldsBag(cfs);
					}
					return;
				}
			}
			if (data != null) {
				OrderBoxCustomField cf = new OrderBoxCustomField();
				cf.setName(new DBString(name.toUpperCase()));
				cf.setValue(new DBString(data));
				cfs.add(cf);
				setCustomFieldsBag(cfs);
			}
		}
	}

	/**
	 * Returns the value of the first field whose name matches case-insensitively, or null when
	 * none does.
	 */
	public String getCustom(String name) {
		for (int i = 0; i < getCustomFieldsBag().size(); i++) {
			if (getCustomFieldsBag().get(i).getName().toString()
					.equalsIgnoreCase(name))
				return getCustomFieldsBag().get(i).getValue().toString(null);
		}
		return null;
	}

	/**
	 * Names are upper-cased, so fields differing only in case collapse into one entry.
	 */
	public Set<String> getCustomNames() {
		HashSet<String> r = new HashSet<String>();
		synchronized (getCustomFieldsBag()) {
			for (int i = 0; i < getCustomFieldsBag().size(); i++) {
				r.add(getCustomFieldsBag().get(i).getName().toString()
						.toUpperCase());
			}
		}
		return r;
	}
	
	/**
	 * Keys are upper-cased; when two fields differ only in case the later one overwrites the
	 * earlier in the map.
	 */
	public Map<String, String> getCustomMap() {
		HashMap<String, String> r = new HashMap<String, String>();
		synchronized (getCustomFieldsBag()) {
			for (int i = 0; i < getCustomFieldsBag().size(); i++) {
				OrderBoxCustomField cf = getCustomFieldsBag().get(i);
				r.put(cf.getName().toString().toUpperCase(), cf.getValue()
						.toString());
			}
		}
		return r;
	}

	/**
	 * Replaces every custom field with the given array's contents, dropping any field not in it.
	 */
	public void setCustomFields(OrderBoxCustomField[] cfs) {
			set();
		Bag<OrderBoxCustomField> newCustomFields = new Bag<OrderBoxCustomField>();
			for (OrderBoxCustomField cf : cfs) {
				newCustomFields.add(cf);
			}
			setCustomFieldsBag(newCustomFields);
	}
	
	public void setPackageType(DBString type) {
		String typeS = null;
		// An empty type clears the stored field through setCustom with null.
		if (!type.isEmpty()) typeS = type.toString();
		setCustom(CustomNames.PACKAGE_TYPE.getName(), typeS);
	}

	public DBString getPackageType() {
		String type = getCustom(CustomNames.PACKAGE_TYPE.getName());
		if (type == null) {
			return new DBString();
		}
		return new DBString(type);
	}
	
	public void setDeclaredValue(DBMoney value) {
		String valueS = null;
		if (value.isSet()) valueS = value.toString();
		setCustom(CustomNames.DECLARED_VALUE.getName(), valueS);
	}

	public DBMoney getDeclaredValue() {
		// Parses the stored text, which is null when nothing was stored, with USD passed as the
		// currency argument.
		return DBMoney.fromStringWithCompatibility(getCustom(CustomNames.DECLARED_VALUE.getName()), "USD");
	}
	
	/**
	 * Each option pairs a display label with a box property name read through a DBMoney
	 * GeneralPropertyAccessor; subtotal, subtotalPlusShipping and total match the getters below,
	 * and the preferences choose which option fills an empty declared value.
	 */
	public enum DeclaredValueOption{
		None("None", "getDeclaredValue"), 
		Default("Sum of Item Prices", "getOrCalculateDeclaredValue"), 
		Subtotal("Subtotal", "subtotal"), 
		SubtotalPlusShipping("Subtotal + Shipping", "subtotalPlusShipping"), 
		Total("Total", "total");
		
		private String name;
		private GeneralPropertyAccessor boxPropertyAccessor;
		
		DeclaredValueOption(String name, String boxProperty) {
			this.name = name;
			this.boxPropertyAccessor = new GeneralPropertyAccessor(boxProperty, DBMoney.class);
		}
		
		public String getName() {
			return this.name;
		}
		
		public DBMoney getDeclaredValue(OrderBox box) {
			return (DBMoney)boxPropertyAccessor.getValue(box);
		}
		
		public String toString() {
			return getName();
		}
	}	
	
	/**
	 * An explicit declared value wins; otherwise the option selected in the preferences computes
	 * one from this box.
	 */
	public DBMoney getEffectiveDeclaredValue() {
		if (this.getDeclaredValue().isSet()) {
			return this.getDeclaredValue();
		}
		return Preferences.getInstance().getDeclaredValueFillingOption().getDeclaredValue(this);
	}
	
	/**
	 * With exactly one visible box the order-level amount applies to it; with several, each box
	 * uses only its own item price sum.
	 */
	public DBMoney getSubtotal()
	{
		if (this.getOrder().getVisibleBoxesCount() == 1) {
			return this.getOrder().getEffectiveSubTotal();
		}
		return this.getSumOfItemPrices();
	}
	
	public DBMoney getSubtotalPlusShipping()
	{
		// Example with one visible box: effective subtotal 40 plus billed shipping 10 gives 50;
		// with two visible boxes this returns the box's item sum instead.
		if (this.getOrder().getVisibleBoxesCount() == 1) {
			return this.getSubtotal().sumOrNonEmpty(this.getOrder().getBilledShipCost());
		}
		return this.getSumOfItemPrices();
	}
	
	public DBMoney getTotal()
	{
		// Continuing the example, tax 3 on top of 50 gives a total of 53 for a single visible box.
		if (this.getOrder().getVisibleBoxesCount() == 1) {
			return this.getSubtotalPlusShipping().sumOrNonEmpty(this.getOrder().getTax());
		}
		return this.getSumOfItemPrices();
	}
	
	public void setInsuredValue(DBMoney value) {
		String valueS = null;
		if (value.isSet()) valueS = value.toString();
		setCustom(CustomNames.INSURED_VALUE.getName(), valueS);
	}

	/**
	 * A third-party insurance provider decides the insured value; otherwise the stored insured
	 * value is used only when some effective insurance type exists, else an empty amount.
	 */
	public DBMoney getEffectiveInsuredValue() {
		if (getThirdPartyInsuranceTypeProvider() != null) {
			return getThirdPartyInsuranceTypeProvider().getInsuredValue(this);
		}
		if (getEffectiveInsuranceType().isNotEmpty()) {
			return getInsuredValue();
		}
		return new DBMoney();
	}	
	
	/**
	 * Only third-party providers report an insurance cost; other insurance types give an empty
	 * amount.
	 */
	public DBMoney getEffectiveInsuranceCost() {
		if (getThirdPartyInsuranceTypeProvider() != null) {
			return getThirdPartyInsuranceTypeProvider().getInsuranceCost(this);
		}
		return new DBMoney();
	}
	
	public DBMoney getInsuredValue() {
		return DBMoney.fromStringWithCompatibility(getCustom(CustomNames.INSURED_VALUE.getName()), "USD");
	}
	
	public void setInsuranceType(DBString value){
		String valueS = null;
		if (value.isSet()) valueS = value.toString();
		setCustom(CustomNames.INSURANCE_TYPE.getName(), valueS);
	}
	
	/**
	 * @return insurance type set explicitly for order box. Can have non existing, empty or disabled value. 
	 * DBUnsetString value will be returned if no insurance type is specified explicitly. 
	 */
	public DBString getInsuranceType(){
		String value = getCustom(CustomNames.INSURANCE_TYPE.getName());
		if (value == null) {
			return new DBString();
		}
		return new DBString(value, true);
	}  
	
	/**
	 * Get effective insurance type for use in validation and saving to database. 
	 * Returns insurance type specified explicitly or first available if no value specified or specified value doesn't exists or disabled  
	 * @return effective insurance type which can be empty or contains value from available insurance types
	 */
	public DBString getEffectiveInsuranceType(){		
		// The explicit type is kept only when it is non-empty and among the available types;
		// otherwise the first available type is used, which is the default type when it is
		// available, or an empty DBString when none are.
		if(!getInsuranceType().isEmpty() && hasAnEffectiveInsuranceType())return getInsuranceType();
		
		final List<String> available = getAvailableInsuranceTypes();
		return new DBString(available.size() > 0 ? available.get(0) : null);
	}
	
	/**
	 * Returns a list of enabled insurance types.
	 */
	public List<String> getAvailableInsuranceTypes(){
		// Collects the shipping module's types for this box, then one type per insurance provider
		// for the box. Example: ["A","B","C"] with default "C" becomes ["C","A","B"]; when the
		// default is absent the order is unchanged.
		final ArrayList<String> insuranceTypes = new ArrayList<String>(); 
		
		final ShippingModule shippingModule = ShipHandler.getShippingModuleForOrder(getOrder());
		
		if(shippingModule != null){
			String[] shippingModuleInsuranceTypes = shippingModule.getInsuranceTypes(this);
			insuranceTypes.addAll( Arrays.asList(shippingModuleInsuranceTypes));
		}
		
		for(InsuranceTypeProvider insuranceTypeProvider : InsuranceTypeProviders.getInstance().allProvidersForOrderBox(this)){
			insuranceTypes.add(insuranceTypeProvider.getInsuranceType());
		}
		
		final String defaultInsuranceType = (String)(Preferences.get(RegistryKey.DEFAULT_INSURANCE_TYPE));
		if(insuranceTypes.contains(defaultInsuranceType)) {
			// remove drops only the first occurrence, so a default listed twice keeps its second
			// copy further down.
			insuranceTypes.remove(defaultInsuranceType);
			insuranceTypes.add(0, defaultInsuranceType);
		}
		
		return insuranceTypes;
	}
	
	public InsuranceTypeProvider getThirdPartyInsuranceTypeProvider(){
		// Returns null when the effective type does not name a registered provider, which callers
		// treat as "not third-party insurance".
		return InsuranceTypeProviders.getInstance().findByName(getEffectiveInsuranceType().toString());
	}
	
	public boolean hasAnEffectiveInsuranceType(){
		// Rebuilds the full available list on each call, which also queries the shipping module
		// and providers.
		return getAvailableInsuranceTypes().contains(getInsuranceType().toString());
	}

	public boolean verifyForInsuranceAndMakeWarnings() {
		// Zero or empty insured value needs no verification; without a third-party provider
		// verification also passes, else the provider decides and may record warnings.
		if(!getEffectiveInsuredValue().isNonZero()) return true;		
		final InsuranceTypeProvider insuranceProvider = getThirdPartyInsuranceTypeProvider();		
		if(insuranceProvider != null ) return insuranceProvider.verifyAndMakeWarnings(this); 		
		return true;
	}

	public DBString getInsuranceValueIndicator() {
		// Provider indicator first, then the order's shipping module, else an empty string.
		if (getThirdPartyInsuranceTypeProvider() != null) {
			return getThirdPartyInsuranceTypeProvider().getInsuranceValueIndicator(this);
		}
		if (getOrder().getShippingModule() != null) {
			return getOrder().getShippingModule().getInsuranceValueIndicator(this);
		}
		return new DBString();
	}

	
	public void setInvisible(Boolean invisible) {
		// Stored as the text of the Boolean, so a null argument is stored as "null", which
		// isInvisible reads back as false.
		setCustom(CustomNames.INVISIBLE.getName(), String.valueOf(invisible));		
	}
	
	public Boolean isInvisible() {
		// An absent field gives null, which Boolean.valueOf turns into false, so boxes are visible
		// unless marked.
		return Boolean.valueOf(getCustom(CustomNames.INVISIBLE.getName()));
	}

	public Order getOrder() {
		return order;
	}
	
	protected void setOrder(Order order) {
		this.order = order;
	}

	
	/**
	 * Sets box number of the specified order box 
	 * and with their item's box numbers.
	 * @param boxNumber specified box number
	 */
	public synchronized void setBoxNumber(int boxNumber) {
			setBoxNumber(new DBInt(boxNumber));
			for (OrderItem item : getItemsBag())
				item.setBoxNumber(getBoxNumber());
	}

	public void addItem(OrderItem item) {
		// The warning includes a stack trace from a new Exception to show where an unnumbered box
		// got an item; the item is then linked back to this box.
		super.addItem(item);
		if (!getBoxNumber().isSet())
			log.warn("An item was added to an unnumbered box.", new Exception());
		item.setBox(this);
	}

	/**
	 * Removes the item at the specified index.
	 * @param i item index
	 */
	public synchronized void removeItem(int i) {
		// Later items shift down one index; the bag is written back after the removal.
		Bag<OrderItem> items = getItemsBag();
		items.remove(i);
		setItemsBag(items);
	}

	public void resetInsurance() {
		setInsuranceType(new DBString());
		setInsuredValue(new DBMoney());
	}

	//================================= Rates display related stuff. ==============================
	private transient RatesInfo rates = RatesInfo.NOT_YET_REQUESTED;

	public RatesInfo getRates() {
		return rates;
	}

	public RatesInfo getRatesToDisplay() {
		// Computed anew on each call by a fresh DisplayRatesCalculator with this box as the
		// source.
		return new DisplayRatesCalculator().getRates(this);
	}
	
	public void setRates(RatesInfo rates) {
		this.rates = rates;
	}

	public void clearRates() {
		this.rates = RatesInfo.NOT_YET_REQUESTED;
	}
	
	//===================================================================================
	
	/**
	 * Returns 0-based visible box number.
	 * 
	 * @return 0-based visible box number.
	 * @throws IllegalStateException when the box isn't found in the order. 
	 * 
	 * @see #setInvisible(Boolean)
	 */
	public int getVisibleBoxNumber() {	
		// Walks the order's boxes in order, counting visible ones, and stops at the first box with
		// an equal box number. Example: boxes 1, 2, 3 with box 2 invisible give 0, 0 and 1; an
		// invisible box gets the index of the last visible box before it, or -1 if there is none.
		int lastVisibleBox = -1;
			
		for (int i = 0; i < getOrder().getBoxes().length; i++) {
			final OrderBox current = getOrder().getBox(i);
			if (!current.isInvisible())
				lastVisibleBox++;
			if (current.getBoxNumber().equals(this.getBoxNumber())) 
				return lastVisibleBox;
		}
		throw new IllegalStateException("Can't find box number " + getBoxNumber() + " in the order " + getOrder()+ ". " 
					+"You possibly have wrong order of boxes. Try to arrange boxes correctly.");
	}
		
	
	/**
	 * Strategies the preferences can select to fill an empty general description: the ship option
	 * itself, item descriptions, part numbers, the order message, or order references at indices 0
	 * and 1.
	 */
	public enum GeneralDescriptionOption{
		Default("Default",
				new GeneralDescriptionCalculation() {
					public DBString getDescription(OrderBox box) {
						return box.getShipOptions().getGeneralDescription();
					}
				}), 
		ItemDescriptions("Item Description(s)",
				new GeneralDescriptionCalculation() {
					public DBString getDescription(OrderBox box) {
						return new DBString(box.getItemDescriptions());
					}
				}),
		PartNumbers("Part Number(s)",
				new GeneralDescriptionCalculation() {
					public DBString getDescription(OrderBox box) {
						return new DBString(box.getPartNumbers());
					}
				}),
		Message("Message", 
				new GeneralDescriptionCalculation() {
					public DBString getDescription(OrderBox box) {
						return box.getOrder().getMessage();
					}
				}),
		Reference1("Reference 1", 
				new GeneralDescriptionCalculation() {
					public DBString getDescription(OrderBox box) {
						return box.getOrder().getReference(0);
					}
				}),
		Reference2("Reference 2", 
				new GeneralDescriptionCalculation() {
					public DBString getDescription(OrderBox box) {
						return box.getOrder().getReference(1);
					}
				});
						
		private String name;
		private GeneralDescriptionCalculation generalDescriptionCalculation;
		
		GeneralDescriptionOption(String name, GeneralDescriptionCalculation generalDescriptionCalculation) {
			this.name = name;
			this.generalDescriptionCalculation = generalDescriptionCalculation;
		}		
		
		public String getName() {
			return this.name;
		}
		
		public DBString getDescription(OrderBox box) {
			return this.generalDescriptionCalculation.getDescription(box);
		}
		
		public String toString() {
			return getName();
		}						
	}	
	
	public DBString getEffectiveGeneralDescription() {
		// A non-empty description in the ship options wins; otherwise the preference-selected
		// option computes one.
		if (getShipOptions().getGeneralDescription().isNotEmpty()) {
			return getShipOptions().getGeneralDescription();
		}
		return Preferences.getInstance().getBoxDescriptionFillingOption().getDescription(this);
	}
		
	/**
	 * @return String containing part numbers.
	 */
	public String getPartNumbers() {
		return OrderItem.getPartNumbers(getItemsBag());
	}
	
	/**
	 * @return String containing products' descriptions.
	 */
	public String getItemDescriptions() {
		return OrderItem.getProductDescriptions(itemIterator());
	}
	
	public DBBoolean isEffectiveShipperRelease() {
		// Shipper release counts only when both sender and recipient are in the US or Puerto Rico;
		// elsewhere false is returned whatever is stored.
		return isShipperReleaseAvailable() ? getShipOptions().getShipperRelease() : new DBBoolean(false); 
	}
	
	public void setEffectiveShipperRelease(DBBoolean shipperRelease) {
		// Writes the ship option without checking availability; the read side applies the country
		// rule.
		getShipOptions().setShipperRelease(shipperRelease);
	}
	
	public boolean isShipperReleaseAvailable() {
		Country from = getOrder().getEffectiveFromAddress().getCountry();
		Country to = getOrder().getShippingAddress().getCountry();
		return (from.isUS() || from.isPuertoRico()) && (to.isUS() || to.isPuertoRico());
	}
	
	public static FieldDescription getEffectiveShipperReleaseFieldDescription() {
		// Builds the grid field for shipper release, editable only where isShipperReleaseAvailable
		// holds and converting between the editor's Boolean and the property's DBBoolean.
		return new FieldDescription()
			.setDisplayName("Shipper Release")
			.setEditable(new GeneralPropertyAccessor("isShipperReleaseAvailable", Boolean.class).asBoolCriterion())
			.setProperty("effectiveShipperRelease", DBBoolean.class)
			.setEditorValueClass(Boolean.class)
			.setEditorToPropertyTransformers(DBBoolean.fromBoolean, DBBoolean.toBoolean)
			.setToolTip("Indicates that the package may be released by driver without a signature from the consignee");
	}
	
	/**
	 * @return ActualShipCost if it is nonZero, otherwise the order's actual ship cost
	 * when the order has a single visible box, otherwise an empty value
	 */
	public DBMoney getShipCostWithOrderFallback() {
		// A nonzero box cost wins; for a single visible box the order's cost stands in, else an
		// empty amount.
		if (getActualShipCost().isNonZero()) return getActualShipCost();
		if (getOrder().getVisibleBoxesCount() == 1) 
			return getOrder().getActualShipCost();
		return new DBMoney();
	}

	public OrderBoxRef asOrderBoxRef() {
		// Needs a saved box with a trueid and a box number; asLong falls back to 0 only if the
		// trueid value cannot be read.
		if (!getTrueid().isSet())
			throw new AssertionError("This box must be saved and must have a trueid to get order box ref");
		if (!getBoxNumber().isSet() || !getTrueid().isSet())
			throw new AssertionError("This box must have a box number to get order box ref");
		return new OrderBoxRef(getTrueid().asLong(0L), getBoxNumber().asInt());
	}

	/**
	 * Custom field key for the ad reference, kept outside CustomNames but stored in the same
	 * custom fields bag.
	 */
	static private final String ADSHIP_AD_REFID = "ADSHIP_AD_REFID";
	
	public void setAdShipAdReference(String adShipAdUnqiueId) {
		setCustom(ADSHIP_AD_REFID, adShipAdUnqiueId);
	}
	
	public String getAdShipAdReference() {
		return getCustom(ADSHIP_AD_REFID);
	}
	/**
	 * Single-method strategy used by GeneralDescriptionOption to compute a description from a box.
	 */
	public interface GeneralDescriptionCalculation{
		public DBString getDescription(OrderBox box);
	}

}
