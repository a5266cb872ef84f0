/*
 * Builds the SWT window for the address book import dialog and exposes its widgets through
 * getters; the controller attaches every behaviour and fills the table. The content sits in a
 * five-column grid whose rows are the icon and instructions, a spacer, the format caption, the map
 * table, the map buttons, another spacer and the Import button in the last column. A main method
 * opens the shell on its own with an event loop, so the layout can be tried out.
 */
package com.selsavio.ui.addressbook;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.ui.importmapdialog.ImportMapDialog;
import com.selsavio.util.Native;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Shell for choosing an address book format and importing an address book.
 */
public class AddressBookImportShell extends Shell
{

	private Button importButton;
	/**
	 * Spelled newMapButon both here and in its getter, so callers must use that spelling.
	 */
	private Button newMapButon;
	private Button editMapButton;
	private Button deleteMapButton;
	private Table addressBookFormatList;
	private Button loadMapButton;

	public AddressBookImportShell(Shell parent)
	{
		this(parent, 0);
	}

	public AddressBookImportShell(Shell parent, int style)
	{
		super(parent, style);
		// Contents are created before pack, so the shell is sized to their preferred sizes.
		createContents();
		pack();
		layout();
	}

	private void createContents()
	{
		setText("Address Book Import");

		// Outer grid with 15-pixel margins around the single composite that holds every widget.
		GridLayout gl_2cols = new GridLayout();
		gl_2cols.numColumns = 2;
		gl_2cols.marginWidth = 15;
		gl_2cols.marginHeight = 15;
		gl_2cols.horizontalSpacing = 10;
		setLayout(gl_2cols);

		Composite composite = new Composite(this, SWT.NONE);

		// Five columns; each row below fills all five cells, through spans or filler labels, so
		// widgets do not wrap into the next row.
		GridLayout gl = new GridLayout();
		gl.numColumns = 5;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 8;
		composite.setLayout(gl);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
				true, true));

		// Row 1: the icon takes one cell and the instructions span the other four.
		Label addressBookIcon = new Label(composite, SWT.WRAP);
		addressBookIcon.setImage(SWTResourceManager.getImage(
				AddressBookImportShell.class, "Addressbook.png")); //$NON-NLS-0$
		GridData addressBookIcon_gd = new GridData(SWT.LEFT, SWT.TOP, false,
				false, 1, 1);
		addressBookIcon.setLayoutData(addressBookIcon_gd);

		Label pleaseSelectTheLabel = new Label(composite, SWT.WRAP);
		GridData gd_pleaseSelectTheLabel = new GridData(SWT.FILL, SWT.TOP,
				true, false);
		// A widthHint of 300 gives the wrapping label a width to wrap against, so it does not grow
		// to the length of one line.
		gd_pleaseSelectTheLabel.widthHint = 300;
		gd_pleaseSelectTheLabel.horizontalSpan = 4;
		pleaseSelectTheLabel.setLayoutData(gd_pleaseSelectTheLabel);
		pleaseSelectTheLabel
				.setText("Choose address book format and then click \"Import\". If you want to define custom mapping for address book fields click \"Plus\"."); //$NON-NLS-0$

		// A fixed 10-pixel spacer across all five columns.
		Label empty0 = new Label(composite, SWT.NONE);
		GridData empty0_gd = new GridData(GridData.FILL, SWT.DEFAULT,
				false, false);
		empty0_gd.heightHint = 10;
		empty0_gd.horizontalSpan = 5;
		empty0.setLayoutData(empty0_gd);

		Label addressBookFormatLabel = new Label(composite, SWT.NONE);
		GridData addressBookFormatLabel_gd = new GridData(SWT.LEFT, SWT.CENTER,
				false, false);
		addressBookFormatLabel_gd.horizontalSpan = 5;
		addressBookFormatLabel.setLayoutData(addressBookFormatLabel_gd);
		addressBookFormatLabel.setText("Address book format:"); //$NON-NLS-0$

		addressBookFormatList = new Table(composite, SWT.BORDER);
		addressBookFormatList.setLinesVisible(true);
		addressBookFormatList.setHeaderVisible(true);
		GridData addressBookFormatList_gd = new GridData(GridData.FILL,
				GridData.FILL, true, true, 5, 1);
		// Minimums of 400 by 100 keep the table usable when the shell shrinks; it also takes any
		// extra space in both directions.
		addressBookFormatList_gd.minimumHeight = 100;
		addressBookFormatList_gd.minimumWidth = 400;
		addressBookFormatList.setLayoutData(addressBookFormatList_gd);

		TableColumn newColumnTableColumn = new TableColumn(
				addressBookFormatList, SWT.NONE);
		newColumnTableColumn.setWidth(180);
		newColumnTableColumn.setText("Map Name"); //$NON-NLS-0$

		TableColumn newColumnTableColumn_1 = new TableColumn(
				addressBookFormatList, SWT.NONE);
		newColumnTableColumn_1.setWidth(60);
		newColumnTableColumn_1.setText("Type"); //$NON-NLS-0$

		// refreshFormats in the controller removes all rows before adding maps, so these rows
		// appear only when the shell is opened through main.
		TableItem item_1 = new TableItem(addressBookFormatList, SWT.NONE);
		item_1.setText(new String[]
			{ "Stamps address book", //$NON-NLS-0$
					"CSV" }); //$NON-NLS-0$

		TableItem item_2 = new TableItem(addressBookFormatList, SWT.NONE);
		item_2.setText(new String[]
			{ "Xyz address book", //$NON-NLS-0$
					"CSV" }); //$NON-NLS-0$

		// The add and remove buttons share one composite that spans two columns, with zero spacing
		// so they sit side by side.
		Composite plusMinus = new Composite(composite, SWT.NONE);
		plusMinus.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, false,
				false, 2, 1));
		GridLayout plusMinus_gl = new GridLayout(2, false);
		plusMinus_gl.horizontalSpacing = 0;
		plusMinus_gl.marginWidth = 0;
		plusMinus_gl.marginHeight = 0;
		plusMinus.setLayout(plusMinus_gl);

		newMapButon = new Button(plusMinus, SWT.FLAT);
		newMapButon.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false));
		newMapButon.setImage(SWTResourceManager.getImage(ImportMapDialog.class,
				"Add15.png")); //$NON-NLS-0$

		deleteMapButton = new Button(plusMinus, SWT.FLAT);
		deleteMapButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false,
				false));
		deleteMapButton.setImage(SWTResourceManager.getImage(
				ImportMapDialog.class, "Remove15.png")); //$NON-NLS-0$

		// Row 5 adds up to five cells: plus/minus (2), this space-grabbing spacer (1), Load Map
		// (1) and Edit (1), so the spacer pushes the last two buttons to the right edge.
		Label empty3 = new Label(composite, SWT.NONE);
		empty3.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				false));

		loadMapButton = new Button(composite, SWT.NONE);
		loadMapButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false,
				false));
		loadMapButton.setText("Load Map"); //$NON-NLS-0$

		editMapButton = new Button(composite, SWT.NONE);
		editMapButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false,
				false));
		editMapButton.setText("Edit"); //$NON-NLS-0$

		Label empty = new Label(composite, SWT.NONE);
		// A 5-pixel spacer across all columns between the map buttons and the Import row.
		GridData empty_gd = new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false);
		empty_gd.heightHint = 5;
		empty_gd.horizontalSpan = 5;
		empty.setLayoutData(empty_gd);

		// Fillers so the import button lands in the last column
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		importButton = new Button(composite, SWT.NONE);
		// Makes Import the default button, so pressing Enter in the shell triggers it.
		setDefaultButton(importButton);
		GridData importButton_gd = new GridData(SWT.FILL, SWT.TOP, false,
				false, 1, 1);
		importButton.setLayoutData(importButton_gd);
		importButton.setText("Import"); //$NON-NLS-0$

		// Sized through the Native helper with its small-button size.
		Native.setSizeButton(importButton, Native.BUTTON_SML);
	}

	public static void main(String[] args)
	{
		try
		{
			// Uses the active shell as parent; SWT returns null when no shell is active.
			Display display = Display.getDefault();
			AddressBookImportShell shell = new AddressBookImportShell(display
					.getActiveShell(), SWT.SHELL_TRIM);
			shell.open();
			shell.layout();
			// A standard SWT loop that dispatches events until the shell is closed and sleeps
			// while the queue is empty.
			while (!shell.isDisposed())
			{
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Overriding checkSubclass allows Shell to be subclassed
	 */
	protected void checkSubclass()
	{
	}

	public Button getImportButton()
	{
		return importButton;
	}

	public Button getNewMapButon()
	{
		return newMapButon;
	}

	public Button getEditMapButton()
	{
		return editMapButton;
	}

	public Button getDeleteMapButton()
	{
		return deleteMapButton;
	}

	public Table getAddressBookFormatList()
	{
		return addressBookFormatList;
	}

	public Button getLoadMapButton()
	{
		return loadMapButton;
	}
}
