/*
 * Holds an order-import map: a fixed set of link destinations arranged into order, ship-to,
 * bill-to, item and custom groups, plus per-map settings for encoding, weight units, order time
 * format and two address options. The settings live in an enum-keyed HashMap, and each getter
 * returns the enum constant's default when nothing is stored. getAuxilaryData returns these
 * settings merged with the superclass's. deserializeAuxilaryData lets the superclass read its part
 * first, then copies back any JSON keys that match the enum names. clone uses the same path: it
 * serializes this map and deserializes the result into a fresh instance.
 */
package com.selsavio.plugins.ordermaps;

import com.selsavio.mapwizard.LinkDestination;
import com.selsavio.mapwizard.RSMap;
import com.selsavio.util.DBWeight;
import com.selsavio.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jfree.util.Log;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order import map: the destination fields an order source can be linked to, plus a few settings
 * stored next to the base map data. Saved with a fixed header and version 5.
 */
public class OrderMap extends RSMap implements Serializable {
    /**
     * This is the Java serialization identity of the class. Changing it makes objects written by
     * Java serialization under the old value fail to read back with an InvalidClassException.
     */
    private static final long serialVersionUID = 5L;

    /**
     * Each constant's name is the JSON key read back in deserializeAuxilaryData, so renaming one
     * means saved values for it are no longer read. def is what the getters return when no value
     * is set.
     */
    private enum AuxiliaryKey {
        /**
         * Three defaults are Strings and two are Booleans, and each getter casts def to that type.
         * Changing a default's type therefore breaks its getter with a ClassCastException.
         */
        WEIGHT_UNIT("LBS"),
        TIME_FORMAT("M/d/yyyy"),
        BILL_SUBSTITUTION(Boolean.TRUE),
        ENCODING("UTF-8"),
        ADDRESS_LAST_NAME_FIRST(Boolean.FALSE),
        ;
        /**
         * No default here is null, so each getter's fallback always yields a usable value,
         * including the boolean getters that unbox it on return.
         */
        final Object def;
        AuxiliaryKey(Object def) {
            this.def = def;
        }
    }
    /**
     * Values are typed Object because after loading they are whatever the JSON object held, so
     * each getter casts.
     */
    private final HashMap<AuxiliaryKey, Object> auxiliaryData = new HashMap<>();
    
    /**
     * Keys are the encoding names stored by setEncoding. Values are what getEncodingValue returns,
     * e.g. "Windows-1250" gives "Cp1250".
     */
    public static HashMap<String, String> SUPPORTED_ENCODINGS = new HashMap<String, String>() {
        {
            put("UTF-8", "UTF-8");
            put("UTF-16", "UTF-16");
            put("ISO-8859-1", "ISO-8859-1");
            // The only entry whose value differs from its key. Cp1250 is the name the java.io API
            // uses for the windows-1250 charset.
            put("Windows-1250", "Cp1250");
        }
    };

