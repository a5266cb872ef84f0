/*
 * Drives the box/item tree and the shipping option fields for the single order selected in the
 * orders table. The constructor wires the tree providers, button and tree callbacks, event-bus
 * handlers, drag and drop, and one field controller per option widget. Order, product, deletion,
 * container and weight-unit events are pushed onto the SWT thread with asyncExec. There refresh
 * compares the tree selection, selected order ids and order revision with the cached lastSelected,
 * lastIds and lastSumRev to decide whether to rebuild the tree and reload every field. Add-box,
 * remove-box and weigh actions first check that the order is editable, then change the Order while
 * holding its OrderBuffer lock, which a finally block releases.
 */
package com.selsavio.ui.orders;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.base.WindowManager;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.controllers.IEnableAddBox;
import com.selsavio.controllers.IEnableIdentifyAndRemoveBox;
import com.selsavio.controllers.IEnableUseScale;
import com.selsavio.controllers.ViewController;
import com.selsavio.data.OrderBuffer;
import com.selsavio.events.ContainerEvent;
import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.events.OrderChangedEvent;
import com.selsavio.events.OrderDeletedEvent;
import com.selsavio.events.PageChangeEvent;
import com.selsavio.events.PreferenceChangedEvent;
import com.selsavio.events.ProductDataChangedEvent;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderItem;
import com.selsavio.ui.PageComposite;
import com.selsavio.util.ScaleReadout;
import com.selsavio.util.gui.SStandardDialog;
import com.selsavio.util.inspector.DragAndDropBoltOn;

import java.util.Arrays;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Besides driving the view, it acts as the drag-and-drop finder for the tree and reports through
 * change events whether adding boxes, removing boxes and using the scale are currently possible.
 */
public class OrderOptionsController extends ViewController implements DragAndDropBoltOn.DragAndDropFinder, IEnableAddBox, IEnableIdentifyAndRemoveBox, IEnableUseScale {
    // Visual components
    private final OrderOptionsComposite view;

    // Controller components
    private final OrderOptionsStatusSlotIn statusSlotIn;
    private final OrdersController ordersController;
    /**
     * Created at the end of initView; it is only given the box to show while the rates tab is
     * selected.
     */
    private RatesController ratesController;
    /**
     * One controller per option widget, each bound to the shared inspector rows by a path; every
     * refresh hands each of them the selected order pk and box number.
     */
    private InspectorRowBackedFieldController[] fieldControllers;

    // Data components
    private long[] lastIds;
    /**
     * Starts null, and a selection does not equal null, so the first refresh always counts the
     * selection as changed; lastIds likewise starts null and so never equals the first id array.
     */
    private Object lastSelected = null;
    /**
     * Revision of the single selected order at the last refresh, or -1 when not exactly one order
     * is selected or the order is not in the buffer.
     */
    private long lastSumRev;

    /*
     * Constructor to set up Orders display for Shipping page.
     */
    public OrderOptionsController(OrdersController ordersController, OrderOptionsComposite view) {
        super("com.selsavio.ui.orders.OrderOptions");

        this.ordersController = ordersController;
        this.view = view;

        // Must exist before initView runs, because initView registers the add and remove callbacks
        // on this slot-in's buttons.
        statusSlotIn = new OrderOptionsStatusSlotIn();

        // Runs after the view field is assigned, since every step of initView reads widgets from
        // it.
        initView();

        setView(view);
        WindowManager.getInstance().addController(this);
    }

