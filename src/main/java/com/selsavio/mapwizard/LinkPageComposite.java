/*
 * Lays out a link page as a wrapping instruction label above a full-width table with grid lines
 * and headers. The table has two columns: the destination field at index 0 and the source header
 * at index 1. The controller supplies the content and label providers and puts the cell editor on
 * the source column, so the column order here must match the column numbers it uses. The accessors
 * hand the viewer and columns to that controller.
 */
package com.selsavio.mapwizard;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class LinkPageComposite extends Composite {
    
    private final Table linkTable;
    private final TableViewer tableViewer;
    private final TableViewerColumn destinationViewerColumn;
    private final TableViewerColumn sourceViewerColumn;

    /**
     * Create the composite.
     * @param parent
     * @param style
     */
    public LinkPageComposite(Composite parent, int style) {
        super(parent, style);
        GridLayout gridLayout = new GridLayout(1, false);
        // Zero margins let the label strip and the table reach the composite's edges.
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);
        
        Composite composite = new Composite(this, SWT.NONE);
        // The label row takes extra width but not extra height, so the table below gets all spare
        // vertical space.
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        composite.setLayout(new GridLayout(1, false));
        
        Label lblMatchTheDestinations = new Label(composite, SWT.WRAP);
        lblMatchTheDestinations.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblMatchTheDestinations.setText("Match ReadyShipper's Fields to the Header information you would like to import.  Click the fields on the right to connect.");
        
        // HIDE_SELECTION stops a selected row from staying highlighted when the table loses focus.
        tableViewer = new TableViewer(this, SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
        linkTable = tableViewer.getTable();
        linkTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        linkTable.setHeaderVisible(true);
        linkTable.setLinesVisible(true);
        
        destinationViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn destinationColumn = destinationViewerColumn.getColumn();
        destinationColumn.setWidth(150);
        destinationColumn.setText("ReadyShipper Field");
        
        sourceViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn sourceColumn = sourceViewerColumn.getColumn();
        sourceColumn.setWidth(180);
        sourceColumn.setText("Your Source Header");

    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    protected Table getLinkTable() {
        return linkTable;
    }
    
    public TableViewer getTableViewer() {
        return tableViewer;
    }

    protected TableViewerColumn getDestinationViewerColumn() {
        return destinationViewerColumn;
    }

    protected TableViewerColumn getSourceViewerColumn() {
        return sourceViewerColumn;
    }

}
