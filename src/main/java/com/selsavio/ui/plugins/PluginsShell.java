/*
 * Lays out the modules window for the controller: an icon and wrapped explanation across the top,
 * a two-column table of modules, a small strip of add and remove buttons beside a Close button,
 * and a View menu with a check item for showing built-in modules. The shell only creates widgets.
 * All behaviour comes from listeners the controller attaches through the protected getters, which
 * classes in the same package can reach.
 */
package com.selsavio.ui.plugins;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class PluginsShell extends Shell {
	private MenuItem showBuiltInMenuItem;
	private Button removePluginButton;
	private Button addPluginButton;
	private Button closeButton;
	private Table table;

	/**
	 * Stand-alone preview that opens the shell with no controller behind it and pumps events until
	 * the shell is disposed; any exception is printed.
	 */
	public static void main(String[] args) {
		try {
			Display display = Display.getDefault();
			PluginsShell shell = new PluginsShell(display.getActiveShell(), SWT.SHELL_TRIM);
			shell.open();
			shell.layout();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the shell.
	 */
	public PluginsShell(Shell parent, int style) {
		// Widgets are created before the layout is set, and the grid places them in creation
		// order, two cells per row.
		super(parent, style);
		createContents();
		GridLayout gridLayout = new GridLayout();
		// Margins of 15 pixels frame the content on every side.
		gridLayout.marginWidth = 15;
		gridLayout.marginHeight = 15;
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("ReadyShipper Modules");
		// Starts at 500 by 375; when the user resizes, the extra space goes to the table row.
		setSize(500, 375);

		Composite composite = new Composite(this, SWT.NONE);
		// The header spans both columns, and a nested two-column grid puts the icon to the left of
		// the text.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		composite.setLayout(gridLayout);

		Label label = new Label(composite, SWT.NONE);
		label.setImage(SWTResourceManager.getImage(PluginsShell.class, "component_48.png"));

		Label pluginsAreUsedLabel = new Label(composite, SWT.WRAP);
		// The text fills the width and is top-aligned, and SWT.WRAP lets it break at the width it
		// is given.
		GridData gd_pluginsAreUsedLabel = new GridData(SWT.FILL, SWT.TOP, true, false);
		pluginsAreUsedLabel.setLayoutData(gd_pluginsAreUsedLabel);
		pluginsAreUsedLabel.setText("Modules are used to extend the functionality of ReadyShipper. Your installed modules are listed below. To install a new module, just double click the module file.");

		table = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// The table spans both columns and takes spare space in both directions.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		TableColumn newColumnTableColumn = new TableColumn(table, SWT.NONE);
		// The column widths 147 and 294 add up to 441, which fits the 500-pixel shell less its two
		// 15-pixel margins.
		newColumnTableColumn.setWidth(147);
		newColumnTableColumn.setText("Module Name");

		TableColumn newColumnTableColumn_1 = new TableColumn(table, SWT.NONE);
		newColumnTableColumn_1.setWidth(294);
		newColumnTableColumn_1.setText("Description");

		// The button strip takes the left cell of the last row and the Close button takes the
		// right cell, so the rows are header, table, then strip plus Close.
		Composite composite_1 = new Composite(this, SWT.NONE);
		GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.marginWidth = 0;
		gridLayout_1.marginHeight = 0;
		gridLayout_1.horizontalSpacing = 0;
		// Equal columns with no margins or spacing keep the two icon buttons the same width and
		// flush against each other.
		gridLayout_1.makeColumnsEqualWidth = true;
		gridLayout_1.numColumns = 2;
		gridLayout_1.verticalSpacing = 0;
		composite_1.setLayout(gridLayout_1);

		addPluginButton = new Button(composite_1, SWT.FLAT);
		addPluginButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		addPluginButton.setImage(SWTResourceManager.getImage(PluginsShell.class, "Add15.png"));

		removePluginButton = new Button(composite_1, SWT.FLAT);
		removePluginButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		removePluginButton.setImage(SWTResourceManager.getImage(PluginsShell.class, "Remove15.png"));

		closeButton = new Button(this, SWT.NONE);
		// RIGHT alignment pins Close to the right edge of its cell.
		GridData gd_closeButton = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		closeButton.setLayoutData(gd_closeButton);
		closeButton.setText("Close");

		Menu menu = new Menu(this, SWT.BAR);
		setMenuBar(menu);

		MenuItem viewMenuItem = new MenuItem(menu, SWT.CASCADE);
		viewMenuItem.setText("View");

		Menu menu_1 = new Menu(viewMenuItem);
		viewMenuItem.setMenu(menu_1);

		// A CHECK item keeps its own selected state, which the controller reads to decide whether
		// built-in modules are listed.
		showBuiltInMenuItem = new MenuItem(menu_1, SWT.CHECK);
		showBuiltInMenuItem.setText("Show Built In Modules");
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	protected Button getCloseButton() {
		return closeButton;
	}

	protected Button getAddPluginButton() {
		return addPluginButton;
	}

	protected Button getRemovePluginButton() {
		return removePluginButton;
	}

	protected Table getTable() {
		return table;
	}

	protected MenuItem getShowBuiltInMenuItem() {
		return showBuiltInMenuItem;
	}
}