    /**
     * Call any initialization code that requires a populated view.
     */
    protected void initView() {
        // Initialize the box/item tree
        TreeViewerColumn mainColumn = new TreeViewerColumn(view.getBoxItemTable(), view.getBoxItemTable().getTree().getColumn(0));
        // The content provider turns the id array passed to setInput into the box and item rows of
        // the tree.
        view.getBoxItemTable().setContentProvider(new BoxItemContentProvider(this));
        mainColumn.setLabelProvider(new BoxItemColumnLabelProvider(this, 0));

        // Handlers are named by string, so renaming doAddBox or doRemoveBox also requires changing
        // these strings.
        Callback.add(statusSlotIn.getAddBoxButton(), SWT.Selection, this, "doAddBox"); // NOI18N
        Callback.add(statusSlotIn.getRemoveBoxButton(), SWT.Selection, this, "doRemoveBox"); // NOI18N
        // Registered as an SWT handler because refreshBoxButtons touches widgets directly; the
        // handlers added with addHandler below hop onto the SWT thread themselves via
        // SwtThread.asyncExec.
        EventManager.addSwtHandler(PageChangeEvent.class, this, "refreshBoxButtons"); // NOI18N

        // A tree selection change goes through refresh(false), which rebuilds only when the
        // selection, ids or revision differ from the cached values.
        Callback.add(view.getBoxItemTable().getTree(), SWT.Selection, this, "refreshIfNeeded"); // NOI18N

        Callback.add(view.getOrderOptionsRightComposite().getFolder(), SWT.Selection, this, "handleTabSelection"); // NOI18N

        Callback.add(view.getOrderOptionsRightComposite().getWeighButton(), SWT.Selection, this, "doUseScale"); // NOI18N

        EventManager.addHandler(OrderChangedEvent.class, this, "handleOrdersChanged"); // NOI18N
        EventManager.addHandler(ProductDataChangedEvent.class, this, "handleProductDataChanged"); // NOI18N
        EventManager.addHandler(OrderDeletedEvent.class, this, "handleOrderDeleted"); // NOI18N
        EventManager.addHandler(ContainerEvent.class, this, "handleContainerChanged"); // NOI18N
        EventManager.addHandler(PreferenceChangedEvent.class, this, "handlePreferenceChanged"); // NOI18N

        // A single row set is shared by all field controllers so they read and write the same
        // inspector rows.
        OrderInspectorRowSet rowSet = new OrderInspectorRowSet();

        fieldControllers = new InspectorRowBackedFieldController[]{
                    new InspectorRowBackedFieldController(view.getOrderOptionsRightComposite().getShipViaCombo(),
                    rowSet.rows, "/Shipping/name:Ship Via", view.getOrderOptionsRightComposite().getShipViaLabel()),
                    new InspectorRowBackedFieldController(view.getOrderOptionsRightComposite().getShipTypeCombo(),
                    rowSet.rows, "/Shipping/name:Ship Type", view.getOrderOptionsRightComposite().getShipTypeLabel()),
                    new InspectorRowBackedFieldController(view.getOrderOptionsRightComposite().getReferenceText(),
                    rowSet.rows, "/Custom Values/name:Reference 1"),
                    new InspectorRowBackedFieldController(view.getOrderOptionsRightComposite().getResidentialAddressButton(),
                    rowSet.rows, "/Shipping Address/class:OrderInspectorRowAddressLineResidential"),
                    new InspectorRowBackedFieldController(view.getOrderOptionsRightComposite().getCalculatedWeightText(),
                    rowSet.rows, "/Boxes/Box 1/class:OrderInspectorRowBoxCalculatedWeight"),
                    new InspectorRowBackedFieldController(view.getOrderOptionsRightComposite().getOverrideWeightText(),
                    rowSet.rows, "/Boxes/Box 1/class:OrderInspectorRowBoxActualWeight"),
                    new InspectorRowBackedFieldController(view.getOrderOptionsRightComposite().getInsuranceValueText(),
                    rowSet.rows, "/Boxes/Box 1/Shipping/nature:OrderBox.insuredValue", view.getOrderOptionsRightComposite().getInsuranceValueLabel()),
                    new InspectorRowBackedFieldController(view.getOrderOptionsRightComposite().getInsuranceTypeCombo(),
                    rowSet.rows, "/Boxes/Box 1/Shipping/nature:OrderBox.insuranceType",
                    view.getOrderOptionsRightComposite().getInsuranceTypeLabel()),
                    new InspectorRowBackedFieldController(view.getOrderOptionsRightComposite().getPackageTypeCombo(),
                    rowSet.rows, "/Boxes/Box 1/Shipping/nature:OrderBox.packageType"),
                    new InspectorRowBackedFieldController(view.getOrderOptionsRightComposite().getPackageSizeCombo(),
                    rowSet.rows, "/Boxes/Box 1/Shipping/class:OrderInspectorRowBoxPackageSize"),
                    new InspectorRowBackedFieldController(view.getOrderOptionsRightComposite().getCodCheckbox(),
                    rowSet.rows, "/Boxes/Box 1/Shipping/nature:OrderBoxShipOptions.cod"),
                    new InspectorRowBackedFieldController(view.getOrderOptionsRightComposite().getCodValueText(),
                    rowSet.rows, "/Boxes/Box 1/Shipping/nature:OrderBoxShipOptions.codAmount"),
                    new InspectorRowBackedFieldController(view.getOrderOptionsRightComposite().getDeliveryConfirmationCombo(),
                    rowSet.rows, "/Boxes/Box 1/Shipping/nature:OrderBoxShipOptions.confirmationType"),
                    new InspectorRowBackedFieldController(view.getOrderOptionsRightComposite().getDeclaredValueText(),
                    rowSet.rows, "/Boxes/Box 1/Shipping/nature:OrderBox.declaredValue"),
                    new InspectorRowBackedFieldController(view.getOrderOptionsRightComposite().getDescriptionText(),
                    rowSet.rows, "/Boxes/Box 1/Shipping/class:OrderInspectorRowBoxDescriptionOfGoods")
                };
        // The bolt-on calls back into getDragItem and getDropTarget when rows are dragged within
        // the tree.
        new DragAndDropBoltOn(view.getBoxItemTable().getTree(), this);
        // Must be created before the refresh below, because refresh calls setInterestedBox on it
        // when the rates tab is selected.
        ratesController = new RatesController(view.getOrderOptionsRightComposite().getRatesComposite());
        // Because lastSelected and lastIds start null, this first call always builds the tree and
        // loads the fields.
        refresh(false);
    }

