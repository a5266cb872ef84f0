/*
 * Drives the products page: it builds the product table panel once, binds its combos and buttons
 * to handlers, and pushes the chosen weight unit and decimal places into the shared item data
 * table. Importing starts in handleUploadClicked, which parses a chosen CSV file behind a progress
 * dialog. continueUpload then offers the non-blank headers in a mapping dialog, and
 * continueUploadAfterDialog runs the import and refreshes the table. These steps are chained by
 * callbacks, so each runs only after the previous one has finished, and the mapping dialog is held
 * in the cd field between them. One shared instance exists, registered with the window manager.
 */
package com.selsavio.ui.products;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.base.WindowManager;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.controllers.IEnableViewOptions;
import com.selsavio.controllers.ViewController;
import com.selsavio.data.ItemDataTable;
import com.selsavio.tablestorage.CSVParser;
import com.selsavio.tablestorage.NoSuchRowException;
import com.selsavio.tablestorage.UndefinedColumnException;
import com.selsavio.ui.PageComposite;
import com.selsavio.util.DBWeight;
import com.selsavio.util.DoneMethod;
import com.selsavio.util.gui.SFileDialog;
import com.selsavio.util.gui.SGuiUtil;
import com.selsavio.util.gui.SProgressDialog;
import com.selsavio.util.gui.SStandardDialog;
import com.selsavio.util.gui.SwtAbstractTableModelBoltOn;
import com.selsavio.util.gui.SwtAbstractTmViewOptionsController;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ProductController extends ViewController implements IEnableViewOptions {

	static private Logger log = Logger.getLogger(ProductController.class);
	
	private SwtAbstractTmViewOptionsController viewOptions;
	
	private ProductPanel view = null;

	/**
	 * The single item table; the page's table, its view options and the unit settings all act on
	 * this one model.
	 */
	private final ItemDataTable model = ItemDataTable.getInstance();

	private ProductUploadDialog cd;

	/**
	 * Weight units offered in the unit combo, each with the decimal place counts allowed for it;
	 * for example KG offers 0, 3 or 6 places, while MG offers only 0.
	 */
	static private enum Weights {
		LBS(new Integer[]{0, 2, 5}),
		OZ(new Integer[]{0, 2, 4}),
		KG(new Integer[]{0, 3, 6}),
		G(new Integer[]{0, 2, 3}),
		MG(new Integer[]{0});

		public Integer[] decimalSelections;

		/**
		 * Returns the constant names in declaration order, so a combo filled from it has item
		 * index equal to ordinal, which refreshUnitWeightSettings relies on to map a selection
		 * back to a unit.
		 */
		static public String[] getTitles() {
			String[] l = new String[values().length];
			for (int i = 0; i < values().length; i++) {
				l[i] = values()[i].toString();
			}
			return l;
		}
		
		Weights(Integer[] decimalSelections) {
			this.decimalSelections = decimalSelections;
		}
	}
	
	static private ProductController instance;

	/**
	 * Lazily creates the one controller; synchronized so two threads cannot both see null and each
	 * construct an instance that registers itself with the window manager.
	 */
	static public synchronized ProductController getInstance() {
		if (instance == null) 
			instance = new ProductController();
		return instance;
	}
	
	private ProductController() {
		super(ProductController.class.getCanonicalName());
		WindowManager.getInstance().addController(this);
	}
	
	/**
	 * Builds the panel on the first call only; later calls return that same panel and ignore the
	 * parent passed in.
	 */
	public Composite getView(Composite parent) {

		if (view == null) 
			initializeView(parent);

		return view;
	}
	
	private void initializeView(Composite parent) {

		view = new ProductPanel(parent, SWT.NONE);
		
		view.unitCombo.setItems(Weights.getTitles());
		view.unitCombo.select(0);
		SGuiUtil.remember(getClass().getCanonicalName()+".unitCombo", view.unitCombo);
		// Handlers are bound by their method name as a string, so renaming a target method breaks
		// the binding without any compile error.
		Callback.add(view.unitCombo, SWT.Selection, this, "refreshUnitWeightSettings");
		// Called at once so the decimal combo is filled for the initial unit and the model's units
		// match the combos before any selection event arrives.
		refreshUnitWeightSettings();
		
		view.decimalPlacesCombo.select(0);
		SGuiUtil.remember(getClass().getCanonicalName()+".decimalPlacesCombo", view.decimalPlacesCombo);
		Callback.add(view.decimalPlacesCombo, SWT.Selection, this, "refreshUnitWeightSettings");
		refreshUnitWeightSettings();
		
		new SwtAbstractTableModelBoltOn(this.getClass().getCanonicalName()+".productTable", view.productTable, model);
		
		Callback.add(view.updateButton, SWT.Selection, this, "handleUpdateClicked");
		
		Callback.add(view.uploadButton, SWT.Selection, this, "handleUploadClicked");
		
		view.pack();
		
		// Created last, so canShowViewOptions reports false until the view has been built.
		viewOptions = new SwtAbstractTmViewOptionsController(model);

		setView(view);
	}

	@Override
	public boolean canShowViewOptions() {
		if (viewOptions==null) return false;
		// Options are offered only while this controller is active and the shipping product page
		// is the one showing.
		return 	this.isActive() &&
			PageComposite.getPage()==PageComposite.Page.SHIPPING_PRODUCT;
	}

	@Override
	public void doShowViewOptions() {
		viewOptions.setVisible(true);
	}
	
	
	/**
	 * Rebuilds the decimal combo for the selected unit and passes the unit and decimals to the
	 * model. The previous decimal index is kept if the new unit has that many choices: going from
	 * LBS at index 2 (5 places) to MG, which offers only 0, index 2 is out of range, so index 0 is
	 * selected and the model gets MG with 0 decimals.
	 */
	@SuppressWarnings("unused")
	private void refreshUnitWeightSettings() {
		
		String weightType = "LBS";
		int decimals = 2;
		
		// Read before removeAll, because clearing the combo drops its selection.
		int decimalIndex = view.decimalPlacesCombo.getSelectionIndex();
		
		view.decimalPlacesCombo.removeAll();
		
		int unitIndex = view.unitCombo.getSelectionIndex();

		// Matches by ordinal because the unit combo was filled from getTitles in declaration
		// order.
		for (Weights w : Weights.values()) {
			if (w.ordinal() == unitIndex) {
				weightType = w.toString();
				Integer[] decimalChoices = w.decimalSelections;
				for (int decimal : decimalChoices) {
					view.decimalPlacesCombo.add(String.valueOf(decimal));
				}
			}
		}

		if (!(0 <= decimalIndex && decimalIndex < view.decimalPlacesCombo.getItemCount())) {
			decimalIndex = 0;
		}
		view.decimalPlacesCombo.select(decimalIndex);
		// The model receives the numeric value of the chosen item, not its index.
		decimals = new Integer(view.decimalPlacesCombo.getItem(decimalIndex));
		
		model.setUnits(weightType, decimals);
	}

	/**
	 * Regenerates products from items and then reloads the table; a database failure is logged and
	 * shown, and the table is not refreshed.
	 */
	private void handleUpdateClicked() {
		try {
			model.updateProductsFromItems();
			model.refresh();
		}
		catch (SQLException e) {
			log.error(e, e);
			SStandardDialog.displayErrorDialog("Database access error.", false);
		}
	}
	
	@SuppressWarnings("unused")
	private void handleUploadClicked() {

		// The dialog is pre-filled with the last imported path, and a successful choice stores the
		// full chosen file name under the same key for next time.
		SFileDialog fd = new SFileDialog(MainFrame.getShell(), SWT.OPEN);
        fd.setText("Import Product Data from CSV File");
        fd.setFilterNames(new String[] {"CSV Files", "All Files (*.*)"});
        fd.setFilterExtensions(new String[] {"*.csv", "*.*"});
        String defaultSource = (String) Preferences.getInstance().getValue(RegistryKey.PRODUCT_DEFAULT_IMPORT_FOLDER);
        if (defaultSource != null && !"".equals(defaultSource)) {
        	fd.setFileName(defaultSource);
        }
        String filename = fd.open();
        // A cancelled file dialog returns null, and then nothing else happens.
        if (filename != null && filename.length()>0) {
        	Preferences.getInstance().setValue(RegistryKey.PRODUCT_DEFAULT_IMPORT_FOLDER, filename);
        	try {
				@SuppressWarnings("hiding")
				final CSVParser csp = new CSVParser(filename);
		        SProgressDialog spd = new SProgressDialog("Reading CSV...", csp);
		        spd.execute(new DoneMethod() {
					
					@Override
					public void done() {
						continueUpload(csp);
					}
				});
        	}
        	catch (Exception e) {
        		// Failures while creating the parser or starting the progress dialog are logged
        		// and shown with their message; errors the parser records are checked in
        		// continueUpload instead.
        		log.error(e, e);
        		SStandardDialog.displayErrorDialog("There was an error importing the CSV file.\n("+e.getMessage()+")", false);
        	}
        }
	}

	/**
	 * Runs after parsing; an exception recorded on the parser ends the import with an error dialog
	 * before any mapping is offered.
	 */
	private void continueUpload(final CSVParser csp) {

		if (csp.exception != null) {
			SStandardDialog.displayErrorDialog("There was an error importing the CSV file.\n("+csp.exception.getMessage()+")", false);
			return;
		}
		
		List<String> headers = csp.getHeaders();
		ArrayList<String> selectableHeadersA = new ArrayList<String>();
		// Null or blank headers are dropped so they cannot be chosen; for example headers SKU,
		// blank, Weight offer only SKU and Weight.
		for (int i=0; i<headers.size(); i++) {
			if (headers.get(i)==null || headers.get(i).trim().equals("")) {
				// ignore column
			}
			else {
				selectableHeadersA.add(headers.get(i));
			}
		}
		String[] selectableHeaders = selectableHeadersA.toArray(new String[0]);
		// The dialog is stored in the cd field, which its own completion Runnable reads when it
		// runs.
		cd = new ProductUploadDialog(selectableHeaders, new Runnable() {
			@Override
			public void run() {
				continueUploadAfterDialog(cd, csp);
			}
		});
		
		SwtThread.asyncExec(new Runnable() {
			@Override
			public void run() { cd.setVisible(true); }
		});
	}

	protected void continueUploadAfterDialog(ProductUploadDialog cd,
			@SuppressWarnings("hiding") CSVParser csp) {
		
		// Returns at once unless the dialog's Upload button cleared wasCanceled.
		if (cd.wasCanceled) {
			csp = null;
			return;
		}
		
		String msg = null;
		boolean good = true;
		try {
			DBWeight.Unit weightUnit = null;
			// The chosen unit name must equal a DBWeight.Unit constant name; otherwise an
			// AssertionError is thrown, which none of the catches below handles.
			for (DBWeight.Unit u : DBWeight.Unit.values()) {
				if (u.toString().equals(cd.selectedUnitWeightTypeHeader)) {
					weightUnit = u;
					break;
				}
			}
			if (weightUnit == null) throw new AssertionError("Unknown weight unit type.");
			ProductsCsvImporter i = new ProductsCsvImporter(csp);
			// doImport returns false when some lines could not be interpreted; the table is
			// refreshed either way.
			good = i.doImport(weightUnit, cd.propertyHeaders);
			model.refresh();
		} 
		catch (SQLException e) {
			log.error(e, e);
			msg = "Unable to communicate with database.";
		} 
		catch (UndefinedColumnException e) {
			log.error(e, e);
			msg = "The specified CSV column doesn't exist.";
		} 
		catch (NoSuchRowException e) {
			log.error(e, e);
			msg = "Internal error.";
		}
	
		csp = null;
		
		// The partial-import notice is shown only when no exception message was set.
		if (msg == null && !good) msg = "Not all lines could be interpreted as specified.\nThis is fine but some cells might be empty as a result.";
		
		if (msg != null) SStandardDialog.displayErrorDialog(msg, false);
		
	}

}
