/*
 * A settings tab edits the terms-and-conditions text, the customer message, and the two override
 * checkboxes, storing each in Preferences. The constructor runs initWidgets, then fillInData, then
 * initAutoSave. Because values are loaded before any listener exists, the initial setText and
 * setSelection calls write nothing back. After that, each keystroke or checkbox toggle writes its
 * value under its RegistryKey at once. The most recently constructed tab is kept in a static field
 * so updateFormPreview can draw a form's terms preview into its label.
 */
package com.selsavio.ui.settings;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.printing.JasperForm;
import com.selsavio.util.gui.SStandardDialog;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SettingsTnCTab extends Composite {

    private static Logger log = Logger.getLogger(SettingsLogoTab.class);
    /**
     * Set by each constructor call to the newest tab; updateFormPreview reads it, so a tab must
     * exist before that method is called.
     */
    private static SettingsTnCTab instance;

    /** This label display a preview of the full form to be printed */
    private Label formLabel;

    /**
     * Stored under SETTINGS_TERMS; messageText is stored under SETTINGS_ORDER_MESSAGE.
     */
    private Text termsText;
    private Text messageText;

    /** Indicates that we should overide any comments on an order with the one here */
    private Button overrideMessages;
    /**
     * Stored under SETTINGS_ORDER_TERMS_OVERRIDE; overrideMessages is stored under
     * SETTINGS_ORDER_MESSAGE_OVERRIDE.
     */
    private Button overrideTermAndConditions;

    public SettingsTnCTab(Composite parent) {
        super(parent, SWT.NONE);

        instance = this;
        initWidgets();

        // Must come before initAutoSave; otherwise loading the stored text would fire the modify
        // listeners and write the same values straight back.
        fillInData();

        initAutoSave();
    }

    private void initAutoSave() {

        // Runs on every change, including each keystroke, and stores the whole current text each
        // time.
        termsText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                String text = termsText.getText();
                Preferences.getInstance().setValue(RegistryKey.SETTINGS_TERMS, text);
            }
        });

        overrideTermAndConditions.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Preferences.getInstance().setValue(RegistryKey.SETTINGS_ORDER_TERMS_OVERRIDE,
                        overrideTermAndConditions.getSelection());
            }
        });

        messageText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                String text = messageText.getText();
                Preferences.getInstance().setValue(RegistryKey.SETTINGS_ORDER_MESSAGE, text);
            }
        });

        overrideMessages.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Preferences.getInstance().setValue(RegistryKey.SETTINGS_ORDER_MESSAGE_OVERRIDE,
                        overrideMessages.getSelection());
            }
        });
    }

    private void doClearClick() {
        // Once the auto-save listeners are attached, these setText calls fire them, so clearing
        // also stores empty strings.
        termsText.setText("");
        messageText.setText("");

    }

    private void doSaveClick() {
        // syncExec runs the block on the UI thread and waits for it, since SWT widgets can only be
        // read there. All four values are written before the success dialog appears.
        getDisplay().syncExec(new Runnable() {
            @Override
            public void run() {
                Preferences.getInstance().setValue(RegistryKey.SETTINGS_TERMS, termsText.getText());

                Preferences.getInstance().setValue(RegistryKey.SETTINGS_ORDER_TERMS_OVERRIDE,
                        overrideTermAndConditions.getSelection());

                Preferences.getInstance().setValue(RegistryKey.SETTINGS_ORDER_MESSAGE,
                        messageText.getText());

                Preferences.getInstance().setValue(RegistryKey.SETTINGS_ORDER_MESSAGE_OVERRIDE,
                        overrideMessages.getSelection());

                SStandardDialog.displayMessageDialog("Update successful.", true);
            }
        });

    }

    private void fillInData() {
        // Expects a String under each text key and a Boolean under each override key. A null would
        // make setText throw, or make the Boolean unboxing fail.
        String terms = (String) Preferences.getInstance().getValue(RegistryKey.SETTINGS_TERMS);
        termsText.setText(terms);

        String message = (String) Preferences.getInstance().getValue(RegistryKey.SETTINGS_ORDER_MESSAGE);
        messageText.setText(message);

        boolean override = (Boolean) Preferences.getInstance().getValue(
                RegistryKey.SETTINGS_ORDER_MESSAGE_OVERRIDE);
        overrideMessages.setSelection(override);

        override = (Boolean) Preferences.getInstance()
                .getValue(RegistryKey.SETTINGS_ORDER_TERMS_OVERRIDE);
        overrideTermAndConditions.setSelection(override);

    }

    private void initWidgets() {
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = 7;
        gridLayout.marginWidth = 15;
        gridLayout.marginHeight = 15;
        // Columns one and two hold the descriptions, text boxes and checkboxes, each spanning two
        // columns. Column three holds the preview composite.
        gridLayout.numColumns = 3;
        setLayout(gridLayout);

        {
            Composite topComposite = new Composite(this, SWT.NONE);
            GridLayout topLayer = new GridLayout(1, false);
            // The one-column constructor argument is overridden, so the icon and description sit
            // side by side.
            topLayer.numColumns = 2;
            topComposite.setLayout(topLayer);
            topComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1));

            Label icon = new Label(topComposite, SWT.NONE);
            icon.setImage(SWTResourceManager.getImage(SettingsTnCTab.class, "Notepad.png"));

            Label description = new Label(topComposite, SWT.WRAP);
            description.setText("In 500 characters or less (including spaces) enter any terms and conditions, return policy, or other information you would like to appear in this location. (A)");

            GridData desGridData = new GridData(SWT.LEFT, SWT.TOP, true, false);
            desGridData.horizontalIndent = 10;
            description.setLayoutData(desGridData);
        }

        Composite tmpComposite = new Composite(this, SWT.NONE);
        GridLayout tmpLayout = new GridLayout(1, false);
        tmpComposite.setLayout(tmpLayout);
        // A vertical span of 6 covers the rows for the top area, terms, terms override, second
        // description, message and message override. The final label then spans all three columns
        // on a seventh row.
        tmpComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 1, 6));

        formLabel = new Label(tmpComposite, SWT.NONE);
        // Empty until updateFormPreview sets it.
        formLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false, 1, 1));

        {
            termsText = new Text(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);

            GridData grid_TermsText = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
            // The height hint fixes the box at about 65 pixels regardless of how much text it
            // holds. Its vertical scrollbar handles any overflow.
            grid_TermsText.heightHint = 65;
            grid_TermsText.verticalIndent = 25;
            termsText.setLayoutData(grid_TermsText);
        }

        {
            overrideTermAndConditions = new Button(this, SWT.CHECK);
            overrideTermAndConditions.setText("Override order-specific terms and conditions");
            overrideTermAndConditions.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false,
                    false, 2, 1));
        }

        {
            Label description2 = new Label(this, SWT.WRAP);
            description2.setText("In 250 characters or less (including spaces) enter the customer service message or greeting you would like displayed here. (B)");

            GridData desGridData = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
            desGridData.verticalIndent = 25;
            description2.setLayoutData(desGridData);
        }

        {
            messageText = new Text(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
            GridData messageTextGridData = new GridData(GridData.FILL, GridData.FILL, true, false, 2, 1);
            messageTextGridData.heightHint = 65;
            messageText.setLayoutData(messageTextGridData);
        }

        {
            overrideMessages = new Button(this, SWT.CHECK);
            overrideMessages.setText("Override order-specific messages");
            overrideMessages.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
        }
        {
            Label lblSettingsSaveAutomatically = new Label(this, SWT.NONE);
            // Spanning three columns centres the notice across the full width, below the preview
            // composite.
            GridData gd_lblSettingsSaveAutomatically = new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1);
            gd_lblSettingsSaveAutomatically.verticalIndent = 10;
            lblSettingsSaveAutomatically.setLayoutData(gd_lblSettingsSaveAutomatically);
            lblSettingsSaveAutomatically.setText("Settings save automatically.");
        }
    }

    public static void updateFormPreview(JasperForm f) {
        // Passes the form's preview terms to FormPreviewManager, along with the label of the tab
        // currently held in instance.
        FormPreviewManager.getInstance().updateFormLabel(f.getPreviewTerms(), instance.formLabel);
    }
}
