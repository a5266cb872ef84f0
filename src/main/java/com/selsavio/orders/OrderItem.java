/*
 * Models one line item of an order that sits in a numbered box, with pricing, weight and
 * customs/export properties. Each property has a raw value and an "effective" getter that falls
 * back to the catalog entry for the part number in ItemDataList when the raw value is unset. The
 * item reaches its box through a transient Order reference plus a stored box number; the moveToBox
 * overloads and putInBox change that placement and merge quantities by part number. Static
 * FieldDescription factories tell the editing layer how to show, edit and validate each property.
 * Static helpers join distinct part numbers, descriptions, URLs or conditions of several items
 * into sorted text.
 */
package com.selsavio.orders;

import com.selsavio.base.Application;
import com.selsavio.config.Preferences;
import com.selsavio.data.FieldDescription;
import com.selsavio.data.ItemDataList;
import com.selsavio.plugins.ShippingModule;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBDecimal;
import com.selsavio.util.DBInt;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBUnsetException;
import com.selsavio.util.DBWeight;
import com.selsavio.util.GeneralPropertyAccessor;
import com.selsavio.util.SUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class OrderItem extends OrderItemBase {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so Java serialization does not write it and it is null after default
     * deserialization; getBox then returns null until setBox or putInBox runs again.
     */
    private transient Order order;

    /**
     * Clones each passed DBString and DBMoney before storing it, so later changes to the caller's
     * objects do not reach this item. The customs and export fields start as fresh unset values. A
     * null argument fails at its clone call with a NullPointerException.
     */
    public OrderItem(OrderBox nBox,
        int nQty,
        DBString itemId,
        DBString partNumber,
        DBString nDesc,
        DBMoney nUp,
        DBString nTaxable,
        DBString nPick,
        DBString nURL)
    {
        setQuantity(new DBInt(nQty));
        setItemId((DBString)itemId.clone());
        setPartNumber((DBString)partNumber.clone());
        setDescription((DBString)nDesc.clone());
        setUnitPrice((DBMoney)nUp.clone());
        setTaxable((DBString)nTaxable.clone());
        setUrl((DBString)nURL.clone());
        setPickLocation((DBString)nPick.clone());
        setUnitWeight(new DBWeight());
        setOriginCountryCode(new DBString());
        setJointProduction(new DBBoolean());
        setCommodityCode(new DBString());
        setNetcostCode(new DBString());
        setNetcostBeginDate(new DBLong());
        setNetcostEndDate(new DBLong());
        setProducerInfoCode(new DBString());
        setPreferenceCriteriaCode(new DBString());
        setSchedulebCommodityCode(new DBString());
        setExportTypeCode(new DBString());
        setCondition(new DBString());

        // Registration with the box comes last, after every property is set, so the box never sees
        // a half-built item.
        nBox.addItem(this);
    }

    /**
     * Registers with no box and sets no property here; every property keeps whatever OrderItemBase
     * gives it.
     */
    public OrderItem()
    {
    }

    /**
     * Builds a copy through the full constructor, which already adds the copy to target. The
     * quantity is read with asInt(0), so an unset quantity becomes 0 in the copy. The properties
     * the constructor resets are then copied over.
     */
    public OrderItem cloneToBox(OrderBox target)
    {
        OrderItem no = new OrderItem(target,
                getQuantity().asInt(0),
                getItemId(),
                getPartNumber(),
                getDescription(),
                getUnitPrice(),
                getTaxable(),
                getPickLocation(),
                getUrl());
        no.setUnitWeight(getUnitWeight());
        no.setOriginCountryCode(getOriginCountryCode());
        no.setJointProduction(getJointProduction());
        no.setCommodityCode(getCommodityCode());
        no.setNetcostCode(getNetcostCode());
        no.setNetcostBeginDate(getNetcostBeginDate());
        no.setNetcostEndDate(getNetcostEndDate());
        no.setProducerInfoCode(getProducerInfoCode());
        no.setPreferenceCriteriaCode(getPreferenceCriteriaCode());
        no.setSchedulebCommodityCode(getSchedulebCommodityCode());
        no.setExportTypeCode(getExportTypeCode());
        no.setCondition(getCondition());
        return no;
    }

    @Override
    public String toString()
    {
        // Starts from toShortString and adds one parenthesised "(Label: value)" part for each
        // optional property that is set, in a fixed order. Unset properties add nothing.
        String r = "";
        r += toShortString();
        if(getPickLocation().isSet())
            r += " (Pick Location: " + getPickLocation() + ")";
        if(getTaxable().isSet())
            r += " (Taxable: " + getTaxable() + ")";
        if(getUrl().isSet())
            r += " (URL: " + getUrl() + ")";

        if(getOriginCountryCode().isSet())
            r += " (Origin Country: " + getOriginCountryCode() + ")";
        if(getJointProduction().isSet())
            r += " (Joint Production: " + getJointProduction() + ")";
        if(getCommodityCode().isSet())
            r += " (Commodity Code: " + getCommodityCode() + ")";
        if(getNetcostCode().isSet())
            r += " (Netcost Code: " + getNetcostCode() + ")";
        if(getNetcostBeginDate().isSet())
            r += " (Netcost Begin Date " + getNetcostBeginDate() + ")";
        if(getNetcostEndDate().isSet())
            r += " (Netcost End Date: " + getNetcostEndDate() + ")";
        if(getProducerInfoCode().isSet())
            r += " (Producer Info Code: " + getProducerInfoCode() + ")";
        if(getPreferenceCriteriaCode().isSet())
            r += " (Preference Criteria Code: " + getPreferenceCriteriaCode() + ")";
        if(getSchedulebCommodityCode().isSet())
            r += " (ScheduleB Commodity Code: " + getSchedulebCommodityCode() + ")";
        if(getExportTypeCode().isSet())
            r += " (Export Type Code: " + getExportTypeCode() + ")";
        if(getCondition().isSet())
            r += " (Condition: " + getCondition() + ")";

        return r;
    }

    public String toShortString()
    {
        String r = "";

        // The quantity is printed even when unset. The part number gets a "#" prefix only when
        // set. With no description the quoted text reads 'unknown'. Example: an item with quantity
        // 3, part number A1, description Widget and no item id produces "3x #A1 'Widget' a $"
        // followed by the unit price.
        r += getQuantity() + "x ";
        if(getPartNumber().isSet())
            r += "#" + getPartNumber();
        r += " '";
        if(getDescription().isSet())
            r += getDescription();
        else
            r += "unknown";
        r += "'";
        if(getItemId().isSet())
            r += " (" + getItemId() + ")";

        r += " a $" + getUnitPrice();

        return r;
    }

    public String getName()
    {
        // Uses the effective description, so a catalog description stands in for a missing one,
        // and "unknown" is used when both are missing.
        return getEffectiveDescription().toString("unknown") + " (" + getPartNumber() + ")";
    }
    
    public String getQuantityAndName()
    {
        return getQuantity() + " x " + getEffectiveDescription().toString("unknown") + " (" + getPartNumber() + ")";
    }

    @Override
    public boolean equals(Object oother) {
        if(!(oother instanceof OrderItem))
            return false;

        OrderItem other = (OrderItem)oother;

        // Passes when both boxes exist or both are null. Rejects the mixed case where only one
        // item has a box. The box numbers themselves are compared at the end.
        if(!((getBox() != null && other.getBox() != null) || getBox() == other.getBox()))
            return false;

        // Compares the raw stored values, not the effective ones, so an unset field and the same
        // value supplied by the catalog count as different.
        if(!getDescription().equals(other.getDescription()))
            return false;
        if(!getTaxable().equals(other.getTaxable()))
            return false;
        if(!getQuantity().equals(other.getQuantity()))
            return false;
        if(!getItemId().equals(other.getItemId()))
            return false;
        if(!getPartNumber().equals(other.getPartNumber()))
            return false;
        if(!getUnitPrice().equals(other.getUnitPrice()))
            return false;
        if(!getPickLocation().equals(other.getPickLocation()))
            return false;
        if(!getUrl().equals(other.getUrl()))
            return false;

        if(!getOriginCountryCode().equals(other.getOriginCountryCode()))
            return false;
        if(!getJointProduction().equals(other.getJointProduction()))
            return false;
        if(!getCommodityCode().equals(other.getCommodityCode()))
            return false;
        if(!getNetcostCode().equals(other.getNetcostCode()))
            return false;
        if(!getNetcostBeginDate().equals(other.getNetcostBeginDate()))
            return false;
        if(!getNetcostEndDate().equals(other.getNetcostEndDate()))
            return false;
        if(!getProducerInfoCode().equals(other.getProducerInfoCode()))
            return false;
        if(!getPreferenceCriteriaCode().equals(other.getPreferenceCriteriaCode()))
            return false;
        if(!getSchedulebCommodityCode().equals(other.getSchedulebCommodityCode()))
            return false;
        if(!getExportTypeCode().equals(other.getExportTypeCode()))
            return false;

        if(!getCondition().equals(other.getCondition()))
            return false;

        // Reached only when the first box check passed, so if this box is non-null the other
        // item's box is non-null too.
        if(getBox() != null && !getBox().getBoxNumber().equals(other.getBox().getBoxNumber()))
            return false;

        return true;
    }

    /**
     * The cell can be edited only while isNotEBayImportedOrder returns true. That method is found
     * by the name string given to GeneralPropertyAccessor, so renaming the method means changing
     * this string too.
     */
    public static FieldDescription getItemIdFieldDescription()
    {
        return new FieldDescription()
            .setDisplayName("Code")
            .setProperty("itemId", DBString.class)
            .addEditableCondition(new GeneralPropertyAccessor("isNotEBayImportedOrder", Boolean.class).asBoolCriterion())
            .setToolTip("The code for this line item");
    }

    public Boolean isNotEBayImportedOrder()
    {
        // Needs a box whose order is set. An item with no box fails here with a
        // NullPointerException.
        return !getBox().getOrder().getSource().equals(new DBString("eBay"));
    }
    
    public DBString getEffectiveDescription()
    {
        // A description that is set but marked NA is treated like an unset one and replaced by the
        // catalog description for the part number.
        return (getDescription().isSet() && !getDescription().isNA()) ? 
                getDescription() : 
                ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getDescription();
    }

    public static FieldDescription getDescriptionFieldDescription()
    {
        return new FieldDescription()
            .setDisplayName("Description")
            .setProperty("description", DBString.class)
            .setEffectiveProperty("effectiveDescription", DBString.class)
            .setToolTip("A description of this line item");
    }

    public DBString getEffectiveUrl()
    {
        // Unlike the other effective getters, this one tests isNotEmpty rather than isSet, so a
        // URL that is set but empty also falls back to the catalog URL.
        return getUrl().isNotEmpty() ? 
                getUrl() : 
                     ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getUrl();
    }

    public static FieldDescription getUrlFieldDescription()
    {
        return new FieldDescription()
            .setDisplayName("URL")
            .setProperty("url", DBString.class)
            .setEffectiveProperty("effectiveUrl", DBString.class)
            .setToolTip("Item URL in the seller's store.");
    }

    public DBMoney getEffectiveUnitPrice()
    {
        return getUnitPrice().isSet() ? 
                getUnitPrice() : 
                ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getPrice();
    }

    /**
     * Writes the raw unit price, so a value entered through the effective property overrides the
     * catalog price from then on.
     */
    public void setEffectiveUnitPrice(DBMoney unitPrice)
    {
        setUnitPrice(unitPrice);
    }

    /**
     * The editor works on a String, and DBMoney.fromString and DBMoney.toString convert between
     * that text and the stored value. The property names pair with the accessors
     * unitPrice/getUnitPrice and effectiveUnitPrice/getEffectiveUnitPrice/setEffectiveUnitPrice.
     */
    public static FieldDescription getUnitPriceFieldDescription() {
        FieldDescription fd = new FieldDescription()
            .setDisplayName("Imported Unit Price")
            .setProperty("unitPrice", DBMoney.class)
            .setEffectiveProperty("effectiveUnitPrice", DBMoney.class)
            .setNatureOverride("OrderItem.unitPrice")
            .setEditorValueClass(String.class)
            .setEditorToPropertyTransformers(DBMoney.fromString, DBMoney.toString)
            .setToolTip("The price for one unit of this line item");
        return fd;
    }

    public DBMoney getTotalEffectiveUnitPrice()
    {
        // Multiplies the effective unit price by the quantity, with an unset quantity read as 0.
        // Example: an effective price of 2.50 and a quantity of 4 give 10.00. An unset effective
        // price yields a new unset DBMoney instead of zero.
        DBMoney totalPrice = getEffectiveUnitPrice();
        if(totalPrice.isSet()) {
            return totalPrice.multiply(new DBDecimal(getQuantity().asInt(0)));
        }
        return new DBMoney();
    }

    /**
     * Returns null when no order is attached. Otherwise it looks the box up by the stored box
     * number, so the result follows the order's current box list.
     */
    public OrderBox getBox()
    {
        if(order == null)
            return null;

        return order.getBox(getBoxNumber().asInt());
    }

    /**
     * Takes this item out of its current box first. A box that reports it could not remove the
     * item raises an AssertionError.
     */
    public void moveToBox(OrderBox destination)
    {
        set();
        OrderBox oldBox = getBox();
        if(oldBox != null) {
            if(!oldBox.removeItemInstance(this)) {
                throw new AssertionError("Unable to remove item from previous box.");
            }
        }
        // When the destination already holds an item with the same part number, the quantity is
        // added to that item. This item is then set to 0 and stays outside every box, because it
        // was already removed and is not added to the destination.
        for(OrderItem item : destination.getItemsBag()) {
            if(getPartNumber().equals(item.getPartNumber())) {
                item.setQuantity(item.getQuantity().asInt(0) + getQuantity().asInt(0));
                setQuantity(0);
                return;
            }
        }
        destination.addItem(this);
    }

    /**
     * Records only the order and the box number; it does not add the item to the box's item list.
     * putInBox does both.
     */
    public void setBox(OrderBox box) {
        set();
        this.order = box.getOrder();
        setBoxNumber(box.getBoxNumber());
    }

    /**
     * Moves part of the quantity. Moving the full quantity is handed to the single-argument
     * moveToBox. Example: from quantity 5, moving 2 leaves 3 here and puts 2 in the destination,
     * either added to an existing item with the same part number or in a new clone.
     */
    public void moveToBox(int qty, OrderBox destination)
    {
        // Checked before anything changes, so a request for more than the item holds leaves both
        // boxes untouched.
        if(getQuantity().asInt(0)  < qty) {
            throw new IllegalArgumentException("Not enough items to move.");
        }
        set();
        if(getQuantity().asInt(0)  == qty) {
            moveToBox(destination);
            return;
        }
        setQuantity(getQuantity().asInt(0) - qty);
        for(OrderItem item : destination.getItemsBag()) {
            if(getPartNumber().equals(item.getPartNumber())) {
                item.setQuantity(item.getQuantity().asInt(0) + qty);
                return;
            }
        }
        // cloneToBox already adds the clone to the destination through the constructor; only its
        // quantity has to be set to the moved amount.
        OrderItem di = cloneToBox(destination);
        di.setQuantity(qty);
    }

    /**
     * Does not remove the item from an earlier box. Moving an item that is already placed is the
     * job of moveToBox.
     */
    public void putInBox(OrderBox nB)
    {
        set();
        setBox(nB);
        nB.addItem(this);
    }


    public DBString getEffectivePickLocation()
    {
        return getPickLocation().isSet() ? 
                getPickLocation() : 
                ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getPickLocation();
    }

    public static FieldDescription getPickLocationFieldDescription()
    {
        return new FieldDescription()
            .setDisplayName("Pick Location")
            .setProperty("pickLocation", DBString.class)
            .setEffectiveProperty("effectivePickLocation", DBString.class)
            .setToolTip("The pick location of this line item.");
    }

    /**
     * Unit weight times quantity, with an unset quantity read as 0. The DBUnsetException catch
     * turns into an AssertionError because the weight was checked as set just above. An unset
     * effective weight yields a new unset DBWeight.
     */
    public DBWeight getTotalEffectiveWeight() {
        DBWeight w = getEffectiveUnitWeight();
        if(w.isSet()) {
            try {
                return w.multiply(getQuantity().asInt(0));
            } catch (DBUnsetException e) {
                throw new AssertionError();
            }
        } else {
            return new DBWeight();
        }
    }

    public DBWeight getEffectiveUnitWeight() {
        return getUnitWeight().isSet() ? 
                getUnitWeight() : 
                ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getWeight();
    }

    /**
     * The editor converts text to and from a weight in the units chosen in Preferences, and shows
     * "<not set>" for an unset weight. Validation calls isUnitWeightValid by its name string.
     */
    public static FieldDescription getUnitWeightFieldDescription()
    {
        return new FieldDescription()
            .setDisplayName("Unit Weight")
            .setProperty("unitWeight", DBWeight.class)
            .setEffectiveProperty("effectiveUnitWeight", DBWeight.class)
            .setEditorValueClass(String.class)
            .setEditorToPropertyTransformers(
                    new DBWeight.FromString(Preferences.getInstance().getWeightUnits()),
                    new DBWeight.ToString(Preferences.getInstance().getWeightUnits(), "<not set>"))
            .setValidationCondition(new GeneralPropertyAccessor("isUnitWeightValid", Boolean.class).asBoolCriterion())
            .setToolTip("The weight of one unit of this line item");
    }

    /**
     * Works on a copy, so the shared unit-weight description keeps its own display name. The label
     * shows the preferred unit's abbreviation.
     */
    public static FieldDescription getImportedUnitWeightFieldDescription()
    {
        return getUnitWeightFieldDescription().copy()
                .setDisplayName("Imported Unit Weight (" + Preferences.getInstance().getWeightUnits().getAbbreviation() + ")");
    }

    /**
     * Needs a box and an order. With no shipping module the weight counts as required; otherwise
     * the module decides.
     */
    public boolean isUnitWeightRequired() {
        ShippingModule m = getBox().getOrder().getShippingModule();
        if (m == null)
            return true;
        return m.isWeightRequired();
    }

    public boolean isUnitWeightValid()
    {
        // A catalog weight for the part number satisfies the rule even when no unit weight was
        // entered on the item.
        return !isUnitWeightRequired() || getEffectiveUnitWeight().isSet();
    }

    /**
     * Unit weight is the only rule checked here.
     */
    public boolean isValid() {
        return isUnitWeightValid();
    }

    public DBString getEffectiveOriginCountryCode()
    {
        return getOriginCountryCode().isSet() ? 
                getOriginCountryCode() : 
                ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getOriginCountryCode();
    }

    public static FieldDescription getOriginCountryCodeFieldDescription()
    {
        return new FieldDescription()
            .setDisplayName("Origin Country Code (ex. US)")
            .setProperty("originCountryCode", DBString.class)
            .setEffectiveProperty("effectiveOriginCountryCode", DBString.class)
            .setToolTip("Code of the country in which the good was manufactured, produced, or grown");
    }

    public DBBoolean getEffectiveJointProduction()
    {
        return getJointProduction().isSet() ? 
                getJointProduction() : 
                ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getJointProduction();
    }

    /**
     * Shows "Yes" and "No" for DBBoolean true and false. An unset DBBoolean is passed as a
     * separate argument.
     */
    public static FieldDescription getJointProductionFieldDescription()
    {
        return new FieldDescription()
            .setDisplayName("Joint Production")
            .setProperty("jointProduction", DBBoolean.class)
            .setEffectiveProperty("effectiveJointProduction", DBBoolean.class)
            .setToolTip("Indicates that product is a joint production of several countries")
            .setOptions(
                new String[] {"Yes", "No"},
                new Object [] {new DBBoolean(true), new DBBoolean(false)},
                new DBBoolean(),
                false);
    }

    public DBString getEffectiveCommodityCode()
    {
        return getCommodityCode().isSet() ? 
                getCommodityCode() : 
                ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getCommodityCode();
    }

    public static FieldDescription getCommodityCodeFieldDescription()
    {
        return new FieldDescription()
            .setDisplayName("Commodity Code")
            .setProperty("commodityCode", DBString.class)
            .setEffectiveProperty("effectiveCommodityCode", DBString.class)
            .setToolTip("6-to-15-alphanumeric commodity code. Customs uses this code to determine what duties should be assessed on the commodity.");
    }

    public DBString getEffectiveNetcostCode()
    {
        return getNetcostCode().isSet() ? 
                getNetcostCode() : 
                ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getNetcostCode();
    }

    public static FieldDescription getNetcostCodeFieldDescription()
    {
        // The choices are limited to the DBString values "NC" and "NO", with an unset DBString
        // passed as an extra argument.
        return new FieldDescription()
            .setDisplayName("Netcost Code")
            .setProperty("netcostCode", DBString.class)
            .setEffectiveProperty("effectiveNetcostCode", DBString.class)
            .setOptions(new Object[] {new DBString("NC"), new DBString("NO")}, new DBString(), false)
            .setToolTip("Specifies if the good is subject to a regional value content (RVC) requirement.");
    }

    public DBLong getEffectiveNetcostBeginDate()
    {
        return getNetcostBeginDate().isSet() ? 
                getNetcostBeginDate() : 
                ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getNetcostBeginDate();
    }

    /**
     * The date is stored as a DBLong but edited as a java.util.Date through DBLong.fromDate and
     * DBLong.toDate. The tooltip formats the current date as a sample input.
     */
    public static FieldDescription getNetcostBeginDateFieldDescription()
    {
        return new FieldDescription()
            .setDisplayName("Netcost Begin Date")
            .setProperty("netcostBeginDate", DBLong.class)
            .setEffectiveProperty("effectiveNetcostBeginDate", DBLong.class)
            .setEditorValueClass(Date.class)
            .setValueToDisplayValue(new DBLong.DateToString(Application.getDateFormatForEditor(), "<not set>"))
            .setEditorToPropertyTransformers(DBLong.fromDate, DBLong.toDate)
            .setToolTip("Begin date of the regional value content date range (Ex.: " + Application.getDateFormatForEditor().format(new Date()) + ")");
    }

    public DBLong getEffectiveNetcostEndDate()
    {
        return getNetcostEndDate().isSet() ? 
                getNetcostEndDate() : 
                ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getNetcostEndDate();
    }

    /**
     * Uses the same DBLong-to-Date editing and display setup as the begin date.
     */
    public static FieldDescription getNetcostEndDateFieldDescription()
    {
        return new FieldDescription()
            .setDisplayName("Netcost End Date")
            .setProperty("netcostEndDate", DBLong.class)
            .setEffectiveProperty("effectiveNetcostEndDate", DBLong.class)
            .setEditorValueClass(Date.class)
            .setValueToDisplayValue(new DBLong.DateToString(Application.getDateFormatForEditor(), "<not set>"))
            .setEditorToPropertyTransformers(DBLong.fromDate, DBLong.toDate)
            .setToolTip("End date of the regional value content date range  (Ex.: " + Application.getDateFormatForEditor().format(new Date()) + ")");
    }

    public DBString getEffectiveProducerInfoCode()
    {
        return getProducerInfoCode().isSet() ? 
                getProducerInfoCode() : 
                ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getProducerInfoCode();
    }

    /**
     * Looks up the effective producer info code, including a catalog fallback, in
     * NaftaProducerInfoCode.values and casts the match to NaftaProducerInfoCode.
     */
    public NaftaProducerInfoCode getEffectiveProducerInfoCodeOption()
    {
        return (NaftaProducerInfoCode)NaftaProducerInfoCode.values.getByCode(getEffectiveProducerInfoCode());
    }

    public static FieldDescription getProducerInfoCodeOptionFieldDescription()
    {
        return new FieldDescription()
            .setDisplayName("Producer Info")
            .setProperty("producerInfoCodeOption", NaftaProducerInfoCode.class)
            .setEffectiveProperty("effectiveProducerInfoCodeOption", NaftaProducerInfoCode.class)
            .setOptions(NaftaProducerInfoCode.values.array(), null, false)
            .setToolTip("Information about the producer");
    }

    public DBString getEffectivePreferenceCriteriaCode()
    {
        return getPreferenceCriteriaCode().isSet() ? 
                getPreferenceCriteriaCode() : 
                ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getPreferenceCriteriaCode();
    }

    public static FieldDescription getPreferenceCriteriaCodeFieldDescription()
    {
        return new FieldDescription()
            .setDisplayName("Preference Criteria Code")
            .setProperty("preferenceCriteriaCode", DBString.class)
            .setEffectiveProperty("effectivePreferenceCriteriaCode", DBString.class)
            .setOptions(PreferenceCriteriaCode.domain, new DBString(), false)
            .setToolTip("Preference criteria code");
    }

    public DBString getEffectiveSchedulebCommodityCode()
    {
        return getSchedulebCommodityCode().isSet() ? 
                getSchedulebCommodityCode() : 
                ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getSchedulebCommodityCode();
    }

    public static FieldDescription getSchedulebCommodityCodeFieldDescription()
    {
        return new FieldDescription()
            .setDisplayName("ScheduleB Commodity Code")
            .setProperty("schedulebCommodityCode", DBString.class)
            .setEffectiveProperty("effectiveSchedulebCommodityCode", DBString.class)
            .setToolTip("A unique 10-digit commodity classification code for the item being exported. (To classify a commodity access the following Web page: http://www.census.gov/foreigntrade/ schedules/b/#search)..");
    }

    public DBString getEffectiveExportTypeCode()
    {
        return getExportTypeCode().isSet() ? 
                getExportTypeCode() : 
                ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getExportTypeCode();
    }

    /**
     * Each option label such as "D: Domestic" is paired, in order, with the one-letter DBString
     * that gets stored.
     */
    public static FieldDescription getExportTypeCodeFieldDescription()
    {
        return new FieldDescription()
            .setDisplayName("Export Type Code")
            .setProperty("exportTypeCode", DBString.class)
            .setEffectiveProperty("effectiveExportTypeCode", DBString.class)
            .setOptions(
                    new String[] {"D: Domestic", "F: Foreign", "M: Foreign Military"},
                    new Object[] {new DBString("D"), new DBString("F"), new DBString("M")}, new DBString(),
                    false)
            .setToolTip("Code indicating Domestic: Exports that have been produced, manufactured, or grown in the United States or Puerto Rico. " +
                            "This includes imported merchandise which has been enhanced in value or changed from the form in which imported by further manufacture or processing in the United States or Puerto Rico. " +
                            "Foreign: Merchandise that has entered the United States and is being exported again in the same condition as when imported. " +
                            "Foreign Military: Exported merchandise that is sold under the foreign military sales program");
    }

    public DBString getEffectiveCondition()
    {
        return getCondition().isSet() ? 
                getCondition() : 
                ItemDataList.getInstance().getDataOrEmpty(getPartNumber().toString()).getCondition();
    }

    public static FieldDescription getConditionFieldDescription()
    {
        return new FieldDescription()
            .setDisplayName("Condition")
            .setProperty("condition", DBString.class)
            .setEffectiveProperty("effectiveCondition", DBString.class)
            .setToolTip("Condition of this item. E.g.: New, Used etc.");
    }

    /**
     * Convenience overload that wraps the int in a DBInt; the move methods use it to update
     * quantities.
     */
    public void setQuantity(int quantity) {
        super.setQuantity(new DBInt(quantity));
    }

    /**
     * An empty commodity code counts as one package. Otherwise it counts the distinct box numbers
     * of every order item with an equal commodity code, this item included. Example: matching
     * items in boxes 1, 1 and 3 give 2. It reads the order field directly, so it needs an attached
     * order.
     */
    public int getNumberOfPackagesOfThisCommodity() {
        if(getCommodityCode().isEmpty()) {
            return 1;
        }
        HashSet<Integer> boxNumbers = new HashSet<Integer>();
        for(OrderItem item : order.getItems()) {
            if(item.getCommodityCode().equals(getCommodityCode())) {
                boxNumbers.add(item.getBoxNumber().asInt());
            }
        }
        return boxNumbers.size();
    }

    
    /**
     * Each row holds an effective property name, its type and the field description used to label
     * it. The rows are built once, when the class is initialized.
     */
    private static final Object [][] invoiceRequiredFields = new Object[][] {
        new Object[] {"EffectiveDescription", DBString.class, getDescriptionFieldDescription()}, 
        new Object[] {"EffectiveUnitPrice", DBMoney.class, getUnitPriceFieldDescription()}, 
        new Object[] {"EffectiveOriginCountryCode", DBString.class, getOriginCountryCodeFieldDescription()}};

    /**
     * Checks this item against the three invoice rows and returns the text produced by
     * FieldDescription.getRequiredFieldText.
     */
    public ArrayList<String> requiredFieldLinksForInvoice() {
        return FieldDescription.getRequiredFieldText(invoiceRequiredFields, this);
    }
    
    /**
     * Keeps the first occurrence of each part number, sorts the strings and joins them with ", ".
     * Example: B, A, B gives "A, B". The duplicate check scans the list, so its cost grows with
     * the square of the number of distinct part numbers.
     */
    public static String getPartNumbers (List<OrderItem> orderItems) {
        ArrayList<String> partNumberList = new ArrayList<String>();
        for (OrderItem item : orderItems) {
            // Items without a part number are skipped
            if (item.getPartNumber().isEmpty())
               continue;
            String partNumber = item.getPartNumber().toString();
            if (partNumberList.contains(partNumber) == false){
                partNumberList.add (partNumber);
            }
        }
        Collections.sort(partNumberList);
        return SUtility.join (partNumberList, ", ");
    }
    
    /**
     * Uses the raw description, not the effective one, so items that rely on the catalog
     * description are left out. It consumes the iterator passed in.
     */
    public static String getProductDescriptions (Iterator <OrderItem> orderItems) {
        ArrayList<String> productDescriptions = new ArrayList<String>();
        while (orderItems.hasNext()){
            OrderItem orderItem = orderItems.next();
            if (orderItem.getDescription().isEmpty() 
                    || productDescriptions.contains (orderItem.getDescription().toString())) 
                continue;
                
            productDescriptions.add (orderItem.getDescription().toString());
        }
        Collections.sort(productDescriptions);
        return SUtility.join (productDescriptions, ", ");
    }
    
    //get all the distinct product urls of the given orderItems, sorted and comma separated
    public static String getProductUrl (Iterator <OrderItem> orderItems) {
        ArrayList<String> productUrl = new ArrayList<String>();
        while (orderItems.hasNext()){
            OrderItem orderItem = orderItems.next();
            // Uses the effective URL, so catalog URLs are included. Empty values and repeats are
            // skipped before the sort.
            if (orderItem.getEffectiveUrl().isEmpty()
                    || productUrl.contains (orderItem.getEffectiveUrl().toString())) 
                continue;
                
            productUrl.add (orderItem.getEffectiveUrl().toString());
        }
        Collections.sort(productUrl);
        return SUtility.join (productUrl, ", ");
    }
    
    //get all the distinct product conditions of the given orderItems, sorted and comma separated
    public static String getProductCondition (Iterator <OrderItem> orderItems) {
        
        ArrayList<String> productCondition = new ArrayList<String>();
        while (orderItems.hasNext()){
            OrderItem orderItem = orderItems.next();
            // Uses the effective condition, so catalog conditions count, and consumes the iterator
            // just like the other helpers.
            if (orderItem.getEffectiveCondition().isEmpty()
                    || productCondition.contains (orderItem.getEffectiveCondition().toString())) 
                continue;
                
            productCondition.add (orderItem.getEffectiveCondition().toString());
        }
        
        Collections.sort(productCondition);
        return SUtility.join (productCondition, ", ");
    }
    
    /**
     * Compares by identity rather than equals, because equals can match a different item with the
     * same fields in the same box. It needs a box and order, and throws IllegalStateException when
     * the item is not among the order's items.
     */
    public int getIndexInTheOrder() {
        Order o = getBox().getOrder();
        for (int i = 0; i < o.getItemsBag().size(); i++) {
            if (this == o.getItem(i))
                return i;
        }
        
        throw new IllegalStateException("Item can't be found in the order items");
    }
}
