/*
 * Singleton controller for the window that builds one standalone order. initView creates the
 * shell, binds buttons and events to handler methods by name, and attaches address autocomplete to
 * the company and name fields. It also sets up the combo field controllers and then starts a fresh
 * order. currentOrder is the shared state: handlers change it, and update pushes it back into the
 * widgets. doCreate checks the id, saves the order and advances the order number generator. It
 * then selects the saved order in the orders list from a background thread and starts a new order.
 */
package com.selsavio.ui.createorder;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.controllers.IEnableUseScale;
import com.selsavio.controllers.ShellController;
import com.selsavio.data.ItemDataList;
import com.selsavio.data.ItemPartData;
import com.selsavio.data.OrderBuffer;
import com.selsavio.data.OrderInspectorRow;
import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.events.OrderChangedEvent;
import com.selsavio.events.OrderSavedEvent;
import com.selsavio.events.PreferenceChangedEvent;
import com.selsavio.model.OrderPeer;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderItem;
import com.selsavio.orders.OrdersExist;
import com.selsavio.ui.addressbook.AddressBookImportController;
import com.selsavio.ui.help.HelpController;
import com.selsavio.ui.orders.InspectorRowBackedFieldController;
import com.selsavio.ui.orders.OrderInspectorRowSet;
import com.selsavio.ui.orders.OrdersController;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBUnsetException;
import com.selsavio.util.DBWeight;
import com.selsavio.util.SUtility;
import com.selsavio.util.ScaleReadout;
import com.selsavio.util.gui.SStandardDialog;

import java.util.Arrays;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

public class CreateOrderController extends ShellController implements IEnableUseScale {

	private static Logger log = Logger.getLogger(CreateOrderController.class);
	/**
	 * Created lazily by getInstance, which is synchronized so concurrent first calls share one
	 * instance.
	 */
	private static CreateOrderController instance;
	
	private CreateOrderShell view;
	private Order currentOrder = null;
	private ContentProposalAdapterWrapper[] contentProposers;
	private InspectorRowBackedFieldController[] fieldControllers;

	String[] getPackageTypes() {
		return new String[]{"Your Packaging"};
	}

