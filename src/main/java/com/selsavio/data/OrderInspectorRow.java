package com.selsavio.data;

import com.selsavio.data.criteria.Criteria;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderDataStatus;
import com.selsavio.util.inspector.InspectorRowProvider;
import com.selsavio.util.inspector.InspectorRowStatus;

/**
 * Basic representation of a row used to display order data.
 */
public abstract class OrderInspectorRow
	extends InspectorRowProvider
{
	protected static final int ZERO = 0;
	protected static final String EMPTY_STRING = "";
	public static final String VALUE_NOT_SET = "<not set>";

	/** PK of the order that this row represents */
	private long orderId;

	/** 
	 * If this field is set, it is returned as the order instead of looking it
	 * up by its PK. Used for orders that have no PK yet.
	 */
	private transient Order currentOrder;

	/** Criteria that if false then the row won't be editable */
	protected Criteria editableCondition;
	
	/**
	 * Sets the order to this row
	 * 
	 * @param o
	 *            the represented order
	 */
	public void setOrder(Order o)
	{
		// Clears any earlier order first, so a null argument leaves the row with PK -1 and no
		// direct reference.
		this.setOrderPk(-1);
		if( o == null )
			return;

		// A trueid of -1 means the order has no PK yet, so it cannot be looked up in OrderBuffer.
		if( o.getTrueIdLong() == -1 ) {
			// the order has not been inserted yet, so keep a direct reference
			currentOrder = o;
		}
		else {
			this.setOrderPk(o.getTrueIdLong());
		}

		// A stored order must resolve through OrderBuffer by PK. If it does not, this throws after
		// the PK has already been set.
		if( this.getOrder() == null ) {
			throw new IllegalArgumentException("Order doesn't exist "
					+ o.getTrueIdLong());
		}
	}
	
	private void setOrderPk(long trueid)
	{
		// Setting a PK drops the direct reference, so only one of the two sources is ever active.
		currentOrder = null;
		orderId = trueid;
	}

	/**
	 * Returns the order that this row represents
	 */
	public Order getOrder()
	{
		if( currentOrder != null )
			return currentOrder;

		// Looked up on every call, so the row follows the buffer's current copy of the order.
		return OrderBuffer.getInstance().getOrderByPK(orderId);
	}

	public boolean isEditable()
	{
		// Order checks come first; isEditableSpecific runs only for an existing, effectively
		// editable order.
		if( getOrder() == null )
			return false;
		if (!getOrder().isEditableEffective())
			return false;
		return isEditableSpecific();
	}
	
	@Override
	public InspectorRowStatus getValueStatus()
	{
		// A status not listed here maps to NORMAL. A null status throws NullPointerException in
		// the switch.
		switch( getValueOrderStatus() ) {
		case NORMAL:
			return InspectorRowStatus.NORMAL;
		case WARNING:
			return InspectorRowStatus.WARNING;
		case ERRONEOUS:
			return InspectorRowStatus.ERRONEOUS;
		}
		
		return InspectorRowStatus.NORMAL;
	}

	/**
	 * @see #getValueStatus()
	 */
	public OrderDataStatus getValueOrderStatus()
	{
		return OrderDataStatus.NORMAL;
	}

	@Override
	public boolean equals(Object obj)
	{
		if( obj == null )
			return false;
		// Requires the exact same class, so subclasses can cast obj safely after calling this.
		if( ! (this.getClass().equals( obj.getClass() )) )
			return false;
		OrderInspectorRow iobj = (OrderInspectorRow)obj;

		// Parent and order must both match, and null matches only null.
		if( (this.getParent() == null) != (iobj.getParent() == null) )
			return false;
		if( this.getParent() != null && !this.getParent().equals( iobj.getParent() ) )
			return false;

		if( (this.getOrder() == null) != (iobj.getOrder() == null) )
			return false;
		if( this.getOrder() != null && !this.getOrder().equals( iobj.getOrder() ) )
			return false;

		return true;
	}

	/**
	 * Sets the criteria that decides whether this row is editable, used by
	 * the default isEditableSpecific().
	 */
	public OrderInspectorRow setEditableCondition(Criteria editableCondition)
	{
		this.editableCondition = editableCondition;
		// Returns this so the call can be chained after construction.
		return this;
	}

	public Object getTargetObject()
	{
		return this.getOrder();
	}

	/**
	 * A method that derived class can implement, based off other rows (e.g.
	 * depend on country, weight etc to be set and/or have some value). This
	 * shouldn't depend on whether the order is locked. An easy way to use this
	 * method, is to use the {@link #setEditableCondition(Criteria)} method to
	 * set the editable condition.<br>
	 * <b> If you don't override this method, you have to assign a workable
	 * criteria on each row.</b>
	 */
	@Override
	protected boolean isEditableSpecific()
	{
		// Tested against getTargetObject, so box rows check the box and other rows check the
		// order.
		if( editableCondition != null )
			return editableCondition.matches(getTargetObject());

		// A row with neither an override nor a condition fails the first time its editability is
		// asked.
		throw new RuntimeException("Either implement isEditableSpecific for "
				+ getClass() + " or use setEditableCondition");
	}
	@Override
	public InspectorRowStatus getWeightStatus()
	{
		switch( getCalculatedWeightStatus() ) {
		case NORMAL:
			return InspectorRowStatus.NORMAL;
		case WARNING:
			return InspectorRowStatus.WARNING;
		case ERRONEOUS:
			return InspectorRowStatus.ERRONEOUS;
		}
		
		return InspectorRowStatus.NORMAL;
	}
	
	/**
	 * The status used to show the calculated weight; a warning by default.
	 * @see #getWeightStatus()
	 */
	public OrderDataStatus getCalculatedWeightStatus()
	{
		// The calculated weight shows as a warning unless a subclass overrides this.
		return OrderDataStatus.WARNING;
	}
}
