/*
 * Feeds an order inspector whose input is an array of order keys. For each row kind in a fresh
 * OrderInspectorRowSet, getAllElements builds one row per order found in OrderBuffer, so each
 * returned group holds the same row kind across all selected orders. inputChanged stores the same
 * array in inputIds, and isEditable reads it, so isEditable depends on inputChanged having run
 * first.
 */
package com.selsavio.ui.orders;

import com.selsavio.data.OrderBuffer;
import com.selsavio.data.OrderInspectorRow;
import com.selsavio.orders.Order;
import com.selsavio.util.inspector.InspectorModel;
import com.selsavio.util.inspector.InspectorRowProvider;

import java.util.ArrayList;

import org.eclipse.jface.viewers.Viewer;

public class OrderInspectorModel
	extends InspectorModel
{
	long[] inputIds;
	
	public OrderInspectorModel(String identifier)
	{
		super(identifier);
	}

	@Override
	public synchronized ArrayList<ArrayList<InspectorRowProvider>> getAllElements(
		    Object inputElement)
	{
		ArrayList<ArrayList<InspectorRowProvider>> r
		    = new ArrayList<ArrayList<InspectorRowProvider>>();
		if (inputElement == null)
			return r;
		long[] ids = (long[])inputElement;
		if (ids.length == 0)
			return r;
		// baseRows only supplies the row count. Each order gets its own fresh row set, so rows set
		// to different orders are distinct objects.
		OrderInspectorRowSet baseRows = new OrderInspectorRowSet();
		for (int i = 0; i < baseRows.rows.length; i++)
		{
			ArrayList<InspectorRowProvider> inputedRows
			    = new ArrayList<InspectorRowProvider>();
			for (long id : ids)
			{
				OrderInspectorRowSet rs = new OrderInspectorRowSet();
				Order o = OrderBuffer.getInstance().getOrderByPK(id);
				// Keys with no buffered order are skipped, and a group with no rows is left out.
				// With keys {5, 9} where only 9 is found, every group holds one row.
				if (o != null)
				{
					rs.rows[i].setOrder(o);
					inputedRows.add(rs.rows[i]);
				}
			}
			if (inputedRows.size() > 0)
				r.add(inputedRows);
		}
		return r;
	}
	@Override
	public boolean isEditable()
	{
		OrderBuffer buffer = OrderBuffer.getInstance();
		// One missing or not effectively editable order makes the whole selection read-only; an
		// empty array yields true.
		for (long id : inputIds)
		{
			Order o = buffer.getOrderByPK(id);
			if (o == null)
				return false;
			if (!o.isEditableEffective())
				return false;
		}
		return true;
	}

	@Override
	public ArrayList<String> getAvailableViewTypes()
	{
		OrderInspectorRowSet rs = new OrderInspectorRowSet();
		ArrayList<String> r = new ArrayList<String>();
		for (OrderInspectorRow row : rs.rows)
		{
			// Repeated row names are kept once, in first-seen order.
			if (!r.contains(row.getName()))
				r.add(row.getName());
		}
		return r;
	}

	@Override
	public ArrayList<String> getDefaultViewTypes()
	{
		OrderInspectorRowSet rs = new OrderInspectorRowSet();
		ArrayList<String> r = new ArrayList<String>();
		for (OrderInspectorRow row : rs.defaultRows)
		{
			if (!r.contains(row.getName()))
				r.add(row.getName());
		}
		return r;
	}

	@Override
	public synchronized void inputChanged(Viewer viewer, Object oldInput,
	    Object newInput)
	{
		super.inputChanged(viewer, oldInput, newInput);
		inputIds = (long[])newInput;
	}
}