  /* These are the MAIN MAP FIELDS (including the subfields) */
    public static LinkDestination PRIMARY_ID = new LinkDestination("PRIMARY_ID", "Primary Id");
    public static LinkDestination NUMERIC_ID = new LinkDestination("NUMERIC_ID", "Numeric Id");
    public static LinkDestination MESSAGE = new LinkDestination("MESSAGE", "Message");
    public static LinkDestination BILLED_SHIP_COST = new LinkDestination("BILLED_SHIP_COST", "Billed Ship Cost");
    public static LinkDestination BILLED_TAX = new LinkDestination("BILLED_TAX", "Billed Tax");
    public static LinkDestination RESIDENTIAL_INDICATOR = new LinkDestination("RESIDENTIAL_INDICATOR", "Residential Indicator");
    public static LinkDestination CUSTOMER_NUMBER = new LinkDestination("CUSTOMER_NUMBER", "Customer Number");
    public static LinkDestination PAYMENT = new LinkDestination("PAYMENT", "Payment");
    public static LinkDestination SHIP_TYPE = new LinkDestination("SHIP_TYPE", "Ship Type (ex. Ground)");
    public static LinkDestination SHIP_VIA = new LinkDestination("SHIP_VIA", "Ship Via (carrier)");
    public static LinkDestination SHIPPED = new LinkDestination("SHIPPED", "Shipped Status (Y/N)");
    public static LinkDestination TRACKING_NUMBER = new LinkDestination("TRACKING_NUMBER", "Tracking Number");
    public static LinkDestination SUB_TOTAL = new LinkDestination("SUB_TOTAL", "Subtotal");
    /**
     * One of only two destinations given a value type, Date here. The other is ITEM_WEIGHT.
     */
    public static LinkDestination PLACEMENT_TIME = new LinkDestination("PLACEMENT_TIME", "Order Time", Date.class);
    public static LinkDestination TOTAL = new LinkDestination("TOTAL", "Total");
    public static LinkDestination PACKAGE_TYPE = new LinkDestination("PACKAGE_TYPE", "Package Type");
    public static LinkDestination RETURNS_LABEL = new LinkDestination("RETURNS_LABEL", "Returns Label Flag");

    public static LinkDestination MERCHANDISE_DESCRIPTION = new LinkDestination("MERCHANDISE_DESCRIPTION", "Merchandise Description");

    /**
     * The ship-to labels repeat the bill-to labels word for word. Only the TO_ADDRESS_ or
     * BILL_ADDRESS_ key tells the two apart.
     */
    public static LinkDestination TO_ADDRESS_COMPANY = new LinkDestination("TO_ADDRESS_COMPANY", "Company");
    public static LinkDestination TO_ADDRESS_FIRST_NAME = new LinkDestination("TO_ADDRESS_FIRST_NAME", "First Name");
    public static LinkDestination TO_ADDRESS_LAST_NAME = new LinkDestination("TO_ADDRESS_LAST_NAME", "Last Name");
    public static LinkDestination TO_ADDRESS_ADDRESS = new LinkDestination("TO_ADDRESS_ADDRESS", "Address");
    public static LinkDestination TO_ADDRESS_APTNO = new LinkDestination("TO_ADDRESS_APTNO", "Apt/Suit");
    public static LinkDestination TO_ADDRESS_CITY = new LinkDestination("TO_ADDRESS_CITY", "City");
    public static LinkDestination TO_ADDRESS_STATE = new LinkDestination("TO_ADDRESS_STATE", "State");
    public static LinkDestination TO_ADDRESS_ZIP = new LinkDestination("TO_ADDRESS_ZIP", "Zip");
    public static LinkDestination TO_ADDRESS_PHONE = new LinkDestination("TO_ADDRESS_PHONE", "Phone #");
    public static LinkDestination TO_ADDRESS_COUNTRY = new LinkDestination("TO_ADDRESS_COUNTRY", "Country");
    public static LinkDestination TO_ADDRESS_EMAIL = new LinkDestination("TO_ADDRESS_EMAIL", "Email");

    /**
     * The bill-to block mirrors the ship-to block one for one: the same eleven labels in the same
     * order.
     */
    public static LinkDestination BILL_ADDRESS_COMPANY = new LinkDestination("BILL_ADDRESS_COMPANY", "Company");
    public static LinkDestination BILL_ADDRESS_FIRST_NAME = new LinkDestination("BILL_ADDRESS_FIRST_NAME", "First Name");
    public static LinkDestination BILL_ADDRESS_LAST_NAME = new LinkDestination("BILL_ADDRESS_LAST_NAME", "Last Name");
    public static LinkDestination BILL_ADDRESS_ADDRESS = new LinkDestination("BILL_ADDRESS_ADDRESS", "Address");
    public static LinkDestination BILL_ADDRESS_APTNO = new LinkDestination("BILL_ADDRESS_APTNO", "Apt/Suit");
    public static LinkDestination BILL_ADDRESS_CITY = new LinkDestination("BILL_ADDRESS_CITY", "City");
    public static LinkDestination BILL_ADDRESS_STATE = new LinkDestination("BILL_ADDRESS_STATE", "State");
    public static LinkDestination BILL_ADDRESS_ZIP = new LinkDestination("BILL_ADDRESS_ZIP", "Zip");
    public static LinkDestination BILL_ADDRESS_PHONE = new LinkDestination("BILL_ADDRESS_PHONE", "Phone #");
    public static LinkDestination BILL_ADDRESS_COUNTRY = new LinkDestination("BILL_ADDRESS_COUNTRY", "Country");
    public static LinkDestination BILL_ADDRESS_EMAIL = new LinkDestination("BILL_ADDRESS_EMAIL", "Email");