	/**
	 * The table input is the Order itself; its items are the rows, and a null input gives no rows.
	 */
	private class MyContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			if (inputElement == null) return new Object[0];
			return ((Order)inputElement).getItems();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}
	
	/**
	 * Column 0 shows the part number and column 1 the quantity; any other index shows the catalog
	 * description.
	 */
	public class MyLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			
			OrderItem item = (OrderItem)element;
			
			// PartNumber or quantity case
			if (columnIndex == 0) {
				return item.getPartNumber().toString();
			} if (columnIndex == 1) {
				return "" + item.getQuantity();
			}
			
			// Description case
			try {
				// The lookup key is the part number trimmed and upper-cased, so " ab-12 " looks up
				// "AB-12". A missing product, an unset description or any exception shows "N/A".
				ItemPartData product = ItemDataList.getInstance().getData(item.getPartNumber().toString().trim().toUpperCase());
				if (product == null) {
					return "N/A";
				}
				return product.getDescription().toString("N/A");
			} catch (Exception e) {
				log.error(e,e);
				return "N/A";
			}
		}
	}
	
	private CreateOrderController() {
		super("Create Order");
	}
	
	public static synchronized CreateOrderController getInstance() {
		if (instance == null) {
			instance = new CreateOrderController();
		}
		return instance;
	}

	@Override
	protected void initView() {
		view = new CreateOrderShell(MainFrame.getShell(), SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX
				| SWT.RESIZE);
		
		view.getTableViewer().setContentProvider(new MyContentProvider());
		view.getTableViewer().setLabelProvider(new MyLabelProvider());
		
		// The last argument names the handler method on this controller, so renaming a handler
		// means changing the string here as well.
		Callback.add(view.getAddItemButton(), SWT.Selection, this, "doAddItem");
		Callback.add(view.getRemoveItemButton(), SWT.Selection, this, "doRemoveItem");
		Callback.add(view.getHelpButton(), SWT.Selection, this, "doHelp");
		Callback.add(view.getAddressBookImportButton(), SWT.Selection, this, "doAddressBookImport");
		Callback.add(view.getCloseButton(), SWT.Selection, this, "close");
		Callback.add(view.getCreateButton(), SWT.Selection, this, "doCreate");
		Callback.add(view.getCreateAndCloseButton(), SWT.Selection, this, "doCreateAndClose");
		
		// Every modification in the address widget is copied into the order through
		// handleAddressChange.
		Callback.add(view.getToAddress(), SWT.Modify, this, "handleAddressChange");
		Callback.add(view.getWeighButton(), SWT.Selection, this, "doUseScale");
		
		Control companyControl = view.getToAddress().getCompanyT().getControl();
		Control firstNameControl = view.getToAddress().getFirstNameT().getControl();
		Control lastNameControl = view.getToAddress().getLastNameT().getControl();
		Control address1Control = view.getToAddress().getAddress1T().getControl();
		
		contentProposers = new ContentProposalAdapterWrapper[3];
		
		contentProposers[0] = prepareAddressAdapter(companyControl, firstNameControl, AddressContentProposalProvider.SourceField.COMPANY);
		contentProposers[1] = prepareAddressAdapter(firstNameControl, lastNameControl, AddressContentProposalProvider.SourceField.FIRST_NAME);
		contentProposers[2] = prepareAddressAdapter(lastNameControl, address1Control, AddressContentProposalProvider.SourceField.LAST_NAME);
		
		// handleOrdersChanged is registered with plain addHandler, and it routes its widget work
		// through SwtThread.asyncExec.
		EventManager.addSwtHandler(com.selsavio.events.PreferenceChangedEvent.class, this, "handlePreferenceChanged");
		EventManager.addHandler(com.selsavio.events.OrderChangedEvent.class, this, "handleOrdersChanged");
		
		// The id text is written straight into the order on each change, including when update
		// sets the same id back.
		Callback.add(view.getPrimaryIdText(), SWT.Modify, this, "handlePrimaryIdChange");

		// Enable order fields that make sense on a standalone order in the window
		OrderInspectorRow[] rowSet = (new OrderInspectorRowSet()).rows;
		
		fieldControllers = new InspectorRowBackedFieldController[] {
				new InspectorRowBackedFieldController(view.getShipViaCombo(), rowSet, "/Shipping/name:Ship Via", view.getShipViaLabel()),
				new InspectorRowBackedFieldController(view.getShipTypeCombo(), rowSet, "/Shipping/name:Ship Type", view.getShipTypeLabel()),
				new InspectorRowBackedFieldController(view.getPackageTypeCombo(), rowSet, "/Boxes/Box 1/Shipping/nature:OrderBox.packageType"),
				new InspectorRowBackedFieldController(view.getPackageSizeCombo(), rowSet, "/Boxes/Box 1/Shipping/class:OrderInspectorRowBoxPackageSize")
		};
		
		enableFields();
		
		resetOrder();
		update();
		setView(view);
	}
		
	public void handlePrimaryIdChange() {
		currentOrder.setId(view.getPrimaryIdText().getText());
	}
	
	public void handleOrdersChanged(Event e) {
		if (currentOrder == null) return;
		
		if (! (e instanceof OrderChangedEvent)) return;
		if (((OrderChangedEvent)e).getTrueId() == -1) {
			// If we got a bulk update then we will reset all lines again.
			SwtThread.asyncExec(new Runnable() {

				public void run() {
					update();
				}
				
			});
		}
	}
	
	private void enableFields() {
		view.getShipTypeCombo().setEnabled(true);
		view.getShipViaCombo().setEnabled(true);
		view.getPackageSizeCombo().setEnabled(true);
		view.getPackageTypeCombo().setEnabled(true);
	}
	
	public void handlePreferenceChanged(Event e) {
		if (view == null || view.isDisposed()) return;
		
		PreferenceChangedEvent pe = (PreferenceChangedEvent)e;
		
		if (pe.getSource() == RegistryKey.WEIGHT_UNITS) {
			view.updateWeightLabelText();
		}
	}
	
	/**
	 * update calls this, so contentProposers must be filled before the first update; initView
	 * creates them before calling resetOrder.
	 */
	private void setContentProposersEnabled(boolean enabled) {
		for (ContentProposalAdapterWrapper adapter : contentProposers) {
			adapter.setEnabled(enabled);
		}
	}
	
	/**
	 * Accepting a proposal replaces the order's whole shipping address with the matched one,
	 * refreshes every field and moves focus to the primary id field.
	 */
	private ContentProposalAdapterWrapper prepareAddressAdapter(Control field, final Control nextField, AddressContentProposalProvider.SourceField source) {
		
		IContentProposalListener proposalListener = new IContentProposalListener() {
			public void proposalAccepted(IContentProposal proposal) {
				currentOrder.setShippingAddress(((AddressProposal)proposal).getAddress());
				update();
				view.getPrimaryIdText().forceFocus();
			}
		};
		
		// With null auto-activation characters JFace opens the popup as characters are typed; the
		// provider's three-character minimum keeps short input from querying.
		ContentProposalAdapterWrapper proposalAdapter = new ContentProposalAdapterWrapper(field, nextField, new TextContentAdapter(), 
				new AddressContentProposalProvider(source), null, null);
		    
		proposalAdapter.addContentProposalListener(proposalListener);
		// PROPOSAL_IGNORE leaves the field text to the listener, whose update call rewrites all
		// address fields from the chosen address.
		proposalAdapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_IGNORE);

		return proposalAdapter;
	}
	
	@Override
	public void setDefaultViewBounds() {
		// The default size also becomes the minimum size, and the window is centered on the main
		// shell.
		view.setSize(750, 550);
		view.setMinimumSize(view.getSize());
		SUtility.centerShellRelative(view, MainFrame.getShell());
	}
	
	/**
	 * Each new order gets exactly one empty box; the rest of the controller works on box index 0.
	 * The id is "TRUE" plus the generator value zero-padded to six digits, so 42 gives
	 * "TRUE000042".
	 */
	private void resetOrder() {
		currentOrder = new Order();
		currentOrder.addBox(new OrderBox());
		
		long num = OrderNumberGenerator.getInstance().next();
		currentOrder.setId(String.format("TRUE%06d", num));
		
		// A stored default ship type is applied only when it is non-empty; otherwise the order
		// keeps its own default.
		String shipType = Preferences.getInstance().getValue(RegistryKey.SETTINGS_DEFAULT_SHIP_TYPE).toString();
		if (shipType != null && ! shipType.isEmpty()) {
			currentOrder.setShipType(new DBString(shipType));
		}
				
		view.getTableViewer().setInput(currentOrder);
		update();
	}
	
	private void update() {
		update(false);
	}
	
	/**
	 * skipAddress is true when the address widget itself caused the change, so its fields are not
	 * overwritten while they are being typed in. Redraw stays off from here until the last step,
	 * so all widget updates repaint once.
	 */
	private void update(boolean skipAddress) {
		if (view == null || view.isDisposed()) return;
		
		setContentProposersEnabled(false);
		
		view.setRedraw(false);
						
		view.getPrimaryIdText().setText(currentOrder.getId());
		
		if (! skipAddress) {
			view.getToAddress().setAddress(currentOrder.getShippingAddress());
		}

		view.getTableViewer().refresh();
		
		setContentProposersEnabled(true);
		
		view.updateWeightLabelText();
		
		// Field controllers are rebound on every update because resetOrder replaces the order
		// object they point to.
		for (InspectorRowBackedFieldController controller : fieldControllers) {
			controller.setOrder(currentOrder);
			controller.setOrderBox(currentOrder.getBoxes()[0].getBoxNumber().asInt());
			controller.refresh();
		}

		view.setRedraw(true);
	}

	@Override
	protected void destroyView() {
		view.dispose();
		// Clearing view makes update and handlePreferenceChanged return early until the view is
		// built again.
		view = null;
		setView(null);
	}

	private void doAddItem() {
		// The part dialog reopens after each added item until it returns an empty id or a zero
		// quantity. Both stop the loop without adding anything.
		while (true) {
			SelectPartNumberShell selectPart = new SelectPartNumberShell(view,
					SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
			
			SUtility.centerShellRelative(selectPart, view);
			selectPart.open();
			
			String newId = selectPart.selectedId.trim();
			
			if (newId.length() == 0) return;
			
			int quantity = selectPart.selectedQuantity;
			
			if (quantity == 0) return;
			
			// The new item is given box 0 and is not kept here; the part number fills both of the
			// first two string fields.
			new OrderItem(currentOrder.getBoxes()[0], quantity,
				new DBString(newId), new DBString(newId), new DBString(), new DBMoney(),
				new DBString(), new DBString(), new DBString());
						
			update();
		}
	}
	
	private void doRemoveItem() {
		int[] sels = view.getTableViewer().getTable().getSelectionIndices();
		// Indices are removed from highest to lowest so earlier removals do not shift later ones:
		// a selection of {1, 3} removes 3 and then 1.
		Arrays.sort(sels);
		for (int i = sels.length-1; i >= 0; i--) {
			currentOrder.getBoxes()[0].removeItem(sels[i]);
		}
		
		update();
	}
	
	public void doAddressBookImport() {
		new AddressBookImportController(view).setVisible(true);
	}
	
	/**
	 * Nothing happens if the window is already disposed or no order exists yet.
	 */
	private void handleAddressChange() {
		if (view.isDisposed()) return;
		if (currentOrder == null) return;
		
		OrderAddress address = view.getToAddress().getAddress();
		currentOrder.setShippingAddress(address);
		
		update(true);
	}
	
	/**
	 * Returns true only when the order was saved. The buffer check catches known duplicate ids
	 * early, and the save can still reject a duplicate with OrdersExist.
	 */
	private boolean doCreate() {
		final String id = currentOrder.getId();
		if (id.length() < 1) {
			SStandardDialog.displayErrorDialog("Please enter an order primary id to create an order.");
			return false;
		}
		
		if (OrderBuffer.getInstance().orderExistsWithId(id)) {
			SStandardDialog.displayErrorDialog("An order with the specified primary id already exists. Please choose another.");
			return false;
		}
		
		currentOrder.setOrderNumber(currentOrder.getOrderNumberEffective());
		
		// Build final copy of the shipping address
		OrderAddress address = view.getToAddress().getAddress();
		// The address is applied only when the widget holds a set address; otherwise the order
		// keeps its current one.
		if (address.isSet()) {
			currentOrder.setShippingAddress(address);
		}		
		
		// The weight is read in the preferred units. Text that cannot be parsed is dropped, and
		// the box keeps no weight.
		String weightText = view.getWeightText().getText().trim();
		if (! weightText.equals("")) {
			try {
				currentOrder.getBoxes()[0].setWeight(new DBWeight(weightText, Preferences.getInstance().getWeightUnits()));
			} catch (NumberFormatException e) {}
		}

		// Seconds since the epoch are used for both the import time and the order time.
		final long time = System.currentTimeMillis()/1000;
		currentOrder.setImportTime(new DBLong(time));
		currentOrder.setTime(time);
		
		long newId;
		
		try {
			newId = OrderPeer.saveOrder(currentOrder);
		} catch (OrdersExist e) {
			SStandardDialog.displayErrorDialog("An order with the specified primary id already exists. Please choose another.");
			return false;
		}
		
		// An explicit order number moves the generator to that value; without one the generator
		// just advances.
		if (currentOrder.getOrderNumberEffective().isSet()) {
			OrderNumberGenerator.getInstance().setOrderNumber(currentOrder.getOrderNumberEffective().asLong(0L));
		} else {
			OrderNumberGenerator.getInstance().setToNext();
		}

		// Select the new element once the event is processed
		new Thread() {
			@Override
			public void run() {
				EventManager.waitUntilDone(OrderSavedEvent.class);
				OrdersController.getInstance().setSelectedOrders(new long[]{newId});
			}
			
		}.start();
		
		// Starts the next order with a new generated id while the window stays open.
		resetOrder();
		update();
		
		return true;
	}
	
	private void doCreateAndClose() {
		// The window closes only when the save succeeded.
		if (doCreate()) close();
	}
	
	private void doEdit() {
		OrderDialog dlg = new OrderDialog(); 
		dlg.open(view.getShell());
	}
	
	private void doHelp() {
		HelpController.showHelpText("Make A Label", "<p>The Make A Label screen enables you to create one-off orders when you need to ship an item " +
				"from outside of your ordinary order management system.</p>" +
				"<p>To use this feature, simply enter the information of your choice. All fields are optional so you are free " +
				"to use only the ones that apply. Except for the included part numbers, you can always edit your order after " +
				"it has been created.</p>" +
				"<p>When entering part numbers ReadyShipper will automatically make suggestions based on the items you have listed " +
				"in your Products screen.</p>" +
				"<p>The 'Create' button can be used to create multiple orders. When clicked, the order is created, but the window is left open " +
				"so that you can create additional orders.</p>",
				view.getShell());
	}

	/**
	 * The scale can be used only while this window is visible.
	 */
	public boolean canUseScale() {
		return this.isVisible();
	}

	public void doUseScale() {
		ScaleReadout[] scales = ScaleReadout.pollScales();
		// The first detected scale is read, and its weight is shown in the preferred units. An
		// unset weight leaves the field unchanged.
		if (scales.length == 0) {
			MainFrame.displayErrorDialog("No compatible USB scale detected. Check that your scale is on the list " +
					"of ReadyShipper compatible scales, connected and on.", false);
		} else {
			try {
				view.getWeightText().setText(scales[0].getWeight().toString(Preferences.getInstance().getWeightUnits()));
			} catch (DBUnsetException e) {
			}
		}
	}

}
