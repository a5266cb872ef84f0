/*
 * Shows the saved package sizes (containers) in an editable table, lets the user add and remove
 * them, and keeps the table in step with the store. Rows are rebuilt from
 * ContainerPeer.loadAllContainers, and each TableItem holds its Container as data. Double-clicking
 * a cell opens a Text editor that writes every change into that Container. The container is saved
 * and reloaded when the editor is dismissed by a click, a traversal, an add, a remove or a
 * refresh. While this tab saves or removes a container itself, the containersUpdatingLocally flag
 * makes it ignore ContainerEvent notifications. Column headings carry the current length unit and
 * are renamed when that preference changes.
 */
package com.selsavio.ui.settings;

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
import com.selsavio.util.DBLength.Units;
import com.selsavio.util.DBString;
import com.selsavio.util.Native;
import com.selsavio.util.gui.SStandardDialog;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class SettingsContainersTab extends Composite {

    private static Logger log = Logger.getLogger(SettingsContainersTab.class);
    /**
     * True while this tab is itself saving or removing a container; doContainersUpdated returns
     * early while it is set, so the table is not rebuilt in the middle of a local change.
     */
    private boolean containersUpdatingLocally = false;
    private Table containerTable;
    private Button addContainer;
    private Button removeContainer;
    /**
     * One shared editor for the whole table; at most one Text cell editor is attached to it at a
     * time, and doCellEditorDispose saves that editor's row before disposing it.
     */
    private TableEditor editor;
    /**
     * Shown in the help view by showTrueHelp when the link in the description is clicked.
     */
    private String trueHelpText = "For many carriers, the package size will determine the final cost of your shipment. This is particularly true of UPS Next Day Air shipments, or boxes sent through USPS.\n\nIf you have a standard package size, you can use this table to enter the dimensions as a default. When you do this, every box you ship that is not given a unique package size will automatically be assigned the default dimensions.\n\nThe package sizes you name in this table can be referenced on the Boxes and Items tab. The Package Size selector found there will give you a menu of the packages sizes you have named, as well as the option to enter new dimensions for a Custom Package.\n\nAdvanced users can import their package size names or dimensions in TrueOrderXML. This will automatically assign package sizes during order import. For more information on TrueOrderXML, see the Developers page at www.parcel-vendor.example, or contact us at 555.010.0199.\n\n\n";
    private TableColumn[] tableColumns;
    /**
     * Headings in column order; the index here is the same index doCellEditUpdate switches on (0
     * name, 1 to 3 dimensions, 4 description), and %UNITS% is replaced by the current length
     * unit's abbreviation.
     */
    private static String[] COLUMNS = {
        "Name",
        "Length (%UNITS%)",
        "Width (%UNITS%)",
        "Height (%UNITS%)",
        "Description",
    };

    /**
     * Create the composite.
     */
    public SettingsContainersTab(Composite parent) {
        super(parent, SWT.NONE);
        // Widgets must exist before updateFromStratch runs, because it fills containerTable and
        // renames tableColumns.
        initWidgets();
        updateFromStratch();
        EventManager.addSwtHandler(ContainerEvent.class, this, "doContainersUpdated");
        // Preference changes are registered with addHandler rather than addSwtHandler, and
        // handlePreferenceChanged posts its own work through SwtThread.asyncExec.
        EventManager.addHandler(PreferenceChangedEvent.class, this, "handlePreferenceChanged");
    }

    /**
     * Acts only when the changed preference is the length unit; the rebuild is queued with
     * asyncExec so that the rows and headings are redrawn in the new unit.
     */
    public void handlePreferenceChanged(Event event) {
        if(event.getSource() == RegistryKey.LENGTH_UNITS) {
            SwtThread.asyncExec(new Runnable() {
                public void run() {
                    updateFromStratch();
                }
            });
        }
    }

    /**
     * Skipped while a local save or remove is in progress, otherwise the table is rebuilt from the
     * store.
     */
    public void doContainersUpdated() {
        if(containersUpdatingLocally) {
            return;
        }
        updateFromStratch();
    }

    /**
     * Reloads every row and then relabels the columns; fillInData flushes any open cell editor
     * first, so an edit in progress is saved rather than lost.
     */
    private void updateFromStratch() {
        fillInData();
        updateTableColumnNames();
        containerTable.redraw();
    }

    /**
     * Flushes any open edit, then creates a 12 x 12 x 12 inch container named "Package", stores
     * it, and appends and selects a row for it; any failure is only logged.
     */
    private void doAddContainerClick() {
        doCellEditorDispose();
        containersUpdatingLocally = true;
        try {
            Container container
                = new Container(
                    new DBString("Package"),
                    new DBString(),
                    new DBLength("12.00", Units.IN),
                    new DBLength("12.00", Units.IN),
                    new DBLength("12.00", Units.IN));
            // The first save assigns the primary key that the rename below relies on.
            container.save();
            // For example, primary key 7 gives "Package 7"; the second save stores that name.
            container.setName(new DBString("Package " + container.getPk()));
            container.save();
            TableItem newItem = new TableItem(containerTable, SWT.NONE);
            newItem.setText(container.toRow());
            containerTable.setSelection(newItem);
            newItem.setData(container);
        } catch(Exception e) {
            log.error(e, e);
        }
       
        // Reached after both success and a logged failure, so container events are handled again
        // afterwards.
        containersUpdatingLocally = false;
        containerTable.redraw();
    }

    /**
     * Removes the selected container from the store and its row from the table, then selects the
     * row now at the same index, or the new last row if the last one was removed.
     */
    private void doRemoveContainerClick() {
        doCellEditorDispose();
        int index = containerTable.getSelectionIndex();
        if(index == -1) {
            return;
        }
       
        TableItem item = containerTable.getItem(index);
        Container container = (Container) item.getData();

        // The container with primary key 1 is the default package and cannot be removed;
        // asLong(-1) yields -1 when there is no key, so that case falls through.
        if(container.getPk().asLong(-1) == 1) {
            SStandardDialog.displayErrorDialog("The default package cannot be deleted.", false);
            return;
        }
       
        containersUpdatingLocally = true;
        try {
            container.remove();
        } catch(Exception e) {
            log.error(e, e);
        }
        containersUpdatingLocally = false;
        // The row is disposed after the remove attempt whatever its outcome; a failure there is
        // only logged.
        item.dispose();
        // For example, removing index 4 of 5 rows leaves 4 items, so the index steps back to 3;
        // removing the only row steps it to -1, and no selection is made.
        while(index >= containerTable.getItemCount()) {
            index--;
        }
        if(index != -1) {
            containerTable.setSelection(index);
        }
    }

    /**
     * Any open editor is flushed first, so its edit is saved before removeAll disposes the rows.
     * Each new row keeps its Container as data for the editor and for remove. If loading fails,
     * the error is logged and the table keeps whatever rows were added so far.
     */
    private void fillInData() {
        try {
            doCellEditorDispose();
            containerTable.removeAll();
            Container[] containers = ContainerPeer.getInstance().loadAllContainers();
            for(int i = 0; i < containers.length; i++) {
                TableItem item = new TableItem(containerTable, SWT.NONE);
                item.setData(containers[i]);
                item.setText(containers[i].toRow());
            }
        } catch(Exception e) {
            log.error(e, e);
        }  
    }


    /**
     * Builds the tab with FormLayout: an icon and wrapped description at the top, the add and
     * remove buttons at the bottom left, and the table stretched between them.
     */
    private void initWidgets() {
        FormLayout layout = new FormLayout();
        layout.marginWidth = Native.H_MARGIN;
        layout.marginHeight = Native.V_MARGIN;
        layout.spacing = Native.H_MARGIN/2;
        setLayout(layout);

        Composite topLabel = new Composite(this, SWT.NONE);
        FormLayout layoutTop = new FormLayout();
        layoutTop.marginWidth = 0;
        layoutTop.marginHeight = 0;
        layoutTop.spacing = Native.H_MARGIN/2;
        topLabel.setLayout(layoutTop);

        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        topLabel.setLayoutData(data);

        Label icon = new Label(topLabel, SWT.NONE);
        icon.setImage(SWTResourceManager.getImage(SettingsContainersTab.class, "Ruler.png"));
        FormData data2 = new FormData();
        data2.top = new FormAttachment(0);
        data2.left = new FormAttachment(0);
        icon.setLayoutData(data2);

        Link description = new Link(topLabel, SWT.WRAP);
        description.setText(
                "Use this table to enter your commonly used package sizes. Packages "
                + "are used on the Box Options screen to conveniently specify box "
                + "dimensions. Shown below is a default package size of one cubic "
                + "foot. This is the minimum required dimension for USPS parcel "
                + "shipping. Activating this package size will apply the dimension "
                + "to all your outbound shipments.\n\nAdd additional package sizes "
                + "and apply them to your shipments from the Box and Items tab. "
                + "<a href=\"0\">Read more about package size</a>."
        );
        FormData data3 = new FormData();
        data3.top = new FormAttachment(0);
        data3.left = new FormAttachment(icon);
        data3.right = new FormAttachment(100);
        description.setLayoutData(data3);
        // Any link in the description opens the package-size help text.
        Callback.add(description, SWT.Selection, this, "showTrueHelp");

        Composite fixedSizeButtonRow = new Composite(this, SWT.NONE);
        // Two equal-width columns place the add and remove buttons side by side.
        GridLayout gridLayout = new GridLayout(2, true);
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        fixedSizeButtonRow.setLayout(gridLayout);
        FormData formData_2 = new FormData();
        formData_2.left = new FormAttachment(0);
        formData_2.bottom = new FormAttachment(100);
        fixedSizeButtonRow.setLayoutData(formData_2);

        addContainer = new Button(fixedSizeButtonRow, SWT.PUSH | SWT.FLAT);
        addContainer.setImage(SWTResourceManager.getImage(SettingsContainersTab.class, "Add15.png"));
        addContainer.setToolTipText("Add a new package");
        GridData data4 = new GridData(SWT.FILL, SWT.FILL, false, false);
        addContainer.setLayoutData(data4);
        Callback.add(addContainer, SWT.Selection, this, "doAddContainerClick");

        removeContainer = new Button(fixedSizeButtonRow, SWT.PUSH | SWT.FLAT);
        removeContainer.setImage(SWTResourceManager.getImage(SettingsContainersTab.class, "Remove15.png"));
        removeContainer.setToolTipText("Remove selected package");
        GridData data5 = new GridData(SWT.FILL, SWT.FILL, false, false);
        removeContainer.setLayoutData(data5);
        Callback.add(removeContainer, SWT.Selection, this, "doRemoveContainerClick");

        containerTable = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
        containerTable.setHeaderVisible(true);
        containerTable.setLinesVisible(true);
        // One 100-pixel column per COLUMNS entry; the raw texts set here are replaced by
        // updateTableColumnNames at the end of this method.
        tableColumns = new TableColumn[COLUMNS.length];
        for (int i = 0; i < COLUMNS.length; i++) {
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
        // A click or traversal in the table saves and closes any open cell editor; a double click
        // opens a new editor on the clicked cell.
        Callback.add(containerTable, SWT.MouseDown, this, "doCellEditorDispose");
        Callback.add(containerTable, SWT.Traverse, this, "doCellEditorDispose");
        Callback.add(containerTable, SWT.MouseDoubleClick, this, "doCellEdit");

        editor = new TableEditor(containerTable);
        editor.horizontalAlignment = SWT.CENTER;
        // grabHorizontal stretches the Text editor to the full width of its cell.
        editor.grabHorizontal = true;

        updateTableColumnNames();
    }

    /**
     * Puts the current length unit's abbreviation into each heading; with an abbreviation of "in",
     * "Length (%UNITS%)" becomes "Length (in)".
     */
    private void updateTableColumnNames() {
        for (int i = 0; i < COLUMNS.length; i++) {
            tableColumns[i].setText(COLUMNS[i].replace("%UNITS%", Preferences.getInstance().getLengthUnits().getAbbreviation()));
        }
    }

    @SuppressWarnings("unused")
    private void doCellEdit(org.eclipse.swt.widgets.Event event) {
        doCellEditorDispose();
        TableItem[] itemArray = containerTable.getSelection();
        if(itemArray == null || itemArray.length == 0) {
            return;
        }
       
        Point point = new Point(event.x, event.y);
        TableItem item = containerTable.getSelection()[0];
        int col = -1;
        for(int j = 0; j < containerTable.getColumnCount(); j++) {
            if(item.getBounds(j).contains(point)) {
                col = j;
            }
        }
        if(col == -1) {
            return;
        }
       
        //disallow edit of the default box size name
        if(col == 0) {
            // Primary key 1 marks the default package, the same rule that doRemoveContainerClick
            // applies.
            Container container = (Container)item.getData();
            if(container.getPk().asLong(-1) == 1) {
                SStandardDialog.displayErrorDialog("The default package cannot be renamed.", true);
                return;
            }
        }
       
        Text textEditor = new Text(containerTable, SWT.NONE);
        textEditor.setText(item.getText(col));
        textEditor.selectAll();
        textEditor.setFocus();
        editor.setEditor(textEditor , item , col);
        // doCellEditUpdate reads the column index back from here to choose which field to set.
        textEditor.setData(col);

        // Every keystroke is written through to the Container; storing it waits until
        // doCellEditorDispose.
        Callback.add(textEditor, SWT.Modify, this, "doCellEditUpdate");
    }

    /**
     * Commits and closes the open cell editor, if there is one. The Container is saved, reloaded
     * by primary key and the row redrawn, so the cell shows the stored values. On a save failure
     * the error is logged and shown, and the editor is still disposed.
     */
    private void doCellEditorDispose() {
        Control oldEditor = editor.getEditor();
        if(oldEditor != null ) {
            TableItem item = editor.getItem();
            // The row was already disposed, for example by removeAll, so there is nothing to save
            // and only the editor is discarded.
            if(item.isDisposed()) {
                oldEditor.dispose();
                return;
            }
            Container container = (Container)item.getData();
            // Any ContainerEvent handled during this save is ignored, so only this row is
            // refreshed instead of the whole table.
            containersUpdatingLocally = true;
            try {
                container.save();
                //reload the container after saving
                container = ContainerPeer.getInstance().getContainerById(container.getPk());
                item.setData(container);
                item.setText(container.toRow());
            } catch(Exception e) {
                log.error(e, e);
                SStandardDialog.displayErrorDialog("The package could not be saved.", true);
            }
            containersUpdatingLocally = false;
            oldEditor.dispose();
        }
    }

    @SuppressWarnings("unused")
    private void doCellEditUpdate(org.eclipse.swt.widgets.Event event) {
        Text text = (Text) editor.getEditor();
        int col = (Integer)text.getData();
        TableItem item = editor.getItem();
        item.setText(col, text.getText());
        try {
            Container container = (Container)item.getData();
            Units units = Preferences.getInstance().getLengthUnits();
            // Case numbers follow the order of COLUMNS.
            switch(col) {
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
        } catch(Exception ex) {
            SStandardDialog.displayErrorDialog("Invalid dimension size.", true);
            event.doit = false;
            doCellEditorDispose();
        }
    }

    /**
     * Linked from the description text in the header.
     */
    private void showTrueHelp() {
        HelpController.showHelpText("Package Size", trueHelpText);
    }
}
