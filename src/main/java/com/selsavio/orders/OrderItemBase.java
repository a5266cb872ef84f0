/*
 * Holds the stored fields of one order line item as database wrapper values, each read and
 * replaced through a getter and setter pair, and supplies static field descriptions that editors
 * use for a few of them. Every plain setter calls set() before replacing its field. The option
 * setter and the guarded quantity setter go through those plain setters, so they keep the same
 * order. The class is abstract and binds itself to the shared OrderItemPeer, whose property-name
 * array uses the property names defined here.
 */
package com.selsavio.orders;

import com.selsavio.data.FieldDescription;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBInt;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBWeight;

public abstract class OrderItemBase extends OrderBoxDatabaseModelEntry {
	/**
	 * Fields start as fresh empty wrappers, so getters return a non-null object until a setter
	 * stores null; setters keep the passed object itself.
	 */
	private DBString description = new DBString();
	private DBString taxable = new DBString();
	private DBInt quantity = new DBInt();
	private DBString itemid = new DBString();
	private DBString partNumber = new DBString();
	private DBMoney unitPrice = new DBMoney();
	private DBString url = new DBString();
	private DBString pickLocation = new DBString();
	private DBWeight unitWeight = new DBWeight();
	private DBString originCountryCode = new DBString();
	private DBBoolean jointProduction = new DBBoolean();
	private DBString commodityCode = new DBString();
	private DBString netcostCode = new DBString();
	private DBLong netcostBeginDate = new DBLong();
	
	private DBLong netcostEndDate = new DBLong();
	private DBString producerInfoCode = new DBString();
	private DBString preferenceCriteriaCode = new DBString();
	private DBString schedulebCommodityCode = new DBString();
	private DBString exportTypeCode = new DBString();
	private DBString condition = new DBString();
	public OrderItemBase() {
		// All items share the one OrderItemPeer from getInstance rather than building their own.
		super(OrderItemPeer.getInstance());
	}
	
	public void setDescription(DBString description) {
		set();
		this.description = description;
	}
	public DBString getDescription() {
		return description;
	}
	
	public void setTaxable(DBString taxable) {
		set();
		this.taxable = taxable;
	}
	public DBString getTaxable() {
		return taxable;
	}
	
	
	public void setQuantity(DBInt quantity) {
		set();
		this.quantity = quantity;
	}
	public DBInt getQuantity() {
		return quantity;
	}
	
	/**
	 * Stores the quantity only when quantity.asInt(0) is at least 1, e.g. 2 is stored while 0 or
	 * -3 is dropped without calling set(); a null argument throws NullPointerException.
	 */
	public void setAQuantity(DBInt quantity) {
		if (quantity.asInt(0)>=1) {
			setQuantity(quantity);
		}
	}
	public DBInt getAQuantity() {
		return getQuantity();
	}
	
	public static FieldDescription getQuantityFieldDescription() {
		// The property is aQuantity, the guarded accessor pair above, not quantity; the editor
		// value is a String, paired with the DBInt.fromString and DBInt.ToString("<not set>")
		// transformers.
		return new FieldDescription().
			setDisplayName("Quantity").
			setProperty("aQuantity", DBInt.class).
			setNatureOverride("OrderItem.quantity").
			setEditorValueClass(String.class).setEditorToPropertyTransformers(DBInt.fromString, new DBInt.ToString("<not set>")).
			setToolTip("The number of units in this line item");
	}	
	
	public void setItemId(DBString id) {
		set();
		this.itemid = id;
	}
	public DBString getItemId() {
		return itemid;
	}
	
	public void setPartNumber(DBString code) {
		set();
		this.partNumber = code;
	}
	public DBString getPartNumber() {
		return partNumber;
	}
	public static FieldDescription getPartNumberFieldDescription() {
		// The peer stores the partNumber property under the column named code.
		return new FieldDescription().setDisplayName("Part #").setProperty("partNumber", DBString.class).setToolTip("The part number of this line item");
	}
	