    /**
     * All item-level destinations pass the same extra argument, 25.
     */
    public static LinkDestination ITEM_PARTNO = new LinkDestination("ITEM_PARTNO", "Part Number", 25);
    public static LinkDestination ITEM_QTY = new LinkDestination("ITEM_QTY", "Quantity", 25);
    public static LinkDestination ITEM_PRICE = new LinkDestination("ITEM_PRICE", "Unit Price", 25);
    /**
     * The only item destination declared with a value type, DBWeight.
     */
    public static LinkDestination ITEM_WEIGHT = new LinkDestination("ITEM_WEIGHT", "Unit Weight", DBWeight.class, 25);
    public static LinkDestination ITEM_PICKLOCATION = new LinkDestination("ITEM_PICKLOCATION", "Pick Location", 25);
    public static LinkDestination ITEM_DESCRIPTION = new LinkDestination("ITEM_DESCRIPTION", "Description", 25);
    public static LinkDestination ITEM_URL = new LinkDestination("ITEM_URL", "URL", 25);


    /**
     * All five custom slots, together with the two references and the terms field, form
     * customFields rather than orderFields.
     */
    public static LinkDestination CUSTOM_1 = new LinkDestination("CUSTOM_1", "Custom 1");
    public static LinkDestination CUSTOM_2 = new LinkDestination("CUSTOM_2", "Custom 2");
    public static LinkDestination CUSTOM_3 = new LinkDestination("CUSTOM_3", "Custom 3");
    public static LinkDestination CUSTOM_4 = new LinkDestination("CUSTOM_4", "Custom 4");
    public static LinkDestination CUSTOM_5 = new LinkDestination("CUSTOM_5", "Custom 5");

    /**
     * An order-level destination grouped in orderFields. Unlike ITEM_WEIGHT, it is declared
     * without a value type.
     */
    public static LinkDestination OVERRIDE_WEIGHT = new LinkDestination("OVERRIDE_WEIGHT", "Override Weight");
    public static LinkDestination REFERENCE_1 = new LinkDestination("REFERENCE_1", "Reference 1");
    public static LinkDestination REFERENCE_2 = new LinkDestination("REFERENCE_2", "Reference 2");
    /**
     * The key string "PACKAGETYPE" differs from the constant name and from PACKAGE_TYPE's key
     * "PACKAGE_TYPE". These are two separate destinations, and both appear in fields.
     */
    public static LinkDestination PACKAGE_NAME = new LinkDestination("PACKAGETYPE", "Package Size Name");
    /**
     * COD_TYPE through PRINT_STATUS all belong to orderFields. CUSTOM_TERMS_AND_CONDITIONS,
     * declared last, is grouped with customFields instead.
     */
    public static LinkDestination COD_TYPE = new LinkDestination("COD_TYPE", "COD Type");
    public static LinkDestination FUTURE_SHIP_DATE = new LinkDestination("FUTURE_SHIP_DATE", "Future Ship Date");
    public static LinkDestination DECLARED_VALUE = new LinkDestination("DECLARED_VALUE", "Declared value");
    public static LinkDestination INSURED_VALUE = new LinkDestination("INSURED_VALUE", "Insured Value");
    public static LinkDestination SHIPPER_RELEASE = new LinkDestination("SHIPPER_RELEASE", "Shipper Release");
    public static LinkDestination DELIVERY_CONFIRMATION = new LinkDestination("DELIVERY_CONFIRMATION", "Delivery Confirmation");
    public static LinkDestination SIGNATURE_CONFIRMATION = new LinkDestination("SIGNATURE_CONFIRMATION", "Signature Confirmation");
    public static LinkDestination ADULT_SIGNATURE_REQUIRED = new LinkDestination("ADULT_SIGNATURE_REQUIRED", "Adult Signature Required");
    public static LinkDestination COD = new LinkDestination("COD", "COD");
    public static LinkDestination COD_AMOUNT = new LinkDestination("COD_AMOUNT", "COD Amount");
    public static LinkDestination SATURDAY_DELIVERY = new LinkDestination("SATURDAY_DELIVERY", "Saturday Delivery");
    public static LinkDestination PRINT_STATUS = new LinkDestination("PRINT_STATUS", "Print Status");
    public static LinkDestination CUSTOM_TERMS_AND_CONDITIONS = new LinkDestination("CUSTOM_TERMS_AND_CONDITIONS", "Custom Terms And Conditions");


