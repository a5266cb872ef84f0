/*
 * Lays out the general settings panel. A header of icon and description comes first, then a
 * two-column form for order numbering, weight and length units, a fixed box weight and three
 * checkbox options. Next comes a "Defaults" heading over a four-column block of label and combo
 * pairs, with a note below that settings save automatically. Only widgets are built here: no
 * listeners are attached, no preferences are read, and the inputs are kept in protected fields
 * while labels and spacers stay local.
 */
package com.selsavio.ui.settings;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.util.gui.SwtCombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SettingsGeneralComposite extends Composite  {
    /**
     * Each input is a protected field; the labels, spacers and layout composites are not kept.
     */
    protected Combo referenceDefaultCombo;
    protected Combo boxDescriptionOptionCombo;
    protected Combo declaredValueFillingOptionCombo;
    protected Text boxWeightText;
    protected Button boxWeightCheck;
    protected Combo weightUnitCombo;
    protected Combo lengthUnitCombo;
    protected Button importAsResidental;
    /**
     * Declared as SwtCombo; the weight, length, Ship Via and Ship Type fields are typed as Combo,
     * though each is also created as an SwtCombo.
     */
    protected SwtCombo defaultContentType;
    protected Text createOrderNumber;
    protected Combo reference2DefaultCombo;
    protected Button autoFillToPhone;
    protected Button showZipAutocorrections;
    protected Combo shipViaCombo;
    protected Combo shipTypeCombo;

    /**
     * Left empty, so SWT's subclass check never rejects this class.
     */
    protected void checkSubclass() {
    }

    public SettingsGeneralComposite(Composite parent, int style) {
        super(parent, style);
        
        // One column with 10-pixel margins: the header block, then the save note below it.
        GridLayout gridLayout_1 = new GridLayout();
        gridLayout_1.marginWidth = 10;
        gridLayout_1.marginHeight = 10;
        setLayout(gridLayout_1);
        
        Composite iconComposite = new Composite(this, SWT.NONE);
        iconComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 10;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        // Two columns: icon beside description on the first row, then the form under the
        // description.
        gridLayout.numColumns = 2;
        iconComposite.setLayout(gridLayout);
        
        Label helloLabel = new Label(iconComposite, SWT.NONE);
        helloLabel.setImage(SWTResourceManager.getImage(SettingsGeneralComposite.class, "/com/selsavio/ui/settings/Preferences-(Alt-2).png"));
        
        Label description = new Label(iconComposite, SWT.WRAP);
        description.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        description.setText("Configure general ReadyShipper options here, such as order defaults.");
        // Empty cell under the icon, so the form below lines up with the description column rather
        // than the icon.
        new Label(iconComposite, SWT.NONE);
        
        Composite mainComposite = new Composite(iconComposite, SWT.NONE);
        // Left column holds the labels or label-like checkboxes, right column holds their inputs.
        mainComposite.setLayout(new GridLayout(2, false));
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        
        Label createOrderNumberLabel = new Label(mainComposite, SWT.NONE);
        createOrderNumberLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        createOrderNumberLabel.setText("Create Order Number:");
        createOrderNumber = new Text(mainComposite, SWT.BORDER);
        createOrderNumber.setToolTipText("Set a starting number to automatically fill in missing order numbers.");
        GridData gd_createOrderNumber = new GridData(SWT.LEFT, SWT.DEFAULT, false, false);
        gd_createOrderNumber.widthHint = 100;
        createOrderNumber.setLayoutData(gd_createOrderNumber);
        
        Label weightUnitLabel = new Label(mainComposite, SWT.NONE);
        weightUnitLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        weightUnitLabel.setText("Weight units:");
        
        // Created as SwtCombo and typed as the Combo field; no items are added in this class, and
        // the text set below is its only initial content.
        weightUnitCombo = new SwtCombo(mainComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        weightUnitCombo.setToolTipText("Set the weight unit used for entry and display.");
        weightUnitCombo.setText("pounds (lbs)");

        GridData weightUnitCombo_gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        weightUnitCombo_gd.widthHint = 130;
        weightUnitCombo.setLayoutData(weightUnitCombo_gd);
        
        Label lengthUnitLabel = new Label(mainComposite, SWT.NONE);
        lengthUnitLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        lengthUnitLabel.setText("Length units:");
        
        lengthUnitCombo = new SwtCombo(mainComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        lengthUnitCombo.setToolTipText("Set the length unit used for entry and display.");
        lengthUnitCombo.setText("inches (in)");
        GridData lengthUnitCombo_gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        lengthUnitCombo_gd.widthHint = 130;
        lengthUnitCombo.setLayoutData(lengthUnitCombo_gd);
        
        // The checkbox acts as this row's label, with the box-weight text field beside it in the
        // right column.
        boxWeightCheck = new Button(mainComposite, SWT.CHECK);
        boxWeightCheck.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        boxWeightCheck.setToolTipText("Add a fixed weight to every shipment.");
        boxWeightCheck.setText("Add Box Weight (LBS):");
        
        boxWeightText = new Text(mainComposite, SWT.BORDER);
        boxWeightText.setToolTipText("A fixed weight to add to every shipment.");
        GridData gd_boxWeightText = new GridData();
        gd_boxWeightText.widthHint = 100;
        gd_boxWeightText.horizontalAlignment = SWT.LEFT;
        gd_boxWeightText.minimumWidth = 90;
        boxWeightText.setLayoutData(gd_boxWeightText);
        // Spacer fills the left cell, so the next checkbox lands in the right column under the
        // inputs.
        new Label(mainComposite, SWT.NONE);
        
        importAsResidental = new Button(mainComposite, SWT.CHECK);
        importAsResidental.setToolTipText("Set addresses to 'Residential' automatically if not otherwise specified.");
        importAsResidental.setText("Import all addresses as residental when ambiguous");
        // Spacer keeps the next checkbox in the right column.
        new Label(mainComposite, SWT.NONE);
        
        autoFillToPhone = new Button(mainComposite, SWT.CHECK);
        autoFillToPhone.setToolTipText("Enters your company's phone number when a number is not provided in a shipment's address.");
        autoFillToPhone.setText("Auto-Fill Phone Number");
        // Spacer keeps the next checkbox in the right column.
        new Label(mainComposite, SWT.NONE);
        
        showZipAutocorrections = new Button(mainComposite, SWT.CHECK);
        showZipAutocorrections.setToolTipText("Toggles display of the automatic zip code correction messages");
        showZipAutocorrections.setText("Show automatic zip code corrections");
        Label label = new Label(mainComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        // The separator spans both columns and forces a new row after the checkboxes.
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // Empty left cell puts the "Defaults" heading in the right column, above the defaults
        // block.
        new Label(mainComposite, SWT.NONE);
        
        Label lblDefaults = new Label(mainComposite, SWT.NONE);
        lblDefaults.setFont(SWTResourceManager.getFont("Lucida Grande", 11, SWT.BOLD));
        lblDefaults.setText("Defaults");
        
        Composite mainComposite1 = new Composite(mainComposite, SWT.NONE);
		GridLayout mainComposite1_gridLayout = new GridLayout();
		mainComposite1_gridLayout.verticalSpacing = 10;
		mainComposite1_gridLayout.horizontalSpacing = 10;
		mainComposite1_gridLayout.marginWidth = 0;
		mainComposite1_gridLayout.marginHeight = 0;
		// Four columns hold two label and combo pairs per row: Reference 1 with Ship Via,
		// Reference 2 with Ship Type, Box Description with Declared Value, then Content Type
		// followed by two empty cells.
		mainComposite1_gridLayout.numColumns = 4;
		mainComposite1.setLayout(mainComposite1_gridLayout);
		// Spans both columns of mainComposite and two rows, starting on a new row after the
		// heading.
		mainComposite1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2));
		
		Label referenceDefaultLabel = new Label(mainComposite1, SWT.NONE);
		referenceDefaultLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		referenceDefaultLabel.setText("Reference 1:");
        
        referenceDefaultCombo = new Combo(mainComposite1, SWT.DROP_DOWN | SWT.READ_ONLY);
        referenceDefaultCombo.setToolTipText("Default value for the Reference field on labels.");
        GridData gd_referenceDefaultCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gd_referenceDefaultCombo.widthHint = 130;
        referenceDefaultCombo.setLayoutData(gd_referenceDefaultCombo);
        
        Label shipViaLabel = new Label(mainComposite1, SWT.NONE);
		shipViaLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		shipViaLabel.setText("Ship Via:");
		
		// Unlike the reference combos, Ship Via has no READ_ONLY style, so text can be typed; it
		// starts with the single item "Short", and up to 20 items show in its list before it
		// scrolls.
		shipViaCombo = new SwtCombo(mainComposite1, SWT.H_SCROLL);
		shipViaCombo.setItems(new String[] {"Short"});
		shipViaCombo.setVisibleItemCount(20);
		GridData gd_shipViaCombo = new GridData(SWT.LEFT, SWT.DEFAULT, false, false);
		gd_shipViaCombo.widthHint = 130;
		shipViaCombo.setLayoutData(gd_shipViaCombo);
        
        Label reference2DefaultLabel = new Label(mainComposite1, SWT.NONE);
        reference2DefaultLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        reference2DefaultLabel.setText("Reference 2:");
        
        reference2DefaultCombo = new Combo(mainComposite1, SWT.DROP_DOWN | SWT.READ_ONLY);
        reference2DefaultCombo.setToolTipText("Default value for the Reference 2 field on labels.");
        GridData gd_reference2DefaultCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gd_reference2DefaultCombo.widthHint = 130;
        reference2DefaultCombo.setLayoutData(gd_reference2DefaultCombo);
        
        Label shipTypeLabel = new Label(mainComposite1, SWT.NONE);
		shipTypeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		shipTypeLabel.setText("Ship Type:");
		
		// Same set-up as Ship Via: editable, starting with the single item "Short", with up to 20
		// visible items.
		shipTypeCombo = new SwtCombo(mainComposite1, SWT.H_SCROLL);
		shipTypeCombo.setItems(new String[] {"Short"});
		shipTypeCombo.setVisibleItemCount(20);
		GridData gd_shipTypeCombo = new GridData(SWT.LEFT, SWT.DEFAULT, false, false);
		gd_shipTypeCombo.widthHint = 130;
		shipTypeCombo.setLayoutData(gd_shipTypeCombo);
        
        Label boxDescriptionOptionLabel = new Label(mainComposite1, SWT.NONE);
        boxDescriptionOptionLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        boxDescriptionOptionLabel.setText("Box Description:");
        
        // Read-only, so only items added elsewhere can be chosen; none are added here.
        boxDescriptionOptionCombo = new Combo(mainComposite1, SWT.DROP_DOWN | SWT.READ_ONLY);
        boxDescriptionOptionCombo.setToolTipText("Default box description for international shipments.");
        GridData gd_boxDescriptionOptionCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gd_boxDescriptionOptionCombo.widthHint = 130;
        boxDescriptionOptionCombo.setLayoutData(gd_boxDescriptionOptionCombo);
        
        Label declaredValueFillingOptionLabel = new Label(mainComposite1, SWT.NONE);
        declaredValueFillingOptionLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        declaredValueFillingOptionLabel.setText("Declared Value:");
        
        declaredValueFillingOptionCombo = new Combo(mainComposite1, SWT.DROP_DOWN | SWT.READ_ONLY);
        declaredValueFillingOptionCombo.setToolTipText("Default declared value for international shipments.");
        GridData gd_declaredValueFillingOptionCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gd_declaredValueFillingOptionCombo.widthHint = 130;
        declaredValueFillingOptionCombo.setLayoutData(gd_declaredValueFillingOptionCombo);
        
        Label defaultContentTypeLabel = new Label(mainComposite1, SWT.NONE);
        defaultContentTypeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        defaultContentTypeLabel.setText("Content Type:");
        
        // Editable drop-down, so a content type that is not in the list can be typed in.
        defaultContentType = new SwtCombo(mainComposite1, SWT.DROP_DOWN);
        defaultContentType.setToolTipText("Default Content Type for international shipments.");
        GridData gd_defaultContentType = new GridData(SWT.LEFT, SWT.DEFAULT, false, false);
        gd_defaultContentType.widthHint = 130;
        defaultContentType.setLayoutData(gd_defaultContentType);
        // Two empty cells fill the rest of the last four-column row.
        new Label(mainComposite1, SWT.NONE);
        new Label(mainComposite1, SWT.NONE);
        
        // Added to the outer one-column grid, so the note sits centred below the whole header
        // block with a 10-pixel indent above.
        Label lblSettingsSaveAutomatically = new Label(this, SWT.NONE);
        GridData gd_lblSettingsSaveAutomatically = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gd_lblSettingsSaveAutomatically.verticalIndent = 10;
        lblSettingsSaveAutomatically.setLayoutData(gd_lblSettingsSaveAutomatically);
        lblSettingsSaveAutomatically.setText("Settings save automatically.");
    }
}
