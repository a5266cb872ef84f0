/*
 * Builds the widget tree for the ship-from settings screen: a description row with an icon and
 * wrapped text, then a two-column body. The body holds the address list on the left and, on the
 * right, an address editor, a label field, a set-as-default button and an always-replace checkbox,
 * with add/remove buttons and a status group on the row below. No listeners are attached and no
 * data is loaded here. The protected getters expose the interactive widgets so a controller in the
 * same package can wire their events and fill them from its model. The list's initial items and
 * the status text "Home" stay on screen only until that controller refreshes the view.
 */
package com.selsavio.ui.settings;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.util.gui.SwtAddress;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Handles the bulk of the layout for shipfrom settings.
 */
public class SettingsShipFromComposite extends Composite {

    /**
     * Value half of the status group; its text length changes at runtime, so whoever sets it must
     * re-layout its parent, as the controller's update does.
     */
    private final Label currentShipFromValueLabel;
    private final Button plusButton;
    private final Button setAsDefaultButton;
    private final SwtAddress address;
    private final Text currentAddressEntryText;
    private final List list;
    private final Button alwaysOverride;
    private final Button removeButton;

    public SettingsShipFromComposite(Composite parent, int style) {
        super(parent, style);

        // A default GridLayout has one column, so the description composite stacks above the body
        // composite.
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 10;
        gridLayout.marginHeight = 10;
        setLayout(gridLayout);

        Composite descriptionComposite = new Composite(this, SWT.NONE);
        descriptionComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout gl_descriptionComposite = new GridLayout();
        gl_descriptionComposite.verticalSpacing = 10;
        gl_descriptionComposite.marginWidth = 0;
        gl_descriptionComposite.marginHeight = 0;
        // Two columns: the icon takes the first cell and the wrapping description takes the
        // second.
        gl_descriptionComposite.numColumns = 2;
        descriptionComposite.setLayout(gl_descriptionComposite);

        Label helloLabel = new Label(descriptionComposite, SWT.NONE);
        helloLabel.setImage(SWTResourceManager.getImage(SettingsShipFromComposite.class,
                "Home-(Alt-2).png"));

        Label description = new Label(descriptionComposite, SWT.WRAP);
        // Filling and grabbing horizontally gives the SWT.WRAP label a bounded width to wrap
        // within, instead of sizing to one long line.
        description.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        description
        .setText("Use this screen to add one or more 'Ship From' addresses. The address you enter "
                + "and select will be used, where possible, on your outgoing shipments, when one is not provided in your order information.");

        Composite bodyComposite = new Composite(this, SWT.NONE);
        bodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridLayout gl_bodyComposite = new GridLayout();
        gl_bodyComposite.marginWidth = 0;
        gl_bodyComposite.marginHeight = 0;
        // The body gets four children in creation order (list side, detail side, list buttons,
        // status group). With two columns, the list buttons land under the list and the status
        // group under the detail side.
        gl_bodyComposite.numColumns = 2;
        bodyComposite.setLayout(gl_bodyComposite);

        Composite listSideComposite = new Composite(bodyComposite, SWT.NONE);
        // LEFT alignment without horizontal grab keeps the list column at its preferred width, so
        // the detail side takes any extra width.
        listSideComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));
        GridLayout gl_listSideComposite = new GridLayout();
        // Zero spacing here, plus the list's verticalIndent of 5, sets the gap between the heading
        // and the list to exactly 5 pixels.
        gl_listSideComposite.verticalSpacing = 0;
        gl_listSideComposite.marginWidth = 0;
        gl_listSideComposite.marginHeight = 0;
        listSideComposite.setLayout(gl_listSideComposite);

        Label shipFromAddressesLabel = new Label(listSideComposite, SWT.NONE);
        shipFromAddressesLabel.setText("Ship From Addresses");

        list = new List(listSideComposite, SWT.BORDER | SWT.V_SCROLL);
        GridData gd_list = new GridData(SWT.FILL, SWT.FILL, false, true);
        gd_list.verticalIndent = 5;
        list.setLayoutData(gd_list);
        // The controller's update removes these items and adds one row per stored origin, so list
        // indices end up matching its origin list.
        list.setItems(new String[] { "Home", "Office", "Other Test Address" });
        // In SWT, storing null under a key clears that key, so the list carries no "newKey"
        // property afterwards.
        list.setData("newKey", null);

        Composite detailSideComposite = new Composite(bodyComposite, SWT.NONE);
        detailSideComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        GridLayout gl_detailSideComposite = new GridLayout();
        gl_detailSideComposite.marginHeight = 0;
        gl_detailSideComposite.marginWidth = 0;
        detailSideComposite.setLayout(gl_detailSideComposite);

        address = new SwtAddress(detailSideComposite, "Address", true);
        // The controller reads and writes this editor's OrderAddress through getAddress and
        // setAddress, and enables or disables it as a whole.
        address.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

        Composite composite = new Composite(detailSideComposite, SWT.NONE);
        GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // Row one of this four-column grid is "Label:", the entry text, an empty spacer and the
        // button. The checkbox then spans all four columns on row two. The width hint of 335 sets
        // the preferred width of both rows.
        gd_composite.widthHint = 335;
        composite.setLayoutData(gd_composite);
        GridLayout gl_composite = new GridLayout();
        gl_composite.numColumns = 4;
        composite.setLayout(gl_composite);

        Label label = new Label(composite, SWT.NONE);
        label.setText("Label:");

        currentAddressEntryText = new Text(composite, SWT.BORDER);
        GridData gd_text_1 = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd_text_1.minimumWidth = 150;
        currentAddressEntryText.setLayoutData(gd_text_1);

        // Empty label that fills the third cell so the set-as-default button lands in the fourth.
        new Label(composite, SWT.NONE);

        setAsDefaultButton = new Button(composite, SWT.NONE);
        setAsDefaultButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
        setAsDefaultButton.setText("Set as Default");

        alwaysOverride = new Button(composite, SWT.CHECK);
        alwaysOverride.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
        alwaysOverride.setText("Always replace the order's imported Ship From address with my"
                + " Default address");

        Composite listButtonsComposite = new Composite(bodyComposite, SWT.NONE);
        GridLayout gl_listButtonsComposite = new GridLayout();
        // Two equal columns with no spacing put the add and remove buttons directly side by side.
        gl_listButtonsComposite.makeColumnsEqualWidth = true;
        gl_listButtonsComposite.numColumns = 2;
        gl_listButtonsComposite.marginRight = 5;
        gl_listButtonsComposite.horizontalSpacing = 0;
        gl_listButtonsComposite.marginWidth = 0;
        gl_listButtonsComposite.marginHeight = 0;
        listButtonsComposite.setLayout(gl_listButtonsComposite);

        plusButton = new Button(listButtonsComposite, SWT.FLAT);
        plusButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        plusButton.setImage(SWTResourceManager.getImage(SettingsShipFromComposite.class, "Add15.png"));

        removeButton = new Button(listButtonsComposite, SWT.FLAT);
        removeButton.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        // Loaded as a class resource, this absolute path and the bare name used for the add icon
        // both resolve inside the class's own package folder.
        removeButton.setImage(SWTResourceManager.getImage(SettingsShipFromComposite.class,
                "/com/selsavio/ui/settings/Remove15.png"));

        Group statusBar = new Group(bodyComposite, SWT.NONE);
        statusBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout gl_statusBar = new GridLayout();
        gl_statusBar.numColumns = 2;
        statusBar.setLayout(gl_statusBar);

        Label selectedShipFromLabel = new Label(statusBar, SWT.NONE);
        selectedShipFromLabel.setText("Your currently selected ship from is:");

        currentShipFromValueLabel = new Label(statusBar, SWT.NONE);
        currentShipFromValueLabel.setText("Home");
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * These protected getters are the only access to the widgets. They are meant for a caller in
     * the same package, such as the controller, which binds events and reads values through them.
     */
    protected List getList() {
        return list;
    }

    protected SwtAddress getAddress() {
        return address;
    }

    protected Text getCurrentAddressEntryText() {
        return currentAddressEntryText;
    }

    protected Button getSetAsDefaultButton() {
        return setAsDefaultButton;
    }

    protected Button getPlusButton() {
        return plusButton;
    }

    protected Label getCurrentShipFromValueLabel() {
        return currentShipFromValueLabel;
    }

    protected Button getAlwaysOverrideButton() {
        return alwaysOverride;
    }

    protected Button getRemoveButton() {
        return removeButton;
    }

}
