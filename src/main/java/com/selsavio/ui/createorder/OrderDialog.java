/*
 * Shows the stored package sizes as rows of an SWT table and lets the user add, remove and edit
 * them in place, writing each change back through the Container model. The table is rebuilt by
 * loading every container from ContainerPeer at construction, on each ContainerEvent and when the
 * length-units preference changes, and the column headers are re-labelled with the current unit
 * abbreviation at the same time. Double-clicking a cell attaches a Text editor to it, each
 * keystroke writes into the row's Container, and the change is saved when that editor is closed.
 */
package com.selsavio.ui.createorder;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.events.ContainerEvent;
import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.events.PreferenceChangedEvent;
import com.selsavio.model.Container;
import com.selsavio.model.ContainerPeer;
import com.selsavio.ui.help.HelpController;
import com.selsavio.util.DBDecimal;
import com.selsavio.util.DBLength;
import com.selsavio.util.DBString;
import com.selsavio.util.Native;
import com.selsavio.util.gui.SStandardDialog;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog in which users maintain their commonly used package sizes.
 */
public class OrderDialog extends Shell
{

	/**
	 * Set true around the dialog's own saves and removals so that doContainersUpdated skips its
	 * full reload while the flag is up.
	 */
	private boolean containersUpdatingLocally = false;

	/**
	 * Each row keeps its Container as item data, and the row text comes from that container's
	 * toRow.
	 */
	private Table containerTable;

	private Button addContainer;

	private Button removeContainer;

	/**
	 * Holds at most one in-place editor; doCellEditorDispose saves and disposes whatever it holds
	 * before another is attached.
	 */
	private TableEditor editor;