    public void handlePreferenceChanged(Event e) {
        // Only a weight-unit change matters here; refresh is forced because the selection, ids and
        // revision are unchanged, yet the unit labels must show the new abbreviation.
        if (e.getSource() == RegistryKey.WEIGHT_UNITS) {
            SwtThread.asyncExec(new Runnable() {

                public void run() {
                    OrderOptionsController.this.refresh(true);
                }
            });
        }
    }

    public void handleTabSelection() {
        Logger.getLogger("trace").info("Selected tab " + view.getOrderOptionsRightComposite().getFolder().getSelectionIndex());
        // Only the rates tab keeps the rates controller active, and it is pointed at the currently
        // selected box each time that tab is chosen.
        if (view.getOrderOptionsRightComposite().isRatesTabSelected()) {
            ratesController.setInterestedBox(getSelectedOrderBox());
            ratesController.setActive();
        } else {
            ratesController.setNotActive();
        }
    }

    public void handleOrdersChanged(Event e) {
        // The cast assumes the handler is only registered for OrderChangedEvent, as done in
        // initView.
        final OrderChangedEvent event = (OrderChangedEvent) e;
        // Is showing?
        if (view == null || view.isDisposed()) {
            return;
        } else {
            SwtThread.asyncExec(new Runnable() {

                public void run() {
                    // When the event reports a revision change, the revision comparison inside
                    // refresh detects it; otherwise refresh is forced, because nothing refresh
                    // compares would show that the order changed.
                    refresh(!event.isRevisionChanged());
                }
            });
        }
    }

    public void handleProductDataChanged() {
        // Is showing?
        if (view == null || view.isDisposed()) {
            return;
        }

        // Only matters when exactly one order is shown, since getOrderPKs is empty for any other
        // count.
        if (getOrderPKs().length == 1) {
            SwtThread.asyncExec(new Runnable() {

                public void run() {
                    refresh(false);
                }
            });
        }
    }

    public void handleOrderDeleted(Event e) {
        // Is showing?
        if (view == null || view.isDisposed()) {
            return;
        }

        OrderDeletedEvent ode = (OrderDeletedEvent) e;
        // The source must be a Long holding the deleted order's pk; any other non-null type fails
        // the cast below with ClassCastException.
        if (ode == null || ode.getSource() == null) {
            return;
        }

        long deletedId = ((Long) ode.getSource()).longValue();
        long[] ids = getOrderPKs();
        // Refreshes only when the deleted order is the one shown, so deletions of other orders
        // leave the panel alone.
        if (ids.length == 1 && ids[0] == deletedId) {
            SwtThread.asyncExec(new Runnable() {

                public void run() {
                    refresh(false);
                }
            });
        }
    }

