/*
 * Builds the "Import Maps" window: a title row with an icon and wrapped help text, a two-column
 * table of maps, and a button row. The constructor builds all children first and then sets the
 * shell's grid layout. `ImportMapController` in the same package gets the table and buttons
 * through the protected getters. It attaches listeners, fills one row per map, storing the map as
 * the row's data, and enables Edit, Export and Delete only while a row is selected. `main` shows
 * the window on its own with a plain event loop.
 */
package com.selsavio.ui.importmapdialog;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ImportMapDialog extends org.eclipse.swt.widgets.Shell {
	private Button loadMapButton;
	private Button deleteMapButton;
	private Button newMapButton;
	private Button editMapButton;
	private Button exportMapButton;
	private Table table;

	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			ImportMapDialog shell = new ImportMapDialog(display.getActiveShell(), SWT.SHELL_TRIM);
			shell.open();
			shell.layout();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the shell.
	 */
	public ImportMapDialog(Shell shell, int style) {
		super(shell, style);
		// Keeps the shell from shrinking below 400×210, so the table and button row stay usable.
		this.setMinimumSize(new Point(400, 210));
		createContents();
		// The shell's layout is set after its children exist. Layout runs later, at open or
		// `layout()`, so the order does not matter.
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 10;
		gridLayout.marginWidth = 15;
		gridLayout.marginHeight = 15;
		setLayout(gridLayout);
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		setText("Import Maps");
		setSize(450, 260);

		Composite titleRow = new Composite(this, SWT.NONE);
		titleRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 10;
		gridLayout.marginHeight = 0;
		gridLayout.numColumns = 2;
		titleRow.setLayout(gridLayout);

		Label labelIcon = new Label(titleRow, SWT.NONE);
		labelIcon.setImage(SWTResourceManager.getImage(ImportMapDialog.class, "fields_48.png"));

		Label label = new Label(titleRow, SWT.WRAP);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// The 200-pixel hint makes the long help text wrap. The label then fills the space left
		// beside the icon instead of widening the window.
		gridData.widthHint = 200;
		label.setLayoutData(gridData);
		label.setText("Use this screen to load or create new maps for use with your CSV files or ODBC database sources. The maps added here will be instantly available through the normal Import screen.");
		
		// Without `SWT.MULTI` the table is single-selection, so the controller only needs to read
		// the first selected item.
		table = new Table(this, SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// The table grabs extra space in both directions, so resizing the window grows only the
		// table.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);
		newColumnTableColumn.setWidth(100);
		newColumnTableColumn.setText("Map Name");
		
		TableColumn newColumnTableColumn_1 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_1.setWidth(100);
		newColumnTableColumn_1.setText("Type");
		
		Composite buttonRow = new Composite(this, SWT.NONE);
		buttonRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout gridLayout_2 = new GridLayout();
		gridLayout_2.marginWidth = 0;
		gridLayout_2.marginHeight = 0;
		// Four cells: the add/remove icon pair, then Load, Export and Edit Map.
		gridLayout_2.numColumns = 4;
		buttonRow.setLayout(gridLayout_2);
				
		Composite composite = new Composite(buttonRow, SWT.NONE);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.horizontalSpacing = 0;
		gridLayout_1.verticalSpacing = 0;
		gridLayout_1.numColumns = 2;
		// Equal column widths give the two icon buttons matching sizes with no gap between them.
		gridLayout_1.makeColumnsEqualWidth = true;
		gridLayout_1.marginWidth = 0;
		gridLayout_1.marginHeight = 0;
		composite.setLayout(gridLayout_1);
		
		newMapButton = new Button(composite, SWT.FLAT);
		newMapButton.setImage(SWTResourceManager.getImage(ImportMapDialog.class, "Add15.png"));
		
		deleteMapButton = new Button(composite, SWT.FLAT);
		deleteMapButton.setImage(SWTResourceManager.getImage(ImportMapDialog.class, "Remove15.png"));
		deleteMapButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		
		loadMapButton = new Button(buttonRow, SWT.NONE);
		// Load takes the row's spare horizontal space and aligns right. This pushes it, Export and
		// Edit Map to the right edge while the icon pair stays on the left.
		loadMapButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false));
		loadMapButton.setText("Load...");

		exportMapButton = new Button(buttonRow, SWT.NONE);
		exportMapButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		exportMapButton.setText("Export...");

		editMapButton = new Button(buttonRow, SWT.NONE);
		editMapButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		editMapButton.setText("Edit Map");
	}

	/**
	 * SWT normally throws when a widget class is subclassed outside its own package. This empty
	 * override allows `ImportMapDialog` to extend `Shell`.
	 */
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	protected Button getEditMapButton() {
		return editMapButton;
	}

	protected Button getExportMapButton() {
		return exportMapButton;
	}

	protected Button getNewMapButton() {
		return newMapButton;
	}

	protected Button getDeleteMapButton() {
		return deleteMapButton;
	}

	protected Table getTable() {
		return table;
	}

	protected Button getLoadMapButton() {
		return loadMapButton;
	}
}
