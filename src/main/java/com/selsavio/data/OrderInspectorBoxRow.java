package com.selsavio.data;

import com.selsavio.orders.OrderBox;

/**
 * Abstract base class for order box info rows.
 */
public abstract class OrderInspectorBoxRow extends OrderInspectorRow
{
	/**
	 * Only the number is kept, so getBox looks the box up on the order each time.
	 */
	private int boxNumber;

	public void setOrderBox(OrderBox box)
	{
		// box must not be null.
		setOrderBoxNumber(box.getBoxNumber().asInt());
	}
	
	public void setOrderBoxNumber(int boxNumber)
	{
		this.boxNumber = boxNumber;
	}
	
	/**
	 * @return the box of the order that this row represents
	 */
	public OrderBox getBox()
	{
		if( getOrder() == null )
			return null;
		return getOrder().getBox(boxNumber);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if( !super.equals(obj) )
			return false;
		OrderInspectorBoxRow iobj = (OrderInspectorBoxRow)obj;
		if( (this.getBox() == null) != (iobj.getBox() == null) )
			return false;
		
		// Equal only when both boxes are null or both are equal.
		return this.getBox() == null || this.getBox().equals( iobj.getBox() );
	}
	
	
	@Override
	public Object getTargetObject()
	{
		// Editable conditions on box rows are therefore evaluated against the box, not the order.
		return getBox();
	}
	
}
