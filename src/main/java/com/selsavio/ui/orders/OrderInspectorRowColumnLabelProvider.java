/*
 * Column label provider for the order inspector that adds nothing to
 * InspectorRowColumnLabelProvider and passes its arguments straight to it.
 */
package com.selsavio.ui.orders;

import com.selsavio.util.inspector.Inspector;
import com.selsavio.util.inspector.InspectorRowColumnLabelProvider;

import org.eclipse.jface.viewers.ColumnViewer;

class OrderInspectorRowColumnLabelProvider
	extends InspectorRowColumnLabelProvider
{
	public OrderInspectorRowColumnLabelProvider(Inspector inspector,
	    int columnIndex, final ColumnViewer treeViewer)
	{
		super(inspector, columnIndex, treeViewer);
	}
}
