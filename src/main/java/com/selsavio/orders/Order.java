/*
 * Models a shipping order on top of OrderBase: numbered boxes that hold items, three addresses,
 * charges, references, and a bag of named custom fields. Many typed getters and setters read and
 * write that bag through setCustom and getCustom. Charges, ship-from address, references, content
 * type and future ship time each have an "effective" form. That form is picked from stored values,
 * preferences and the order's shipping module. Marking the order to ship calls freeze, which runs
 * every FreezeCustom freezer and then the module's freezers to pin effective values into stored
 * fields; unmarking without leaveActual defrosts them. Rates are requested lazily, fetched on a
 * background thread, and each change is announced with an OrderRatesChangedEvent.
 */
package com.selsavio.orders;

import com.selsavio.base.Application;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.data.FieldDescription;
import com.selsavio.data.OrderInspectorAddressRows;
import com.selsavio.data.criteria.PropertyCriteria;
import com.selsavio.data.criteria.PropertyValuesNotEqual;
import com.selsavio.events.EventManager;
import com.selsavio.events.OrderRatesChangedEvent;
import com.selsavio.insurance.InsuranceTypeProvider;
import com.selsavio.plugins.ShippingModule;
import com.selsavio.shipping.Country;
import com.selsavio.shipping.PrepareToShipHardException;
import com.selsavio.shipping.PrepareToShipSoftException;
import com.selsavio.shipping.ShipHandler;
import com.selsavio.ui.messageconsole.CoreLinkHandler;
import com.selsavio.ui.taxrate.TaxRateController;
import com.selsavio.util.Bag;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBDate;
import com.selsavio.util.DBDecimal;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBType;
import com.selsavio.util.DBUnsetException;
import com.selsavio.util.DBWeight;
import com.selsavio.util.GeneralPropertyAccessor;
import com.selsavio.util.Option;
import com.selsavio.util.OptionList;
import com.selsavio.util.PropertyAccessor;
import com.selsavio.util.SUtility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Iterating an Order walks its items, not its boxes. addBox(box) and removeBox keep box numbers
 * contiguous from 0, and getBox(int) looks a box up by that number rather than by array position.
 */
