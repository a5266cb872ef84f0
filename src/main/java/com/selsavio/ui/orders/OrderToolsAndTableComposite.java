/*
 * Lays out the orders panel: a top row with three toolbars and a search field, and below it a
 * multi-select virtual table that takes all remaining space. The fields are protected, and the
 * search field is exposed through getSearchText, so other code in this package can attach handlers
 * and change item state. The class builds widgets only and wires no listeners.
 */
package com.selsavio.ui.orders;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.util.gui.SwtTable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class OrderToolsAndTableComposite extends Composite {

    private Text searchText;
    /**
     * Declared as Table but holds the SwtTable created in the constructor.
     */
    protected Table table;
    protected final ToolItem toolItemImport;
    protected final ToolItem toolItemTrack;
    protected ToolItem toolItemArchive;
    protected ToolItem toolItemShipIt;
    protected ToolItem toolItemStopShip;
    protected ToolItem toolItemNewOrder;
    protected ToolItem toolItemVoid;

    /**
     * Create the composite.
     *
     * @param parent
     * @param style
     */
    public OrderToolsAndTableComposite(Composite parent, int style) {
        super(parent, style);
        GridLayout gridLayout_3 = new GridLayout();
        gridLayout_3.verticalSpacing = 2;
        gridLayout_3.horizontalSpacing = 0;
        gridLayout_3.marginWidth = 0;
        gridLayout_3.marginHeight = 0;
        setLayout(gridLayout_3);

        Composite composite = new Composite(this, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        // Four columns hold, left to right, the file toolbar, the order-edit toolbar, the ship
        // toolbar and the search field.
        gridLayout.numColumns = 4;
        composite.setLayout(gridLayout);

        final ToolBar toolBarFile = new ToolBar(composite, SWT.RIGHT);
        toolItemImport = new ToolItem(toolBarFile, SWT.PUSH);
        // Icons are looked up relative to OrdersComposite.class, so the image files must sit with
        // that class's resources.
        toolItemImport.setImage(SWTResourceManager.getImage(OrdersComposite.class, "Import.png"));
        toolItemImport.setText(" Import");

        toolItemNewOrder = new ToolItem(toolBarFile, SWT.PUSH);
        toolItemNewOrder.setImage(SWTResourceManager.getImage(OrdersComposite.class, "Document (Add).png"));
        toolItemNewOrder.setText("Make A Label");

        ToolBar toolBarOrderEdit = new ToolBar(composite, SWT.RIGHT);
        toolItemTrack = new ToolItem(toolBarOrderEdit, SWT.PUSH);
        toolItemTrack.setImage(SWTResourceManager.getImage(OrdersComposite.class, "Preview.png"));
        toolItemTrack.setText(" Track");

        toolItemArchive = new ToolItem(toolBarOrderEdit, SWT.PUSH);
        toolItemArchive.setImage(SWTResourceManager.getImage(OrdersComposite.class, "Database.png"));
        toolItemArchive.setText(" Archive");

        ToolBar shipToolBar = new ToolBar(composite, SWT.RIGHT);
        toolItemShipIt = new ToolItem(shipToolBar, SWT.PUSH);
        toolItemShipIt.setToolTipText("Ship the selected orders.");
        toolItemShipIt.setImage(SWTResourceManager.getImage(OrdersComposite.class, "shipping_16.png"));
        toolItemShipIt.setText(" Ship It");

        toolItemStopShip = new ToolItem(shipToolBar, SWT.PUSH);
        toolItemStopShip.setToolTipText("Stop the orders from being shipped.");
        toolItemStopShip.setImage(SWTResourceManager.getImage(OrdersComposite.class, "Stop (Alt 2) 15.png"));
        toolItemStopShip.setText(" Stop Shipping");

        toolItemVoid = new ToolItem(shipToolBar, SWT.PUSH);
        toolItemVoid.setToolTipText("Void the selected order(s).");
        toolItemVoid.setImage(SWTResourceManager.getImage(OrdersComposite.class, "log_out_16.png"));
        toolItemVoid.setText(" Void");

        // SEARCH with ICON_SEARCH and ICON_CANCEL asks for a native search field with search and
        // clear icons where the platform supports them.
        searchText = new Text(composite, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        searchText.setMessage("Search");
        // Right alignment with grabbed horizontal space pushes the search field to the far right,
        // leaving the toolbars at their natural width on the left.
        GridData gd_searchText = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
        gd_searchText.widthHint = 150;
        gd_searchText.verticalIndent = 2;
        gd_searchText.horizontalIndent = 5;
        searchText.setLayoutData(gd_searchText);

        // VIRTUAL means rows are requested when shown rather than created up front; MULTI with
        // FULL_SELECTION allows selecting several whole rows.
        table = new SwtTable(this,
                SWT.MULTI | SWT.FULL_SELECTION | SWT.VIRTUAL);
        GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true);
        // widthHint only sets the preferred width; FILL with grab still stretches the table across
        // the composite.
        gd_table.widthHint = 751;
        table.setLayoutData(gd_table);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        // Gives the table keyboard focus on creation instead of the search field.
        table.forceFocus();
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    protected Text getSearchText() {
        return searchText;
    }

}
