package com.selsavio.util.gui;

import com.selsavio.base.BackgroundTask;
import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.data.SemiAbstractTableColumn;
import com.selsavio.model.SemiAbstractTableModel;
import com.selsavio.util.Debug;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import sun.reflect.generics.reflectiveObjects.NotImplementedException;

@SuppressWarnings("restriction")
public class SwtAbstractTableModelBoltOn
{
    private final Logger trace = Logger.getLogger( "trace" );
    
    private final String name;
    private Table table = null;
    private final SemiAbstractTableModel model;
    private ControlEditor editor;
    private final TableCursor cursor;
    private final Callback sortCallback;
    private Callback deletionCallback;
    private Callback reloadedCallback;
    private boolean ctrlOrCommandPressed;
    private List<Integer> sortColumnIndexesList = new ArrayList<Integer>();
    private final ArrayList<BackgroundTask> updaterTasks = new ArrayList<BackgroundTask>();
    
    /**
     * One sort key: a column index and SWT.UP or SWT.DOWN. Equality compares both fields, so
     * indexOf finds a column only in the given direction.
     */
    public static class SortState implements Serializable {
        private static final long serialVersionUID = 1L;
        int columnindex;
        int direction;
        
        @Override
        public boolean equals(Object obj) {
            SortState ss = (SortState) obj;
            if(ss.direction == direction && ss.columnindex == columnindex) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Creates an editable (read/write) SwtAbstractTableModelBoltOn bound to
     * the provided table object.  Sets up necessary listeners against
     * the provided SemiAbstractTableModel object.
     * @param name
     * @param table
     * @param model
     */
    public SwtAbstractTableModelBoltOn( final String name, final Table table, final SemiAbstractTableModel model ) {
        this( name, table, model, true );
    }
    
    /**
     * Creates a SwtAbstractTableModelBoltOn bound to
     * the provided table object.  Sets up necessary listeners against
     * the provided SemiAbstractTableModel object.
     * @param name
     * @param table
     * @param model
     * @param editable If true then table can be written to.
     */
    public SwtAbstractTableModelBoltOn( final String name, final Table table, final SemiAbstractTableModel model, final boolean editable ) {
        this.name = name;
        this.table = table;
        this.model = model;
        this.sortCallback = new Callback( this, "handleColumnHeaderClick" );
        Callback.add( table, SWT.SetData, this, "handleTableSetData" );
        Callback.add( table, SWT.KeyDown, this, "handleTableKeyDown" );
        Callback.add( table, SWT.KeyUp, this, "handleTableKeyUp2" );
        Callback.add( table, SWT.MouseDown, this, "handleTableMouseDown" );
        
        @SuppressWarnings("unchecked")
        HashMap<String, ArrayList<String>> boltStates = (HashMap<String, ArrayList<String>>) Preferences.get( RegistryKey.SWT_ABSTRACT_TABLE_STATE_COLUMNS );
        // Restore must come before handleTableStructureChanged, which saves the active columns; in
        // the other order the defaults would overwrite the stored set.
        restoreActiveColumns();
        
        final SwtAbstractTableModelBoltOn self = this;
        // attach SemiAbstractTableModel listener that reloads table whenever model's data changes
        model.addTableModelListener( new TableModelListener() {
            public void tableChanged( TableModelEvent e ) {
                trace.debug( Debug.dump( e ) );
                // A first row of -1 (TableModelEvent.HEADER_ROW) means the structure changed, so
                // columns are rebuilt. Each branch is posted to the SWT thread because the model
                // may fire from any thread.
                if( e.getFirstRow() == -1 ) {
                    SwtThread.asyncExec( new Callback( self, "handleTableStructureChanged" ) );
                } else if( e.getFirstRow() == e.getLastRow() && e.getFirstRow() >= 0 ) {
                    final int row = e.getFirstRow();
                    SwtThread.asyncExec( new Runnable() {
                        public void run() {
                            handleTableRowChanged( row );
                        }
                    });
                } else {
                    SwtThread.asyncExec( new Callback( self, "handleTableChanged" ) );
                }
            }
        });
        
        handleTableStructureChanged();
        
        cursor = new STableCursor( table, SWT.NONE );
        if( editable ) {
            Callback.add( cursor, SWT.Selection, this, "handleCursorSelection" );
            Callback.add( cursor, SWT.DefaultSelection, this, "handleCursorDefaultSelection" );
            Callback.add( cursor, SWT.MouseDown, this, "handleCursorDefaultSelection" );
            Callback.add( cursor, SWT.KeyDown, this, "handleCursorKeyDown" );
            Callback.add( table, SWT.KeyUp, this, "handleTableKeyUp" );
            // create editor to edit the cell when the user hits "ENTER"
            // while over a cell in the table.
            editor = new ControlEditor(cursor);
            editor.grabHorizontal = true;
            editor.grabVertical = true;
            editor.minimumWidth = 50;
        } else {
            // A read-only table never shows the cell cursor.
            cursor.setVisible( false );
        }
    }
    
    /**
     * Save active columns so we can restore them later.
     */
    private void saveActiveColumns() {
        if( name == null ) {
            return;
        }
        
        ArrayList<String> defColumns = new ArrayList<String>();
        for( SemiAbstractTableColumn column : model.getActiveColumns() ) {
            defColumns.add( column.getColumnName() );
        }
        @SuppressWarnings("unchecked")
        HashMap<String, ArrayList<String>> boltStates = (HashMap<String, ArrayList<String>>) Preferences.get( RegistryKey.SWT_ABSTRACT_TABLE_STATE_COLUMNS );
        boltStates.put( name, defColumns );
        Preferences.put( RegistryKey.SWT_ABSTRACT_TABLE_STATE_COLUMNS, boltStates );
    }
    
    /**
     * Restore user's active columns.
     */
    private void restoreActiveColumns() {
        if( name == null ) {
            return;
        }
        
        @SuppressWarnings("unchecked")
        HashMap<String, ArrayList<String>> boltStates = (HashMap<String, ArrayList<String>>) Preferences.get( RegistryKey.SWT_ABSTRACT_TABLE_STATE_COLUMNS );
        if( !boltStates.containsKey( name ) ) {
            return;
        }
        
        ArrayList<String> defColumns = boltStates.get( name );
        ArrayList<SemiAbstractTableColumn> selected = new ArrayList<SemiAbstractTableColumn>();
        // The result follows the order of the available columns, not the saved order. Saved names
        // with no matching column are dropped, and a name saved twice adds its column twice.
        for( SemiAbstractTableColumn column : model.getAvailableColumns() ) {
            for( String defColumn : defColumns ) {
                if( column.getColumnName().equals( defColumn ) ) {
                    selected.add( column );
                }
            }
        }
        
        // Can be an empty array when no saved name matches.
        model.setActiveColumns( selected.toArray( new SemiAbstractTableColumn[0] ) );
    }
    
    /**
     * Called when a user clicks on a column header.
     * @param e
     */
    private void handleColumnHeaderClick( Event e ) {
        TableColumn sortColumn = table.getSortColumn();
        TableColumn currentColumn = (TableColumn) e.widget;
        int index = table.indexOf( currentColumn );
        int dir = table.getSortDirection();
        
        // If we haven't ctrl+clicked
        if( !ctrlOrCommandPressed ) {
            // reset the list of columns we're sorting by.
            sortColumnIndexesList = new ArrayList<Integer>();
        }
        
        // The index is recorded before the sortable check, so a ctrl-click on an unsortable column
        // still stays in the list.
        sortColumnIndexesList.add( index );
        
        if( !model.isColumnSortable( index ) ) {
            return;
        }
        
        // The direction only toggles on a plain click. Clicking the current sort column flips it,
        // and a new column starts DOWN. Ctrl-clicks keep the table's current direction.
        if( sortColumnIndexesList.size() == 1 ) {
            if( sortColumn == currentColumn ) {
                dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
            } else {
                dir = SWT.DOWN;
            }
        }
        
        // Save to the preference store.
        setSortOrderSetting( name, sortColumnIndexesList, dir );
        
        // re-sort table
        instructModelSortColumn();
    }
    
    public void setDeletionCallback( Callback callback ) {
        this.deletionCallback = callback;
    }
    
    public void setOnReloadCallback( Callback callback ) {
        this.reloadedCallback = callback;
    }
    
    public void setBeforeReloadCallback( Callback callback ) {
        throw new NotImplementedException();
    }
    
    @SuppressWarnings("unchecked")
    public static final void setSortOrderSetting( final String tableName, final List<Integer> columnIndexes, final int direction )
    {
        HashMap<String, List<SortState>> sortStates;
        try {
            sortStates = (HashMap<String, List<SortState>>) Preferences.get( RegistryKey.SWT_ABSTRACT_TABLE_STATE_SORT );
        } catch( ClassCastException cce ) {
            // When the stored value has an unexpected type, the map starts over with column 0
            // ascending for this table.
            sortStates = new HashMap<String, List<SortState>>();
            List<SortState> ss = new ArrayList<SortState>();
            SortState newsortstate = new SortState();
            newsortstate.columnindex = 0;
            newsortstate.direction = SWT.UP;
            ss.add( newsortstate );
            sortStates.put( tableName, ss );
        }
        
        List<SortState> ss = sortStates.get( tableName );
        if( ss == null ) {
            ss = new ArrayList<SortState>();
        }
        
        // columnIndexes must hold at least one index; the last one is the column just clicked.
        // Example: ctrl-clicking column 2 and then 5 turns stored [2 DOWN] into [2 DOWN, 5 dir].
        // Clicking 5 again gives [2,5,5], which matches the stored 5 and flips its direction in
        // place.
        int sz = columnIndexes.size();
        
        SortState newsortstate = new SortState();
        newsortstate.columnindex = columnIndexes.get( sz - 1 );
        newsortstate.direction = direction;
        SortState oppsortstate = new SortState();
        oppsortstate.columnindex = columnIndexes.get( sz - 1 );
        oppsortstate.direction = direction == SWT.UP ? SWT.DOWN : SWT.UP;
        
        // if only one sort column
        if( sz == 1 ) {
            // make it the only sort state
            ss = new ArrayList<SortState>();
            ss.add( newsortstate );
        }
        // if the first sort column was clicked again, flip its direction
        else if( columnIndexes.get( sz - 1 ) == columnIndexes.get( 0 ) ) {
            newsortstate = ss.get( 0 );
            newsortstate.direction = newsortstate.direction == SWT.UP ? SWT.DOWN : SWT.UP;
            ss.set( 0, newsortstate );
        }
        // if the column is already sorted in this direction, flip it
        else if( ss.indexOf( newsortstate ) > -1 ) {
            int idx = ss.indexOf( newsortstate );
            newsortstate = ss.get( idx );
            newsortstate.direction = newsortstate.direction == SWT.UP ? SWT.DOWN : SWT.UP;
            ss.set( idx, newsortstate );
        }
        // if the column is already sorted in the opposite direction, flip it
        else if( ss.indexOf( oppsortstate ) > -1 ) {
            int idx = ss.indexOf( oppsortstate );
            newsortstate = ss.get( idx );
            newsortstate.direction = newsortstate.direction == SWT.UP ? SWT.DOWN : SWT.UP;
            ss.set( idx, newsortstate );
        }
        // otherwise add it as a further sort column
        else {
            ss.add( newsortstate );
        }
        sortStates.put( tableName, ss );
        Preferences.put( RegistryKey.SWT_ABSTRACT_TABLE_STATE_SORT, sortStates );
    }
    
    /**
     * Instructs the bound SemiAbstractTableModel to sort on this column.
     */
    @SuppressWarnings("unchecked")
    private void instructModelSortColumn() {
        HashMap<String, List<SortState>> sortStates;
        try {
            sortStates = (HashMap<String, List<SortState>>) Preferences.get( RegistryKey.SWT_ABSTRACT_TABLE_STATE_SORT );
        } catch( ClassCastException cce ) {
            // stored value has an unexpected type
            sortStates = null;
        }
        
        List<SortState> sortStatesForTable;
        try {
            // If sortStates is null here, the call throws NullPointerException. resetTable
            // swallows that and leaves the table unsorted.
            sortStatesForTable = sortStates.get( name );
        } catch( ClassCastException cce ) {
            sortStatesForTable = new ArrayList<SwtAbstractTableModelBoltOn.SortState>();
            sortStates = null;
        }
        
        boolean needDefaultSort = true;
        if( sortStatesForTable != null ) {
            List<Integer> sortIndexes = new ArrayList<Integer>();
            List<Integer> directions = new ArrayList<Integer>();
            
            int sortIndex;
            for( SortState state : sortStatesForTable ) {
                sortIndex = state.columnindex;
                // Skips stored states whose column no longer exists, e.g. index 7 when the table
                // has 5 columns.
                if( sortIndex >= 0 && sortIndex < table.getColumnCount() ) {
                    sortIndexes.add( state.columnindex );
                    // The model takes 1 for SWT.UP and 0 otherwise, paired by position with
                    // sortIndexes.
                    directions.add( state.direction == SWT.UP ? 1 : 0 );
                }
            }
            
            // if we have any (at least one good) ...
            if( sortIndexes.size() > 0 ) {
                needDefaultSort = false;
                
                // show user which column we sorted it on
                table.setSortColumn( table.getColumn( sortIndexes.get( 0 ) ) );
                table.setSortDirection( sortStatesForTable.get( 0 ).direction );
                
                model.setRetainedSortOrder( sortIndexes, directions );
                // Cancels pending row loaders and drops items so rows are fetched again in the new
                // order.
                removeAll();
                table.redraw();
            }
        }
        
        if( needDefaultSort ) {
            // With no usable stored state, column 0 is sorted DOWN (code 0) if the model allows
            // it; otherwise the order is left unchanged.
            if( model.getColumnCount() > 0 && model.isColumnSortable( 0 ) ) {
                table.setSortColumn( table.getColumn( 0 ) );
                table.setSortDirection( SWT.DOWN );
                
                List<Integer> list = new ArrayList<Integer>();
                List<Integer> d = new ArrayList<Integer>();
                list.add( 0 );
                d.add( 0 );
                model.setRetainedSortOrder( list, d );
                removeAll();
                table.redraw();
            }
        }
    }
    
    /**
     * Resets the table structure.
     */
    private void resetTable() {
        table.removeAll();
        
        // remove all columns
        while( table.getColumns().length > 0 ) {
            // getColumns returns a fresh array each time, so the first column is disposed until
            // none remain.
            table.getColumns()[0].dispose();
        }
        
        // loop over and add columns
        for( int c = 0; c < model.getColumnCount(); c++ ) {
            TableColumn column = new TableColumn( table, SWT.NULL );
            // This local shadows the name field. It also carries the unit into the SGuiUtil key
            // below, e.g. "Weight (kg)[Weight]".
            String name = model.getColumnName( c );
            String unit = model.getColumnUnit( c );
            if( unit != null ) {
                name += " (" + unit + ")";
            }
            column.setText( name );
            int size = model.getColumnDefaultWidth( c );
            if( size <= 0 ) {
                column.pack();
                // A packed column is widened by 15 pixels.
                column.setWidth( column.getWidth() + 15 ); // add padding to the packed width
            } else {
                column.setWidth( size );
            }
            column.setResizable( true );
            column.addListener( SWT.Selection, sortCallback );
            
            // register the column under its display and model name
            SGuiUtil.remember( name + "[" + model.getColumnName( c ) + "]", column );
        }
        
        try {
            instructModelSortColumn();
        } catch( NullPointerException npe ) {
            // no stored sort settings available
        }
    }
    
    private boolean isDisposed()
    {
        return table == null || table.isDisposed();
    }

    /**
     * Reloads the table in its entirety.
     */
    private void handleTableStructureChanged() {
        if( isDisposed() ) {
            return;
        }
        trace.info( "handleTableStructureChanged" );
        
        saveActiveColumns();
        
        int pos = table.getTopIndex();
        
        resetTable();
        table.setItemCount( model.getRowCount() );
        table.setTopIndex( pos );
        table.redraw();
        
        if( reloadedCallback != null ) {
            reloadedCallback.run();
        }
    }

    /**
     * Reloads the table in its entirety.
     */
    private void handleTableChanged() {
        if( isDisposed() ) {
            return;
        }
        // Redraw stays off while items are rebuilt to avoid flicker; it must be switched back on
        // below.
        table.setRedraw( false );
        int pos = table.getTopIndex();
        removeAll();
        table.setItemCount( model.getRowCount() );
        // Keeps the scroll position within the new row count. Example: top 40 with 10 rows gives
        // 9; with 0 rows it gives -1 and the position is not set.
        pos = Math.min( pos, table.getItemCount() - 1 );
        if( pos >= 0 ) {
            table.setTopIndex( pos );
        }
        table.setRedraw( true );
        
        if( reloadedCallback != null ) {
            reloadedCallback.run();
        }
    }
    
    /**
     * Refreshes a single row.
     */
    private void handleTableRowChanged( int row ) {
        if( isDisposed() ) {
            return;
        }
        // Clearing an index past the item count is out of range for Table.clear.
        if( row >= table.getItemCount() ) {
            return; // not loaded yet
        }
        // Clearing makes SWT fire SetData for this row again, which reloads it from the model.
        table.clear( row );
    }
    
    /**
     * Loads the data of one table row in the background.
     */
    private class TableRowLoaderTask
    extends BackgroundTask
    {
        private final TableItem item;
        private final int r;
        private final int columnCount;
        
        public TableRowLoaderTask( final TableItem item, int r, int columnCount ) {
            super( "Table Row " + r + " Loader" );
            setQuiet( true );
            setQuietThreshold( 1000 );
            this.item = item;
            this.r = r;
            this.columnCount = columnCount;
        }
        
        public Object call()
            throws Exception
        {
            // The item may have been disposed by removeAll before the task ran; then nothing is
            // read.
            if( !item.isDisposed() ) {
                final Object[] data = readyData( r, columnCount );
                // widgets must be updated on the SWT thread
                SwtThread.syncExec( new Runnable() {
                    public void run() {
                        setData( item, data );
                    }
                });
            }
            
            synchronized( updaterTasks ) {
                updaterTasks.remove( this );
            }
            return null;
        }
    }
    
    /**
     * Sets table cell value on table repaint event.
     * @param event
     */
    private void handleTableSetData( Event event ) {
        if( isDisposed() ) {
            return;
        }
        final TableItem item = (TableItem) event.item;
        final int r = event.index;
        // Rows that fit in the client area, plus one for a partly shown row. Example: height 200
        // and item height 18 give ceil(11.1) = 12, plus 1 = 13, so rows top..top+13 are loaded,
        // capped at the last item.
        final int visibleLines = 1 + (int) Math.ceil( table.getSize().y / (double) table.getItemHeight() );
        int top = table.getTopIndex();
        int bottom = Math.min( table.getItemCount() - 1, top + visibleLines );
        
        // Only rows near the viewport are fetched. Off-screen rows are cleared later so SWT asks
        // for them again through SetData once they scroll into view.
        if( r < top || r > bottom ) {
            // row is off screen; clear it so it is reloaded later
            table.getDisplay().asyncExec( new Runnable() {
                public void run() {
                    if( table != null && !table.isDisposed() ) {
                        // -1: an item that removeAll was taking away when SWT asked for its data
                        if( r < 0 || r >= table.getItemCount() ) {
                            return; // not loaded yet
                        }
                        table.clear( r );
                    }
                }
            });
            return;
        }
        
        // Rows above and below the visible window are cleared so they are refetched when scrolled
        // back, rather than left holding stale text.
        if( top - 1 > 0 ) {
            table.clear( 0, top - 1 );
        }
        if( bottom + 1 < table.getItemCount() - 1  ) {
            table.clear( bottom + 1, table.getItemCount() - 1 );
        }
        
        TableRowLoaderTask loader = new TableRowLoaderTask( item, r, table.getColumnCount() );
        // Only column 0 is checked; the answer decides whether the whole row loads now or in the
        // background.
        if( model.canGetValueImmediatelyAt( r, 0 ) ) {
            // synchronous, call now
            loader.callWithoutFail();
        } else {
            // asynchronous, queue load task
            item.setText( 0, "Loading..." );
            // removeAll cancels every task in this list; each task removes itself when done.
            synchronized( updaterTasks ) {
                updaterTasks.add( loader );
            }
            loader.start();
        }
    }
    
    /**
     * Gets all cell data for given row.
     * @param r Row to get data for.
     * @param columnCount Number of columns in the table.
     * @return Cell values of the row.
     */
    private Object[] readyData( int r, int columnCount ) {
        Object[] result = new Object[columnCount];
        
        for( int c = 0; c < columnCount; c++ ) {
            result[c] = model.getValueAt( r, c );
        }
        
        return result;
    }
    
    /**
     * Loads (sets) data onto a table item.  Must be called on the SWT thread.
     * @param item
     * @param allData
     */
    private void setData( final TableItem item, Object[] allData ) {
        if( item.isDisposed() ) {
            return;
        }
        // Uses the table's current column count; allData was sized when the load started.
        for( int c = 0; c < table.getColumnCount(); c++ ) {
            Object data = allData[c];
            
            if( data == null ) {
                item.setText( c, "" );
            } else if( model.getColumnClass( c ) == Boolean.class ) {
                Boolean b = (Boolean) data;
                if( b ) {
                    item.setText( c, "Yes" );
                } else {
                    item.setText( c, "" );
                }
            } else {
                item.setText( c, data.toString() );
            }
        }
    }

    /**
     * Clear everything and stop all update tasks.
     */
    private void removeAll()
    {
        table.removeAll();
        synchronized( updaterTasks ) {
            for( BackgroundTask task : updaterTasks ) {
                if( task != null ) {
                    task.cancel();
                }
            }
            updaterTasks.clear();
        }
    }
    
    /**
     * Handles cell selection.
     * @param event
     */
    private void handleCursorSelection(  final Event event ) {
        if( isDisposed() ) {
            return;
        }
        table.setSelection( new TableItem[] { cursor.getRow() } );
    }
    
    /**
     * Handles default cell selection (e.g., click or enter on cell)
     * @param event
     */
    private void handleCursorDefaultSelection( final Event event ) {
        if( isDisposed() ) {
            return;
        }
        trace.debug( "Event: " + Debug.dump( event ) );
        // Clean up any previous editor control
        Control oldEditor = editor.getEditor();
        if( oldEditor != null ) {
            oldEditor.dispose();
        }
        
        // check event coming from mouse
        if( event.type == SWT.MouseDown ) {
            // must be left click
            if( event.button != 1 ) {
                return;
            }
            // must not be control click
            if( (event.stateMask & SWT.CONTROL) != 0 ) {
                return;
            }
            // must not be shift click
            if( (event.stateMask & SWT.SHIFT) != 0 ) {
                return;
            }
            // must not be command click
            if( (event.stateMask & SWT.COMMAND) != 0  ) {
                return;
            }
        }
        
        // Identify the selected row
        TableItem item = cursor.getRow();
        
        if( item == null ) {
            return;
        }
        final int r = table.indexOf( item );
        final int c = cursor.getColumn();
        
        // if the cell is editable (from the model's perspective) then go ahead
        if( !model.isCellEditable( r, c ) ) {
            return;
        }
        
        // Boolean cells toggle directly without a text editor; clearing the row makes it show the
        // new value.
        if( model.getColumnClass( c ) == Boolean.class ) {
            boolean value = (Boolean) model.getValueAt( r, c );
            model.setValueAt( !value ? Boolean.TRUE : Boolean.FALSE, r, c );
            table.clear( r );
            cursor.redraw();
            return;
        }
        
        // The control that will be the editor must be a child of the cursor
        final Text newEditor = new Text( cursor, SWT.NULL );
        newEditor.setText( item.getText( c ) );
        
        Listener textListener = new Listener() {
            public void handleEvent( final Event e ) {
                switch( e.type ) {
                case SWT.FocusOut:
                    newEditor.dispose();
                    break;
                case SWT.Traverse:
                    switch( e.detail ) {
                    case SWT.TRAVERSE_ESCAPE:
                    case SWT.TRAVERSE_RETURN:
                        newEditor.dispose();
                        // Stops Escape and Return from moving focus; disposing the editor ends the
                        // edit.
                        e.doit = false;
                        break;
                    } // end switch
                    break;
                }
            }
        };
        
        newEditor.addListener( SWT.FocusOut, textListener );
        newEditor.addListener( SWT.Traverse, textListener );
        
        // write the edited text back to the model
        newEditor.addModifyListener( new ModifyListener() {
            public void modifyText( ModifyEvent me ) {
                Text text = (Text) editor.getEditor();
                String stringValue = text.getText();
                
                if( stringValue.equals( "" ) ) {
                    model.setValueAt( null, r, c );
                } else if( model.getColumnClass( c ) == BigDecimal.class ) {
                    // A trailing "." gets a "0" so a half-typed value like "12." parses as 12.0
                    // while the field still shows "12.".
                    if( stringValue.endsWith( "." ) ) {
                        stringValue += "0";
                    }
                    Object data;
                    try {
                         BigDecimal v = new BigDecimal( stringValue );
                         model.setValueAt( v, r, c );
                         // reset the cell background to the default
                         item.setBackground( c, null );
                    } catch( NumberFormatException nfe ) {
                        // Unparsable text is replaced with the model's current value; setText
                        // fires this listener again with that value.
                        data = model.getValueAt( r, c );
                        if( data == null ) {
                            text.setText( "" );
                        } else {
                            text.setText( data.toString() );
                        }
                    }
                } else {
                    model.setValueAt( stringValue, r, c );
                }
            }
        });
        newEditor.addListener( SWT.Verify, new Listener() {
            public void handleEvent(Event e)
            {
                // e.text holds only the inserted characters, not the resulting text, so each typed
                // or pasted fragment must parse by itself. A lone "." becomes ".0" and is allowed,
                // a lone "-" is rejected, and deletions arrive as "" and always pass.
                if( model.getColumnClass( c ) == BigDecimal.class ) {
                    String string = e.text;
                    if( string.equals( "" ) ) {
                        return;
                    }
                    if( string.endsWith( "." ) ) {
                        string += "0";
                    }
                    try {
                        new BigDecimal( string );
                    } catch( NumberFormatException ex ) {
                        e.doit = false;
                    }
                }
            }
        });
        
        // After any edit ends, the cursor returns to the edited cell and focus goes back to the
        // table.
        newEditor.addListener( SWT.Dispose, new Listener() {
            public void handleEvent( Event e ) {
                cursor.setVisible( true );
                cursor.setSelection( cursor.getRow(), cursor.getColumn() );
                table.setFocus();
            }
        });
        editor.setEditor( newEditor );
        newEditor.selectAll();
        newEditor.setFocus();
    }
    
    private void handleDelete() {
        // hide the cursor while rows are removed
        boolean gotCursor = cursor.isVisible();
        if( gotCursor ) {
            cursor.setVisible( false );
        }
        
        // A deletion callback replaces the default removal of the selected rows.
        if( deletionCallback != null ) {
            deletionCallback.run();
        } else {
            model.removeRows( table.getSelectionIndices() );
        }
        
        // restore selection and cursor once the current event has been handled
        if( gotCursor ) {
            // Posted so the selection and cursor are restored after this key event has been
            // handled.
            SwtThread.asyncExec( new Runnable() {
                public void run() {
                    TableItem selected = cursor.getRow();
                    if( selected == null ) {
                        table.deselectAll();
                    } else {
                        table.setSelection( selected );
                    }
                    cursor.setVisible( true );
                }
            });
        }
    }
    
    /**
     * Table key down event, e.g., key pressed/held.
     * @param e
     */
    private void handleTableKeyDown( Event e ) {
        if( isDisposed() ) {
            return;
        }
        if( KeyboardShortcut.DELETE.matches( e ) ) {
            handleDelete();
        } else {
            switch( e.keyCode ) {
            case SWT.CONTROL:
            case SWT.COMMAND:
                // Cleared again in handleTableKeyUp2; while set, header clicks add sort columns
                // instead of replacing them.
                ctrlOrCommandPressed = true;
                break;
            case SWT.HOME: // view top of table
                table.setTopIndex( 0 );
                e.doit = false;
                break;
            case SWT.END: // view bottom of table
                table.setTopIndex( table.getItemCount() - 1 );
                e.doit = false;
                break;
            default:
                if( KeyboardShortcut.SELECT_ALL.matches( e ) ) {
                    table.selectAll();
                    Event se = new Event();
                    // Programmatic selection sends no Selection event in SWT, so one is sent here
                    // for the table's listeners.
                    table.notifyListeners( SWT.Selection, se );
                } else {
                    trace.debug( "Unknown keyboard combination: " + Debug.dump( e ) );
                }
            }
        }
    }
    
    /**
     * Table key up event, e.g., key release.
     * @param e
     */
    private void handleTableKeyUp2( Event e ) {
        if( isDisposed() ) {
            return;
        }
        switch( e.keyCode ) {
        case SWT.CONTROL:
        case SWT.COMMAND:
            ctrlOrCommandPressed = false;
            break;
        }
    }
    
    /**
     * Handles table mouse down event.
     * @param e
     */
    private void handleTableMouseDown( final Event e ) {
        if( isDisposed() ) {
            return;
        }
        // do nothing if command-click
        if( ((e.stateMask & SWT.COMMAND) != 0) ) {
            return;
        }
        
        // do nothing if ctrl-click
        if( ((e.stateMask & SWT.CONTROL) != 0) ) {
            return;
        }
        
        // do nothing if shift-click
        if( ((e.stateMask & SWT.SHIFT) != 0) ) {
            return;
        }
        
        // single left-click = row selected
        if( e.button == 1 ) {
            // null if the click was below all the rows
            TableItem newItem = table.getItem( new Point( e.x, e.y ) );
            if( newItem != null ) {
                table.setSelection( newItem );
                Event se = new Event();
                // Same as for select-all: the programmatic selection sends no event by itself.
                table.notifyListeners( SWT.Selection, se );
                e.doit = false;
            }
        }
    }
    
    /**
     * Handles cursor key down event, i.e., key press/hold.
     * @param event
     */
    private void handleCursorKeyDown( Event event ) {
        if( isDisposed() ) {
            return;
        }
        // hide the cursor while ctrl or shift is involved
        if( event.keyCode == SWT.CONTROL || event.keyCode == SWT.SHIFT || (event.stateMask & SWT.CONTROL) != 0 || (event.stateMask & SWT.SHIFT) != 0 ) {
            cursor.setVisible( false );
        }
        
        if( KeyboardShortcut.DELETE.matches( event ) ) {
            handleDelete();
        } else if( KeyboardShortcut.SELECT_ALL.matches( event ) ) {
            table.selectAll();
        }
    }
    
    /**
     * Handles table key up event, i.e., key release.
     * @param event
     */
    private void handleTableKeyUp( Event event ) {
        if( isDisposed() ) {
            return;
        }
        // ctrl released while shift held
        if( event.keyCode == SWT.CONTROL && (event.stateMask & SWT.SHIFT) != 0 ) {
            return;
        }
        
        // shift released while ctrl held
        if( event.keyCode == SWT.SHIFT && (event.stateMask & SWT.CONTROL) != 0 ) {
            return;
        }
        
        // other key released while ctrl or shift held
        if( event.keyCode != SWT.CONTROL && (event.stateMask & SWT.CONTROL) != 0 ) {
            return;
        }
        
        if( event.keyCode != SWT.SHIFT && (event.stateMask & SWT.SHIFT) != 0 ) {
            return;
        }
        
        if( table.getItemCount() == 0 ) {
            return;
        }
        
        TableItem[] selection = table.getSelection();
        // With nothing selected, the cursor moves to the top visible row.
        TableItem row = (selection.length == 0) ? table.getItem( table.getTopIndex() ) : selection[0];
        
        table.showItem( row );
        // follow selection with cursor
        cursor.setSelection( row, 0 );
        cursor.setVisible( true );
        cursor.setFocus();
    }
}