    public void handleContainerChanged() {
        // Is showing?
        if (view == null || view.isDisposed()) {
            return;
        }

        // Only the field controllers are reloaded; the tree keeps its input and selection.
        SwtThread.asyncExec(new Runnable() {

            public void run() {
                refreshOrderBoxes();
            }
        });
    }

    //----------------------------------------------------------------
    // Non-Public methods
    private void refreshIfNeeded() {
        refresh(false);
    }

    private void refresh(boolean forceRefresh) {
        // Step 1 - Check to see if we need to refresh
        boolean needRefresh = false;
        IStructuredSelection selection = ((IStructuredSelection) view.getBoxItemTable().getSelection());
        // A change in the tree selection is enough on its own to require a rebuild.
        if (!selection.equals(lastSelected)) {
            needRefresh = true;
            lastSelected = selection;
        }

        long[] newIds = getOrderPKs();
        // Arrays.equals also covers the initial null lastIds, returning false against any non-null
        // array.
        if (!Arrays.equals(newIds, lastIds)) {
            needRefresh = true;
            lastIds = newIds;
        }

        if (newIds.length == 1) {
            Order o = OrderBuffer.getInstance().getOrderByPK(newIds[0]);
            long revision = (o == null) ? -1 : o.getRevision();
            // Only an increase triggers a rebuild; for example, with lastSumRev 5 and a current
            // revision of 7, needRefresh becomes true and 7 is stored. A drop to -1, when the
            // order is missing from the buffer, is stored without triggering anything.
            if (revision > lastSumRev) {
                needRefresh = true;
            }
            lastSumRev = revision;
        } else {
            // Resetting to -1 when zero orders are shown means that when a single order is
            // selected again, any revision of 0 or more triggers a rebuild.
            lastSumRev = -1;
        }

        // Step 2 - Perform Refresh if needed.
        if (needRefresh || forceRefresh) {
            // Setting new input clears the tree's selection whenever its rows no longer exist, so
            // the selection is read again afterwards.
            view.getBoxItemTable().setInput(newIds);
            view.getBoxItemTable().refresh();
            selection = ((IStructuredSelection) view.getBoxItemTable().getSelection());

            // If there is no selection, pick the first one.
            if (selection.isEmpty() && view.getBoxItemTable().getTree().getItemCount() > 0) {
                // Selects the first top-level row so the fields and buttons always have a box or
                // item to work with when the tree is not empty.
                view.getBoxItemTable().getTree().setSelection(view.getBoxItemTable().getTree().getItem(0));
            }

            // Runs after the selection is settled, because canRemoveBox depends on the selection
            // and on the number of top-level rows.
            refreshBoxButtons();

            // Listeners are notified before the weigh button is enabled, using the same
            // canUseScale rule.
            EventManager.sendEvent(new IEnableUseScale.CanUseScaleChangeEvent(this));
            view.getOrderOptionsRightComposite().getWeighButton().setEnabled(canUseScale());
            String weightUnit = Preferences.getInstance().getWeightUnits().getAbbreviation();
            view.getOrderOptionsRightComposite().getCalculatedWeightUnitLabel().setText(weightUnit);
            view.getOrderOptionsRightComposite().getOverrideWeightUnitLabel().setText(weightUnit);

            for (InspectorRowBackedFieldController controller : fieldControllers) {
                controller.setOrder(getSelectedOrderPk());
                OrderBox box = getSelectedOrderBox();
                // With no box or item selected, the box number passed is -1.
                controller.setOrderBox(box == null ? -1 : box.getBoxNumber().asInt());
                controller.refresh();
            }
            
            // The rates controller is only pointed at the new box while its tab is visible;
            // handleTabSelection updates it when the tab is chosen later.
            if (view.getOrderOptionsRightComposite().isRatesTabSelected()) {
                ratesController.setInterestedBox(getSelectedOrderBox());
            }
        }
    }

    /**
     * Same field update as the end of refresh, without rebuilding the tree or touching the
     * buttons.
     */
    private void refreshOrderBoxes() {
        for (InspectorRowBackedFieldController controller : fieldControllers) {
            controller.setOrder(getSelectedOrderPk());
            OrderBox box = getSelectedOrderBox();
            controller.setOrderBox(box == null ? -1 : box.getBoxNumber().asInt());
            controller.refresh();
        }
    }

