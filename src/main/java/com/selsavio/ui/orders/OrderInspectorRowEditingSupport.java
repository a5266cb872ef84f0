/*
 * Editing support that brackets each value write on an order row with the inspector buffer's lock
 * for that row's order: prepareToSetValue takes the lock and finishSetValue releases it.
 */
package com.selsavio.ui.orders;

import com.selsavio.data.OrderInspectorRow;
import com.selsavio.util.inspector.InspectorEditingSupport;
import com.selsavio.util.inspector.InspectorRowProvider;

import org.eclipse.jface.viewers.ColumnViewer;

class OrderInspectorRowEditingSupport
	extends InspectorEditingSupport
{
	public OrderInspectorRowEditingSupport(OrderInspector orderInspector,
	    ColumnViewer viewer)
	{
		super(orderInspector, viewer);
	}

	@Override
	protected void prepareToSetValue(InspectorRowProvider source)
	{
		// Non-order rows take no lock, and finishSetValue skips the release for them too, so the
		// take and release stay paired.
		if (!(source instanceof OrderInspectorRow))
			return;
		((OrderInspector)inspector).buffer
		    .getOrderLock(((OrderInspectorRow)source).getOrder());
	}

	@Override
	protected synchronized void finishSetValue(InspectorRowProvider source)
	{
		if (!(source instanceof OrderInspectorRow))
			return;
		((OrderInspector)inspector).buffer
		    .releaseOrderLock(((OrderInspectorRow)source).getOrder());
	}

	@Override
	public void deactivate()
	{
		// While the inherited ignore flag is set, the call is not passed on to the superclass.
		if (ignore)
			return;
		super.deactivate();
	}
}
