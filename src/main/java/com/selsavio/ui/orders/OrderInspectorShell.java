/*
 * Builds the order inspector window: a hidden wrapping hint label, a two-column property/value
 * tree below it, and a bar of six flat icon buttons at the bottom. setInpectorIsVisible and
 * setUnavailableHint swap between the tree and the hint. Each resets both controls' layout data
 * and visibility, then calls layout. Listeners are not attached here; other code reaches the
 * widgets through the protected getters. main opens the shell on its own in a debug SWT thread
 * with a sample hint.
 */
package com.selsavio.ui.orders;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.util.Native;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class OrderInspectorShell
	extends Shell
{
	/**
	 * The width passed to setSize in createContents.
	 */
	public static final int DEFAULT_WIDTH = 380;
	private Button helpButton;
	private Button viewOptionsButton;
	private Button nextOrderButton;
	private Button previousOrderButton;
	private Button removeBoxButton;
	private Button addBoxButton;
	private Tree tree;
	private TreeViewer treeViewer;
	protected TreeColumn valueTableColumn;
	protected TreeColumn propertyTableColumn;
	private Label hintText;

	/**
	 * Launch the application
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
		// The shell is built and its event loop run inside the Runnable handed to SwtThread. main
		// then joins that thread, so it returns only after the loop ends.
		SwtThread.launchInDebugEnvironment(new Runnable() {
			public void run()
			{
				Display display = SwtThread.getDisplay();
				OrderInspectorShell shell = new OrderInspectorShell(null,
				    SWT.SHELL_TRIM);
				shell.open();
				shell.layout();
				shell
				    .setUnavailableHint("Only 200 orders can be batch edited at a time. "
				        + "Select fewer orders to use the inspector.");
				// Dispatches pending events and sleeps when none are queued, until the shell is
				// closed.
				while (!shell.isDisposed())
				{
					if (!display.readAndDispatch())
						display.sleep();
				}
			}

		});
		try
		{
			SwtThread.getInstance().join();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	private GridData notVisibleGridData()
	{
		// GridData(1, 1) sets one-pixel width and height hints. GridLayout still gives invisible
		// controls a cell, so this shrinks a hidden control's cell to almost nothing.
		return new GridData(1, 1);
	}

	private GridData hintVisibleGridData()
	{
		// Centred and grabbing spare space in both directions, so the hint sits in the middle of
		// the area the tree would otherwise fill.
		GridData hintText_gd = new GridData(SWT.CENTER, SWT.CENTER, true,
		    true);
		hintText_gd.horizontalIndent = 20;
		hintText_gd.minimumHeight = 1;
		return hintText_gd;
	}
	private GridData treeGridData()
	{
		return new GridData(SWT.FILL, SWT.FILL, true, true);
	}
	public void setInpectorIsVisible()
	{
		hintText.setText("");
		// Zeroing the label and giving it the 1x1 data, while the tree takes the fill data, hands
		// the spare space back to the tree.
		hintText.setSize(0, 0);
		hintText.setLayoutData(notVisibleGridData());
		hintText.setVisible(false);
		getTreeViewer().getTree().setLayoutData(treeGridData());
		getTreeViewer().getTree().setVisible(true);
		// Changing layout data does not move anything by itself; layout() applies the new data.
		layout();
	}
	public void setUnavailableHint(String text)
	{
		hintText.setText(text);
		hintText.setLayoutData(hintVisibleGridData());
		hintText.setVisible(true);
		// This mirrors setInpectorIsVisible, with the hint taking the space and the tree shrunk to
		// a 1x1 cell.
		getTreeViewer().getTree().setVisible(false);
		getTreeViewer().getTree().setLayoutData(notVisibleGridData());
		layout();
	}
	/**
	 * Create the shell
	 * 
	 * @param parent
	 * @param style
	 */
	public OrderInspectorShell(Shell parent, int style)
	{
		super(parent, style);
		// createContents adds the children first. The GridLayout set afterwards places them in
		// creation order: hint label, tree, then button bar.
		createContents();
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginBottom = 10;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);
	}

	/**
	 * Create contents of the window
	 */
	protected void createContents()
	{
		setText("Order Inspector");
		// The width comes from DEFAULT_WIDTH; the 500-pixel height is fixed here.
		setSize(DEFAULT_WIDTH, 500);
		setImage(MainFrame.getIcon());
		hintText = new Label(this, SWT.WRAP);
		hintText.setText("");
		GridData hintText_gd = notVisibleGridData();
		hintText.setLayoutData(hintText_gd);
		hintText.setVisible(false);

		// Hash lookup is off and auto-expansion is level 0. Content and label providers are not
		// set here.
		treeViewer = new TreeViewer(this, SWT.FULL_SELECTION);
		treeViewer.setAutoExpandLevel(0);
		treeViewer.setUseHashlookup(false);
		tree = treeViewer.getTree();
		tree.setLinesVisible(true);
		tree.setHeaderVisible(true);
		tree.setLayoutData(treeGridData());

		propertyTableColumn = new TreeColumn(tree, SWT.NONE);
		propertyTableColumn.setWidth(160);
		// On macOS the property column is narrowed from 160 to 140 pixels.
		if (Native.isMac())
			propertyTableColumn.setWidth(140);
		propertyTableColumn.setText("Property");

		valueTableColumn = new TreeColumn(tree, SWT.NONE);
		valueTableColumn.setWidth(170);
		valueTableColumn.setText("Value");

		Composite composite = new Composite(this, SWT.NONE);
		GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, true,
		    false);
		gd_composite.verticalIndent = 5;
		composite.setLayoutData(gd_composite);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 10;
		gridLayout.horizontalSpacing = 0;
		// Six columns put the six buttons in one row. Help and remove-box grab the spare width and
		// are left-aligned, and previous is right-aligned. This leaves view options and help at
		// the left, the box buttons in the middle, and previous/next at the right.
		gridLayout.numColumns = 6;
		composite.setLayout(gridLayout);

		viewOptionsButton = new Button(composite, SWT.FLAT);
		viewOptionsButton.setToolTipText("Inspector View Options");
		GridData gd_viewOptionsButton = new GridData();
		viewOptionsButton.setLayoutData(gd_viewOptionsButton);
		viewOptionsButton.setImage(SWTResourceManager.getImage(
		    OrderInspectorShell.class, "EQ-16.png"));

		helpButton = new Button(composite, SWT.FLAT);
		helpButton.setToolTipText("Inspector help");
		helpButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,
		    false));
		helpButton.setImage(SWTResourceManager.getImage(
		    OrderInspectorShell.class, "Help.png"));

		addBoxButton = new Button(composite, SWT.FLAT);
		addBoxButton.setToolTipText("Add a new box");
		addBoxButton.setImage(SWTResourceManager.getImage(
		    OrderInspectorShell.class, "Box-(Add)-16.png"));

		removeBoxButton = new Button(composite, SWT.FLAT);
		removeBoxButton.setToolTipText("Remove the selected box");
		GridData gd_removeBoxButton = new GridData(SWT.LEFT, SWT.CENTER,
		    true, false);
		removeBoxButton.setLayoutData(gd_removeBoxButton);
		removeBoxButton.setImage(SWTResourceManager.getImage(
		    OrderInspectorShell.class, "Box-(Remove)-16.png"));

		previousOrderButton = new Button(composite, SWT.FLAT);
		previousOrderButton.setToolTipText("View the previous order");
		previousOrderButton.setImage(SWTResourceManager.getImage(
		    OrderInspectorShell.class, "Up_15.png"));
		// The RIGHT alignment only takes effect because the remove-box cell before it grabs width.
		GridData gd_previousOrderButton = new GridData(SWT.RIGHT, SWT.CENTER,
		    false, false);
		previousOrderButton.setLayoutData(gd_previousOrderButton);

		nextOrderButton = new Button(composite, SWT.FLAT);
		nextOrderButton.setToolTipText("View the next order");
		nextOrderButton.setLayoutData(new GridData());
		nextOrderButton.setImage(SWTResourceManager.getImage(
		    OrderInspectorShell.class, "Down_15.png"));
	}

	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}
	protected Button getAddBoxButton()
	{
		return addBoxButton;
	}
	protected Button getRemoveBoxButton()
	{
		return removeBoxButton;
	}

	protected Button getPreviousOrderButton()
	{
		return previousOrderButton;
	}
	protected Button getNextOrderButton()
	{
		return nextOrderButton;
	}

	protected TreeViewer getTreeViewer()
	{
		return treeViewer;
	}

	protected Button getViewOptionsButton()
	{
		return viewOptionsButton;
	}

	protected Button getHelpButton()
	{
		return helpButton;
	}
}