    /**
     * Returned by getFields. A destination declared above but left out of this array is not among
     * the map's fields.
     */
    public static LinkDestination fields[] = {
            PRIMARY_ID,
            NUMERIC_ID,
            MESSAGE,
            BILLED_SHIP_COST,
            BILLED_TAX,
            RESIDENTIAL_INDICATOR,
            CUSTOMER_NUMBER,
            PAYMENT,
            SHIP_TYPE,
            SHIP_VIA,
            SHIPPED,
            TRACKING_NUMBER,
            SUB_TOTAL,
            PLACEMENT_TIME,
            TOTAL,
            PACKAGE_NAME,
            RETURNS_LABEL,
            MERCHANDISE_DESCRIPTION,
            TO_ADDRESS_COMPANY,
            TO_ADDRESS_FIRST_NAME,
            TO_ADDRESS_LAST_NAME,
            TO_ADDRESS_ADDRESS,
            TO_ADDRESS_APTNO,
            TO_ADDRESS_CITY,
            TO_ADDRESS_STATE,
            TO_ADDRESS_ZIP,
            TO_ADDRESS_PHONE,
            TO_ADDRESS_COUNTRY,
            TO_ADDRESS_EMAIL,
            BILL_ADDRESS_COMPANY,
            BILL_ADDRESS_FIRST_NAME,
            BILL_ADDRESS_LAST_NAME,
            BILL_ADDRESS_ADDRESS,
            BILL_ADDRESS_APTNO,
            BILL_ADDRESS_CITY,
            BILL_ADDRESS_STATE,
            BILL_ADDRESS_ZIP,
            BILL_ADDRESS_PHONE,
            BILL_ADDRESS_COUNTRY,
            BILL_ADDRESS_EMAIL,
            ITEM_PARTNO,
            ITEM_QTY,
            ITEM_PRICE,
            ITEM_WEIGHT,
            ITEM_PICKLOCATION,
            ITEM_DESCRIPTION,
            ITEM_URL,
            CUSTOM_1,
            CUSTOM_2,
            CUSTOM_3,
            CUSTOM_4,
            CUSTOM_5,
            OVERRIDE_WEIGHT,
            REFERENCE_1,
            REFERENCE_2,
            PACKAGE_TYPE,
            COD_TYPE,
            FUTURE_SHIP_DATE,
            DECLARED_VALUE,
            INSURED_VALUE,
            SHIPPER_RELEASE,
            DELIVERY_CONFIRMATION,
            SIGNATURE_CONFIRMATION,
            ADULT_SIGNATURE_REQUIRED,
            COD,
            COD_AMOUNT,
            SATURDAY_DELIVERY,
            PRINT_STATUS,
            CUSTOM_TERMS_AND_CONDITIONS
    };

