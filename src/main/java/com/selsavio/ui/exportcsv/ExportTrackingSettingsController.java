/*
 * Singleton controller for the modal window that defines one CSV export map. The left list holds
 * the available order columns; the right table holds the chosen ones in export order, with the
 * field name in column 0 and an editable header in column 1. Arrow buttons move rows between the
 * two sides and reorder the table. Double-clicking column 1 opens an inline Text editor that
 * writes each change straight into the row. Save checks the name and field count before the dialog
 * commits the map. Any open cell editor is disposed before rows are removed or rebuilt.
 */
package com.selsavio.ui.exportcsv;

import com.selsavio.base.MainFrame;
import com.selsavio.controllers.ShellController;
import com.selsavio.data.SemiAbstractTableColumn;
import com.selsavio.events.EventManager;
import com.selsavio.events.PluginReloadEvent;
import com.selsavio.tablestorage.ExportCsvMap;
import com.selsavio.ui.orders.OrdersController;
import com.selsavio.util.gui.SStandardDialog;

import java.io.IOException;
import java.util.ArrayList;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ExportTrackingSettingsController extends ShellController {

    private static Logger log = Logger.getLogger(ExportCsvMap.class);
    private static ExportTrackingSettingsController instance;

    private ExportTrackingSettingsDialog view;
    private final ArrayList<String> columnHeaders = new ArrayList<String>();
    /**
     * One shared TableEditor; at most one Text is attached to it at a time, and
     * doCellEditorDispose removes it.
     */
    private TableEditor editor;

    private ExportTrackingSettingsController() {
        super("com.selsavio.ui.exporttrackingsetting.ExportTrackingSettingsController");
    }

    public static synchronized ExportTrackingSettingsController getInstance() {
        if (instance == null) instance = new ExportTrackingSettingsController();
        return instance;
    }

    @Override
    protected void initView() {
	    	// PRIMARY_MODAL blocks input to the main shell while a map is being edited.
	    	view = new ExportTrackingSettingsDialog(MainFrame.getShell(), SWT.PRIMARY_MODAL | SWT.SHELL_TRIM);
	        initLeftList();
	
	        Callback.add(view.getShell(), SWT.Close, this, "close");
	        Callback.add(view.getMoveLeftButton(), SWT.Selection, this, "doMoveFromLeft");
	        Callback.add(view.getMoveRightButton(), SWT.Selection, this, "doMoveFromRight");
	        Callback.add(view.getMoveDownButton(), SWT.Selection, this, "doMoveDown");
	        Callback.add(view.getMoveUpButton(), SWT.Selection, this, "doMoveUp");
	        Callback.add(view.getSaveButton(), SWT.Selection, this, "doSaveMap");
	        Callback.add(view.getCancelButton(), SWT.Selection, this, "handleClose");
	        // Clicks and traversal in the table close any open cell editor; no text is lost,
	        // because doCellEditUpdate has already written it into the row.
	        Callback.add(view.getRightListTable(), SWT.MouseDown, this, "doCellEditorDispose");
	        Callback.add(view.getRightListTable(), SWT.Traverse, this, "doCellEditorDispose");
	        Callback.add(view.getRightListTable(), SWT.MouseDoubleClick, this, "doCellEdit");
	
	        editor = new TableEditor(view.getRightListTable());
	        editor.horizontalAlignment = SWT.LEFT;
	        // grabHorizontal stretches the Text to the full width of the cell.
	        editor.grabHorizontal = true;
	
	        setView(view);
    }

    @Override
    protected void destroyView() {
        view.dispose();
        view = null;
        setView(null);
    }

    public void initLeftList() {
        // Every column that the orders model offers is added, in model order, to the left list
        // that initView has just created.
        SemiAbstractTableColumn[] arr = OrdersController.getInstance().getModel().getAvailableColumns();
        for (int step = 0; step < arr.length; step++) {
            view.getLeftList().add(arr[step].getColumnName());
        }
    }

    private void doSaveMap() {
        try {
    		String name = view.getTextMapName().getText().trim();
    		// check map name
    		if (name.equalsIgnoreCase("Standard") || name.equals("")) 
    		{
    			SStandardDialog.displayErrorDialog("The map couldn't be saved. Try a different name.", true);
        		return ;
        	}
    		// check selected field
    		if(view.getRightListTable().getItemCount() <=0 )
    		{
    			SStandardDialog.displayWarningDialog("Please select fields to map", false);
    			return;
    		}
	    		
            // The dialog writes the map; an IOException here leaves the window open with its
            // contents, so the user can try again.
            view.commitAndSave();

            EventManager.sendEvent(new PluginReloadEvent(this));
        } catch (IOException e) {
            log.error(e);
            SStandardDialog.displayErrorDialog("The map couldn't be saved.", true);
            return;
        }
        
        // Only reached after a successful save; the map list rebuilds itself only if it is
        // currently shown.
        ExportCsvMapDialogController.getInstance().refreshList();
        columnHeaders.clear();
        setVisible(false);
    }

    private void doMoveUp() {
        moveListItems(true);
    }

    private void doMoveDown() {
        moveListItems(false);
    }

    private void doMoveFromLeft() {
        transferListItemsLeftToRight(view.getLeftList());
    }

    private void doMoveFromRight() {
        transferListItemsRightToLeft(view.getLeftList());
    }

    private void transferListItemsLeftToRight(List fromList) {
        // Texts and indices are read before any change, so the later remove deletes exactly the
        // rows that were copied.
        String[] selectedFields = fromList.getSelection();
        int[] selectedIndices = fromList.getSelectionIndices();

        if (selectedFields.length == 0) {
            SStandardDialog.displayMessageDialog("No Field selected.", false);
            return;
        }

        for (int step = 0; step < selectedFields.length; step++) {
            // Each new row is appended with the field name in both columns, so its header equals
            // the field name until it is edited.
            TableItem item = new TableItem(view.getRightListTable(), SWT.NONE);
            item.setText(new String[] { selectedFields[step] ,selectedFields[step] });
            item.setData(item);
        }
        fromList.remove(selectedIndices);
    }

    private void transferListItemsRightToLeft(List toList) {
        // Closes the editor first, because removing its row would leave the Text attached to a
        // disposed item.
        doCellEditorDispose();
        TableItem[] selectedFields = view.getRightListTable().getSelection();
        if (selectedFields.length == 0) {
            SStandardDialog.displayMessageDialog("No Field selected.", false);
            return;
        }
        for (TableItem item : selectedFields) {
            // Field names from column 0 go to the end of the left list, not back to their old
            // positions; edited headers are dropped.
            toList.add(item.getText(0));
        }
        view.getRightListTable().remove(view.getRightListTable().getSelectionIndices());
    }

    private void moveListItems(boolean isMoveUp) {
        doCellEditorDispose();
        TableItem[] listField = view.getRightListTable().getItems();
        int selected = view.getRightListTable().getSelectionIndex();
        int itemCount = view.getRightListTable().getItemCount();

        ArrayList<String[]> auxData = new ArrayList<String[]>();

        // in case up or down should be used for TableEntries
        int value = 1;
        // value is the offset of the neighbour to swap with, 1 for up and -1 for down; the final
        // selection index is selected - value.
        if (!isMoveUp) {
            value = -1;
        }

        if (itemCount == 0) {
            SStandardDialog.displayWarningDialog("There are no values which can moved", false);
            return;
        }

        if (selected == -1) {
            SStandardDialog.displayWarningDialog("You must select an entry to be moved!", false);
        } else {
            // At an edge nothing is swapped; shifting selected by one cancels the later selected -
            // value, so the same row stays selected, e.g. index 0 moving up becomes 1 and
            // setSelection receives 0.
            if (selected == 0 && isMoveUp) {
                SStandardDialog.displayWarningDialog("The first entry in the list cannot be moved up.", false);
                selected++;
            } else if (selected == itemCount - 1 && !isMoveUp) {
                SStandardDialog.displayWarningDialog("The last entry in the list cannot be moved down.", false);
                selected--;
            } else {
                // Swaps only within the copied array; with rows A, B, C and B selected moving up,
                // the array becomes B, A, C and index 0 is reselected.
                listField[selected] = view.getRightListTable().getItem(selected - value);
                listField[selected - value] = view.getRightListTable().getItem(selected);
            }

            for (int count = 0; count < itemCount; count++) {
                auxData.add(new String[] { listField[count].getText(0), listField[count].getText(1)});
            }
            // SWT table rows cannot be reordered in place, so each row's two texts are copied out
            // and the table is rebuilt in the new order.
            view.getRightListTable().removeAll();
            for (String[] dataset : auxData) {
                TableItem item = new TableItem(view.getRightListTable(), SWT.NONE);
                item.setText(new String[] { dataset[0], dataset[1] });
                item.setData(dataset);
            }
        }
        view.getRightListTable().setSelection(selected - value);
    }

    public ExportTrackingSettingsDialog getSettingsDialog() {
        return view;
    }
    
    /**
     * Returns column 1, the possibly edited header of each row, in table order.
     */
    public String[] getDisplayColumn()
    {
    	TableItem[] selectedFields = view.getRightListTable().getItems();
    	String[] columnHeader = new String[selectedFields.length];
    	for (int count = 0; count < selectedFields.length; count++) 
    	{
    		columnHeader[count] = selectedFields[count].getText(1);
    	}
    	
    	return columnHeader;
    }
    
    /**
     * Returns column 0, the original field name of each row, in table order; like
     * getDisplayColumn, it needs the view to exist.
     */
    public String[] getColumnHeaders()
    {
    	TableItem[] selectedFields = view.getRightListTable().getItems();
    	String[] columnHeader = new String[selectedFields.length];
    	for (int count = 0; count < selectedFields.length; count++) 
    	{
    		columnHeader[count] = selectedFields[count].getText(0);
    	}
    	
    	return columnHeader;
    }
    
    /**
     * With no editor open, getEditor returns null and the call does nothing.
     */
    private void doCellEditorDispose() {
        Control oldEditor = editor.getEditor();
        if (oldEditor != null) {
            // The editor is disposed even if its row was disposed by a rebuild or removal.
            oldEditor.dispose();
        }
    }

    private void doCellEdit(Event event) {
        doCellEditorDispose();

        // The row comes from the table selection; when no row is selected, the double-click does
        // nothing.
        TableItem[] itemArray = view.getRightListTable().getSelection();
        if (itemArray == null || itemArray.length == 0)
        {
        	return;
        }
        Point point = new Point(event.x, event.y);
        TableItem item = view.getRightListTable().getSelection()[0];
        int col = -1;
        // Finds the column whose cell bounds contain the click point; a click outside every cell
        // leaves col at -1.
        for (int j = 0; j < view.getRightListTable().getColumnCount(); j++) {
            if (item.getBounds(j).contains(point)) {
                col = j;
            }
        }
        // the first column is not editable
        if (col == -1 || col ==0) {
            return;
        }
        // The Text is a child of the table so the TableEditor can place it over the cell; its
        // content starts fully selected, so typing replaces it.
        Text textEditor = new Text(view.getRightListTable(), SWT.NONE);
        textEditor.setText(item.getText(col));
        textEditor.selectAll();
        textEditor.setFocus();
        editor.setEditor(textEditor, item, col);
        // The column index is stored on the Text itself, where doCellEditUpdate reads it back as
        // an Integer.
        textEditor.setData(col);
        // Modify is bound after setText, so filling in the starting value does not trigger an
        // update.
        Callback.add(textEditor, SWT.Modify, this, "doCellEditUpdate");
    }

    private void doCellEditUpdate(Event event) {
        Text text = (Text) editor.getEditor();
        int col = (Integer)text.getData();
        TableItem item = editor.getItem();
        // Writes on every change, so the row already holds the current text when the editor is
        // disposed.
        item.setText(col, text.getText());
    }
}