    public void refreshBoxButtons() {
        // Each state is published as an event before the matching button is enabled, so other
        // components and this slot-in follow the same rule.
        EventManager.sendEvent(new IEnableAddBox.CanAddBoxChangeEvent(this));
        statusSlotIn.getAddBoxButton().setEnabled(canAddBox());

        EventManager.sendEvent(new IEnableIdentifyAndRemoveBox.CanRemoveBoxChangeEvent(this));
        statusSlotIn.getRemoveBoxButton().setEnabled(canRemoveBox());
    }

    public boolean canAddBox() {
        if (!isEditable()) {
            return false;
        }

        // Besides an editable single order, adding requires the shipping orders page to be the
        // current page.
        boolean pageVisible = PageComposite.getPage() == PageComposite.Page.SHIPPING_ORDERS;
        return pageVisible && getSelectedOrderPk() != -1;
    }

    public boolean canRemoveBox() {
        if (!canAddBox()) {
            return false;
        }
        boolean pageVisible = PageComposite.getPage() == PageComposite.Page.SHIPPING_ORDERS;
        IStructuredSelection selection = ((IStructuredSelection) view.getBoxItemTable().getSelection());
        // Removing also needs a selected row and more than one top-level row in the tree, matching
        // the model check in doRemoveBox that refuses to remove the last box.
        return pageVisible && !selection.isEmpty() && view.getBoxItemTable().getTree().getItemCount() > 1;
    }

    /**
     * Returns the one and only selected order-ID in the Order tab or -1 if not exactly one order is selected.
     * @return The ID of the selected order or -1 if not exactly one order is selected.
     */
    protected long getSelectedOrderPk() {
        long[] ids = getOrderPKs();

        if (ids.length != 1) {
            // -1 is the sentinel used throughout this controller for no single selected order.
            return -1;
        }

        return ids[0];
    }

    /**
     * Get the IDs of the selected orders.
     * @return The ID of the order selected in the orders table, or an empty array
     *   unless exactly one order is selected.
     */
    protected long[] getOrderPKs() {
        long[] pks = ordersController.getSelectedOrderPKs();
        if (pks.length == 1) {
            return pks;
        }
        // For example, selecting three orders yields an empty array, so the tree input is empty
        // and every field controller receives pk -1.
        return new long[0]; // push empty list.
    }

    /**
     * Find the selected {@code OrderBox}.
     *  Only the first selected row is considered.
     *  If a line-item is selected, return its parent.
     *  If an {@code OrderBox} is selected, return that instance.
     *  If neither type-of row is selected, null is returned instead.
     * @return The {@code OrderBox} of the first selected row, or null.
     */
    protected OrderBox getSelectedOrderBox() {
        // Only the first selected element counts; a multi-row selection resolves to the box of its
        // first row.
        IStructuredSelection selection = ((IStructuredSelection) view.getBoxItemTable().getSelection());
        Object selected = selection.getFirstElement();

        OrderBox source = null;
        if (selected instanceof OrderBox) {
            source = (OrderBox) selected;
        } else if (selected instanceof OrderItem) {
            OrderItem item = (OrderItem) selected;
            source = item.getBox();
        }
        return source;
    }

    private boolean isEditable() {
        // Must have one and only one order selected.
        long[] pks = getOrderPKs();
        if (pks.length != 1) {
            return false;
        }

        // Order must be editable.
        Order o = OrderBuffer.getInstance().getOrderByPK(pks[0]);
        // An order absent from the buffer counts as not editable.
        return o != null && o.isEditableEffective();
    }

    //----------------------------------------------------------------
    // Box Add/Remove
    /**
     * Adds a box to the order currently being controlled.
     */
    public void doAddBox() {
        if (!isEditable()) {
            return;
        }

        long[] ids = getOrderPKs();
        if (ids.length != 1) {
            return; // shouldn't happen.
        }

        OrderBuffer buffer = OrderBuffer.getInstance();
        long id = ids[0];
        Order order = buffer.getOrderByPK(id);
        // The id came from the table selection, but the order can still be missing from the
        // buffer.
        if (order == null) {
            SStandardDialog.displayErrorDialog("Unable to add box."); // NOI18N
            return;
        }

        // The box is added while holding the order lock, and the lock is released even if addBox
        // throws.
        buffer.getOrderLock(order);
        try {
            order.addBox(new OrderBox());
        } finally {
            buffer.releaseOrderLock(order);
        }
    }