public class Order extends OrderBase implements Cloneable, Iterable<OrderItem>, CustomAccessor,
    DisplayRatesCalculatorSource {
    /**
     * Written to only by the background rate-request thread in startRetrievingRates.
     */
    private static final Logger log = Logger.getLogger(Order.class);
    /**
     * Bit flags inside the true status, so both can be set at once: a status of 3 means shipped
     * and to-ship. hasShipped and hasToShip each test one bit with a bitwise and.
     */
    public static final int STAT_SHIPPED = 1;
    public static final int STAT_TOSHIP = 2;
    /**
     * Values of the charges-method preferences. The getEffective* charge getters compare against
     * these same literals, and any other value, "calculate" included, falls through to the
     * computed amount.
     */
    public static final String CHARGES_METHOD_IMPORTED = "imported";
    public static final String CHARGES_METHOD_CALCULATE = "calculate";
    public static final String CHARGES_METHOD_HIDE = "hide";

    /**
     * Collects only boxes whose tracking number is non-empty, so an order with no tracked boxes
     * yields an empty string. Two tracked boxes give "A, B".
     */
    public String getTrackingNumbers() {
        ArrayList<String> trackingNumbers = new ArrayList<String>();
        for (OrderBox box : getBoxes()) {
            if (box.getTrackingNumber().isNotEmpty()) {
                trackingNumbers.add(box.getTrackingNumber().toString());
            }
        }
        return SUtility.join(trackingNumbers, ", ");
    }

    /**
     * One "quantity and name" string per item, joined with newlines, in the order getItems returns
     * them.
     */
    public String getItemsAndPartNumbersLineSeparated() {
        ArrayList<String> items = new ArrayList<String>();
        for (OrderItem i : getItems()) {
            items.add(i.getQuantityAndName());
        }
        return SUtility.join(items, "\n");
    }

    /**
     * Maps each logical custom field to the key it is stored under in the order's custom-field
     * bag. NUMERIC_CUSTOM_FIELD and SECONDARY_PREPARE_STAGE_DONE_PREFIX are key prefixes that
     * callers extend with a suffix, not complete keys.
     */
    public enum CustomNames {
        /**
         * PAYMENT_TYPE uses the same key as TERMS, so setPaymentType and anything written under
         * TERMS read and overwrite one stored field.
         */
        TERMS("TERMS"), PAYMENT_TYPE("TERMS"), PRINT_STATUS("PRINT_STATUS"), BILLING_OPTION(
            "SO_BILL_OPT"), /**
                             * NUMERIC_CUSTOM_FIELD namespace SO_NUMERIC_ is reserved and all fields starting from SO_NUMERIC_0 correspond to Order numeric custom fields
                             */
        NUMERIC_CUSTOM_FIELD("SO_NUMERIC_"), SECONDARY_PREPARE_STAGE_DONE_PREFIX("SO_SEC_DONE_"), CUSTOMER_NUMBER(
            "CUSTOMER_NUMBER"), PO_NUMBER("PO_NUMBER"), INVOICE_NUMBER("INVOICE_NUMBER"), COMPLETE_SHIP_TYPE(
            "SO_COMPLETE_SHIP_TYPE"), SHIP_TO_EMAIL("SHIP_TO_EMAIL"), RETURN_SERVICES(
            "SO_RETURN_SERVICES"), REFERENCE_1("SO_REFERENCE_1"), REFERENCE_2("SO_REFERENCE_2"), SATURDAY_DELIVERY(
            "SO_SATURDAY_DELIVERY"), CONTENT_TYPE("CONTENT_TYPE"), OVERRIDE_WEIGHT("OVERRIDE_WEIGHT"), DOCUMENTS_ONLY(
            "DOCUMENTS_ONLY"), CUSTOM_TERMS_AND_CONDITIONS("CUSTOM_TERMS_AND_CONDITIONS");

        private final String customName;

        private CustomNames(String configName) {
            this.customName = configName;
        }

        /**
         * getName and toString return the same key. This lets setCustom(CustomNames, ...), which
         * uses toString, and getCustom(CustomNames), which uses getName, reach the same field.
         */
        public String getName() {
            return customName;
        }

        public String toString() {
            return customName;
        }
    }

    /**
     * Static property accessors named after bean-style getters on Order. They are shared by the
     * FreezeCustom entries below, which pair a stored property with its effective or calculated
     * counterpart.
     */
    private static GeneralPropertyAccessor subTotalProperty = new GeneralPropertyAccessor("subTotal",
        DBMoney.class);
    private static GeneralPropertyAccessor futureShipTimeProperty = new GeneralPropertyAccessor("futureShipTime",
        DBLong.class);
    private static GeneralPropertyAccessor contentTypeProperty = new GeneralPropertyAccessor("contentType",
        DBString.class);
    private static GeneralPropertyAccessor reference1Property = new GeneralPropertyAccessor("reference1",
        DBString.class);
    private static GeneralPropertyAccessor reference2Property = new GeneralPropertyAccessor("reference2",
        DBString.class);
    private static GeneralPropertyAccessor effectiveReference1Property = new GeneralPropertyAccessor(
        "effectiveReference1", DBString.class);
    private static GeneralPropertyAccessor effectiveReference2Property = new GeneralPropertyAccessor(
        "effectiveReference2", DBString.class);
    /**
     * Shared by the SHIP_TO_PHONE_NUMBER freezer; getShipToPhoneNumber and
     * getEffectiveShipToPhoneNumber back these two names.
     */
    private static GeneralPropertyAccessor shipToPhoneNumberProperty = new GeneralPropertyAccessor("shipToPhoneNumber", DBString.class);
    private static GeneralPropertyAccessor effectiveShipToPhoneNumberProperty = new GeneralPropertyAccessor("effectiveShipToPhoneNumber", DBString.class);
    /**
     * Reads and writes the custom field GIFT converted to DBBoolean. getGift, setGift and the GIFT
     * reference token all go through it.
     */
    private static PropertyAccessor<DBBoolean> gift = new CustomPropertyAccessor("GIFT")
        .withConversionTo(DBBoolean.class);

    /**
     * Each constant wraps one Freezer, and freeze and unfreeze run them in declaration order. All
     * but FROM_ADDRESS are EffectiveValueFreezer instances. Each of those is built from a stored
     * property, its effective counterpart, a custom key starting with _FR_ for bookkeeping, a
     * further value or accessor, and a criterion: the stored value is unset, the description is
     * empty, or the stored and effective values differ. Entries built with forOrder use order
     * properties, and those built with forOrderBoxes use box properties.
     */
    public enum FreezeCustom {

        /**
         * Criterion is "stored subtotal not set", paired with calculatedSubTotal, so only an order
         * without an imported subtotal is affected here.
         */
        SUB_TOTAL(new EffectiveValueFreezer(subTotalProperty, new GeneralPropertyAccessor("calculatedSubTotal",
            DBMoney.class), new CustomPropertyAccessor("_FR_SUBTOTAL"), new DBMoney(), new PropertyCriteria(
            subTotalProperty, DBType.isNotSet)).forOrder()),

        /**
         * Box-level entry: the box weight is compared against calculateWeight, and the criterion
         * is the box's own weight being unset.
         */
        SUB_BOX_WEIGHTS(new EffectiveValueFreezer(new GeneralPropertyAccessor("weight", DBWeight.class),
            new GeneralPropertyAccessor("calculateWeight", DBWeight.class), new CustomPropertyAccessor(
                "_FR_BOX_WEIGHT"), new DBWeight(), new PropertyCriteria(new GeneralPropertyAccessor(
                "weight", DBWeight.class), DBType.isNotSet)).forOrderBoxes()),

        /**
         * Pins the ship-from address. If the effective origin differs from the order's own from
         * address, the original is saved as Base64 text in _FR_ORIGIN_DATA, the effective address
         * is copied in, and _FR_ORIGIN marks the order as frozen.
         */
        FROM_ADDRESS(new Freezer() {

            @Override
            public void doFreeze(Order order) {
                OrderAddress effectiveFromAddress = order.getEffectiveFromAddress();
                OrderAddress orderFromAddress = order.getFromAddress();
                // Nothing needs pinning when the effective address is the order's own object, or
                // is null or empty. The bookkeeping keys are cleared instead, so isFrozen reports
                // false afterwards.
                if (effectiveFromAddress == orderFromAddress || effectiveFromAddress == null || effectiveFromAddress.isEmpty()) {
                    order.setCustom("_FR_ORIGIN", null);
                    order.setCustom("_FR_ORIGIN_DATA", null);
                    return;
                }
                String oaSerial;
                // Serialization has to happen before setFromAddress below; done the other way
                // round, the saved data would be the effective address and defrost could not
                // restore the original.
                try {
                    oaSerial = SUtility.serializeBase64(order.getFromAddress());
                } catch (IOException e) {
                    // An I/O failure while serializing is turned into an AssertionError, so freeze
                    // stops at this point and the from address is left unchanged.
                    throw new AssertionError("Unable to serialize address.");
                }
                order.setCustom("_FR_ORIGIN_DATA", oaSerial);
                order.setFromAddress((OrderAddress) effectiveFromAddress.clone());
                // The marker is written last. isFrozen and Order.isFromAddressFrozen key only on
                // _FR_ORIGIN, so it must not be set unless the saved data exists.
                order.setCustom("_FR_ORIGIN", "1");
            }

            public boolean isFrozen(Order order) {
                return order.getCustom("_FR_ORIGIN") != null;
            }

            @Override
            public void doDefrost(Order order) {
                // Acts only when the marker is present. It restores the saved address and then
                // removes both keys, so a second defrost is a no-op.
                if (isFrozen(order)) {
                    String oaSerial = order.getCustom("_FR_ORIGIN_DATA");
                    OrderAddress oa;
                    try {
                        oa = (OrderAddress) SUtility.deserializeBase64(oaSerial);
                    } catch (IOException e) {
                        // A saved value that cannot be read back surfaces as an AssertionError,
                        // and the order keeps its pinned address.
                        throw new AssertionError("Unable to deserialize address.");
                    }
                    order.setFromAddress(oa);
                    order.setCustom("_FR_ORIGIN", null);
                    order.setCustom("_FR_ORIGIN_DATA", null);
                }
            }

        }),

        /**
         * Unlike the unset-based entries, this one fires when the stored reference differs from
         * the evaluated effective reference. The prior value gets its own custom key, read as
         * DBString.
         */
        REFERENCE1(new EffectiveValueFreezer(reference1Property, effectiveReference1Property,

        new CustomPropertyAccessor("_FR_REFERENCE_0_FLG"), new CustomPropertyAccessor("_FR_REFERENCE_0")
            .withConversionTo(DBString.class), new PropertyValuesNotEqual(reference1Property,
            effectiveReference1Property)).forOrder()),

        REFERENCE2(new EffectiveValueFreezer(reference2Property, effectiveReference2Property,
            new CustomPropertyAccessor("_FR_REFERENCE_1_FLG"), new CustomPropertyAccessor("_FR_REFERENCE_1")
                .withConversionTo(DBString.class), new PropertyValuesNotEqual(reference2Property,
                effectiveReference2Property)).forOrder()),

        /**
         * Box descriptions use a DBString.isEmpty criterion rather than "not set", so a set but
         * blank description also counts.
         */
        BOX_DESCRIPTIONS(new EffectiveValueFreezer(OrderBox.generalDescriptionProperty, new GeneralPropertyAccessor(
            "effectiveGeneralDescription", DBString.class), new CustomPropertyAccessor("_FR_BOX_DESC"),
            new DBString(), new PropertyCriteria(OrderBox.generalDescriptionProperty, DBString.isEmpty))
            .forOrderBoxes()),

        /**
         * Box-level: the stored declared value is compared with its effective form, and the
         * criterion is the stored value being unset.
         */
        DECLARED_VALUE(new EffectiveValueFreezer(OrderBox.declaredValueProperty, OrderBox.effectiveDeclaredValueProperty,
            new CustomPropertyAccessor("_FR_DECLVALUE"), new DBMoney(), new PropertyCriteria(
                OrderBox.declaredValueProperty, DBType.isNotSet)).forOrderBoxes()),

        /**
         * Pins the effective future ship time, which may come from the shipping module or the
         * current time, when no explicit time is stored.
         */
        FUTURE_SHIP_TIME(new EffectiveValueFreezer(futureShipTimeProperty, new GeneralPropertyAccessor(
            "effectiveFutureShipTime", DBLong.class), new CustomPropertyAccessor("_FR_FUTURESHIPTIME"),
            new DBLong(), new PropertyCriteria(futureShipTimeProperty, DBType.isNotSet)).forOrder()),

        CONTENT_TYPE(new EffectiveValueFreezer(contentTypeProperty, new GeneralPropertyAccessor(
            "effectiveContentType", DBString.class), new CustomPropertyAccessor("_FR_CONTENTTYPE"),
            new DBString(), new PropertyCriteria(contentTypeProperty, DBType.isNotSet)).forOrder()),

        /**
         * Fires per box when the effective and stored shipper-release values differ. The prior
         * value is kept under _FR_SHIPPER_RELEASE_DATA as a DBBoolean.
         */
        SHIPPER_RELEASE(new EffectiveValueFreezer(OrderBox.shipperReleaseProperty, OrderBox.effectiveShipperReleaseProperty,
                new CustomPropertyAccessor("_FR_SHIPPER_RELEASE"), new CustomPropertyAccessor("_FR_SHIPPER_RELEASE_DATA").withConversionTo(DBBoolean.class),
                new PropertyValuesNotEqual(OrderBox.effectiveShipperReleaseProperty, OrderBox.shipperReleaseProperty)).forOrderBoxes()),

        /**
         * Fires when the stored ship-to phone differs from the effective one, which may be the
         * from address phone when auto-fill is on.
         */
        SHIP_TO_PHONE_NUMBER(new EffectiveValueFreezer(shipToPhoneNumberProperty, effectiveShipToPhoneNumberProperty,
                new CustomPropertyAccessor("_FR_SHIP_TO_PHONE_FLG"), new DBString(),
                new PropertyValuesNotEqual(shipToPhoneNumberProperty, effectiveShipToPhoneNumberProperty)).forOrder()),
        /**
         * New freezers go above this semicolon. Both freeze and unfreeze iterate values(), so
         * declaration order is also run order.
         */
        ;

        /**
         * Public and non-final, so the freezer of an entry can be replaced at run time; freeze and
         * unfreeze read whatever is here at the time of the call.
         */
        public Freezer myFreezer;

        FreezeCustom(Freezer myFreezer) {
            this.myFreezer = myFreezer;
        }

    }

    /**
     * Formats used for import and export. The full format carries month-day-year, a 24-hour time
     * and a zone. The two Joda formatters split the same pattern into its date part and its
     * time-with-zone part.
     */
    public static SimpleDateFormat importExportTimeFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss z");
    public static DateTimeFormatter importExportTimeFormatOnlyDate = DateTimeFormat
        .forPattern("MM-dd-yyyy");
    public static DateTimeFormatter importExportTimeFormatOnlyTime = DateTimeFormat
        .forPattern("HH:mm:ss z");

    /**
     * A new order starts with the ship via and ship type taken from the default-settings
     * preferences, so an order is never created with both fields blank unless those preferences
     * are blank.
     */
    public Order() {
        setShipVia(new DBString((String) Preferences.get(RegistryKey.SETTINGS_DEFAULT_SHIP_VIA), true));
        setShipType(new DBString((String) Preferences.get(RegistryKey.SETTINGS_DEFAULT_SHIP_TYPE), true));
    }

    /**
     * Returns false for null or for an alias already present, and true only when the alias was
     * added.
     */
    public boolean addAliasId(String nId) {
        if ((nId != null) && (!hasAlias(nId))) {
            addAlias(nId);
            return true;
        }
        return false;
    }

    /**
     * Wraps the string in an OrderAlias before handing it to the base class; a null alias is
     * rejected here instead of being stored.
     */
    public void addAlias(String alias) {
        if (alias == null) {
            throw new IllegalArgumentException("null alias");
        }
        OrderAlias oa = new OrderAlias(alias);
        addAlias(oa);
    }

    /**
     * Replaces the whole alias set with one OrderAlias per entry, keeping their order.
     */
    public void setAliases(String[] aliases) {
        OrderAlias[] newAliases = new OrderAlias[aliases.length];
        for (int i = 0; i < aliases.length; i++) {
            newAliases[i] = new OrderAlias(aliases[i]);
        }
        setAliases(newAliases);
    }

    /**
     * Unwraps each OrderAlias to its string form, in bag order. An order without aliases yields an
     * empty array, not null.
     */
    public String[] getAliases() {
        Bag<OrderAlias> aliasBag = getAliasesBag();
        String[] r = new String[aliasBag.size()];
        for (int i = 0; i < aliasBag.size(); i++) {
            r[i] = aliasBag.get(i).alias.toString();
        }
        return r;
    }

    /**
     * Renumbering variant: the added box always takes the next number in sequence.
     */
    public void addBox(OrderBox nBox) {
        addBox(nBox, true);
    }

    /**
     * @param updateNumber
     *        Whether or not to update {@link OrderBox#getBoxNumber}
     */
    public synchronized void addBox(OrderBox nBox, boolean updateNumber) {
        // When renumbering, the box's number becomes the current box count: adding to an order
        // with boxes 0 and 1 gives number 2. Otherwise the caller's number must not collide, and
        // that is checked only when assertions are enabled.
        if (updateNumber) {
            nBox.setBoxNumber(getBoxes().length);
        } else {
            assert getBox(nBox.getBoxNumber().asInt()) == null;
        }
        super.addBox(nBox);
        // The back-reference is set after the base class stores the box. removeBoxKeepItems relies
        // on getOrder() to confirm a box belongs to this order.
        nBox.setOrder(this);
    }

    /**
     * Iterates a list view over the current box array, in array order.
     */
    public Iterator<OrderBox> boxIterator() {
        return Arrays.asList(getBoxes()).iterator();
    }

    /**
     * Stores seconds, not milliseconds: 12,345,678 ms becomes 12,345 s. Null stores -1, which
     * getOrderDBDate treats as "no date".
     */
    public void setTime(Date orderTime) {
        if (orderTime == null) {
            setTime(-1);
        } else {
            setTime(orderTime.getTime() / 1000);
        }
    }

    @Deprecated
    public Object clone() {
        // Builds a copy field by field, then checks that the copy equals this order and throws an
        // Error if it does not. Boxes are cloned empty, and each item is cloned into the copy's
        // box that has the same number.
        Order no = new Order();
        no.setNamespace(getNamespace());
        no.setId(getId());
        no.setAliases(getAliases());
        no.setSubTotal(getSubTotal());
        no.setTotal(getTotal());
        no.setTime(getTime());
        no.setShipTime(getShipTime());
        no.setShippingAddress(getShippingAddress() == null ? null : (OrderAddress) getShippingAddress()
            .clone());
        no.setBillingAddress(getBillingAddress() == null ? null : (OrderAddress) getBillingAddress().clone());
        no.setFromAddress(getFromAddress() == null ? null : (OrderAddress) getFromAddress().clone());
        no.setShipVia(((DBString) getShipVia().clone()));
        no.setShipType(((DBString) getShipType().clone()));
        no.setActualShipCost(((DBMoney) getActualShipCost().clone()));
        no.setBilledShipCost((DBMoney) getBilledShipCost().clone());
        no.setBoxes(new OrderBox[0]);
        no.setTax((DBMoney) getTax().clone());
        no.setSource((DBString) getSource().clone());
        no.setCustomFields(getCustomFieldsCopy());
        no.setMessage((DBString) getMessage().clone());

        // Consistency check done before copying: every item must carry its box's number, and the
        // items found across all boxes must add up to the order's item count. Otherwise an
        // AssertionError or Error is thrown.
        int noItems = 0;
        for (OrderBox iBox : getBoxes()) {
            noItems += iBox.getItemsBag().size();
            for (OrderItem itm : iBox) {
                if (!itm.getBoxNumber().equals(iBox.getBoxNumber())) {
                    throw new AssertionError("Item box relation mismatch.");
                }
            }
        }
        if (noItems != getItemsBag().size()) {
            throw new Error("Number of items in boxes does not match total number of items!");
        }

        // Boxes are added with renumbering, so the copy's box numbers are 0..n-1. The lookup by
        // item box number below only works if the source order is numbered the same way.
        for (int i = 0; i < getBoxes().length; i++) {
            OrderBox iBox = (OrderBox) getBox(i).clone();
            iBox.setItemsBag(new Bag<OrderItem>());
            no.addBox(iBox);
        }
        // Clears any items so that the only items in the copy are the ones cloned into boxes
        // below.
        no.removeAllItems();
        for (int i = 0; i < getItemsBag().size(); i++) {
            OrderItem sTm = getItem(i);
            // A missing target box means an item's box number has no match among the cloned boxes;
            // this aborts with an Error instead of dropping the item.
            OrderBox targetBox = no.getBox(sTm.getBoxNumber().asInt());
            if (targetBox == null) {
                throw new Error("Failed to clone boxes.");
            }
            sTm.cloneToBox(targetBox);
        }

        // Status, import time, number id, archived, editable and print date are copied after the
        // boxes.
        no.setTrueStatus(getTrueStatus());
        no.setImportTime(getImportTime());
        no.setShipTime(getShipTime());
        no.setNumberId(getNumberId());
        no.setArchived(isArchived());
        no.setEditable(isEditable());
        no.setPrintDate(getPrintDate());
        // The final equality check compares only the fields equals looks at. A mismatch prints
        // both orders to standard error and throws.
        if (!no.equals(this)) {
            System.err.println("Clone failed: ");
            System.err.println("Orig: " + toString() + " Copy: " + no.toString());
            throw new Error("Failed to replicate order.");
        }
        return no;
    }

    /**
     * Two orders are equal when their three addresses, box bags, item bags, id, ship via and type,
     * subtotal, total, time, aliases, true status, archived flag, effective-editable flag, ship
     * time and both ship costs match. Tax, message, source and custom fields are not compared.
     */
    public boolean equals(Object oother) {
        if (!(oother instanceof Order)) {
            return false;
        }
        Order other = (Order) oother;
        // SUtility.equals is used for the addresses and the id because those may be null.
        if (!SUtility.equals(getShippingAddress(), other.getShippingAddress())) {
            return false;
        }
        if (!SUtility.equals(getBillingAddress(), other.getBillingAddress())) {
            return false;
        }
        if (!SUtility.equals(getFromAddress(), other.getFromAddress())) {
            return false;
        }
        if (!getBoxesBag().equals(other.getBoxesBag())) {
            return false;
        }
        if (!getItemsBag().equals(other.getItemsBag())) {
            return false;
        }
        if ((SUtility.equals(getId(), other.getId()))
            && (getShipVia().equals(other.getShipVia()))
            && (getShipType().equals(other.getShipType()))
            && (getSubTotal().equals(other.getSubTotal()))
            && (getTotal().equals(other.getTotal())) && (getTime() == other.getTime())
            && (getAliasesBag().equals(other.getAliasesBag()))
            && (getTrueStatus() == other.getTrueStatus())
            && (isArchived() == other.isArchived())
            && (isEditableEffective() == other.isEditableEffective())
            && (getShipTime().equals(other.getShipTime()))
            && (getActualShipCost().equals(other.getActualShipCost()))
            && (getBilledShipCost().equals(other.getBilledShipCost()))) {
            return true;
        }
        return false;
    }

    /**
     * An order-level actual ship cost, when set, takes priority over the per-box sum from
     * getCalculatedShipCost.
     */
    public DBMoney getEffectiveShipCost() {
        if (getActualShipCost().isSet()) {
            return getActualShipCost();
        }
        return getCalculatedShipCost();
    }

    public DBMoney getCalculatedShipCost() {
        // Starts unset and folds in each box's actual ship cost with sumOrNonEmpty. An order with
        // no boxes therefore returns an unset value rather than zero.
        DBMoney sum = new DBMoney();
        for (int i = 0; i < getBoxes().length; i++) {
            OrderBox iBox = getBoxes()[i];
            sum = sum.sumOrNonEmpty(iBox.getActualShipCost());
        }
        return sum;
    }

    /**
     * Returns the calculated ship cost (if it is set) or order actual ship cost if nothing more applies.
     *
     * @return the calculated ship cost or order actual ship cost, number might be {@code DBMoney} unset.
     */
    public DBMoney getCalculatedShipCostWithOrderFallback() {
        // Reverse priority to getEffectiveShipCost: the per-box sum wins, and the order-level
        // actual cost is used only when the sum is still unset after the loop.
        DBMoney sum = new DBMoney();
        for (int i = 0; i < getBoxes().length; i++) {
            OrderBox iBox = getBoxes()[i];
            sum = sum.sumOrNonEmpty(iBox.getActualShipCost());
        }
        if (sum.isSet()) {
            return sum;
        }
        return getActualShipCost();
    }

    public DBMoney getCalculatedSubTotal() {
        // Folds in each item's total effective unit price, starting from an unset value, so an
        // order without items gives an unset subtotal.
        DBMoney sum = new DBMoney();
        for (OrderItem i : this) {
            sum = sum.sumOrNonEmpty(i.getTotalEffectiveUnitPrice());
        }
        return sum;
    }

    public DBMoney getCalculatedTax() {
        // Without an effective subtotal there is nothing to tax, so an unset value comes back
        // instead of zero.
        if (!getEffectiveSubTotal().isSet()) {
            return new DBMoney();
        }
        DBMoney subt = getEffectiveSubTotal();

        // The tax rate is a percentage. With a subtotal of 200.00 and a rate of 7.5 the multiplier
        // is 0.075, giving 15.00. An unset rate reads as 0.0, so the tax becomes zero.
        return subt.multiply(new DBDecimal(TaxRateController.getTaxRate(this).asDouble(0.0) / 100.0));
    }

    public DBMoney getCalculatedTotal() {
        // Effective subtotal plus effective tax plus effective shipping and handling. Because each
        // part honours its own "hide" or "imported" preference, the total can mix imported and
        // computed amounts.
        return getEffectiveSubTotal().sumOrNonEmpty(getEffectiveTax()).sumOrNonEmpty(
            getEffectiveShippingAndHandling());
    }

    public DBMoney getEffectiveSubTotal() {
        // "hide" gives an unset value, "imported" the stored subtotal, and anything else the
        // calculated subtotal. getEffectiveTax, getEffectiveShippingAndHandling and
        // getEffectiveTotal follow the same pattern with their own keys.
        if ("hide".equals(Preferences.get(RegistryKey.CHARGES_SUBTOTAL_METHOD))) {
            return new DBMoney();
        }
        if ("imported".equals(Preferences.get(RegistryKey.CHARGES_SUBTOTAL_METHOD))) {
            return getSubTotal();
        }
        return getCalculatedSubTotal();
    }

    public DBMoney getOrCalculateSubTotal() {
        // Ignores the charges preferences: the stored subtotal wins whenever it is set.
        return getSubTotal().isSet() ? getSubTotal() : getCalculatedSubTotal();
    }

    public DBMoney getEffectiveShippingAndHandling() {
        if ("hide".equals(Preferences.get(RegistryKey.CHARGES_SNH_METHOD))) {
            return new DBMoney();
        }
        if ("imported".equals(Preferences.get(RegistryKey.CHARGES_SNH_METHOD))) {
            // The imported path uses the billed ship cost, whereas the calculated path below
            // starts from the effective ship cost.
            return getBilledShipCost();
        }

        // The calculate-S&H option only controls whether the handling markup is added; the ship
        // cost is included regardless.
        boolean shEnabled = (Boolean) Preferences.getInstance().getValue(RegistryKey.OPTIONS_CALCULATE_SH);

        DBMoney snh = new DBMoney();

        snh = snh.sumOrNonEmpty(getEffectiveShipCost());

        // The markup is added only when it is non-zero. With a ship cost of 8.00 and a markup of
        // 1.50 the result is 9.50; with the option off it stays 8.00.
        if (shEnabled && Preferences.getInstance().getOptionsHandlingMarkup().isNonZero()) {
            snh = snh.sumOrNonEmpty(Preferences.getInstance().getOptionsHandlingMarkup());
        }
        return snh;
    }

    public DBMoney getEffectiveTax() {
        if ("hide".equals(Preferences.get(RegistryKey.CHARGES_TAX_METHOD))) {
            return new DBMoney();
        }
        if ("imported".equals(Preferences.get(RegistryKey.CHARGES_TAX_METHOD))) {
            // The imported path returns the stored tax even when it is unset; the calculated path
            // depends on the effective subtotal.
            return getTax();
        }
        return getCalculatedTax();
    }

    /**
     *
     * @return the effective total according to current order charges-related preferences
     */
    public DBMoney getEffectiveTotal() {
        // The imported path returns the stored total, and the calculated path sums the three
        // effective parts.
        if ("hide".equals(Preferences.get(RegistryKey.CHARGES_TOTAL_METHOD))) {
            return new DBMoney();
        }
        if ("imported".equals(Preferences.get(RegistryKey.CHARGES_TOTAL_METHOD))) {
            return getTotal();
        }
        return getCalculatedTotal();
    }

    /**
     * @return The ship-from address to use for this order - ie, the current default origin address
     * if this order has no from address or the origin override is always on, otherwise this
     * order's from address.
     */
    public OrderAddress getEffectiveFromAddress() {
        // The default origin is used when this order's from address is empty or when the origin
        // override is set to always; in that case the current origin instance from preferences is
        // returned.
        if (isUseDefaultShipFromAddress()) {
            return Preferences.getInstance().getOriginPanelCurrentOriginInstance().getAddress();
        }
        return getFromAddress();
    }

    /**
     * The same key the FROM_ADDRESS freezer uses as its "frozen" marker; isFromAddressFrozen reads
     * it.
     */
    public static final String FR_ORIGIN = "_FR_ORIGIN";

    public static FieldDescription getPrimaryIdFieldDescription() {
        // Field descriptions tie a display label to a property name of this class. "id" and
        // "poNumber" must keep matching getId and getPoNumber for the editor to find them.
        return new FieldDescription().setDisplayName("Primary ID").setProperty("id", String.class);
    }

    public static FieldDescription getPoNumberFieldDescription() {
        return new FieldDescription().setDisplayName("PO Number").setProperty("poNumber", DBString.class);
    }

    public static final String BYPASS_ADDRESS_VALIDATION = "BYPASS_ADDRESS_VALIDATION";

    public DBBoolean isBypassAddressValidation() {
        // Built from the raw custom text, so a missing key gives whatever DBBoolean makes of null
        // rather than an explicit false.
        return new DBBoolean(getCustom(BYPASS_ADDRESS_VALIDATION));
    }

    public void setBypassAddressValidation(DBBoolean bypassAddressValidaion) {
        // An unset value is written as null, which removes the custom field instead of storing an
        // empty entry.
        setCustom(BYPASS_ADDRESS_VALIDATION, bypassAddressValidaion.toString(null));
    }

    public static FieldDescription getBypassAddressValidationFieldDescription() {
        // The editor works with plain Boolean, and the two transformers convert between that and
        // the DBBoolean property.
        return new FieldDescription().setDisplayName("Bypass Address Validation").setProperty(
            "bypassAddressValidation", DBBoolean.class).setEditorValueClass(Boolean.class)
            .setEditorToPropertyTransformers(DBBoolean.fromBoolean, DBBoolean.toBoolean).setToolTip(
                "Bypass Address Validation");
    }

    private boolean isUseDefaultShipFromAddress() {
        // Assumes a non-null from address, since isEmpty is called on it directly.
        return getFromAddress().isEmpty() || Preferences.getInstance().isOriginPanelOverrideAlways();
    }

    public String getEffectiveFromAddressLink() {
        // When the default origin applies or the origin is frozen, the link points to the
        // ship-from settings page; otherwise it points to the inspector for this order's own From
        // Address.
        return String.format("<a href=\"%s\">Ship From address</a>",
            isUseDefaultShipFromAddress() || isFromAddressFrozen() ? "http://readyshipper/core/settings/ship from/current"
                : CoreLinkHandler.getInspectLink(this, "name:From Address"));
    }

    private boolean isFromAddressFrozen() {
        return getCustom(FR_ORIGIN) != null;
    }

    @Override
    public OrderBox getBox(int boxno) {
        for (int i = 0; i < super.getBoxes().length; i++) {
            if (super.getBox(i).getBoxNumber().asInt() == boxno) {
                return super.getBox(i);
            }
        }
        return null;
    }

    public OrderBox[] getVisibleBoxes() {
        // Keeps only boxes not flagged invisible, in array order. Insurance checks and rate
        // summaries work on this subset.
        List<OrderBox> boxes = new ArrayList<OrderBox>();
        for (OrderBox box : getBoxes()) {
            if (!box.isInvisible()) {
                boxes.add(box);
            }
        }
        return boxes.toArray(new OrderBox[] {});
    }

    public int getVisibleBoxesCount() {
        return getVisibleBoxes().length;
    }

    public DBDate getImportDBDate() {
        // The getHuman* methods format their date with the application display format and fall
        // back to "Unknown" when the date is unset.
        return new DBDate(getImportTime());
    }

    public String getHumanImportTime() {
        return getImportDBDate().toString(Application.dateTimeFormatForDisplay, "Unknown");
    }

    public DBDate getShipDBDate() {
        return new DBDate(getShipDateTime());
    }

    public String getHumanShipTime() {
        return getShipDBDate().toString(Application.dateTimeFormatForDisplay, "Unknown");
    }

    public String getHumanTime() {
        return getOrderDBDate().toString(Application.dateTimeFormatForDisplay, "Unknown");
    }

    public DBDate getFutureShipDBDate() {
        return new DBDate(getFutureShipTime());
    }

    public String getHumanFutureShipTime() {
        return getFutureShipDBDate().toString(Application.dateTimeFormatForDisplay, "Unknown");
    }

    public DBString getInternationalShipNumber() {
        // Domestic orders and a box 0 without a tracking number both yield an unset string. Box 0
        // is found by number, so an order that has no box numbered 0 cannot reach the parse below.
        if (!isInternational()) {
            return new DBString();
        }
        OrderBox b = getBox(0);
        if (b.getTrackingNumber().isEmpty()) {
            return new DBString();
        }
        String trac = b.getTrackingNumber().toString();
        // Takes characters 2 to 7 as a six-character prefix and parses characters 10 to 16 as an
        // int. A tracking number shorter than 17 characters or with non-digits there throws.
        String shNo = trac.substring(2, 8);
        int shId = Integer.parseInt(trac.substring(10, 17));
        String r = "";
        // Converts the parsed number to base 26 using shipNumMap as the digits, most significant
        // first. For 27: 27 % 26 = 1 gives "4", 27 / 26 = 1; 1 % 26 = 1 gives "44"; the quotient 0
        // ends the loop.
        do {
            int t = shId % shipNumMap.length();
            shId /= shipNumMap.length();
            r = shipNumMap.charAt(t) + r;
        } while (shId != 0);
        // Six prefix characters plus exactly five base-26 digits must make 11; any other length
        // raises an AssertionError instead of returning a malformed number.
        if ((shNo + r).length() != 11) {
            throw new AssertionError("Unable to calculate shipment number.");
        }
        return new DBString(shNo + r);
    }

    /**
     * The 26 digit characters for the base-26 conversion above; index 0 is '3'.
     */
    private static final String shipNumMap = "34789BCDFGHJKLMNPQRSTVWXYZ";

    public DBLong getOrderNumberEffective() {
        // Priority order: the stored number id, then the id parsed as a whole long, then the first
        // alias that parses, then the digits trailing the id. For "WEB-10023" with no numeric
        // alias, the last non-digit is '-' at index 3, so "10023" gives 10023.
        if (!getNumberId().isSet()) {
            DBLong r = toLongOrUnset(new DBString(getId()));
            if (!r.isSet()) {
                for (String alias : getAliases()) {
                    r = toLongOrUnset(new DBString(alias));
                    if (r.isSet()) {
                        return r;
                    }
                }
                // A null id with no numeric alias has nothing left to parse.
                if (getId() == null) {
                    return new DBLong();
                }
                // Scans backwards for the last non-digit. If none is found, as with an all-digit
                // id too long for a long, firstCharIndex stays at length and r stays unset.
                int firstCharIndex = getId().length();
                for (int i = getId().length() - 1; i >= 0; i--) {
                    char c = getId().charAt(i);
                    if (c < '0' || c > '9') {
                        firstCharIndex = i;
                        break;
                    }
                }
                if (firstCharIndex < getId().length()) {
                    // An id ending in a non-digit, such as "ABC", gives an empty substring here,
                    // which does not parse, so the result is unset.
                    r = toLongOrUnset(new DBString(getId().substring(firstCharIndex + 1)));
                }

                return r;
            }
            return r;
        } else {
            return getNumberId();
        }
    }

    public DBLong getOrderNumberActual() {
        // The raw stored number id, without the alias or id fallbacks of getOrderNumberEffective.
        return getNumberId();
    }

    public DBString getShipViaProvider() {
        // Several known ship-via names are collapsed to the carrier they bill through, compared
        // case-insensitively; any other non-empty ship via is returned unchanged as its own
        // provider.
        if (getShipVia().isEmpty()) {
            return new DBString();
        }
        String s = getShipVia().toString();
        if (s.equalsIgnoreCase("WorldShip") || getShipVia().isUPSOnLine()) {
            return new DBString("UPS");
        }
        if (s.equalsIgnoreCase("Stamps.com") || s.equalsIgnoreCase("Endicia Dazzle")
            || s.equalsIgnoreCase("Express 1") || s.equalsIgnoreCase("Mail Innovations")
            || s.equalsIgnoreCase("FedEx SmartPost")) {
            return new DBString("USPS");
        }
        return getShipVia();
    }

    public String getShipViaProviderTrackingLink() {
        // Only three provider names have tracking-URL preferences; any other provider, or an empty
        // ship via, gives an empty string.
        String provider = getShipViaProvider().toString("");
        if (provider.equalsIgnoreCase("UPS")) {
            return (String) Preferences.get(RegistryKey.TRACKING_URL_UPS);
        }
        if (provider.equalsIgnoreCase("FedEx")) {
            return (String) Preferences.get(RegistryKey.TRACKING_URL_FEDEX);
        }
        if (provider.equalsIgnoreCase("USPS")) {
            return (String) Preferences.get(RegistryKey.TRACKING_URL_USPS);
        }

        return "";
    }

    public DBString getFullShipType() {
        // Avoids doubling the carrier name: a ship type that already starts with the ship via or
        // the provider is returned as is. Otherwise via "Acme" and type "Ground" give "Acme
        // Ground". An empty ship via is a prefix of everything, so the ship type is returned.
        if ((getShipType().toString("").startsWith(getShipVia().toString("")))
            || (getShipType().toString("").startsWith(getShipViaProvider().toString("")))) {
            return getShipType();
        }
        return getShipVia().plus(new DBString(" ")).plus(getShipType());
    }

    public DBWeight getEffectiveWeight() {
        // Starts at zero, so an order without boxes weighs 0. A single box whose effective weight
        // is unset makes the whole result unset.
        DBWeight sum = new DBWeight("0");
        for (OrderBox b : getBoxes()) {
            try {
                sum = sum.add(b.getEffectiveWeight());
            } catch (DBUnsetException e) {
                return new DBWeight();
            }
        }
        return sum;
    }

    public boolean hasShipped() {
        // Tests the shipped bit of the true status; the to-ship bit does not affect it.
        return (getTrueStatus() & STAT_SHIPPED) != 0;
    }

    public boolean hasToShip() {
        return (getTrueStatus() & STAT_TOSHIP) != 0;
    }

    public boolean hasUSCarrier() {
        // A null address or a blank country string counts as qualifying, and both the from address
        // and the shipping address must qualify. Unlike the Puerto Rico checks, this reads the
        // order's own from address, not the effective one.
        boolean from = true;
        if (getFromAddress() != null) {
            if (getFromAddress().getCountryString().isEmpty()) {
                from = true;
            } else if (getFromAddress().getCountry().equals("US")) {
                from = true;
            } else {
                from = false;
            }
        }
        boolean to = true;
        if (getShippingAddress() != null) {
            if (getShippingAddress().getCountryString().isEmpty()) {
                to = true;
            } else if (getShippingAddress().getCountry().equals("US")) {
                to = true;
            } else {
                to = false;
            }
        }
        return from && to;
    }

    public boolean isDomestic() {
        // Compares the effective origin country with the destination country. Neither address is
        // null-checked, so both must exist.
        return getEffectiveFromAddress().getCountry().equals(getShippingAddress().getCountry());
    }

    public boolean isInternational() {
        return !isDomestic();
    }

    public Iterator<OrderItem> itemIterator() {
        return Arrays.asList(getItems()).iterator();
    }

    public Iterator<OrderItem> iterator() {
        // Makes for-each over an Order walk its items through getItems.
        return itemIterator();
    }

    /**
     * {@inheritDoc}
     * <p>
     * See also {@link #removeBoxKeepItems(OrderBox)}.
     */
    @Override
    public void removeBox(OrderBox target) {
        // The number is read before removal, because the boxes after it shift down and are
        // renumbered from that position. With boxes 0, 1 and 2, removing 1 leaves the old box 2 at
        // index 1, which then becomes number 1.
        int boxNo = target.getBoxNumber().asInt();
        super.removeBox(target);
        for (int i = boxNo; i < getBoxes().length; i++) {
            getBoxes()[i].setBoxNumber(i);
        }
    }

    /**
     * Moves the items in {@code source} into another box of this order, and then removes {@code
     * source}.
     *
     * @param source
     *            The box to be removed.
     * @throws Error
     *             Should not be thrown. An internal assertion may fail.
     */
    public void removeBoxKeepItems(OrderBox source) throws Error {
        // A box is accepted only if its back-reference points at this order; at least two boxes
        // are needed so the items have somewhere to go.
        if (source.getOrder() != this) {
            throw new IllegalArgumentException("The specified box is not in the order.");
        }
        if (getBoxes().length < 2) {
            throw new IllegalStateException("Need at least two boxes to remove a box and keep items.");
        }

        // Items go to box number 0, or to box 1 when box 0 is the one being removed.
        OrderBox destination = getBox(0);
        if (destination == source) {
            destination = getBox(1);
        }

        // Always moves the first remaining item. The loop ends only if moveToBox takes the item
        // out of source, since the condition re-reads the source's item count each time.
        while (source.getItemsBag().size() > 0) {
            OrderItem oi = source.getItem(0);
            assert oi.getBox() == source;
            oi.moveToBox(destination);
        }
        // Confirms the box is empty before removal, so removeBox never discards items.
        if (source.getItemsBag().size() != 0) {
            throw new Error("Failed to empty box!");
        }

        removeBox(source);
    }

    public void removeAllBoxes() {
        // Removes boxes one at a time through removeBox, so the renumbering runs after each
        // removal.
        for (OrderBox box : getBoxes()) {
            removeBox(box);
        }
    }

    public void setBoxes(OrderBox[] boxes) {
        // Existing boxes are dropped first, then the new ones are added with renumbering, so their
        // numbers become 0..n-1 whatever they carried before.
        removeAllBoxes();
        for (OrderBox box : boxes) {
            addBox(box);
        }
    }

    public void removeInvisibleBoxes() {
        // Each removal renumbers the boxes after it, so the remaining visible boxes end up
        // numbered contiguously.
        for (OrderBox box : getBoxes()) {
            if (box.isInvisible()) {
                removeBox(box);
            }
        }
    }

    public void setShipped(boolean yesno) {
        // Sets or clears only the shipped bit and does not touch the frozen values.
        setTrueStatus(yesno, STAT_SHIPPED);
    }

    public void setToShip(boolean yesno, boolean leaveActual) {
        // Marking to-ship pins the effective values via freeze. Clearing it defrosts them unless
        // leaveActual is true, in which case the pinned values stay as the order's actual data.
        setTrueStatus(yesno, STAT_TOSHIP);
        if (yesno) {
            // look for unfrozen customs and freeze them
            freeze();
        } else {
            if (!leaveActual) {
                unfreeze();
            }
        }
    }

    private DBLong toLongOrUnset(DBString in) {
        // Unset input, or text that Long.valueOf rejects (letters, blanks, values beyond the long
        // range), gives an unset DBLong instead of an exception.
        if (!in.isSet()) {
            return new DBLong();
        }
        long r;
        try {
            r = Long.valueOf(in.toString());
        } catch (NumberFormatException e) {
            return new DBLong();
        }
        return new DBLong(r);
    }

    @Override
    public String toString() {
        return "Order [id=" + getId() + "]";
    }

    public int totalQuantity() {
        // Sums item quantities through the item iterator; this gives the same figure as
        // getItemQuantityCount.
        Iterator<OrderItem> i = iterator();
        int j = 0;
        while (i.hasNext()) {
            OrderItem k = i.next();
            j += k.getQuantity().asInt();
        }
        return j;
    }

    private Freezer[] getShippingModuleFreezers() {
        // Returns null rather than an empty array when no shipping module handles this order, so
        // callers must null-check.
        ShippingModule sm = ShipHandler.getShippingModuleForOrder(this);
        if (sm == null) {
            return null;
        }
        return sm.getOrderFreezers();
    }

    private void freeze() {
        // Core freezers run first, then the module's freezers, so a module freezer sees values
        // already pinned by FreezeCustom.
        for (FreezeCustom c : FreezeCustom.values()) {
            c.myFreezer.doFreeze(this);
        }
        Freezer[] shippingModuleFreezers = getShippingModuleFreezers();
        if (shippingModuleFreezers != null) {
            for (Freezer f : shippingModuleFreezers) {
                f.doFreeze(this);
            }
        }
    }

    private void unfreeze() {
        // Defrosts in the same order as freeze, core freezers first and module freezers second.
        for (FreezeCustom c : FreezeCustom.values()) {
            c.myFreezer.doDefrost(this);
        }
        Freezer[] shippingModuleFreezers = getShippingModuleFreezers();
        if (shippingModuleFreezers != null) {
            for (Freezer f : shippingModuleFreezers) {
                f.doDefrost(this);
            }
        }
    }

    public void setBillingOption(DBString type) {
        // Empty input becomes null, which makes setCustom remove the key. The stored field is
        // therefore either absent or non-empty, and the getter maps absent to an unset DBString.
        String typeS = null;
        if (!type.isEmpty()) {
            typeS = type.toString();
        }

        setCustom(CustomNames.BILLING_OPTION.getName(), typeS);
    }

    public DBString getBillingOption() {
        String type = getCustom(CustomNames.BILLING_OPTION.getName());
        if (type == null) {
            return new DBString();
        }
        return new DBString(type);
    }

    public void setPaymentType(DBString type) {
        // Writes under the TERMS key, so this overwrites anything stored as terms.
        String typeS = null;
        if (!type.isEmpty()) {
            typeS = type.toString();
        }

        setCustom(CustomNames.PAYMENT_TYPE.getName(), typeS);
    }

    public DBString getPaymentType() {
        String type = getCustom(CustomNames.PAYMENT_TYPE.getName());
        if (type == null) {
            return new DBString();
        }
        return new DBString(type);
    }

    public void setCustomerNumber(DBString customerNumber) {
        // Same empty-means-remove rule as setBillingOption, applied to the customer number key.
        String typeS = null;
        if (!customerNumber.isEmpty()) {
            typeS = customerNumber.toString();
        }

        setCustom(CustomNames.CUSTOMER_NUMBER.getName(), typeS);
    }

    public DBString getCustomerNumber() {
        String type = getCustom(CustomNames.CUSTOMER_NUMBER.getName());
        if (type == null) {
            return new DBString();
        }
        return new DBString(type);
    }

    public void setCustomTermsAndConditions(DBString CustomTermsAndConditions) {
        // Same empty-means-remove rule, applied to the terms-and-conditions key. The getter below
        // also backs the reference token for terms and conditions.
        String typeS = null;
        if (!CustomTermsAndConditions.isEmpty()) {
            typeS = CustomTermsAndConditions.toString();
        }

        setCustom(CustomNames.CUSTOM_TERMS_AND_CONDITIONS.getName(), typeS);
    }

    public DBString getCustomTermsAndConditions() {
        String type = getCustom(CustomNames.CUSTOM_TERMS_AND_CONDITIONS.getName());
        if (type == null) {
            return new DBString();
        }
        return new DBString(type);
    }

    public void setPoNumber(DBString poNumber) {
        // Same empty-means-remove rule; getPoNumber also backs the PO number reference token.
        String typeS = null;
        if (!poNumber.isEmpty()) {
            typeS = poNumber.toString();
        }

        setCustom(CustomNames.PO_NUMBER.getName(), typeS);
    }

    public DBString getPoNumber() {
        String type = getCustom(CustomNames.PO_NUMBER.getName());
        if (type == null) {
            return new DBString();
        }
        return new DBString(type);
    }

    public void setInvoiceNumber(DBString invoiceNumber) {
        // toString(null) turns an unset value into null, which removes the key.
        setCustom(CustomNames.INVOICE_NUMBER.getName(), invoiceNumber.toString(null));
    }

    public DBString getInvoiceNumber() {
        // Unlike most getters here, a missing key is passed straight into DBString instead of
        // going through an explicit null check.
        return new DBString(getCustom(CustomNames.INVOICE_NUMBER.getName()));
    }

    public static FieldDescription getInvoiceNumberFieldDescription() {
        return new FieldDescription().setDisplayName("Invoice #").setProperty("invoiceNumber",
            DBString.class).setToolTip("Invoice number");
    }

    public void setNumericCustomField(int n, DBString contents) {
        // The key is the prefix plus the index: n = 2 gives SO_NUMERIC_2, which is what
        // getNumericCustomField3 reads. Indices are 0-based while the accessor names are 1-based.
        String fieldName = String.format("%s%d", CustomNames.NUMERIC_CUSTOM_FIELD.getName(),
            Integer.valueOf(n));
        String typeS = null;
        if (!contents.isEmpty()) {
            typeS = contents.toString();
        }
        setCustom(fieldName, typeS);
    }

    public void setNumericCustomField1(DBString contents) {
        // Custom field N maps to index N-1. Fields 1 and 2 also serve as reference tokens via
        // getNumericCustomField(0) and (1).
        setNumericCustomField(0, contents);
    }

    public DBString getNumericCustomField1() {
        return getNumericCustomField(0);
    }

    public void setNumericCustomField2(DBString contents) {
        setNumericCustomField(1, contents);
    }

    public DBString getNumericCustomField2() {
        return getNumericCustomField(1);
    }

    public void setNumericCustomField3(DBString contents) {
        setNumericCustomField(2, contents);
    }

    public DBString getNumericCustomField3() {
        return getNumericCustomField(2);
    }

    public void setNumericCustomField4(DBString contents) {
        setNumericCustomField(3, contents);
    }

    public DBString getNumericCustomField4() {
        return getNumericCustomField(3);
    }

    public void setNumericCustomField5(DBString contents) {
        setNumericCustomField(4, contents);
    }

    public DBString getNumericCustomField5() {
        return getNumericCustomField(4);
    }

    public DBString getNumericCustomField(int n) {
        // Builds the same key as the setter, so any index works, not only 0 to 4.
        String fieldName = String.format("%s%d", CustomNames.NUMERIC_CUSTOM_FIELD.getName(),
            Integer.valueOf(n));
        return new DBString(getCustom(fieldName));
    }

    public void setCustom(CustomNames customName, String data) {
        // Delegates to the string-keyed setCustom, so the same case-insensitive matching and
        // null-removes rules apply.
        setCustom(customName.toString(), data);
    }

    public String getCustom(CustomNames customName) {
        return getCustom(customName.getName());
    }

    public boolean isPrintAllowed() {
        // Only one ship-via value is restricted. For it, printing is refused once more than 86,400
        // seconds (24 × 3600) have passed since the ship time. An unset ship time reads as 0, so
        // it counts as far in the past.
        if (getShipVia().toString().equals("USPS")) {
            if ((System.currentTimeMillis() / 1000) - getShipTime().asLong(0) > 24 * 3600) {
                return false;
            }
        }
        return true;
    }

    public void setReturnServices(boolean returnServices) {
        // False removes the key instead of storing "False"; the getter accepts "True" in any
        // letter case.
        setCustom(CustomNames.RETURN_SERVICES.getName(), returnServices ? "True" : null);
    }

    public boolean isReturnServices() {
        String rs = getCustom(CustomNames.RETURN_SERVICES.getName());
        if (rs != null && rs.equalsIgnoreCase("True")) {
            return true;
        }
        return false;
    }

    public void prepareToShip() throws PrepareToShipHardException, PrepareToShipSoftException {
        // Hands the order to ShipHandler, which may refuse with a hard or soft prepare exception.
        ShipHandler.prepareOrderToShip(this);
    }

    public DBString getDisplayShipVia() {
        // The module's display name wins when a module handles the order; otherwise the raw ship
        // via is shown.
        ShippingModule sm = ShipHandler.getShippingModuleForOrder(this);
        if (sm != null) {
            return new DBString(sm.getDirtyShipName(), true);
        }
        return getShipVia();
    }

    public DBString getDisplayShipType() {
        // Without a module, the raw ship type is shown; with one, the module maps it to a ShipType
        // and its display name.
        ShippingModule sm = ShipHandler.getShippingModuleForOrder(this);
        if (sm == null) {
            return getShipType();
        }
        return sm.getShipType(getShipType()).getDisplayName();
    }

    public OrderDataStatus getShipViaStatus() {
        // ERRONEOUS exactly when no shipping module can be found for this order.
        if (ShipHandler.getShippingModuleForOrder(this) == null) {
            return OrderDataStatus.ERRONEOUS;
        }
        return OrderDataStatus.NORMAL;
    }

    public OrderDataStatus getShipTypeStatus() {
        // An empty ship type or a missing module is erroneous before any lookup.
        if (getShipType().isEmpty()) {
            return OrderDataStatus.ERRONEOUS;
        }
        ShippingModule sm = ShipHandler.getShippingModuleForOrder(this);
        if (sm == null) {
            return OrderDataStatus.ERRONEOUS;
        }

        boolean shipTypeIsValidForThisOrder = false;
        // The module's ShipType for the stored code must appear among the types the module offers
        // for this order; equality decides.
        ShipType modulesShipTypeForThisOrder = sm.getShipType(getShipType());
        for (ShipType each : sm.getShipTypes(this)) {
            if (modulesShipTypeForThisOrder.equals(each)) {
                shipTypeIsValidForThisOrder = true;
                break;
            }
        }

        if (shipTypeIsValidForThisOrder) {
            return OrderDataStatus.NORMAL;
        }
        return OrderDataStatus.ERRONEOUS;
    }

    public Iterator<String> aliasIterator() {
        // Iterates over a snapshot of the alias strings as returned by getAliases.
        return Arrays.asList(getAliases()).iterator();
    }

    public boolean isEditableEffective() {
        // Editing is blocked once either status bit is set, even if the editable flag is still
        // true.
        return isEditable() && !hasShipped() && !hasToShip();
    }

    public int getItemQuantityCount() {
        // Sums item quantities; the string form below feeds the QUANTITY reference token.
        int total = 0;
        for (OrderItem item : getItems()) {
            total += item.getQuantity().asInt();
        }
        return total;
    }

    public DBString getItemQuantityCountString() {
        return new DBString(Integer.toString(getItemQuantityCount()));
    }

    /**
     * Method to add custom field to the order. If order contains custom field then it is only updated otherwise it is added. If the data is NULL then custom
     * field is removed.
     *
     * @param name
     *            custom field name
     * @param data
     *            custom field value
     */
    public void setCustom(String name, String data) {
        // Works on the copy returned by getCustomFieldsCopy and locks that object during the scan.
        // Names match case-insensitively, so "gift" and "GIFT" are the same field.
        Bag<OrderCustomField> cfs = getCustomFieldsCopy();
        synchronized (cfs) {
            for (int i = 0; i < cfs.size(); i++) {
                if (cfs.get(i).getName().toString().equalsIgnoreCase(name)) {
                    if (data != null) {
                        // An existing field gets its value updated in place and the method returns
                        // without calling setCustomFields.
                        cfs.get(i).setValue(new DBString(data));
                        return;
                    }

                    // remove the custom
                    cfs.remove(i);
                    // A null value removes the matching field, and the shortened bag is then
                    // written back.
                    setCustomFields(cfs);
                    return;

                }
            }

            // A new field is stored with an upper-cased name. A null value for a name that does
            // not exist leaves the bag unchanged.
            if (data != null) {
                OrderCustomField cf = new OrderCustomField();
                cf.setName(new DBString(name.toUpperCase()));
                cf.setValue(new DBString(data));
                cfs.add(cf);
                setCustomFields(cfs);
            }

        }
    }

    public String getCustom(String name) {
        // Case-insensitive lookup returning the first match. Both a missing field and an unset
        // value give null, so callers cannot tell them apart.
        for (int i = 0; i < getCustomFieldsCopy().size(); i++) {
            if (getCustomFieldsCopy().get(i).getName().toString().equalsIgnoreCase(name)) {
                return getCustomFieldsCopy().get(i).getValue().toString(null);
            }
        }
        return null;
    }

    public Set<String> getCustomNames() {
        // Names are upper-cased, so the set holds at most one entry per case-insensitive name.
        HashSet<String> r = new HashSet<String>();
        for (int i = 0; i < getCustomFieldsCopy().size(); i++) {
            r.add(getCustomFieldsCopy().get(i).getName().toString().toUpperCase());
        }
        return r;
    }

    public Map<String, String> getCustomMap() {
        // Keys are upper-cased. If two stored names differ only in case, the later one in the bag
        // overwrites the earlier one in the map.
        HashMap<String, String> r = new HashMap<String, String>();
        Bag<OrderCustomField> cfs = getCustomFieldsCopy();
        for (int i = 0; i < cfs.size(); i++) {
            OrderCustomField cf = cfs.get(i);
            r.put(cf.getName().toString().toUpperCase(), cf.getValue().toString());
        }
        return r;
    }

    public void setCustomFields(OrderCustomField[] cfs) {
        // Copies the array into a fresh Bag, keeping order, and replaces the whole custom-field
        // set with it.
        Bag<OrderCustomField> newCustomFields = new Bag<OrderCustomField>();
        for (OrderCustomField cf : cfs) {
            newCustomFields.add(cf);
        }
        setCustomFields(newCustomFields);
    }

    public void addBoxWithItems(OrderBox box) {
        // Delegates to addBox, so the box is renumbered to the next number.
        addBox(box);
    }

    @Deprecated
    public void addItem(OrderItem item) {
        // Does nothing; items belong to boxes.
    }

    public void setReference(int number, DBString value) {
        String customName = null;
        // Only indices 0 and 1 exist, mapping to REFERENCE_1 and REFERENCE_2; any other index
        // throws IllegalArgumentException.
        switch (number) {
        case 0:
            customName = CustomNames.REFERENCE_1.getName();
            break;
        case 1:
            customName = CustomNames.REFERENCE_2.getName();
            break;
        default:
            throw new IllegalArgumentException("Unknown reference field.");
        }
        String typeS = null;
        // Empty input is stored as null, which removes the reference, so getReferenceOrDefault
        // then falls back to the preference default.
        if (!value.isEmpty()) {
            typeS = value.toString();
        }

        setCustom(customName, typeS);
    }

    public DBString getReference(int number) {
        String customName = null;
        // Same 0/1 mapping as setReference; a missing key gives an unset DBString.
        switch (number) {
        case 0:
            customName = CustomNames.REFERENCE_1.getName();
            break;
        case 1:
            customName = CustomNames.REFERENCE_2.getName();
            break;
        default:
            throw new IllegalArgumentException("Unknown reference field.");
        }
        String type = getCustom(customName);
        if (type == null) {
            return new DBString();
        }
        return new DBString(type);
    }

    private DBString getReferenceVariableEvaluated(DBString reference) {
        DBString value;

        // A reference whose text equals one of the ReferenceDefaultContent tokens is replaced by
        // the matching order data, such as the effective order number, PO number or part numbers.
        if (reference.equals(Preferences.ReferenceDefaultContent.NONE.toString())) {
            value = new DBString();
        } else if (reference.equals(Preferences.ReferenceDefaultContent.ORDER_NUMBER.toString())) {
            value = new DBString(getOrderNumberEffective());
        } else if (reference.equals(Preferences.ReferenceDefaultContent.PO_NUMBER.toString())) {
            value = getPoNumber();
        } else if (reference.equals(Preferences.ReferenceDefaultContent.PRIMARY_ID.toString())) {
            value = new DBString(getId());
        } else if (reference.equals(Preferences.ReferenceDefaultContent.CUSTOMER_NUMBER.toString())) {
            value = getCustomerNumber();
        } else if (reference.equals(Preferences.ReferenceDefaultContent.PARTNO.toString())) {
            value = getPartNumbers();
        } else if (reference.equals(Preferences.ReferenceDefaultContent.MESSAGE.toString())) {
            value = getMessage();
        } else if (reference.equals(Preferences.ReferenceDefaultContent.CUSTOM_1.toString())) {
            value = getNumericCustomField(0);
        } else if (reference.equals(Preferences.ReferenceDefaultContent.CUSTOM_2.toString())) {
            value = getNumericCustomField(1);
        } else if (reference.equals(Preferences.ReferenceDefaultContent.GIFT.toString())) {
        	value = new DBString(getGiftString());
        } else if (reference.equals(Preferences.ReferenceDefaultContent.DESCRIPTION.toString())) {
        	value = getBoxDescriptions();
        } else if (reference.equals(Preferences.ReferenceDefaultContent.QUANTITY.toString())) {
        	value = getItemQuantityCountString();
        } else if (reference.equals(Preferences.ReferenceDefaultContent.CUSTOM_TERMS_AND_CONDITIONS.toString())) {
        	value = getCustomTermsAndConditions();
        } else {
            // Text that matches no token is used literally, so a custom reference like "Batch A"
            // passes through unchanged.
            value = reference;
        }
        return value;
    }

    private DBString getReferenceOrDefault(int refIndex) {
        // The stored reference wins; an empty one is replaced by the preference default for that
        // index before token evaluation.
        DBString reference = getReference(refIndex);
        if (reference.isEmpty()) {
            reference = getReferenceDefault(refIndex);
        }
        return reference;
    }

    private DBString getReference1Default() {
        // Reads the preference value as a string; this is often a token name that
        // getReferenceVariableEvaluated expands.
        return new DBString(Preferences.getInstance().getValue(RegistryKey.SETTINGS_REFERENCE_DEFAULT)
            .toString());
    }

    private DBString getReference2Default() {
        return new DBString(Preferences.getInstance().getValue(RegistryKey.SETTINGS_REFERENCE_2_DEFAULT)
            .toString());
    }

    public DBString getReferenceDefault(int refIndex) {
        // Only 0 and 1 are valid; any other index raises an AssertionError rather than
        // IllegalArgumentException.
        if (refIndex == 0) {
            return getReference1Default();
        } else if (refIndex == 1) {
            return getReference2Default();
        } else {
            throw new AssertionError("refIndex should be either 0 or 1");
        }
    }

    public DBString getEffectiveReference(int number) {
        // The stored reference or the default, with any token expanded. If reference 0 is empty
        // and the default is the order-number token, this yields the effective order number.
        return getReferenceVariableEvaluated(getReferenceOrDefault(number));
    }

    public DBString getReference1() {
        return getReference(0);
    }

    public void setReference1(DBString reference1) {
        setReference(0, reference1);
    }

    public DBString getReference2() {
        return getReference(1);
    }

    public void setReference2(DBString reference2) {
        setReference(1, reference2);
    }

    public DBString getEffectiveReference1() {
        return getEffectiveReference(0);
    }

    public DBString getEffectiveReference2() {
        return getEffectiveReference(1);
    }

    public void doThirdPartyInsuranceIfNeeded() {
        // Collects each distinct third-party provider from boxes with a non-zero effective insured
        // value. The HashSet makes each provider receive one request per order, keyed by the true
        // id.
        HashSet<InsuranceTypeProvider> providers = new HashSet<InsuranceTypeProvider>();
        for (OrderBox box : getBoxes()) {
            if (box.getEffectiveInsuredValue().isNonZero()) {
                InsuranceTypeProvider boxInsuranceTypeProvider = box.getThirdPartyInsuranceTypeProvider();
                if (boxInsuranceTypeProvider != null) {
                    providers.add(boxInsuranceTypeProvider);
                }
            }
        }
        for (InsuranceTypeProvider insuranceType : providers) {
            insuranceType.requestOrderInsurance(getTrueIdLong());
        }
    }

    public void resetInsurance() {
        // Delegates to each box, including invisible ones.
        for (OrderBox ob : getBoxes()) {
            ob.resetInsurance();
        }
    }

    public boolean verifyForInsuranceAndMakeWarnings() {
        // Checks every visible box without stopping at the first failure, so each box can emit its
        // warnings; the result is true only if all pass.
        boolean allBoxesReady = true;
        for (OrderBox box : getVisibleBoxes()) {
            if (!box.verifyForInsuranceAndMakeWarnings()) {
                allBoxesReady = false;
            }
        }
        return allBoxesReady;
    }

    public DBMoney getTotalInsurance() {
        // Sums the raw insured value of all boxes, invisible ones included; the effective insured
        // value is not used here.
        DBMoney total = new DBMoney();
        for (OrderBox each : getBoxes()) {
            total = total.sumOrNonEmpty(each.getInsuredValue());
        }
        return total;
    }

    /**
     * @return The sum of insurance costs for any insurance requested.
     */
    public DBMoney getEffectiveInsuranceCost() {
        // Sums each box's effective insurance cost, starting unset, so an order without boxes
        // returns an unset value.
        DBMoney s = new DBMoney();
        for (OrderBox each : getBoxes()) {
            s = s.sumOrNonEmpty(each.getEffectiveInsuranceCost());
        }
        return s;
    }

    public void setSaturdayDelivery(Boolean enabled) {
        // Stores "1" or "0" rather than removing the key; a null argument fails on unboxing.
        setCustom(CustomNames.SATURDAY_DELIVERY.getName(), enabled ? "1" : "0");
    }

    public Boolean getSaturdayDelivery() {
        // Any stored value other than "0" counts as true, so "yes" or "1" both enable it, and a
        // missing key means false.
        String value = getCustom(CustomNames.SATURDAY_DELIVERY.getName());
        return value != null && !"0".equals(value);
    }

    public final static FieldDescription getSaturdayDeliveryFieldDescription() {
        return new FieldDescription().setDisplayName("Saturday Delivery").setProperty("saturdayDelivery",
            Boolean.class);
    }

    public ShipType getModulesShipType() {
        // Without a module, an "unknown" ShipType carrying the raw ship type name is returned, so
        // callers never get null.
        ShippingModule m = ShipHandler.getShippingModuleForOrder(this);
        if (m == null) {
            return ShipType.unknownWithName(getShipType());
        }
        return m.getShipType(getShipType());
    }

    /**
     * Transient, so it is not serialized. It starts at NOT_YET_REQUESTED, and that identity
     * comparison is what getOrRequestRates uses to decide whether to request.
     */
    private transient RatesInfo rates = RatesInfo.NOT_YET_REQUESTED;

    private void startRetrievingRates() {
        // Runs the rate request off the caller's thread. The module is looked up again inside the
        // thread, and updateRatesFor is expected to report back through setRates.
        Thread t = new Thread(new Runnable() {

            public void run() {
                ShippingModule m = ShipHandler.getPrimaryShippingModuleFor(getShipVia());
                log.info("Requesting rates for " + Order.this);

                m.updateRatesFor(Order.this);
            }

        });
        t.start();
    }

    public RatesInfo getOrRequestRates() {
        // Requests only while no request has been made; later calls just return the current state,
        // often RETRIEVING until the thread finishes.
        if (rates == RatesInfo.NOT_YET_REQUESTED) {
            requestRates();
        }
        return getRates();
    }

    private void requestRates() {
        // Picks the outcome state: no primary module gives NO_RATES_FOR_SHIP_VIA, a module without
        // rate support gives SHIP_VIA_DOESNT_SUPPORT_RATES, and otherwise RETRIEVING before the
        // thread starts.
        ShippingModule m = ShipHandler.getPrimaryShippingModuleFor(getShipVia());
        if (m == null) {
            setRates(RatesInfo.NO_RATES_FOR_SHIP_VIA);
        } else {
            if (!m.hasRatesSupport()) {
                setRates(RatesInfo.SHIP_VIA_DOESNT_SUPPORT_RATES);
            } else {
                setRates(RatesInfo.RETRIEVING);
                startRetrievingRates();
            }
        }
    }

    public RatesInfo getRates() {
        return rates;
    }

    public RatesInfo getRatesToDisplay() {
        // Delegates to DisplayRatesCalculator, which uses this order as its data source.
        return new DisplayRatesCalculator().getRates(this);
    }

    public RatesInfo calculateSummaryRatesOfBoxes() {
        // The first visible box without available rates short-circuits and its rates become the
        // order's rates. Otherwise all visible box rates are combined with add. No visible boxes
        // gives null.
        RatesInfo orderRates = null;
        for (OrderBox currentBox : getVisibleBoxes()) {
            if (!currentBox.getRates().isRatesAvailable()) {
                orderRates = currentBox.getRates();
                break;
            }

            if (orderRates == null) {
                orderRates = currentBox.getRates();
            } else {
                orderRates = orderRates.add(currentBox.getRates());
            }
        }
        return orderRates;
    }

    public void setRates(RatesInfo rates) {
        // Rejects null, so a summary computed from an order without visible boxes must not be
        // passed in. Each accepted change fires OrderRatesChangedEvent with the true id.
        if (rates == null) {
            throw new IllegalArgumentException(
                "Rates should not be set to null. Pre-defined RatesInfo types should be used instead.");
        }
        this.rates = rates;
        EventManager.sendEvent(new OrderRatesChangedEvent(getTrueIdLong()));
    }

    public void setRatesAsSummaryOfBoxesRates() {
        // Throws IllegalArgumentException when there are no visible boxes, because the summary is
        // then null.
        setRates(calculateSummaryRatesOfBoxes());
    }

    public void clearRates() {
        // Clears box rates first, then resets the order to NOT_YET_REQUESTED so the next
        // getOrRequestRates starts a new request.
        for (OrderBox boxes : getBoxes()) {
            boxes.clearRates();
        }
        setRates(RatesInfo.NOT_YET_REQUESTED);
    }

    public void setContentType(DBString type) {
        // Empty input removes the stored content type, after which getEffectiveContentType falls
        // back to the default.
        String typeS = null;
        if (!type.isEmpty()) {
            typeS = type.toString();
        }

        setCustom(CustomNames.CONTENT_TYPE.getName(), typeS);
    }

    public DBString getContentType() {
        String type = getCustom(CustomNames.CONTENT_TYPE.getName());
        if (type == null) {
            return new DBString();
        }
        return new DBString(type);
    }

    public static FieldDescription getEffectiveContentTypeFieldDescription() {
        return new FieldDescription()
            .setDisplayName("Content Type")
            .setProperty("effectiveContentType", DBString.class)
            .setToolTip(
                "Content Type helps customs to facilitate clearance and to ensure that duties," + " taxes, and fees are correctly assessed");
    }

    public DBString getEffectiveContentType() {
        // The stored content type wins; otherwise the preference default, mapped through the
        // shipping module when one exists.
        return getContentType().isNotEmpty() ? getContentType() : getDefaultContentType();
    }

    public void setEffectiveContentType(DBString contentType) {
        // Writing the effective value stores it as the order's own content type, so it stops
        // following the default.
        setContentType(contentType);
    }

    /**
     * Method returns the default in case the order doesn't have a content type. If the display name of the actual Content Type is sought, ignoring the default,
     * use ShippingModule.getContentType(getContentType()).
     */
    private DBString getDefaultContentType() {
        DBString def = Preferences.getInstance().getDefaultContentType();
        ShippingModule sm = getShippingModule();
        return sm != null ? sm.getContentType(def) : def;
    }

    public void setDocumentsOnly(DBBoolean documentOnly) {
        // Only a set, true value is stored; false or unset removes the key, which the getter reads
        // back as false.
        setCustom(CustomNames.DOCUMENTS_ONLY.getName(), documentOnly.isSet() && documentOnly.isTrue() ? documentOnly.toString() : null);
    }

    public DBBoolean getDocumentsOnly() {
        // A missing or unparsable value becomes an explicit false, so callers always get a set
        // DBBoolean.
        DBBoolean value = new DBBoolean(getCustom(CustomNames.DOCUMENTS_ONLY.getName()));

        return value.isSet() ? value : new DBBoolean(false);
    }

    public static FieldDescription getDocumentsOnlyFieldDescription() {
        return new FieldDescription().setDisplayName("Documents of No Commercial Value")
                .setProperty("documentsOnly", DBBoolean.class).setEditorValueClass(Boolean.class)
                .setEditorToPropertyTransformers(DBBoolean.fromBoolean, DBBoolean.toBoolean);
    }

    public DBMoney getDeclaredValue() {
        // Starts at zero in USD and adds each box's item price sum, treating an empty sum as zero.
        // An order without boxes declares 0 USD.
        DBMoney sum = new DBMoney("0", "USD");
        for (OrderBox each : getBoxes()) {
            sum = sum.add( each.getSumOfItemPrices().zeroIfEmpty());
        }
        return sum;
    }

    public boolean isDomesticOrPuertoRicoUS() {
        // Treats a Puerto Rico–US pair in either direction like a domestic shipment.
        return isDomestic() || hasPuertoRicoUSCarrier();
    }

    public boolean hasPuertoRicoUSCarrier() {
        // Uses the effective origin and the shipping address; the pair matches in either
        // direction.
        Country from = getEffectiveFromAddress().getCountry();
        Country to = getShippingAddress().getCountry();

        return arePuertoRicoAndUS(from, to) || arePuertoRicoAndUS(to, from);
    }

    public boolean hasUStoPuertoRicoCarrier() {
        // One direction only: origin US and destination Puerto Rico.
        Country from = getEffectiveFromAddress().getCountry();
        Country to = getShippingAddress().getCountry();

        return from.isUS() && to.isPuertoRico();
    }
    public boolean hasUStoCanadaCarrier() {
        // One direction only: origin US and destination Canada.
        Country from = getEffectiveFromAddress().getCountry();
        Country to = getShippingAddress().getCountry();

        return from.isUS() && to.isCanada();
    }

    public boolean hasCanadaUSCarrier() {
        // Matches Canada–US in either direction by calling the helper with the arguments swapped.
        Country from = getEffectiveFromAddress().getCountry();
        Country to = getShippingAddress().getCountry();

        return areCanadaAndUS(from, to) || areCanadaAndUS(to, from);
    }

    private boolean arePuertoRicoAndUS(Country from, Country to) {
        return from.isPuertoRico() && to.isUS();
    }

    private boolean areCanadaAndUS(Country from, Country to) {
        return from.isCanada() && to.isUS();
    }

    public boolean hasUSorPuertoRicoCarrier() {
        // Combines the US check on the order's own from address with a Puerto Rico–to–Puerto Rico
        // check on the effective origin.
        return hasUSCarrier() || hasPuertoRicoCarrier();
    }

    private boolean hasPuertoRicoCarrier() {
        Country from = getEffectiveFromAddress().getCountry();
        Country to = getShippingAddress().getCountry();
        return from.isPuertoRico() && to.isPuertoRico();
    }

    /**
     * Marks the tracking number of each box that has one as VOIDED. Use this method with caution as it directly
     * affects the order model.
     */
    public void markTrackingNumbersAsVoided() {
        // Prefixes "(VOID) " to each non-empty tracking number. A second call prefixes again,
        // giving "(VOID) (VOID) ...". Boxes are fetched by number 0..n-1.
        for (int i = 0; i < getBoxes().length; i++) {
            OrderBox b = getBox(i);
            DBString track = b.getTrackingNumber();
            if (!track.isEmpty()) {
                b.setTrackingNumber(new DBString("(VOID) " + track.toString()));
            }
        }
    }

    public ShippingModule getShippingModule() {
        // Looked up on every call rather than cached, so it follows changes to the order's ship
        // via.
        return ShipHandler.getShippingModuleForOrder(this);
    }

    public DBLong getEffectiveFutureShipTime() {
        // An explicit future ship time wins, then the module's own computation, then the current
        // time.
        if (getFutureShipTime().isSet()) {
            return getFutureShipTime();
        } else {
            if (getShippingModule() != null) {
                return getShippingModule().getEffectiveFutureShipTime(this);
            } else {
                return new DBLong(new Date());
            }
        }
    }

    public void setEffectiveFutureShipTime(DBLong futureShipDate) {
        // Setting the effective value stores an explicit future ship time, which then overrides
        // the module default.
        setFutureShipTime(futureShipDate);
    }

    public static FieldDescription getEffectiveFutureShipTimeFieldDescription() {
        return new FieldDescription().setDisplayName("Future Ship Date").setProperty("effectiveFutureShipTime", DBLong.class)
            .setEditorValueClass(Date.class)
            .setValueToDisplayValue(new DBLong.DateToString(Application.getDateFormatForEditor(), "<not set>"))
            .setEditorToPropertyTransformers(DBLong.fromDate, DBLong.toDate).setToolTip("Future Ship Date");
    }

    private static final String RECIPIENT_TAX_ID = "RECIPIENT_TAX_ID";

    /**
     * The custom key below holds the recipient tax id; an unset value removes the key.
     */
    public DBString getRecipientTaxId() {
        return new DBString(getCustom(RECIPIENT_TAX_ID));
    }

    public void setRecipientTaxId(DBString recipientTaxId) {
        setCustom(RECIPIENT_TAX_ID, recipientTaxId.toString(null));
    }

    public static FieldDescription getRecipientTaxIdFieldDescription() {
        return new FieldDescription().setDisplayName("Recipient Tax ID").setProperty("recipientTaxId",
            DBString.class).setToolTip("Recipient's Tax Identification Number");
    }

    private static final String RECIPIENT_TAX_ID_TYPE = "RECIPIENT_TAX_ID_TYPE";

    public TaxIdType getRecipientTaxIdType() {
        // A missing or unknown code falls back to EIN, so the getter never returns null.
        TaxIdType t = (TaxIdType) TaxIdType.values.getByCode(new DBString(getCustom(RECIPIENT_TAX_ID_TYPE)));
        return t == null ? TaxIdType.EIN : t;
    }

    public void setRecipientTaxIdType(TaxIdType taxIdType) {
        setCustom(RECIPIENT_TAX_ID_TYPE, taxIdType != null ? taxIdType.code : null);
    }

    public static FieldDescription getRecipientTaxIdTypeFieldDescription() {
        return new FieldDescription().setDisplayName("Recipient Tax ID Type").setProperty(
            "recipientTaxIdType", TaxIdType.class).setOptions(TaxIdType.values.array(), null, false)
            .setToolTip("Recipient's Tax Identification Number Type");
    }

    public static final String COMMERCIAL_INVOICE_FORM = "COMMERCIAL_INVOICE_FORM";
    public static final String UPS_COMMERCIAL_INVOICE_FORM = "UPS_COMMERCIAL_INVOICE_FORM";

    /**
     * The first key wins when set. The second key is only a fallback; the setter writes the first
     * and removes the second, so after any set only the first remains.
     */
    public DBBoolean isApplyCommercialInvoiceForm() {
        DBBoolean a = new DBBoolean(getCustom(COMMERCIAL_INVOICE_FORM));
        DBBoolean b = new DBBoolean(getCustom(UPS_COMMERCIAL_INVOICE_FORM));
        return a.isSet() ? a : b;
    }

    public void setApplyCommercialInvoiceForm(DBBoolean applyCommercialInvoiceForm) {
        setCustom(COMMERCIAL_INVOICE_FORM, applyCommercialInvoiceForm.toString(null));
        setCustom(UPS_COMMERCIAL_INVOICE_FORM, null);
    }

    public static FieldDescription getCommercialInvoiceFieldDescription() {
        return new FieldDescription().setDisplayName("Commercial Invoice").setProperty(
            "applyCommercialInvoiceForm", DBBoolean.class).setOptions(
            new String[] { "Apply", "Don't Apply" },
            new Object[] { new DBBoolean(true), new DBBoolean(false) }, new DBBoolean(), false);
    }

    public static final String NAFTA_FORM = "NAFTA_FORM";
    public static final String UPS_NAFTA_FORM = "UPS_NAFTA_CO_FORM";

    public DBBoolean isApplyNaftaForm() {
        // Same two-key rule as the commercial invoice form: the first key is preferred and the
        // setter clears the alternate.
        DBBoolean a = new DBBoolean(getCustom(NAFTA_FORM));
        DBBoolean b = new DBBoolean(getCustom(UPS_NAFTA_FORM));
        return a.isSet() ? a : b;
    }

    public void setApplyNaftaForm(DBBoolean applyNaftaForm) {
        setCustom(NAFTA_FORM, applyNaftaForm.toString(null));
        setCustom(UPS_NAFTA_FORM, null);
    }

    public static FieldDescription getNaftaFieldDescription() {
        return new FieldDescription().setDisplayName("NAFTA Certificate of Origin").setProperty(
            "applyNaftaForm", DBBoolean.class).setOptions(
            new String[] { "Apply", "Don't Apply" },
            new Object[] { new DBBoolean(true), new DBBoolean(false) }, new DBBoolean(), false);
    }

    public static final String SED_FORM = "SED_FORM";
    public static final String UPS_SED_FORM = "UPS_SED_FORM";

    public DBBoolean isApplySedForm() {
        // Same two-key rule for the SED form.
        DBBoolean a = new DBBoolean(getCustom(SED_FORM));
        DBBoolean b = new DBBoolean(getCustom(UPS_SED_FORM));
        return a.isSet() ? a : b;
    }

    public void setApplySedForm(DBBoolean applySEDForm) {
        setCustom(SED_FORM, applySEDForm.toString(null));
        setCustom(UPS_SED_FORM, null);
    }

    public static FieldDescription getSedFieldDescription() {
        return new FieldDescription().setDisplayName("SED").setProperty("applySedForm", DBBoolean.class)
            .setOptions(new String[] { "Apply", "Don't Apply" },
                        new Object[] { new DBBoolean(true), new DBBoolean(false) }, new DBBoolean(), false);
    }

    /**
     * Fixed set of terms-of-sale choices, each with a display description and a short code stored
     * in the custom field.
     */
    public static class TermsOfSaleOption extends Option {

        /**
         * Must stay declared before the option constants. Each constructor adds itself to this
         * list, and static initializers run in textual order.
         */
        public static OptionList values = new OptionList();
        public static TermsOfSaleOption FREE_CARRIER_FREE_ON_BOARD = new TermsOfSaleOption(
            "Free Carrier/Free On Board", "FCA/FOB");
        public static TermsOfSaleOption COST_INSURANCE_FREIGHT_CARRIAGE_INSURANCE_PAID = new TermsOfSaleOption(
            "Cost Insurance Freight/Carriage Insurance Paid", "CIP/CIF");
        public static TermsOfSaleOption CARRIAGE_PAID_TO_COST_AND_FREIGHT = new TermsOfSaleOption(
            "Carriage Paid To/Cost & Freight", "CPT/C&F");
        public static TermsOfSaleOption EX_WORKS = new TermsOfSaleOption("Ex Works", "EXW");
        public static TermsOfSaleOption DELIVERED_DUTY_UNPAID = new TermsOfSaleOption("Delivered Duty Unpaid",
            "DDU");
        public static TermsOfSaleOption DELIVERED_DUTY_PAID = new TermsOfSaleOption("Delivered Duty Paid",
            "DDP");

        TermsOfSaleOption(String description, String code) {
            super(description, code);
            values.add(this);
        }
    }

    public static final String TERMS_OF_SALE = "TERMS_OF_SALE";

    public TermsOfSaleOption getTermsOfSale() {
        // Looks up the stored code; a missing or unknown code falls back to
        // FREE_CARRIER_FREE_ON_BOARD.
        TermsOfSaleOption t = (TermsOfSaleOption) TermsOfSaleOption.values
            .getByCode(new DBString(getCustom(TERMS_OF_SALE)));
        return t == null ? TermsOfSaleOption.FREE_CARRIER_FREE_ON_BOARD : t;
    }

    public void setTermsOfSale(TermsOfSaleOption termsOfSaleOption) {
        // Stores the option's code; null removes the key, and the getter then returns the default
        // option.
        setCustom(TERMS_OF_SALE, termsOfSaleOption != null ? termsOfSaleOption.code : null);
    }

    public static FieldDescription getTermsOfSaleFieldDescription() {
        return new FieldDescription().setDisplayName("Terms Of Sale").setProperty("termsOfSale",
            TermsOfSaleOption.class).setOptions(TermsOfSaleOption.values.array(), null, false);
    }

    public static final String FREIGHT_CHARGE = "FREIGHT_CHARGE";

    public DBMoney getFreightCharge() {
        // The stored text is parsed with fromStringForce; a missing key feeds null into that
        // parse.
        return DBMoney.fromStringForce(getCustom(FREIGHT_CHARGE));
    }

    public void setFreightCharge(DBMoney freightCharge) {
        setCustom(FREIGHT_CHARGE, freightCharge.toString(null));
    }

    public Boolean isFreightChargeEditable() {
        // Editable only when the commercial invoice applies and the terms of sale call for a
        // freight charge.
        return isApplyCommercialInvoiceForm().isTrue() && isFreightChargeRequired();
    }

    public Boolean isFreightChargeRequired() {
        // A freight charge is needed only for the two terms that include carriage or freight cost;
        // every other option returns false.
        return TermsOfSaleOption.COST_INSURANCE_FREIGHT_CARRIAGE_INSURANCE_PAID.equals(getTermsOfSale())
                || TermsOfSaleOption.CARRIAGE_PAID_TO_COST_AND_FREIGHT.equals(getTermsOfSale());
    }

    public Boolean isFreightChargeValid() {
        boolean termsOfSaleIsCIForCF = isFreightChargeRequired();
        // Valid when no charge is required, or when one is required and set. For example, CIP/CIF
        // terms with an unset charge are invalid.
        return termsOfSaleIsCIForCF && getFreightCharge().isSet() || !termsOfSaleIsCIForCF;
    }

    public static FieldDescription getFreightChargeFieldDescription() {
        // Editability and validation are wired to the two boolean methods above by name, so
        // renaming them requires updating these strings.
        return new FieldDescription().setDisplayName("Freight Charge").setProperty("freightCharge", DBMoney.class)
                .setEditable(
                new GeneralPropertyAccessor("isFreightChargeEditable", Boolean.class).asBoolCriterion()).setValidationCondition(
                new GeneralPropertyAccessor("isFreightChargeValid", Boolean.class).asBoolCriterion());
    }

    public static final String SED_LICENSE_NUMBER = "SED_LICENSE_NUMBER";
    public static final String INTL_SED_LICENSE_NUMBER = "UPS_INTL_SED_LICENSE_NUMBER";

    public DBString getSEDLicenseNumber() {
        // Same two-key rule as the forms: the first key wins, and the setter removes the
        // alternate.
        DBString a = new DBString(getCustom(SED_LICENSE_NUMBER));
        DBString b = new DBString(getCustom(INTL_SED_LICENSE_NUMBER));
        return a.isSet() ? a : b;
    }

    public void setSEDLicenseNumber(DBString licenseNumber) {
        setCustom(SED_LICENSE_NUMBER, licenseNumber.toString(null));
        setCustom(INTL_SED_LICENSE_NUMBER, null);
    }

    public static FieldDescription getSEDLicenseNumberFieldDescription() {
        return new FieldDescription().setDisplayName("Number").setProperty("SEDLicenseNumber", DBString.class)
                .setToolTip("The license number that authorizes ship product.");
    }

    public static final String SED_LICENSE_DATE = "SED_LICENSE_DATE";
    public static final String INTL_SED_LICENSE_DATE = "UPS_INTL_SED_LICENSE_DATE";

    public void setSEDLicenseDate(DBLong date) {
        setCustom(SED_LICENSE_DATE, date.toString(null));
        setCustom(INTL_SED_LICENSE_DATE, null);
    }

    public DBLong getSEDLicenseDate() {
        // Parses both stored texts as DBLong and prefers the first key when it is set.
        DBLong a = new DBLong(getCustom(SED_LICENSE_DATE), true);
        DBLong b = new DBLong(getCustom(INTL_SED_LICENSE_DATE), true);
        return a.isSet() ? a : b;
    }

    public static FieldDescription getSEDLicenseDateFieldDescription() {
        return new FieldDescription().setDisplayName("Date")
            .setProperty("SEDLicenseDate", DBLong.class).setEditorValueClass(Date.class)
            .setValueToDisplayValue(new DBLong.DateToString(Application.getDateFormatForEditor(), "<not set>"))
            .setEditorToPropertyTransformers(DBLong.fromDate, DBLong.toDate).setToolTip("License Date");
    }

    /**
     * @see #getImporterAddress()
     */
    private final OrderAddress importerAddress = new OrderAddressAsPart(this, "IMPORTER_");

    /**
     * @see #importerAddress
     */
    public OrderAddress getImporterAddress() {
        // Always the same object, created with this order and the IMPORTER_ prefix.
        return importerAddress;
    }

    /**
     * Single shared provider that lets the order inspector rows show the importer address under a
     * fixed label.
     */
    public static final ImporterAddressProvider importerAddressProvider = new ImporterAddressProvider();

    private static class ImporterAddressProvider implements OrderInspectorAddressRows.AddressProvider {
        @Override
        public OrderAddress getAddress(Order order) {
            return order.getImporterAddress();
        }

        @Override
        public String getName() {
            return "Importer Address";
        }

        @Override
        public String getToolTip() {
            return "Importer Address";
        }

    }

    private static final String IMPORTER_TAX_ID = "IMPORTER_TAX_ID";

    public DBString getImporterTaxId() {
        // Same custom-field storage as the recipient tax id, under its own key.
        return new DBString(getCustom(IMPORTER_TAX_ID));
    }

    public void setImporterTaxId(DBString ImporterTaxId) {
        setCustom(IMPORTER_TAX_ID, ImporterTaxId.toString(null));
    }

    public static FieldDescription getImporterTaxIdFieldDescription() {
        return new FieldDescription().setDisplayName("Importer Tax ID").setProperty("ImporterTaxId",
            DBString.class).setToolTip("Importer's Tax Identification Number");
    }

    private static final String IMPORTER_TAX_ID_TYPE = "IMPORTER_TAX_ID_TYPE";

    public TaxIdType getImporterTaxIdType() {
        // A missing or unknown code falls back to EIN, as for the recipient.
        TaxIdType t = (TaxIdType) TaxIdType.values.getByCode(new DBString(getCustom(IMPORTER_TAX_ID_TYPE)));
        return t == null ? TaxIdType.EIN : t;
    }

    public void setImporterTaxIdType(TaxIdType taxIdType) {
        setCustom(IMPORTER_TAX_ID_TYPE, taxIdType != null ? taxIdType.code : null);
    }

    private DateTime getOrderDateTime() {
        // The time is stored in seconds, so it is scaled to milliseconds for Joda. Callers check
        // for a negative sentinel first.
        return new DateTime(getTime() * 1000);
    }

    /**
     * Returns an unset date if the time is not set.
     */
    public DBDate getOrderDBDate() {
        // -1 is what setTime(null) stores, so any negative time means "no date".
        if (getTime() < 0) {
            return new DBDate();
        }
        return new DBDate(getOrderDateTime());
    }

    /**
     * Returns the date and time the order was shipped.
     *
     * @see #getShipTime()
     * @return the ship date and time, or {@code null} if the ship time is not set.
     */
    public DateTime getShipDateTime() {
        if (!getShipTime().isSet()) {
            return null;
        }
        // The stored ship time is in seconds; it is scaled to milliseconds, and null is returned
        // when unset.
        return new DateTime(getShipTime().asLong(0) * 1000);
    }

    public static FieldDescription getImporterTaxIdTypeFieldDescription() {
        return new FieldDescription().setDisplayName("Importer Tax ID Type").setProperty(
            "ImporterTaxIdType", TaxIdType.class).setOptions(TaxIdType.values.array(), null,
            false).setToolTip("Importer's Tax Identification Number Type");
    }

    public void setOrderNumberString(DBString orderNumber) {
        // Parses the string form into the stored order number with the same DBLong string parsing
        // used for license dates.
        setOrderNumber(new DBLong(orderNumber.toString(null), true));
    }

    public DBString getOrderNumberString() {
        // Reads the effective number, so an order without a stored number still shows one derived
        // from its id or aliases.
        return new DBString(getOrderNumberEffective().toString(null));
    }

    public static FieldDescription getOrderNumberStringFieldDescription() {
        return new FieldDescription().setDisplayName("Order #").setProperty("orderNumberString",
            DBString.class).setToolTip("Order #");
    }

    public static FieldDescription getCustomerNumberFieldDescription() {
        return new FieldDescription().setDisplayName("Customer #").setProperty("customerNumber",
            DBString.class).setToolTip("Customer #");
    }

    public static FieldDescription getMessageFieldDescription() {
        return new FieldDescription().setDisplayName("Message").setProperty("message", DBString.class)
            .setToolTip("Message");
    }

    public static FieldDescription getReference1FieldDescription() {
        return new FieldDescription().setDisplayName("Reference 1").setProperty("reference1",
            DBString.class).setToolTip("Reference 1");
    }

    public static FieldDescription getReference2FieldDescription() {
        return new FieldDescription().setDisplayName("Reference 2").setProperty("reference2",
            DBString.class).setToolTip("Reference 2");
    }

    public static FieldDescription getCustomField1FieldDescription() {
        return new FieldDescription().setDisplayName("Custom Field 1").setProperty("numericCustomField1",
            DBString.class).setToolTip("Custom Field 1");
    }

    public static FieldDescription getCustomField2FieldDescription() {
        return new FieldDescription().setDisplayName("Custom Field 2").setProperty("numericCustomField2",
            DBString.class).setToolTip("Custom Field 2");
    }

    public static FieldDescription getCustomField3FieldDescription() {
        return new FieldDescription().setDisplayName("Custom Field 3").setProperty("numericCustomField3",
            DBString.class).setToolTip("Custom Field 3");
    }

    public static FieldDescription getCustomField4FieldDescription() {
        return new FieldDescription().setDisplayName("Custom Field 4").setProperty("numericCustomField4",
            DBString.class).setToolTip("Custom Field 4");
    }

    public static FieldDescription getCustomField5FieldDescription() {
        return new FieldDescription().setDisplayName("Custom Field 5").setProperty("numericCustomField5",
            DBString.class).setToolTip("Custom Field 5");
    }

    public DBBoolean getGift() {
        // Reads through the shared gift accessor, which converts the GIFT custom field to
        // DBBoolean.
        return gift.getValue(this);
    }

    public String getGiftString() {
        // "Gift" or an empty string; this text is what the GIFT reference token expands to.
        return getGift().isTrue() ? "Gift" : "";
    }

    public void setGift(DBBoolean gift) {
        // Writes through the shared accessor; Order.gift is named explicitly because the parameter
        // shadows it.
        Order.gift.setValue(this, gift);
    }

    public static FieldDescription getGiftFieldDescription() {
        return new FieldDescription().setDisplayName("Gift").setEditorValueClass(Boolean.class)
                .setEditorToPropertyTransformers(DBBoolean.fromBoolean, DBBoolean.toBoolean).setProperty(
                "gift", DBBoolean.class).setToolTip("Indicates gift wrapped order");
    }

    public DBString getPartNumbers() {
        // Delegates to OrderItem.getPartNumbers over the order's items; this backs the part-number
        // reference token.
        return new DBString(OrderItem.getPartNumbers(getItemsBag()));
    }
    
    public DBString getBoxDescriptions() {
        // Joins the effective descriptions of all boxes with ", ", skipping empty ones; this backs
        // the description reference token.
        ArrayList<String> descriptions = new ArrayList<String>();
        for (OrderBox each : getBoxes()) {
            if (each.getEffectiveGeneralDescription().isNotEmpty()) {
                descriptions.add(each.getEffectiveGeneralDescription().toString());
            }
        }
        return new DBString(SUtility.join(descriptions, ", "));
    }

    public DBString getShipToPhoneNumber() {
        // Reads the shipping address phone directly, so the shipping address must not be null.
        return getShippingAddress().getPhone();
    }
    public void setShipToPhoneNumber(DBString phone) {
        getShippingAddress().setPhone(phone);
    }

    public DBString getEffectiveShipToPhoneNumber() {
        // With auto-fill on, an empty ship-to phone falls back to the order's own from address
        // phone, not the effective origin; with it off, only the ship-to phone is used.
        if (Preferences.getInstance().isAutoFillPhoneNumber()) {
            return getShippingAddress().getPhone().isNotEmpty() ? getShippingAddress().getPhone() : getFromAddress().getPhone();
        } else {
            return getShippingAddress().getPhone();
        }
    }

    /**
     * Contract for the FreezeCustom entries and the module-supplied freezers. doFreeze pins
     * effective values into stored fields, and doDefrost restores what doFreeze saved.
     */
    public interface Freezer {
        void doFreeze(Order order);

        void doDefrost(Order order);
    }

}