    /**
     * Order-level subset. Address, item and custom destinations are grouped in the arrays below.
     */
    public static final LinkDestination orderFields[] = {
            PRIMARY_ID,
            NUMERIC_ID,
            BILLED_SHIP_COST,
            BILLED_TAX,
            RESIDENTIAL_INDICATOR,
            CUSTOMER_NUMBER,
            PAYMENT,
            MESSAGE, 
            MERCHANDISE_DESCRIPTION,
            PLACEMENT_TIME,
            SHIP_TYPE,
            SHIP_VIA,
            SHIPPED,
            TRACKING_NUMBER,
            SUB_TOTAL,
            TOTAL,
            PACKAGE_NAME,
            RETURNS_LABEL,
            DECLARED_VALUE,
            INSURED_VALUE,
            SHIPPER_RELEASE,
            DELIVERY_CONFIRMATION,
            SIGNATURE_CONFIRMATION,
            ADULT_SIGNATURE_REQUIRED,
            COD,
            COD_AMOUNT,
            COD_TYPE,
            SATURDAY_DELIVERY,
            OVERRIDE_WEIGHT,
            PACKAGE_TYPE,
            FUTURE_SHIP_DATE, 
            PRINT_STATUS
    };

    /**
     * Ship-to group, in the same order as these destinations appear in fields. Together,
     * orderFields (32), this array (11), billAddressFields (11), itemDataFields (7) and
     * customFields (8) hold all 69 entries of fields, each exactly once.
     */
    public static final LinkDestination[] shipToFields = {
            TO_ADDRESS_COMPANY,
            TO_ADDRESS_FIRST_NAME,
            TO_ADDRESS_LAST_NAME,
            TO_ADDRESS_ADDRESS,
            TO_ADDRESS_APTNO,
            TO_ADDRESS_CITY,
            TO_ADDRESS_STATE,
            TO_ADDRESS_ZIP,
            TO_ADDRESS_PHONE,
            TO_ADDRESS_COUNTRY,
            TO_ADDRESS_EMAIL
    };

    /**
     * Bill-to group, matching shipToFields position for position, so index i in both arrays is the
     * same kind of address part.
     */
    public static final LinkDestination[] billAddressFields = {
            BILL_ADDRESS_COMPANY,
            BILL_ADDRESS_FIRST_NAME,
            BILL_ADDRESS_LAST_NAME,
            BILL_ADDRESS_ADDRESS,
            BILL_ADDRESS_APTNO,
            BILL_ADDRESS_CITY,
            BILL_ADDRESS_STATE,
            BILL_ADDRESS_ZIP,
            BILL_ADDRESS_PHONE,
            BILL_ADDRESS_COUNTRY,
            BILL_ADDRESS_EMAIL
    };

    /**
     * The order differs from fields: pick location and weight come before price here. Code that
     * walks the two arrays must not assume matching positions.
     */
    public static final LinkDestination[] itemDataFields = {
            ITEM_PARTNO,
            ITEM_QTY,
            ITEM_PICKLOCATION,
            ITEM_WEIGHT,
            ITEM_PRICE,
            ITEM_DESCRIPTION,
            ITEM_URL
    };

    /**
     * Besides CUSTOM_1 to CUSTOM_5, this group also holds the two references and the
     * terms-and-conditions field.
     */
    public static final LinkDestination[] customFields = {
            CUSTOM_1,
            CUSTOM_2,
            CUSTOM_3,
            CUSTOM_4,
            CUSTOM_5,
            REFERENCE_1,
            REFERENCE_2,
            CUSTOM_TERMS_AND_CONDITIONS
    };

    /**
     * Returned by getSerializationHeader for every saved OrderMap.
     */
    private static final String READY_SHIPPER_ORDER_MAP = "ReadyShipper OrderMap";

    /**
     * auxiliaryData starts empty, so every settings getter returns its enum default until a setter
     * runs or saved data is loaded.
     */
    public OrderMap(String n) {
        super(n);
    }

