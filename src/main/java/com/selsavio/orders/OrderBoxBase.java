/*
 * Models one shipping box of an order. It holds the box's stored columns (ship time, tracking
 * number, actual ship cost, weight, container ID and dimensions), plus ship options, custom fields
 * and items that are kept as dependent children of the box. Every setter calls set() before
 * changing state. The setters for options, custom fields and items unregister the old children
 * with removeModelEntryDependentChild before registering the new ones, so the child list follows
 * what the box holds. The item and custom-field bag getters return the result of clone() on the
 * bag rather than the field itself. clone and cloneWithItems differ mainly in whether items are
 * shared or copied through each item's cloneToBox.
 */
package com.selsavio.orders;

import com.selsavio.config.Preferences;
import com.selsavio.data.FieldDescription;
import com.selsavio.util.Bag;
import com.selsavio.util.DBLength;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBWeight;

import java.util.Iterator;

public abstract class OrderBoxBase extends OrderBoxDatabaseModelEntry {
	private DBLong shipTime;
	private DBString trackingNumber;
	private DBMoney shipCost;
	private DBWeight weight;
	private DBLong containerID;
	private DBLength containerLength;
	private DBLength containerWidth;
	private DBLength containerHeight;
	/**
	 * Transient, like the two bags below. None of these three appears in the column list of
	 * OrderBoxPeer; each is registered as a dependent child instead.
	 */
	private transient OrderBoxShipOptions options;
	private transient Bag<OrderBoxCustomField> customFields = new Bag<OrderBoxCustomField>();
	private transient Bag<OrderItem> items = new Bag<OrderItem>();
	
	public OrderBoxBase() {
		super(OrderBoxPeer.getInstance());

		setShipTime(new DBLong());
		setTrackingNumber(new DBString());
		setActualShipCost(new DBMoney());
		setWeight(new DBWeight());
		setOptions(new OrderBoxShipOptions());
		// The container ID starts at 1, while the other DB values start from their no-argument
		// constructors.
		setContainerID(new DBLong(1L));
		setContainerLength(new DBLength());
		setContainerWidth(new DBLength());
		setContainerHeight(new DBLength());
	}
	/**
	 * Returns a copy of this OrderBox with all member variables filled in, including
	 * member variables which are themselves objects. The items in this box are of
	 * type reference and are not so cloned.
	 */
	@Override
	public Object clone() {
		// The copy is built through the setters, so the new box registers the same item and
		// custom-field objects as its own dependent children. Ship time, tracking number, cost,
		// weight, options and container values get their own clones.
		OrderBox newBox = new OrderBox();
		newBox.setBoxNumber(getBoxNumber());
		newBox.setShipTime( (DBLong)getShipTime().clone() );
		newBox.setTrackingNumber( (DBString)getTrackingNumber().clone() );
		newBox.setItemsBag(getItemsBag());
		newBox.setActualShipCost( (DBMoney)getActualShipCost().clone() );
		newBox.setWeight( (DBWeight)getWeight().clone() );
		newBox.setOptions( (OrderBoxShipOptions)getOptions().clone() );
		newBox.setCustomFieldsBag(getCustomFieldsBag());
		newBox.setContainerID((DBLong)getContainerID().clone() );
		newBox.setContainerLength(getContainerLength().clone());
		newBox.setContainerWidth(getContainerWidth().clone());
		newBox.setContainerHeight(getContainerHeight().clone());
		return newBox;
	}
	
	/**
	 * Returns a copy of this OrderBox with all member variables filled in, including
	 * member variables which are themselves objects. The items in this box are of
	 * type value and are so cloned.
	 */

	public OrderBox cloneWithItems() {
		OrderBox newBox = new OrderBox();
		newBox.setBoxNumber(getBoxNumber());
		newBox.setShipTime((DBLong)getShipTime().clone());
		newBox.setTrackingNumber((DBString)getTrackingNumber().clone());
		newBox.setItemsBag(new Bag<OrderItem>());  //This takes care of dependent children. 
		
		// The new bag starts empty, so the items in newBox are whatever each item's cloneToBox
		// adds to it.
		for(Iterator<OrderItem> itemIterator = getItemsBag().iterator(); itemIterator.hasNext();) {
			OrderItem item = itemIterator.next();
			item.cloneToBox(newBox);
		}
		newBox.setActualShipCost( getActualShipCost() );
		newBox.setWeight( (DBWeight)getWeight().clone() );
		newBox.setOptions((OrderBoxShipOptions)getOptions().clone() );
		newBox.setCustomFieldsBag(getCustomFieldsBag());
		newBox.setContainerID( (DBLong)getContainerID().clone() );
		newBox.setContainerLength(getContainerLength().clone());
		newBox.setContainerWidth(getContainerWidth().clone());
		newBox.setContainerHeight(getContainerHeight().clone());
		return newBox;
	}
	
	@Override
	public boolean equals(Object o) {
		// The other object must be an OrderBox, and every field is compared, including the item
		// and custom-field bags by their own equals. Two boxes with the same values but different
		// item lists are therefore unequal.
		if ( ! (o instanceof OrderBox) )
			return false;
		OrderBox other = (OrderBox)o;
		boolean r =
			getBoxNumber().equals(other.getBoxNumber()) &&
			getShipTime().equals(other.getShipTime()) &&
			getTrackingNumber().equals(other.getTrackingNumber()) &&
			getItemsBag().equals(other.getItemsBag()) &&
			getActualShipCost().equals(other.getActualShipCost()) &&
			getWeight().equals(other.getWeight()) &&
			getOptions().equals(other.getOptions()) &&
			getCustomFieldsBag().equals(other.getCustomFieldsBag()) &&
			getContainerID().equals(other.getContainerID()) &&
			getContainerLength().equals(other.getContainerLength()) &&
			getContainerWidth().equals(other.getContainerWidth()) &&
			getContainerHeight().equals(other.getContainerHeight());
		return r;
	}