    /**
     * Handle remove box button click.
     */
    public void doRemoveBox() {
        if (!isEditable()) {
            return;
        }

        OrderBox source = getSelectedOrderBox();

        if (source == null) {
            SStandardDialog.displayErrorDialog("No box selected."); // NOI18N
            return;
        }
        Order o = source.getOrder();

        // Verify not removing the last box.
        if (source.getOrder().getBoxes().length < 2) {
            SStandardDialog.displayErrorDialog("The last box can't be removed."); // NOI18N
            return;
        }

        OrderBuffer buffer = OrderBuffer.getInstance();
        buffer.getOrderLock(o);
        try {
            o.removeBoxKeepItems(source);
        } finally {
            buffer.releaseOrderLock(o);
        }
    }

    /*
     * Drag/Drop support
     */
    public Object getDragItem(org.eclipse.swt.widgets.Event e) {
        Object retObj = null;
        IStructuredSelection selection = ((IStructuredSelection) view.getBoxItemTable().getSelection());
        boolean allOrderItems = false;
        // The flag ends true only when every selected element is an OrderItem; an empty selection
        // leaves it false.
        for (Object each : selection.toList()) {
            if (each instanceof OrderItem) {
                allOrderItems = true;
            } else {
                allOrderItems = false;
                break;
            }
        }
        // For example, two selected items give an OrderItem[2], while an item plus a box gives
        // only the first element; an empty selection yields null from getFirstElement.
        if (allOrderItems) {
            OrderItem[] items = new OrderItem[selection.size()];
            int i = 0;
            for (Object each : selection.toList()) {
                items[i++] = (OrderItem) each;
            }
            retObj = items;
        } else {
            // Obtain item Drag data from Data Model.
            retObj = selection.getFirstElement();
        }
        return retObj;
    }

    public Object getDropTarget(org.eclipse.swt.widgets.Event e) {
        // The item under the drop point is null when the drop lands outside any row.
        TreeItem item = (TreeItem) e.item;

        if (item == null) {
            return null; // If no tree item to receive the item, return.
        }

        // obtain destination row data
        Object rowData = item.getData();

        // Only boxes can receive dropped rows.
        if (rowData instanceof OrderBox) {
            return rowData;
        }

        return null;
    }

    public void update() {
        // Same change check as a tree selection change, so calling update with nothing changed
        // does not rebuild.
        refresh(false);
    }

    /*
     * (non-Javadoc)
     * @see com.selsavio.controllers.ViewController#activateEdit(java.lang.String)
     */
    public boolean activateEdit(String inspectorPath) {
        // Always returns false, so this controller does not take over inspector editing.
        return false;
    }

    public boolean canUseScale() {
        boolean pageVisible = PageComposite.getPage() == PageComposite.Page.SHIPPING_ORDERS;
        // Weighing requires the same page and editability conditions as adding a box.
        return pageVisible && isEditable();
    }

    public void doUseScale() {
        ScaleReadout[] scales = ScaleReadout.pollScales();
        // An empty poll shows the error and changes nothing.
        if (scales.length == 0) {
            MainFrame.displayErrorDialog("No compatible USB scale detected. " + // NOI18N
                    "Check that your scale is on the list of ReadyShipper compatible scales, connected and on.", false); // NOI18N
        } else {
            OrderBuffer buffer = OrderBuffer.getInstance();
            OrderBox box = getSelectedOrderBox();
            // The box check comes after polling, so the scale is polled even when no box is
            // selected.
            if (box == null) {
                SStandardDialog.displayErrorDialog("No box selected."); // NOI18N
                return;
            }
            buffer.getOrderLock(box.getOrder());
            try {
                // Only the first detected scale is read when several are connected; the weight is
                // set under the order lock, released in the finally block.
                box.setWeight(scales[0].getWeight());
            } finally {
                buffer.releaseOrderLock(box.getOrder());
            }
        }
    }
}