	/**
	 * Opens a new package size dialog and runs its event loop until it is
	 * closed.
	 * 
	 * @param shell
	 */
	public void open(Shell shell)
	{
		Display display = Display.getDefault();
		// The loop blocks the caller: readAndDispatch returns false when no event is pending, and
		// sleep then waits for the next one.
		OrderDialog order = new OrderDialog(shell, SWT.SHELL_TRIM);
		order.open();
		order.layout();
		while (!order.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
	}

	public OrderDialog()
	{
	}

	public OrderDialog(Shell shell, int style)
	{
		super(shell, style);
		setText("Package Sizes");
		// Widgets must exist before updateFromStratch, because it fills containerTable and renames
		// tableColumns.
		initWidgets();
		updateFromStratch();
		// doContainersUpdated works on widgets directly, while handlePreferenceChanged queues its
		// reload through SwtThread.asyncExec.
		EventManager.addSwtHandler(ContainerEvent.class, this, "doContainersUpdated");
		EventManager.addHandler(PreferenceChangedEvent.class, this, "handlePreferenceChanged");
	}

	public void handlePreferenceChanged(Event event)
	{
		// Only the length-units key matters here, because the column headers show that unit's
		// abbreviation.
		if (event.getSource() == RegistryKey.LENGTH_UNITS)
		{
			SwtThread.asyncExec(new Runnable()
			{
				public void run()
				{
					updateFromStratch();
				}
			});
		}
	}

	/**
	 * Left empty so SWT does not reject this subclass of Shell.
	 */
	protected void checkSubclass()
	{
	}

	public void doContainersUpdated()
	{
		// A change made by this dialog is already reflected in the table, so a reload would only
		// discard the open editor and the selection.
		if (containersUpdatingLocally)
		{
			return;
		}
		updateFromStratch();
	}

	/**
	 * Reloading first closes and saves any open cell editor, then the headers pick up the current
	 * unit abbreviation.
	 */
	private void updateFromStratch()
	{
		fillInData();
		updateTableColumnNames();
		containerTable.redraw();
	}

	private void doAddContainerClick()
	{
		// Any open edit is saved before the table changes.
		doCellEditorDispose();

		containersUpdatingLocally = true;
		try
		{
			// A new package starts as 12 by 12 by 12 inches with an empty description.
			Container container = new Container(
					new DBString("Package"), new DBString(), new DBLength("12.00", DBLength.Units.IN), new DBLength("12.00", DBLength.Units.IN), new DBLength(
							"12.00", DBLength.Units.IN));
			// The first save assigns the key that the name then uses, so a key of 7 gives "Package
			// 7", and the second save stores that name.
			container.save(); // get a unique Pk
			container.setName(new DBString("Package " + container.getPk()));
			container.save(); // save it again with a name
			// Only the new row is appended and selected; the flag keeps the event handler from
			// rebuilding the table.
			TableItem newItem = new TableItem(containerTable, SWT.NONE);
			newItem.setText(container.toRow());
			containerTable.setSelection(newItem);
			newItem.setData(container);
		}
		catch (Exception e)
		{
		}
		containersUpdatingLocally = false;
		containerTable.redraw();
	}

	private void doRemoveContainerClick()
	{
		doCellEditorDispose();

		int index = containerTable.getSelectionIndex();
		// -1 means no row is selected.
		if (index == -1)
		{
			return;
		}
		TableItem item = containerTable.getItem(index);
		Container container = (Container) item.getData();
		// the package with key 1 is the default package
		if (container.getPk().asLong(-1L) == 1L)
		{
			SStandardDialog.displayErrorDialog("The default package cannot be deleted.", false);
			return;
		}

		containersUpdatingLocally = true;
		try
		{
			// The flag stops doContainersUpdated from reloading the table while the removal is
			// under way.
			container.remove();
		}
		catch (Exception e)
		{
		}
		containersUpdatingLocally = false;
		item.dispose();
		// Steps the old index down until it falls inside the remaining rows: removing row 4 of 5
		// leaves 4 rows, so 4 becomes 3; removing row 2 of 5 keeps 2, now the following package;
		// removing the only row gives -1.
		for (; index >= containerTable.getItemCount(); --index)
			;
		// An empty table is left with no selection.
		if (index != -1)
		{
			containerTable.setSelection(index);
		}
	}

	private void fillInData()
	{
		try
		{
			// The open editor is closed and its row saved before removeAll disposes that row.
			doCellEditorDispose();
			containerTable.removeAll();
			Container[] containers = ContainerPeer.getInstance().loadAllContainers();
			for (int i = 0; i < containers.length; i++)
			{
				TableItem item = new TableItem(containerTable, SWT.NONE);
				item.setData(containers[i]);
				item.setText(containers[i].toRow());
			}
		}
		catch (Exception e)
		{
		}
	}

	private void initWidgets()
	{
		FormLayout layout = new FormLayout();
		// Outer margins and spacing are half the platform margins from Native.
		layout.marginWidth = Native.H_MARGIN / 2;
		layout.marginHeight = Native.V_MARGIN / 2;
		layout.spacing = Native.H_MARGIN / 2;
		setLayout(layout);

		// Header area holding the ruler icon and, to its right, the wrapping description that
		// fills the remaining width.
		Composite topLabel = new Composite(this, SWT.NONE);
		FormLayout layoutTop = new FormLayout();
		layoutTop.marginWidth = 0;
		layoutTop.marginHeight = 0;
		layoutTop.spacing = Native.H_MARGIN / 2;
		topLabel.setLayout(layoutTop);
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		topLabel.setLayoutData(data);
		{
			Label icon = new Label(topLabel, SWT.NONE);
			icon.setImage(SWTResourceManager.getImage(OrderDialog.class, "Ruler.png"));
			FormData data2 = new FormData();
			data2.top = new FormAttachment(0);
			data2.left = new FormAttachment(0);
			icon.setLayoutData(data2);

			Link description = new Link(topLabel, SWT.WRAP);
			description
					.setText("Use this table to enter your commonly used package sizes. Packages are used on the Box Options screen to conveniently specify box dimensions. Shown below is a default package size of one cubic foot. This is the minimum required dimension for USPS parcel shipping. Activating this package size will apply the dimension to all your outbound shipments.\n\nAdd additional package sizes and apply them to your shipments from the Box and Items tab. <a href=\"0\">Read more about package size</a>.");
			FormData data3 = new FormData();
			data3.top = new FormAttachment(0);
			data3.left = new FormAttachment(icon);
			data3.right = new FormAttachment(100);
			description.setLayoutData(data3);
			// Clicking the link in the description opens the package-size help text through
			// showTrueHelp.
			Callback.add(description, SWT.Selection, this, "showTrueHelp");
		}
		// The add and remove buttons sit in two equal-width grid columns anchored to the
		// bottom-left corner.
		Composite fixedSizeButtonRow = new Composite(this, 0);
		GridLayout gridLayout = new GridLayout(2, true);
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		fixedSizeButtonRow.setLayout(gridLayout);
		FormData formData4 = new FormData();
		formData4.left = new FormAttachment(0);
		formData4.bottom = new FormAttachment(100);
		fixedSizeButtonRow.setLayoutData(formData4);
		{
			addContainer = new Button(fixedSizeButtonRow, SWT.PUSH | SWT.FLAT);
			addContainer.setImage(SWTResourceManager.getImage(OrderDialog.class, "Add15.png"));
			addContainer.setToolTipText("Add a new package");
			final GridData data4 = new GridData(SWT.FILL, SWT.FILL, false, false);
			addContainer.setLayoutData(data4);
			Callback.add(addContainer, SWT.Selection, this, "doAddContainerClick");
		}
		{
			removeContainer = new Button(fixedSizeButtonRow, SWT.PUSH | SWT.FLAT);
			removeContainer.setImage(SWTResourceManager.getImage(OrderDialog.class, "Remove15.png"));
			removeContainer.setToolTipText("Remove selected package");
			final GridData data5 = new GridData(SWT.FILL, SWT.FILL, false, false);
			removeContainer.setLayoutData(data5);
			Callback.add(removeContainer, SWT.Selection, this, "doRemoveContainerClick");
		}

		// The table is attached below the header and above the button row, so it takes up any
		// extra space when the shell is resized.
		containerTable = new Table(this, SWT.FULL_SELECTION | SWT.BORDER);
		containerTable.setHeaderVisible(true);
		containerTable.setLinesVisible(true);
		// tableColumns follows COLUMNS index for index, which updateTableColumnNames relies on.
		tableColumns = new TableColumn[COLUMNS.length];
		for (int i = 0; i < COLUMNS.length; i++)
		{
			TableColumn col = new TableColumn(containerTable, SWT.CENTER);
			tableColumns[i] = col;
			col.setText(COLUMNS[i]);
			col.setWidth(100);
		}
		FormData data6 = new FormData();
		data6.top = new FormAttachment(topLabel);
		data6.left = new FormAttachment(0);
		data6.right = new FormAttachment(100);
		data6.bottom = new FormAttachment(fixedSizeButtonRow);
		containerTable.setLayoutData(data6);

		// A mouse-down or traversal in the table saves and closes the open editor; a double-click
		// then opens a new editor on the clicked cell.
		Callback.add(containerTable, SWT.MouseDown, this, "doCellEditorDispose");
		Callback.add(containerTable, SWT.Traverse, this, "doCellEditorDispose");
		Callback.add(containerTable, SWT.MouseDoubleClick, this, "doCellEdit");
		editor = new TableEditor(containerTable);
		editor.horizontalAlignment = SWT.CENTER;
		// The editor widget stretches to the full width of its cell.
		editor.grabHorizontal = true;

		// Replaces the raw %UNITS% placeholders set on the columns above.
		updateTableColumnNames();
	}

	/**
	 * Help text shown by showTrueHelp when the description link is clicked.
	 */
	private String trueHelpText = "For many carriers, the package size will determine the final cost of your shipment. This is particularly true of UPS Next Day Air shipments, or boxes sent through USPS."
			+ "\n\nIf you have a standard package size, you can use this table to enter the dimensions as a default. When you do this, every box you ship that is not given a unique package size will automatically be assigned the default dimensions."
			+ "\n\nThe package sizes you name in this table can be referenced on the Boxes and Items tab. The Package Size selector found there will give you a menu of the packages sizes you have named, as well as the option to enter new dimensions for a Custom Package."
			+ "\n\nAdvanced users can import their package size names or dimensions in TrueOrderXML. This will automatically assign package sizes during order import. For more information on TrueOrderXML, see the Developers page at www.parcelsoft.example, or contact us at 800.555.0199."
			+ "\n\n\n";

	private TableColumn[] tableColumns;

	/**
	 * Column order matches the cases 0 to 4 in doCellEditUpdate; %UNITS% is filled in by
	 * updateTableColumnNames.
	 */
	private static String[] COLUMNS = { "Name", "Length (%UNITS%)", "Width (%UNITS%)", "Height (%UNITS%)", "Description" };

	private void updateTableColumnNames()
	{
		for (int i = 0; i < COLUMNS.length; i++)
		{
			// If the abbreviation is "in", "Length (%UNITS%)" becomes "Length (in)".
			tableColumns[i].setText(COLUMNS[i].replace("%UNITS%", Preferences.getInstance().getLengthUnits().getAbbreviation()));
		}
	}

	private void doCellEdit(org.eclipse.swt.widgets.Event event)
	{
		// Any earlier editor is saved and closed before a new one opens.
		doCellEditorDispose();

		TableItem[] itemArray = containerTable.getSelection();
		if (itemArray == null || itemArray.length == 0)
		{
			return;
		}

		// Identify the clicked column of the selected row
		Point point = new Point(event.x, event.y);
		TableItem item = containerTable.getSelection()[0];
		// Finds the column whose cell bounds hold the click point in the selected row; the click
		// lands outside every cell when col stays -1.
		int col = -1;
		for (int j = 0; j < containerTable.getColumnCount(); j++)
			if (item.getBounds(j).contains(point))
				col = j;
		if (col == -1)
			return;
		// Only the name of the default package is locked; its dimensions and description stay
		// editable.
		if (col == 0)
		{
			if (((Container) item.getData()).getPk().asLong(-1L) == 1L)
			{
				SStandardDialog.displayErrorDialog("The default package cannot be renamed.", true);
				return;
			}
		}

		// A text widget is used as the in-place cell editor.
		final Text textEditor = new Text(containerTable, SWT.NONE);
		// The editor starts with the cell's current text fully selected, so typing replaces it.
		textEditor.setText(item.getText(col));
		textEditor.selectAll();
		textEditor.setFocus();
		editor.setEditor(textEditor, item, col);
		// The column index is stored on the widget for doCellEditUpdate to read.
		textEditor.setData(col);
		// Each keystroke writes through to the Container, but nothing is saved until the editor is
		// closed.
		Callback.add(textEditor, SWT.Modify, this, "doCellEditUpdate");
	}

	private void doCellEditorDispose()
	{
		Control oldEditor = editor.getEditor();
		if (oldEditor != null)
		{
			TableItem item = editor.getItem();
			// The editor's row is already gone, so there is nothing to save; only the widget is
			// disposed.
			if (item.isDisposed())
			{
				oldEditor.dispose();
				return;
			}
			Container container = (Container) item.getData();
			containersUpdatingLocally = true;
			try
			{
				// After saving, the container is reloaded by key so the row shows the values as
				// stored rather than as typed.
				container.save();
				container = ContainerPeer.getInstance().getContainerById(container.getPk());
				item.setData(container);
				item.setText(container.toRow());
			}
			catch (Exception e)
			{
				SStandardDialog.displayErrorDialog("The package could not be saved.", true);
			}
			containersUpdatingLocally = false;
			oldEditor.dispose();
		}
	}

	private void doCellEditUpdate(org.eclipse.swt.widgets.Event event)
	{
		Text text = (Text) editor.getEditor();
		// Column index put on the editor by doCellEdit.
		int col = (Integer) text.getData();

		TableItem item = editor.getItem();
		// The cell text changes on each keystroke, even before the value is parsed.
		item.setText(col, text.getText());
		try
		{
			Container container = (Container) item.getData();
			// Typed dimensions are read in the units currently chosen in Preferences.
			DBLength.Units units = Preferences.getInstance().getLengthUnits();
			switch (col)
			{
				case 0:
					container.setName(new DBString(text.getText()));
					break;
				case 1:
					container.setLength(new DBLength(new DBDecimal(text.getText(), true), units));
					break;
				case 2:
					container.setWidth(new DBLength(new DBDecimal(text.getText(), true), units));
					break;
				case 3:
					container.setHeight(new DBLength(new DBDecimal(text.getText(), true), units));
					break;
				case 4:
					container.setDescription(new DBString(text.getText()));
					break;
			}
		}
		catch (Exception e)
		{
			// On input that cannot be read as a dimension, the editor is closed and the container
			// saved with the last values it accepted, and the row text is then reset from the
			// stored container.
			SStandardDialog.displayErrorDialog("Invalid dimension size.", true);
			event.doit = false;
			doCellEditorDispose();
		}
	}

	private void showTrueHelp()
	{
		HelpController.showHelpText("Package Size", trueHelpText);
	}
}