    /**
     * Builds the map from a saved stream. No name is passed to the superclass here; state comes
     * only from loadFrom, whose IO and JSON errors pass to the caller.
     */
    public OrderMap(InputStream is) throws IOException, JSONException {
        // Field initializers run before this body, so auxiliaryData already exists as an empty map
        // by the time loadFrom reads anything into it.
        this.loadFrom(is);
    }

    @Override
    public String debugString() {
        // The dump is wrapped in a tag naming the class, which marks which map type produced the
        // text.
        return "[OrderMap " + Debug.dump(this) + "]";
    }

    @Override
    protected String getSerializationHeader() {
        // Every instance returns the same constant, whatever its name or settings.
        return READY_SHIPPER_ORDER_MAP;
    }

    @Override
    public LinkDestination[] getFields() {
        // The shared static array is returned itself, not a copy. Writing into it changes the
        // field list seen by every OrderMap.
        return fields;
    }

    @Override
    public OrderMap clone() {

        // Copies this map by round-tripping it through its serialized form
        OrderMap c = new OrderMap("");
        // The copy is a separate instance with its own auxiliaryData HashMap, so changing a
        // setting on the copy does not change this map.
        try {
            // Any exception from producing or reading back the serialized form, checked or not, is
            // caught here.
            c.deserialize(getSerialized());
        } catch (Exception e) {
            // The failure is rethrown as an unchecked AssertionError carrying the original
            // exception as its cause, so callers of clone handle no checked exceptions.
            AssertionError ae = new AssertionError("Unable to clone.");
            ae.initCause(e);
            throw ae;
        }
        return c;
    }

    public void  setEncoding(String encoding) {
        // The value is not checked against SUPPORTED_ENCODINGS. For example, setEncoding("Cp1250")
        // is stored as given, and getEncodingValue later warns and returns "UTF-8" because
        // "Cp1250" is a value in the table, not a key. Passing null stores null, which reads back
        // as the default.
        auxiliaryData.put(AuxiliaryKey.ENCODING, encoding);
    }

    /**
     * A missing value, or one loaded from JSON that is not a String, falls back to the default
     * "UTF-8".
     */
    public String getEncoding() {
        Object encoding = auxiliaryData.get(AuxiliaryKey.ENCODING);
        if (encoding == null || !(encoding instanceof String)) {
            encoding = AuxiliaryKey.ENCODING.def;
        }
        return (String)encoding;
    }

    /** Returns the charset name for the configured encoding, falling back to UTF-8 if it is unknown. */
    public String getEncodingValue() {
        // Worked path: after setEncoding("Windows-1250"), getEncoding returns "Windows-1250", the
        // lookup finds it, and "Cp1250" is returned. With nothing set, "UTF-8" maps to itself.
        String key = getEncoding();
        // The lookup is by exact, case-sensitive key, so "utf-8" is unknown and takes the fallback
        // below.
        if (SUPPORTED_ENCODINGS.containsKey(key)) {
            return (String) SUPPORTED_ENCODINGS.get(key);
        }
        // An unknown name does not fail. The warning is logged and the call still returns a
        // charset name, so callers always get one of the supported values or "UTF-8".
        Log.warn("Unknown encoding: " + key + ". Defaulting to UTF-8.");
        return "UTF-8";
    }

    public void setWeightUnits(String unit) {
        // Any string is accepted. Nothing here limits it to a set of units, and unset reads as
        // "LBS".
        auxiliaryData.put(AuxiliaryKey.WEIGHT_UNIT, unit);
    }
    
    /**
     * Unlike getEncoding, this getter and the next ones cast without an instanceof check, so a
     * stored value must already be of the expected type.
     */
    public String  getWeightUnits() {
        String weight = (String)auxiliaryData.get(AuxiliaryKey.WEIGHT_UNIT);
        if(weight == null) {
            weight = (String)AuxiliaryKey.WEIGHT_UNIT.def;
        }
        return weight;
    }
    
    public void setOrderTimeFormat(String orderTimeFormat) {
        // Stored as given, with no check that it is a valid pattern. Unset reads as "M/d/yyyy".
        auxiliaryData.put(AuxiliaryKey.TIME_FORMAT, orderTimeFormat);
    }
    
