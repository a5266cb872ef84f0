/*
 * Provides an order-level inspector row whose name, nature, values, status, tool tip, drop-down
 * choices and children all come from a FieldDescription. The constructor builds an
 * InspectorRowBaseFromFieldDescription for this row, and each override shown forwards to it. Order
 * lookup, equality and the editability checks stay with OrderInspectorRow.
 */
package com.selsavio.data;

import com.selsavio.util.inspector.InspectorRowProvider;
import com.selsavio.util.inspector.InspectorRowStatus;

/**
 * An inspector row that provides its data / dynamic behavior based on a field
 * description. This is just a delegator class; real work is done using the
 * InspectorRowBaseFromFieldDescription as the delegate.
 */
public class OrderInspectorRowFromFieldDescription
	extends OrderInspectorRow
{
	private InspectorRowBaseFromFieldDescription delegate;
	
	public OrderInspectorRowFromFieldDescription(FieldDescription description)
	{
		// The delegate receives this row along with the description.
		delegate = new InspectorRowBaseFromFieldDescription(description, this);
	}

	@Override
	public String getName()
	{
		return delegate.getName();
	}

	@Override
	public String getNature()
	{
		return delegate.getNature();
	}

	@Override
	public Object getValue()
	{
		// getValue returns the delegate's editor value while getDisplayValue returns its display
		// value, so the edited and shown forms can differ.
		return delegate.getEditorValue();
	}
	
	@Override
	public Object getDisplayValue()
	{
		return delegate.getDisplayValue();
	}
	
	@Override
	public Class getValueClass()
	{
		return delegate.getValueClass();
	}

	@Override
	public boolean isSet()
	{
		return delegate.isSet();
	}

	@Override
	public void setValue(Object value)
	{
		delegate.setValue(value);
	}

	@Override
	public String getToolTip()
	{
		return delegate.getToolTip();
	}

	@Override
	public String[] getDropDownChoices()
	{
		return delegate.getDropDownChoices();
	}

	@Override
	public boolean isReadOnlyDropDown()
	{
		return delegate.isReadOnlyDropDown();
	}

	@Override
	public InspectorRowStatus getValueStatus()
	{
		return delegate.getValueStatus();
	}

	@Override
	public InspectorRowProvider[] getChildren()
	{
		return delegate.getChildren();
	}

	@Override
	public boolean hasChildren()
	{
		return delegate.hasChildren();
	}
}
