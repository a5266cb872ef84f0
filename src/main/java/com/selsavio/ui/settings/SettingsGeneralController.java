/*
 * Binds the general settings panel to the Preferences singleton in both directions. The panel is
 * built lazily on the first getView call. initView fills each combo, checkbox and text field from
 * stored preferences and only then calls initAutoSave, so loading the widgets does not write
 * values back. After that, each user edit is saved immediately. The constructor subscribes to
 * preference-change events so that a create-order-number change made elsewhere is pushed into the
 * text field on the SWT thread, with ignoreUpdates stopping that write from echoing back. Changing
 * ship via also reloads the ship type choices.
 */
package com.selsavio.ui.settings;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;
import com.selsavio.config.Preferences.ReferenceDefaultContent;
import com.selsavio.config.RegistryKey;
import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.events.PreferenceChangedEvent;
import com.selsavio.orders.ContentType;
import com.selsavio.orders.OrderBox;
import com.selsavio.plugins.ShippingModule;
import com.selsavio.shipping.ShipHandler;
import com.selsavio.util.DBLength;
import com.selsavio.util.DBString;
import com.selsavio.util.DBWeight;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SGuiUtil;

import java.util.Arrays;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.TransformerUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class SettingsGeneralController  {
	/**
	 * Only these units are offered, and the listeners map a combo index straight back into this
	 * array, so the item order here must match the combo order.
	 */
	private final DBLength.Units[] visibleLengthUnits = { DBLength.Units.IN, DBLength.Units.CM, DBLength.Units.M, DBLength.Units.FT, DBLength.Units.MM, }; 
	private final DBWeight.Unit[] visibleWeightUnits = { DBWeight.Unit.LBS, DBWeight.Unit.OZ, DBWeight.Unit.KG, DBWeight.Unit.G, };
	// The view this controller is associated with
	private SettingsGeneralComposite view = null;

	/**
	 * True only while the queued runnable rewrites the create-order-number field, so that field's
	 * modify listener skips saving a value that just came from preferences.
	 */
	private boolean ignoreUpdates;
	
	/**
	 * Constructor for the controller for this object
	 */
	public SettingsGeneralController() {
		// The handler is given by method name, so this string must stay in step with
		// doPreferenceChanged. It is registered before any view exists.
		EventManager.addHandler(PreferenceChangedEvent.class, this, "doPreferenceChanged");
	}
	
	/**
	 * Gets the view this controller handles (initializing it if need be), so it can be used for laying out
	 * in the main application.
	 * @param parent The parent to attach to, if this is being initialized now
	 * @return The view
	 */
	public Composite getView( Composite parent ) {
		// The view is built once; on later calls the parent argument is ignored.
		if ( view == null ) {
			initView( parent );
		}
		
		return view;
	}
	
	/**
	 * Initialize the GUI.  It will be defaulting the items as it can,
	 * and then attach the proper listeners that will handle updating the
	 * configuration automatically.
	 * @param parent The parent to add this composite.
	 */
	private void initView( Composite parent ) {
		view = new SettingsGeneralComposite( parent, SWT.NONE );

		initReferenceDefault(view.referenceDefaultCombo, RegistryKey.SETTINGS_REFERENCE_DEFAULT);
		initReferenceDefault(view.reference2DefaultCombo, RegistryKey.SETTINGS_REFERENCE_2_DEFAULT);
		ReferenceDefaultContent reference2Default = (ReferenceDefaultContent) Preferences.getInstance().getValue(RegistryKey.SETTINGS_REFERENCE_2_DEFAULT);
		view.reference2DefaultCombo.select(reference2Default.ordinal());
		
		// Items are listed in enum declaration order, so a combo index equals the enum ordinal;
		// the listener that indexes values() relies on this.
		view.boxDescriptionOptionCombo.setItems(SUtility.toString(OrderBox.GeneralDescriptionOption.values()));
		view.boxDescriptionOptionCombo.select(Preferences.getInstance().getBoxDescriptionFillingOption().ordinal());
		
		view.declaredValueFillingOptionCombo.setItems(SUtility.toString(OrderBox.DeclaredValueOption.values()));
		view.declaredValueFillingOptionCombo.select(Preferences.getInstance().getDeclaredValueFillingOption().ordinal());
		
		// Add box weight settings
		view.boxWeightText.setText("" + Preferences.getInstance().getValue(RegistryKey.OPTIONS_BOX_WEIGHT));
		// The cast expects the stored flag to be a Boolean.
		view.boxWeightCheck.setSelection((Boolean) Preferences.getInstance().getValue(RegistryKey.OPTIONS_ADD_BOX_WEIGHT));
		
		//// Units settings
		// We have a subset of the available values
		view.weightUnitCombo.setItems(
						(String[]) CollectionUtils.collect(
										Arrays.asList(visibleWeightUnits),
										TransformerUtils.invokerTransformer("getDisplayName"))
								 .toArray(new String[0]));
		// Selection is made by display name rather than by index, because the unit's place in the
		// visible subset need not match its ordinal.
		SGuiUtil.select(view.weightUnitCombo, Preferences.getInstance().getWeightUnits().getDisplayName());
		
		// We have a subset of the available values
		view.lengthUnitCombo.setItems(
						(String[]) CollectionUtils.collect(
										Arrays.asList(visibleLengthUnits),
										TransformerUtils.invokerTransformer("getDisplayName"))
								 .toArray(new String[0]));
		SGuiUtil.select(view.lengthUnitCombo, Preferences.getInstance().getLengthUnits().getDisplayName());


		//// Generals settings
		view.importAsResidental.setSelection( Preferences.getInstance().isImportAsResidentalByDefault() );

		view.autoFillToPhone.setSelection( Preferences.getInstance().isAutoFillPhoneNumber() );

		view.showZipAutocorrections.setSelection( Preferences.getInstance().isShowAutomaticZipCodeCorrections() );

		view.defaultContentType.setItems( SUtility.toString(ContentType.all.toArray()) );
		// The content type combo is filled with setText rather than select, so it keeps whatever
		// text the stored value renders to.
		view.defaultContentType.setText( Preferences.getInstance().getDefaultContentType().toString("") );

		view.shipViaCombo.setItems( ShipHandler.getAvailableShipSystems() );
		// An empty entry at index 0 lets the user choose no default ship via.
		view.shipViaCombo.add("", 0);
		view.shipViaCombo.setText( Preferences.getInstance().getValue(RegistryKey.SETTINGS_DEFAULT_SHIP_VIA).toString() );
		// The stored ship type is set before loadShipTypeCombo so that method can check it against
		// the types the ship via offers.
		view.shipTypeCombo.setText( Preferences.getInstance().getValue(RegistryKey.SETTINGS_DEFAULT_SHIP_TYPE).toString() );
		
		// Load the Ship Type combo, so it populates with the correct values
		// based on the primary shipping module of the ship_via text loaded
		loadShipTypeCombo();

		// Runs while no listeners are attached yet, so filling the field does not save it back.
		updateCreateOrderNumber();
		
		initAutoSave();
	}
	
	private void initReferenceDefault( Combo combo, RegistryKey preference ) {
		//// Reference default content
		combo.setItems(SUtility.toString(ReferenceDefaultContent.values()));
		ReferenceDefaultContent referenceDefault = (ReferenceDefaultContent) Preferences.getInstance().getValue(preference);
		combo.select(referenceDefault.ordinal());
	}
	
	private void saveReference( Combo combo, RegistryKey preference ) {
		ReferenceDefaultContent referenceDefault = null;
		// Assumes the combo holds the enum values in declaration order, so index 2 maps to
		// values()[2].
		referenceDefault = ReferenceDefaultContent.values()[combo.getSelectionIndex()];
		Preferences.getInstance().setValue(preference, referenceDefault);
	}
	
	/**
	 * Attach all the listeners for the various components so that as soon as something
	 * changes, it gets saved to the preferences object.
	 */
	private void initAutoSave() {
		//// Reference Default content
		view.referenceDefaultCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				saveReference(view.referenceDefaultCombo, RegistryKey.SETTINGS_REFERENCE_DEFAULT);
			}
		});

		view.reference2DefaultCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				saveReference(view.reference2DefaultCombo, RegistryKey.SETTINGS_REFERENCE_2_DEFAULT);
			}
		});
		
		//// General description option default
		view.boxDescriptionOptionCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Preferences.getInstance().setBoxDescriptionFillingOption(OrderBox.GeneralDescriptionOption.values()[view.boxDescriptionOptionCombo.getSelectionIndex()]);
			}
		});

		//// Declared value filling option
		view.declaredValueFillingOptionCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Preferences.getInstance().setDeclaredValueFillingOption(OrderBox.DeclaredValueOption.values()[view.declaredValueFillingOptionCombo.getSelectionIndex()]);
			}
		});

		
		//// Add box weight
		view.boxWeightText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Unparsable text is saved as 0; for example "1.5" saves 1.5f and "abc" saves 0.
				Preferences.getInstance().setValue(RegistryKey.OPTIONS_BOX_WEIGHT, getAddBoxWeightValue());
			}
		});
		view.boxWeightCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) {
				Preferences.getInstance().setValue(RegistryKey.OPTIONS_ADD_BOX_WEIGHT, view.boxWeightCheck.getSelection());
			}
		});

		
		//// Units settings
		view.weightUnitCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				 // The constant name is stored, not the display name; selecting the third item
				 // stores the name of visibleWeightUnits[2], KG.
				 Preferences.getInstance().setValue(RegistryKey.WEIGHT_UNITS, visibleWeightUnits[view.weightUnitCombo.getSelectionIndex()].name() );
			}
		});

		view.lengthUnitCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Preferences.getInstance().setValue(RegistryKey.LENGTH_UNITS, visibleLengthUnits[view.lengthUnitCombo.getSelectionIndex()].name() );
			}
		});
		

		//// Generals settings
		view.importAsResidental.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Preferences.getInstance().setImportAsResidentalByDefault(view.importAsResidental.getSelection());
			}
		});

		view.autoFillToPhone.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Preferences.getInstance().setAutoFillPhoneNumber(view.autoFillToPhone.getSelection());
			}
		});

		view.showZipAutocorrections.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Preferences.getInstance().setShowAutomaticZipCodeCorrections(view.showZipAutocorrections.getSelection());
			}
		});

		view.defaultContentType.addModifyListener( new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				Preferences.getInstance().setDefaultContentType( new DBString(view.defaultContentType.getText()) );
			}
		});

		view.createOrderNumber.addModifyListener( new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Skipped while doCreateOrderNumberChanged rewrites the field, so the value just
				// read from preferences is not put back.
				if ( !ignoreUpdates ) {
					Preferences.put( RegistryKey.CREATE_ORDER_NUMBER, getCreateOrderNumberValue());
				}
			}
		});
		
		// Ship Via & ship type
		view.shipViaCombo.addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent e ) {
				// The ship type list is reloaded before saving. This can reset the ship type text,
				// and the ship type listener then saves that new value.
				loadShipTypeCombo();
				
				String shipVia = view.shipViaCombo.getText();
				if ( shipVia != null ) {
					Preferences.put( RegistryKey.SETTINGS_DEFAULT_SHIP_VIA, shipVia );
				}
			}
		});
		
		view.shipTypeCombo.addModifyListener( new ModifyListener() {
			public void modifyText( ModifyEvent e ) {
				String shipType = view.shipTypeCombo.getText();
				Preferences.put( RegistryKey.SETTINGS_DEFAULT_SHIP_TYPE, shipType );
			}
		});
	}
	
	/**
	 * Empty or non-numeric text yields 0; for example "1200" gives 1200 and "" gives 0.
	 */
	private long getCreateOrderNumberValue() {
		long createOrderNumberValue = 0;
		try {
			createOrderNumberValue = Long.parseLong(view.createOrderNumber.getText());
		} catch ( NumberFormatException e ) {
			createOrderNumberValue = 0;
		}
		
		return createOrderNumberValue;
	}

	/**
	 * Blank or non-numeric text leaves the value at 0.
	 */
	private float getAddBoxWeightValue() {
		float value = 0;
		try {
			value = Float.parseFloat(view.boxWeightText.getText());
		} catch ( NumberFormatException e ) {
			
		}
		return value;
	}
	
	/**
	 * When a preference has changed, make sure the GUI changes reflect those changes.
	 * @param event The preference change event
	 */
	public void doPreferenceChanged( Event event ) {
		PreferenceChangedEvent preferenceEvent = (PreferenceChangedEvent) event;
		// Only the create-order-number key is handled; other preference changes are ignored. The
		// source is compared by identity with the key constant.
		if ( preferenceEvent.getSource() == RegistryKey.CREATE_ORDER_NUMBER ) {
			doCreateOrderNumberChanged();
		}
	}

	private void doCreateOrderNumberChanged() {
		// Widgets may only be touched on the SWT thread, so the update is queued there instead of
		// run on the caller's thread.
		SwtThread.asyncExec( new Runnable() {
			public void run() {
				ignoreUpdates = true;
				updateCreateOrderNumber();
				ignoreUpdates = false;
			}
		});
	}
	
	private void updateCreateOrderNumber() {
		// The cast expects the stored order number to be a Long.
		long newValue = (Long) Preferences.get(RegistryKey.CREATE_ORDER_NUMBER);
		// If the field already parses to the stored number, its text is left alone. For example,
		// "abc" parses to 0, so a stored 0 keeps "abc" in the field.
		if ( getCreateOrderNumberValue() == newValue ) {
			return;
		}
		
		view.createOrderNumber.setText( Long.valueOf(newValue).toString() );
	}
	
	public void handleLink( String link ) {
		MainFrame.showSettings();

		// Prefix match, so both "createordernumber" and longer links starting with it move focus
		// to the order number field.
		if ( link.startsWith("createordernumber") ) {
			view.createOrderNumber.setFocus();
		}
	}
	
	public void loadShipTypeCombo() {
		String shipVia = view.shipViaCombo.getText();
		String shipType = view.shipTypeCombo.getText();
		
		if ( shipVia != null ) {
			ShippingModule shipper = ShipHandler.getPrimaryShippingModuleFor( new DBString(shipVia) );
			
			String[] shipTypes;
			if ( shipper == null ) {
				// A ship via with no primary module gets a single placeholder entry.
				shipTypes = new String[] { "<Unknown>" };
			} else {
				shipTypes = SUtility.toString(shipper.getAllShipTypes());
			}

			// The current shipping type may not be available for the ship via, so reset the ship type text
			// if it isn't available
			boolean hasShipType = false;
			// The comparison ignores case: a stored "ground" is kept if the module offers
			// "Ground", and the field keeps the stored casing.
			for( String type : shipTypes ) {
				if ( type.equalsIgnoreCase(shipType)) {
					hasShipType = true;
				}
			}
			if ( !hasShipType ) {
				shipType = "";
			}

			// Replacing the items can clear the combo text, so the checked ship type is written
			// back afterward.
			view.shipTypeCombo.setItems(shipTypes);
		}
		
		// Writing the text back fires the ship type modify listener once listeners are attached,
		// which saves it as the new default.
		view.shipTypeCombo.setText(shipType);
		
	}
}