	public DBLong getContainerID(){
		return containerID;
	}
	
	public void setContainerID(DBLong containerID){
		// Unlike the other setters, this goes through setIfNeeded with the property name instead
		// of calling set() and assigning the field directly.
		setIfNeeded("containerID", containerID);
	}

	public DBLength getContainerLength() {
		return containerLength;
	}

	public void setContainerLength(DBLength length) {
		set();
		this.containerLength = length;
	}

	public DBLength getContainerWidth() {
		return containerWidth;
	}

	public void setContainerWidth(DBLength width) {
		set();
		this.containerWidth = width;
	}

	public DBLength getContainerHeight() {
		return containerHeight;
	}

	public void setContainerHeight(DBLength height) {
		set();
		this.containerHeight = height;
	}
	
	/**
	 * Matches by reference (==), not equals, so an equal but distinct item is not removed. Only
	 * the first match is removed and unregistered as a dependent child. set() runs before the
	 * search, even when nothing is found and false is returned.
	 */
	public boolean removeItemInstance(OrderItem item) {
		set();
		for(int i = 0; i < items.size(); i++) {
			if(items.get(i) == item) {
				removeModelEntryDependentChild(item);
				items.remove(i);
				return true;
			}				
		}
		return false;
	}
	
	public void addItem(OrderItem item){
		set();
		// There is no duplicate check: adding the same item twice stores it twice and registers it
		// twice.
		items.add(item);
		addModelEntryDependentChild(item);
	}

	public DBLong getShipTime() {
		return shipTime;
	}
	
	public void setShipTime(DBLong shipTime) {
		set();
		this.shipTime = shipTime;
	}
	
	public DBString getTrackingNumber() {
		return trackingNumber;
	}
	
	public void setTrackingNumber(DBString trackingNumber) {
		set();
		this.trackingNumber = trackingNumber;
	}
	
	public DBMoney getActualShipCost() {
		return shipCost;
	}
	
	public void setActualShipCost(DBMoney shipCost) {
		set();
		this.shipCost = shipCost;
	}

	public DBWeight getWeight() {
		return weight;
	}

	public void setWeight(DBWeight nWeight) {
		set();
		this.weight = nWeight;
	}

    public static FieldDescription getWeightFieldDescription() {
		// The unit is read from Preferences on each call, so the editor converts with the unit in
		// force when the description is built. The editor edits a String that FromString and
		// ToString translate, and "<not set>" is passed to ToString.
		DBWeight.Unit unit = Preferences.getInstance().getWeightUnits();
        return new FieldDescription()
            .setDisplayName("Override Weight")
                .setProperty("weight", DBWeight.class)
                .setEditorValueClass(String.class)
                .setEditorToPropertyTransformers(new DBWeight.FromString(unit), new DBWeight.ToString(unit, "<not set>"));
    }
	
	/**
	 * Public accessor for the protected getOptions.
	 */
	public OrderBoxShipOptions getShipOptions() {
		return getOptions();
	}
	
	public void setOptions(OrderBoxShipOptions options) {
		set();
		// Null is allowed on both sides: the old options are unregistered only if present, and a
		// null replacement leaves no options child registered.
		if(this.options != null)
			removeModelEntryDependentChild(this.options);
		this.options = options;
		if(this.options != null)
			addModelEntryDependentChild(this.options);
	}
	protected OrderBoxShipOptions getOptions() { return this.options; }
	
	public void setCustomFields(OrderBoxCustomField[] someCustomFields) {
		setCustomFieldsBag(new Bag<OrderBoxCustomField>(someCustomFields));
	}
	
	/**
	 * The given bag itself is stored, not copied, so the caller keeps a live handle on it. Old
	 * fields are unregistered before the swap and the new ones registered after it.
	 */
	public synchronized void setCustomFieldsBag(Bag<OrderBoxCustomField> newCustomFields) {
		set();
		for(OrderBoxCustomField cf : customFields)
			removeModelEntryDependentChild(cf);
		customFields = newCustomFields;
		for(OrderBoxCustomField cf : customFields)
			addModelEntryDependentChild(cf);
	}
	
	/**
	 * Builds the array from the field directly, whereas getItems goes through getItemsBag.
	 */
	public OrderBoxCustomField[] getCustomFields() { return customFields.toArray(new OrderBoxCustomField[0]); }
	public Bag<OrderBoxCustomField> getCustomFieldsBag() { return (Bag<OrderBoxCustomField>)customFields.clone(); }
	
	public void setItems(OrderItem[] items) {
		setItemsBag(new Bag<OrderItem>(items));
	}
	
	/**
	 * Same swap as setCustomFieldsBag: unregister each current item, store the given bag itself,
	 * then register each new item.
	 */
	public void setItemsBag(Bag<OrderItem> newItems) {
		set();
		for(OrderItem item : items)
			removeModelEntryDependentChild(item);
		items = newItems;
		for(OrderItem item : items)
			addModelEntryDependentChild(item);
	}
	
	public OrderItem[] getItems()
	{
		return getItemsBag().toArray(new OrderItem[0]);
	}
	
	public Bag<OrderItem> getItemsBag() { return (Bag<OrderItem>)items.clone(); }
	
}