	public void setUnitPrice(DBMoney unitPrice) {
		set();
		this.unitPrice = unitPrice;
	}
	public DBMoney getUnitPrice() {
		return unitPrice;
	}

	public void setUrl(DBString url) {
		set();
		this.url = url;
	}
	public DBString getUrl() {
		return url;
	}
	
	public DBString getPickLocation() {
		return pickLocation;
	}
	public void setPickLocation(DBString pickLocation) {
		set();
		this.pickLocation = pickLocation;
	}

	public void setUnitWeight(DBWeight unitWeight) {
		set();
		this.unitWeight = unitWeight;
	}
	public DBWeight getUnitWeight() {
		return unitWeight;
	}

	/*
	 * Customs additional fields:
	 */
	public DBString getOriginCountryCode() {
		return originCountryCode;
	}
	public void setOriginCountryCode(DBString originCountryCode) {
		set();
		this.originCountryCode = originCountryCode;
	}
	
	public DBBoolean getJointProduction() {
		return jointProduction;
	}
	public void setJointProduction(DBBoolean jointProduction) {
		set();
		this.jointProduction = jointProduction;
	}
	
	public DBString getCommodityCode() {
		return commodityCode;
	}
	public void setCommodityCode(DBString commodityCode) {
		set();
		this.commodityCode = commodityCode;
	}
	
	public DBString getNetcostCode() {
		return netcostCode;
	}
	public void setNetcostCode(DBString netCostCode) {
		set();
		this.netcostCode = netCostCode;
	}
	
	public DBLong getNetcostBeginDate() {
		return netcostBeginDate;
	}
	public void setNetcostBeginDate(DBLong netcostBeginDate) {
		set();
		this.netcostBeginDate = netcostBeginDate;
	}
	
	public DBLong getNetcostEndDate() {
		return netcostEndDate;
	}
	public void setNetcostEndDate(DBLong netcostEndDate) {
		set();
		this.netcostEndDate = netcostEndDate;
	}
	
	public DBString getProducerInfoCode() {
		return producerInfoCode;
	}
	public void setProducerInfoCode(DBString producerInfoCode) {
		set();
		this.producerInfoCode = producerInfoCode;
	}
	
	public NaftaProducerInfoCode getProducerInfoCodeOption() {
		// Looks up the entry whose code matches the stored string through
		// NaftaProducerInfoCode.values.getByCode and casts it.
		return (NaftaProducerInfoCode)NaftaProducerInfoCode.values.getByCode(getProducerInfoCode());
	}
	public void setProducerInfoCodeOption(NaftaProducerInfoCode producerInfoCode) {
		// A null option stores a DBString built from null rather than leaving the field unchanged;
		// otherwise the option's code is stored, and set() runs either way through
		// setProducerInfoCode.
		setProducerInfoCode(new DBString(producerInfoCode!=null?producerInfoCode.code:null));
	}
	
	public DBString getPreferenceCriteriaCode() {
		return preferenceCriteriaCode;
	}
	public void setPreferenceCriteriaCode(DBString preferenceCriteriaCode) {
		set();
		this.preferenceCriteriaCode = preferenceCriteriaCode;
	}
	
	public DBString getSchedulebCommodityCode() {
		return schedulebCommodityCode;
	}
	public void setSchedulebCommodityCode(DBString schedulebCommodityCode) {
		set();
		this.schedulebCommodityCode = schedulebCommodityCode;
	}
	
	public DBString getExportTypeCode() {
		return exportTypeCode;
	}
	public void setExportTypeCode(DBString exportTypeCode) {
		set();
		this.exportTypeCode = exportTypeCode;
	}	
	
	public DBString getCondition() {
		return condition;
	}
	public void setCondition(DBString condition) {
		set();
		this.condition = condition;
	}	
	public static FieldDescription getConditionFieldDescription() {
		// The peer maps this condition property to the column condition_, not condition.
		return new FieldDescription().setDisplayName("Condition").setProperty("condition", DBString.class).setToolTip("Condition of this item. E.g.: New, Used etc.");
	}	
	
}
