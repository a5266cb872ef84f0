/*
 * Builds the settings tab for printed forms and ties each control to a Preferences key, so a
 * change is saved as soon as it is made. The constructor builds the widgets, loads the stored
 * values into them, and only then attaches the listeners that write back, so loading never
 * triggers a save. Choosing a form style refreshes this tab's preview image and purchase link, and
 * also passes the chosen form to SettingsLogoTab and SettingsTnCTab through their static
 * updateFormPreview methods. Several combos map list positions to enum constants, so the item
 * order set while loading must match the index switches in the listeners.
 */
package com.selsavio.ui.settings;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.orders.PackingSlipOrderNumber;
import com.selsavio.printing.JasperForm;
import com.selsavio.printing.JasperReportsTemplateHandler;
import com.selsavio.util.DBString;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SGuiUtil;

import java.net.URL;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class SettingsLabelsAndFormsTab extends Composite {
	/**
	 * Shows the preview image of the selected form; updateFormPreview sets it through
	 * FormPreviewManager.
	 */
	private Label formLabel;
	private Combo formStyleCombo;
	private Combo formNameCombo;
    private Combo sortItemsCombo;
    private Combo barcodeCombo;
	private Button chargesButton;

    private Button pricePrintCheck;
	/**
	 * Shown only when the selected form has a purchase URL; that URL is kept in the link's data
	 * for doFormLinkClicked.
	 */
	private Link formLink;
    private Combo orderNumberCombo;
    /**
     * Two-column grid of labels and controls; it is a field so createPackingSlipOrderNumberLine
     * can add a row to it.
     */
    private Composite composite_1;

	/**
	 * Create the composite
	 *
	 * @param parent
	 */
	public SettingsLabelsAndFormsTab(final Composite parent) {
		super(parent, SWT.NONE);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 7;
		gridLayout.marginWidth = 15;
		gridLayout.marginHeight = 15;
		// The three columns are the icon, the description, and the preview column; the spans in
		// initWidgets depend on this count.
		gridLayout.numColumns = 3;
		setLayout(gridLayout);
		initWidgets();
        fillInData();
        // This comes after fillInData so that the setItems, select and setText calls made while
        // loading happen before any saving listener exists.
        initAutoSave();
	}

    private void initAutoSave() {
        formStyleCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // getItem throws when the selection index is -1; fillInData falls back to the
                // first item before this listener is attached.
                String formStyle = formStyleCombo.getItem(formStyleCombo.getSelectionIndex());
                Preferences.getInstance().setValue(RegistryKey.SETTINGS_FORM_STYLE, formStyle);
            }
        });

        formNameCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // ORDER_NUMBER is passed as the fallback when the combo text matches no
                // FormNamingStyle value.
                Preferences.FormNamingStyle nameStyle = (Preferences.FormNamingStyle)SUtility.matchOrDefaultByString(
                        Preferences.FormNamingStyle.values(), formNameCombo.getText(), Preferences.FormNamingStyle.ORDER_NUMBER);
                Preferences.getInstance().setValue(RegistryKey.SETTINGS_FORM_NAME, nameStyle);
            }
        });

        sortItemsCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                Preferences.FormItemSort itemSort = null;
                // The positions must match the item order set in fillInData: 0 is part number, 1
                // is pick location and 2 is description. Any other index leaves itemSort null, and
                // null is what gets stored.
                switch (sortItemsCombo.getSelectionIndex()) {
                case 0:
                    itemSort = Preferences.FormItemSort.PART_NUMBER;
                    break;
                case 1:
                    itemSort = Preferences.FormItemSort.PICK_LOCATION;
                    break;
                case 2:
                    itemSort = Preferences.FormItemSort.DESCRIPTION;
                    break;
                }
                Preferences.getInstance().setValue(RegistryKey.SETTINGS_FORM_ITEM_SORT, itemSort);
            }
        });

        barcodeCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                Preferences.ReferenceBarcodeContent barContent = null;
                // The positions follow the fixed labels set in fillInData: 0 "Primary ID", 1
                // "Order Number", 2 "Tracking Number".
                switch (barcodeCombo.getSelectionIndex()) {
                case 0:
                    barContent = Preferences.ReferenceBarcodeContent.PRIMARY_ID;
                    break;
                case 1:
                    barContent = Preferences.ReferenceBarcodeContent.ORDER_NUMBER;
                    break;
                case 2:
                    barContent = Preferences.ReferenceBarcodeContent.TRACKING_NUMBER;
                    break;
                }
                Preferences.getInstance().setValue(RegistryKey.SETTINGS_FORM_REFERENCE_BARCODE, barContent);
            }
        });

        // Callback finds the handler by its name string, so renaming doOrderNumberComboChanged
        // breaks this binding without a compile error.
        Callback.add(orderNumberCombo, SWT.Selection, this, "doOrderNumberComboChanged");

        pricePrintCheck.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // A checked box stores true under the disable-price key, which matches the label
                // "Remove pricing".
                Preferences.getInstance().setValue(RegistryKey.OPTIONS_DISABLE_PRINT_PRICE,
                        pricePrintCheck.getSelection());
            }
        });
    }

    private void doOrderNumberComboChanged() {
        // Turns the shown description back into its PackingSlipOrderNumber, reversing the
        // description-based selection made in fillInData.
        Preferences.getInstance().setPackingSlipOrderNumber((PackingSlipOrderNumber)
                PackingSlipOrderNumber.all.getByDescription(new DBString(orderNumberCombo.getText())));
    }

    private void fillInData() {
		/* Fill in Form Selection Combo */
		formStyleCombo.setItems(JasperReportsTemplateHandler.getInstance().getAvailableForms());
		String formStyle = (String)Preferences.getInstance().getValue(RegistryKey.SETTINGS_FORM_STYLE);
		for (int i = 0; i < formStyleCombo.getItemCount(); i++) {
			// There is no break, so if several items equal the stored name, the last one stays
			// selected.
			if (formStyle.equals(formStyleCombo.getItem(i))) formStyleCombo.select(i);
		}
		// If the stored style is not among the available forms, for example a template that no
		// longer exists, the index is still -1 and the first form is chosen instead.
		if (formStyleCombo.getSelectionIndex() == -1) formStyleCombo.select(0);

		// This has to come after the selection is settled, because updateFormPreview reads the
		// selected item. A programmatic select does not fire the Selection binding, so the preview
		// has to be refreshed here directly.
		updateFormPreview();

        /* Fill in Form Name Combo */
        formNameCombo.setItems(SUtility.toString(Preferences.FormNamingStyle.values()));
        Preferences.FormNamingStyle name = (Preferences.FormNamingStyle)Preferences.getInstance().getValue(RegistryKey.SETTINGS_FORM_NAME);
        // setText on a read-only combo selects the item with the same text, so the items must be
        // set first.
        formNameCombo.setText(name.toString());

        /* Fill in Form Item Sort Combo */
        sortItemsCombo.setItems(new String[] {Preferences.FormItemSort.PART_NUMBER.toString(),
                Preferences.FormItemSort.PICK_LOCATION.toString(), Preferences.FormItemSort.DESCRIPTION.toString()});
        Preferences.FormItemSort itemSort = (Preferences.FormItemSort)Preferences.getInstance().getValue(
                RegistryKey.SETTINGS_FORM_ITEM_SORT);
        // Each case must use the same index that the sort listener maps back to the enum.
        switch (itemSort) {
        case PART_NUMBER:
            sortItemsCombo.select(0);
            break;
        case PICK_LOCATION:
            sortItemsCombo.select(1);
            break;
        case DESCRIPTION:
            sortItemsCombo.select(2);
            break;
        }

        /* Fill in Barcode Combo */
        barcodeCombo.setItems(new String[] {"Primary ID", "Order Number", "Tracking Number"});
        Preferences.ReferenceBarcodeContent barContent = (Preferences.ReferenceBarcodeContent)
                Preferences.getInstance().getValue(RegistryKey.SETTINGS_FORM_REFERENCE_BARCODE);
        switch (barContent) {
        case PRIMARY_ID:
            barcodeCombo.select(0);
            break;
        case ORDER_NUMBER:
            barcodeCombo.select(1);
            break;
        case TRACKING_NUMBER:
            barcodeCombo.select(2);
            break;
        }

		/* Fill in Packing Slip Order Number */
		orderNumberCombo.setItems(SUtility.toString(PackingSlipOrderNumber.all.toDBStrings()));
		// Selects the row whose text equals the stored choice's description; the listener later
		// looks the row up again by that same text.
		SGuiUtil.select(orderNumberCombo, Preferences.getInstance().getPackingSlipOrderNumber().description);

        // The stored value is unboxed from Boolean, so the key must hold a Boolean.
        pricePrintCheck.setSelection((Boolean)Preferences.getInstance().getValue(
                RegistryKey.OPTIONS_DISABLE_PRINT_PRICE));
	}

	private void initWidgets() {
		final Label label = new Label(this, SWT.NONE);
		label.setImage(SWTResourceManager.getImage(SettingsLabelsAndFormsTab.class, "Preferences-(Alt-2).png")); //$NON-NLS-1$
		final Label lblTheseSettingsControl = new Label(this, SWT.WRAP);
		lblTheseSettingsControl.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		lblTheseSettingsControl.setText("These settings control the look and layout of your printed forms. Your choices will further customize and complete your packing list."); //$NON-NLS-1$

		final Composite composite = new Composite(this, SWT.NONE);
		// Spans two rows, so the form preview and buy link stay beside both the description row
		// and the settings grid below it.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2));
		composite.setLayout(new GridLayout(1, false));

		formLabel = new Label(composite, SWT.NONE);
		formLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 2));

		formLink = new Link(composite, SWT.NONE);
		formLink.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		// This starting text is replaced right away when fillInData calls updateFormPreview.
		formLink.setText("<a>Buy ReadyLabels</a>");
		Callback.add(formLink, SWT.Selection, this, "doFormLinkClicked");

		final Composite gridComp = new Composite(this, SWT.NONE);
		// Spans two columns, filling the second row under the icon and the description.
		gridComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		final GridLayout gLayout = new GridLayout(1, false);
		gLayout.marginWidth = 0;
		gLayout.marginHeight = 0;
		gLayout.marginLeft = 0;
		gLayout.horizontalSpacing = Native.H_MARGIN;
		gLayout.verticalSpacing = Native.V_FRIEND_SPACING;
		gridComp.setLayout(gLayout);

        Composite dropDownComposites = new Composite(gridComp, SWT.NONE);
        dropDownComposites.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
        dropDownComposites.setLayout(gridLayout);

		composite_1 = new Composite(dropDownComposites, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final GridLayout gridLayout_1 = new GridLayout();
		gridLayout_1.horizontalSpacing = 7;
		gridLayout_1.marginWidth = 0;
		gridLayout_1.numColumns = 2;
		composite_1.setLayout(gridLayout_1);

		Label formStyleLabel = new Label(composite_1, SWT.NONE);
		formStyleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		formStyleLabel.setText("Form Style:");

		formStyleCombo = new Combo(composite_1, SWT.DROP_DOWN | SWT.READ_ONLY);
		formStyleCombo.setToolTipText("Select a plain paper of thermal label output design.");
		GridData gd_formStyleCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd_formStyleCombo.widthHint = 200;
		formStyleCombo.setLayoutData(gd_formStyleCombo);
		// Fires only on user choice; fillInData calls updateFormPreview itself for the first load.
		Callback.add(formStyleCombo, SWT.Selection, this, "updateFormPreview");

        Label formNameLabel = new Label(composite_1, SWT.NONE);
        formNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        formNameLabel.setText("File Names:");

        formNameCombo = new Combo(composite_1, SWT.DROP_DOWN | SWT.READ_ONLY);
        formNameCombo.setToolTipText("Names your shipments when saved as PDF.");
        GridData gd_formNameCombo = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        gd_formNameCombo.widthHint = 200;
        formNameCombo.setLayoutData(gd_formNameCombo);

        Label sortItemsLabel = new Label(composite_1, SWT.NONE);
        sortItemsLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        sortItemsLabel.setText("Items Sort Order:");

        sortItemsCombo = new Combo(composite_1, SWT.DROP_DOWN | SWT.READ_ONLY);
        sortItemsCombo.setToolTipText("Sorts the items shown on your packing list.");
        GridData gd_sortItemsCombo = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        gd_sortItemsCombo.widthHint = 130;
        sortItemsCombo.setLayoutData(gd_sortItemsCombo);

        Label refBarcodeLabel = new Label(composite_1, SWT.NONE);
        refBarcodeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        refBarcodeLabel.setText("Barcode:");

        barcodeCombo = new Combo(composite_1, SWT.DROP_DOWN | SWT.READ_ONLY);
        barcodeCombo.setToolTipText("Defines the number used as your packing slip barcode.");
        GridData gd_barcodeCombo = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        gd_barcodeCombo.widthHint = 130;
        barcodeCombo.setLayoutData(gd_barcodeCombo);

        // Called here so the order-number row sits after the barcode row in the two-column grid.
        createPackingSlipOrderNumberLine();

        // An empty cell in the label column, so the Charges button lines up with the controls.
        new Label(composite_1, SWT.NONE);

		chargesButton = new Button(composite_1, SWT.PUSH);
		chargesButton.setText("Charges Options");
		Callback.add(chargesButton, SWT.Selection, this, "doChargesClick");

        // Another empty label-column cell, this time for the checkbox.
        new Label(composite_1, SWT.NONE);

        pricePrintCheck = new Button(composite_1, SWT.CHECK);
        pricePrintCheck.setText("Remove pricing from packing list");

		final Label lblSettingsSaveAutomatically = new Label(gridComp, SWT.NONE);
		GridData gd_lblSettingsSaveAutomatically = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_lblSettingsSaveAutomatically.verticalIndent = 10;
		lblSettingsSaveAutomatically.setLayoutData(gd_lblSettingsSaveAutomatically);
		lblSettingsSaveAutomatically.setText("Settings save automatically."); //$NON-NLS-1$
	}

	private void createPackingSlipOrderNumberLine() {
        Label orderNumberLabel = new Label(composite_1, SWT.NONE);
		orderNumberLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		orderNumberLabel.setText("Order Number:");

		orderNumberCombo = new Combo(composite_1, SWT.DROP_DOWN | SWT.READ_ONLY);
        orderNumberCombo.setToolTipText("Defines the number used as your packing slip Order Number.");
        GridData gd_orderNumberCombo = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        gd_orderNumberCombo.widthHint = 130;
        orderNumberCombo.setLayoutData(gd_orderNumberCombo);
	}

	public void updateFormPreview() {
		// Looks the form up by the selected item's name, so a style must be selected before this
		// runs.
		JasperForm form = JasperReportsTemplateHandler.getInstance().getForm(formStyleCombo.getItem(formStyleCombo.getSelectionIndex()));
		// Blanks the link text when the form has no purchase URL, which hides the link.
		this.formLink.setText(form.getPurchaseUrl() != null ? "<a>Buy ReadyLabels</a>" : "");
		this.formLink.setData(form.getPurchaseUrl());
		// Re-lays out the parent because the link text, and so its size, may have changed.
		this.formLink.getParent().layout(true);
		FormPreviewManager.getInstance().updateFormLabel(form.getPreviewMain(), this.formLabel);

		// SettingsLogoTab dereferences its static instance, so that tab must be constructed before
		// this runs.
		SettingsLogoTab.updateFormPreview(form);
		SettingsTnCTab.updateFormPreview(form);
	}

	private void doChargesClick() {
		new SettingsChargesController().open();
	}

	private void doFormLinkClicked() {
		// The data is null when the current form has no purchase URL, so a click then does
		// nothing.
		if (this.formLink.getData() == null) return;
		Native.openURL(((URL)this.formLink.getData()).toExternalForm());
	}
}
