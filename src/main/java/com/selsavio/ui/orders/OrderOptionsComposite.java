/*
 * Builds a horizontal sash with a single-column "Boxes and Items" tree on the left and an
 * OrderOptionsRightComposite on the right. The panes are weighted 1 to 3 before restoreWeights
 * runs. A resize listener keeps the tree's one column as wide as the tree's client area.
 */
package com.selsavio.ui.orders;

import com.selsavio.ui.createorder.CreateOrderController;
import com.selsavio.util.gui.SSashForm;

import net.wireload.swtcallback.Callback;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class OrderOptionsComposite
	extends SSashForm
{
	private OrderOptionsRightComposite orderOptionsRightComposite;
	private TreeViewer boxItemTable;
	private Tree boxItemTableControl;

	/**
	 * Create the composite
	 * 
	 * @param parent
	 * @param style
	 */
	public OrderOptionsComposite(Composite parent, int style)
	{
		super("com.selsavio.ui.orders.OrderOptionsComposite12", parent, style);
		setOrientation(SWT.HORIZONTAL);

		final Composite boxItemTreeComposite = new Composite(this, SWT.NONE);
		final GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		boxItemTreeComposite.setLayout(gridLayout);

		boxItemTable = new TreeViewer(boxItemTreeComposite, SWT.FULL_SELECTION
		    | SWT.MULTI);
		// Level 2 expands the top-level entries so their children show.
		boxItemTable.setAutoExpandLevel(2);
		boxItemTableControl = boxItemTable.getTree();
		final GridData gd_boxItemTableControl = new GridData(SWT.FILL,
		    SWT.FILL, true, true);
		// The 176-pixel widthHint is the tree's preferred width within its one-column grid.
		gd_boxItemTableControl.widthHint = 176;
		boxItemTableControl.setLayoutData(gd_boxItemTableControl);
		boxItemTableControl.setLinesVisible(true);
		boxItemTableControl.setHeaderVisible(true);

		TreeColumn mainColumn = new TreeColumn(boxItemTableControl, SWT.NONE);
		// Users cannot resize the column, because handleResize sets its width on every resize of
		// the tree.
		mainColumn.setResizable(false);
		mainColumn.setText("Boxes and Items");

		orderOptionsRightComposite = new OrderOptionsRightComposite(this,
		    SWT.NONE);
		final GridData gd_orderOptionsRightComposite = new GridData(
		    SWT.FILL, SWT.FILL, true, true);
		orderOptionsRightComposite
		    .setLayoutData(gd_orderOptionsRightComposite);
		// Only the call is needed here; the returned instance is discarded.
		CreateOrderController.getInstance();

		// The 1:3 weights are set first, and restoreWeights may replace them.
		setWeights(new int[] { 1, 3 });

		restoreWeights();
		layout(true, true);
		// The handler is named by a string, so renaming handleResize breaks this binding without
		// any compile error.
		Callback.add(boxItemTableControl, SWT.Resize, this, "handleResize");
	}

	public void handleResize()
	{
		// Returns without change if the tree is gone, has other than exactly one column, or that
		// column is disposed, so resizes during disposal do nothing.
		if (boxItemTableControl == null || boxItemTableControl.isDisposed())
			return;
		if (boxItemTableControl.getColumnCount() != 1)
			return;
		final TreeColumn column = boxItemTableControl.getColumn(0);
		if (column == null || column.isDisposed())
			return;

		// The client area excludes the border and any vertical scrollbar, so the column fills the
		// visible width without a horizontal scrollbar.
		final int width = boxItemTableControl.getClientArea().width;
		column.setWidth(width);
	}

	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	protected TreeViewer getBoxItemTable()
	{
		return boxItemTable;
	}

	protected OrderOptionsRightComposite getOrderOptionsRightComposite()
	{
		return orderOptionsRightComposite;
	}
}