    public String getOrderTimeFormat() {
        String timeFormat = (String)auxiliaryData.get(AuxiliaryKey.TIME_FORMAT);
        if(timeFormat == null) {
            timeFormat = (String)AuxiliaryKey.TIME_FORMAT.def;
        }
        return timeFormat;
    }

    public void setUseBillIfNoShip(boolean ubins) {
        // The primitive is autoboxed, so a value stored through this setter is always a non-null
        // Boolean.
        auxiliaryData.put(AuxiliaryKey.BILL_SUBSTITUTION, ubins);
    }

    /**
     * Unset means true: the bill address is used when there is no ship address unless this is
     * turned off.
     */
    public boolean getUseBillIfNoShip() {
        Boolean billSub = (Boolean)auxiliaryData.get(AuxiliaryKey.BILL_SUBSTITUTION);
        if(billSub == null) {
            billSub = (Boolean)AuxiliaryKey.BILL_SUBSTITUTION.def;
        }
        // Unboxing here needs a non-null Boolean. The fallback from def provides one whenever
        // nothing is stored.
        return billSub;
    }

    public void setAddressLastNameFirst(boolean lastNameFirst) {
        // Stored as an autoboxed Boolean, read back by getAddressLastNameFirst.
        auxiliaryData.put(AuxiliaryKey.ADDRESS_LAST_NAME_FIRST, lastNameFirst);
    }
    
    /**
     * Unset means false.
     */
    public boolean getAddressLastNameFirst() {
        Object rawValue = auxiliaryData.get(AuxiliaryKey.ADDRESS_LAST_NAME_FIRST);
        // The same null-to-default rule as getUseBillIfNoShip, written as a single conditional
        // expression.
        return rawValue == null
                ? (Boolean)AuxiliaryKey.ADDRESS_LAST_NAME_FIRST.def
                : (Boolean)rawValue;
    }

    @Override
    public String getIntroText() {
        // A fixed HTML string that does not depend on this map's name, fields or settings.
        return "<html>" +
                "<body style='overflow:auto; font-family: sans-serif;'>" +
                "<h3>Welcome to the Order Mapping Wizard</h3>" +
                "<p>This wizard allows you to create or edit a CSV or ODBC Map, which you can use to import orders from a file or database.</p> " +
                "<p><span id='info'>CSV is an abbreviation for Comma Separated Value. ODBC stands for Open Database Connectivity and is a generic way to connect to a database on your system, such as an Access or MS SQL database.</span></p>" +
                "<p>To continue, click Next.</p>" +
                "</body>" +
                "<html>";
    }

    /**
     * Kept equal to serialVersionUID, both 5.
     */
    @Override
    protected long getVersion() {
        return 5;
    }
    
    @Override
    protected Map getAuxilaryData() {
        // The copy is filled first and the superclass's entries are put over it, so on any equal
        // key the superclass value wins. Returning a new map means callers can change the result
        // without touching auxiliaryData.
        HashMap both = new HashMap(auxiliaryData);
        both.putAll(super.getAuxilaryData());
        return both;
    }
    
    @Override
    protected void deserializeAuxilaryData(JSONObject jobj_aux) {
        // The superclass reads its own entries from the same JSON object first. The loop then
        // picks out only the keys named after AuxiliaryKey constants and ignores all others.
        super.deserializeAuxilaryData(jobj_aux);
        for (AuxiliaryKey key : AuxiliaryKey.values()) {
            // A key missing from the JSON leaves any existing entry in place rather than clearing
            // it. For example, {"ENCODING":"Windows-1250"} loaded into a fresh map sets only the
            // encoding, and getWeightUnits still returns "LBS".
            if (jobj_aux.has(key.name())) {
                // opt stores the value with the type JSON parsing gave it: a JSON string becomes a
                // String and true becomes a Boolean. That stored type is what the getters' casts
                // then meet.
                auxiliaryData.put(key, jobj_aux.opt(key.name()));
            }
        }
    }
}
