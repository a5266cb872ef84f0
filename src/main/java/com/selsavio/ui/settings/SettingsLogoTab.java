/*
 * Shows and edits the logo placed on printed forms. The tab has a path field with Browse and Reset
 * buttons, a preview, and a Save button that stores the path and a Base64 copy of the image bytes
 * in Preferences. Browse and Reset only change the field and the preview through setLogo; nothing
 * is stored until Save. setLogo chooses the preview image in order: the file on disk, then the
 * cached bytes, then the default logo inside the jar. The constructor keeps the tab in a static
 * field so SettingsLabelsAndFormsTab can send the selected form's logo preview to formLabel
 * through the static updateFormPreview.
 */
package com.selsavio.ui.settings;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.base.MainFrame;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.printing.JasperForm;
import com.selsavio.util.Base64;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SFileDialog;
import com.selsavio.util.gui.SStandardDialog;

import java.io.ByteArrayInputStream;
import java.io.File;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SettingsLogoTab extends Composite {
    private static Logger log = Logger.getLogger(SettingsLogoTab.class);

	/**
	 * Set by each constructor call, so it points to the most recently built tab and is null until
	 * one exists.
	 */
	private static SettingsLogoTab instance;
	private Label formLabel;
	private Text logoFileName;
	private Label logoPreview;
	private Button browseButton;
	private Button resetButton;
	private Button saveButton;

	/**
	 * Create the composite
	 *
	 * @param parent
	 */
	public SettingsLogoTab(final Composite parent) {
		super(parent, SWT.NONE);
		instance = this;
		initWidgets();
		fillInData();
	}

	private void doBrowseClick() {
		// syncExec runs the block on the UI thread and waits; when already on that thread it runs
		// at once.
		getDisplay().syncExec(new Runnable() {
			public void run() {
				SFileDialog dlg = new SFileDialog(MainFrame.getShell(), SWT.OPEN);
				String fileName = logoFileName.getText();
				dlg.setFileName(fileName);
				dlg.setFilterExtensions(new String[] { "*.jpg", "*.gif", "*.bmp", "*.png" });
				dlg.setFilterNames(new String[] { "JPEGs (*.jpg)", "GIFs (*.gif)", "Bitmaps (*.bmp)", "PNGs (*.png)" });
				fileName = dlg.open();
				// A cancelled dialog returns null and leaves the field and preview unchanged. A
				// chosen file is only previewed until Save is pressed.
				if (fileName != null) setLogo(fileName, null);
			}
		});
	}

	private void doResetClick() {
		// setLogo never reads this name from disk, so the preview falls back to the cache or to
		// the jar default. Only Save stores the change.
		setLogo("DefaultLogo.jpg", null);
	}

	private void doSaveClick() {
        getDisplay().syncExec(new Runnable() {
            public void run() {
                try {
                    // The path is stored before the cache, so it is saved even when reading the
                    // file fails below.
                    Preferences.getInstance().setValue(RegistryKey.SETTINGS_LOGO_PATH, logoFileName.getText());
                    Preferences.getInstance().clearOptionsCachedLogo();

                    // A readable file replaces the cache with its bytes. The default name empties
                    // the cache. Any other missing path leaves the old cache in place.
                    if (new File(logoFileName.getText()).exists()) {
                        byte[] imageData = SUtility.readFileFromDisk(logoFileName.getText());
                        Preferences.getInstance().setValue(RegistryKey.SETTINGS_LOGO_CACHE, Base64.base64Encode(imageData));
                    } else if (logoFileName.getText().equalsIgnoreCase("DefaultLogo.jpg")) {
                        Preferences.getInstance().setValue(RegistryKey.SETTINGS_LOGO_CACHE, "");
                    }
                    // Shown only when no exception was thrown above; a failure is just logged.
                    SStandardDialog.displayMessageDialog("Update successful.", true);
                } catch (Exception e) { log.error(e, e); }
            }
        });
	}

	private void fillInData() {
		String fileName = (String)Preferences.getInstance().getValue(RegistryKey.SETTINGS_LOGO_PATH);
		logoFileName.setText(fileName);

        byte[] imageData = null;
        String imgDataStr = (String)Preferences.getInstance().getValue(RegistryKey.SETTINGS_LOGO_CACHE);
        // An empty stored string means no cached image, and setLogo then gets null.
        if (!imgDataStr.equals("")) imageData = Base64.base64Decode(imgDataStr);
		// When the stored path no longer exists on disk, the cached bytes still let the saved logo
		// appear.
		setLogo(fileName, imageData);
	}

	private void initWidgets() {
		FormLayout layout = new FormLayout();
		layout.marginWidth = Native.H_MARGIN;
		layout.marginHeight = Native.V_MARGIN;
		// Half of the horizontal margin is used as the gap between attached controls.
		layout.spacing = Native.H_MARGIN/2;
		setLayout(layout);

		formLabel = new Label(this, SWT.NONE);
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.right = new FormAttachment(100);
		formLabel.setLayoutData(data);

		Label icon = new Label(this, SWT.NONE);
		icon.setImage(SWTResourceManager.getImage(SettingsLogoTab.class, "Image.png")); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		icon.setLayoutData(data);

		Label description = new Label(this, SWT.WRAP);
		description.setText("Upload your custom logo and ReadyShipper will automatically add it to your forms. For best results, create a JPEG measuring 396 pixels wide by 105 pixels high."); //$NON-NLS-1$
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(icon);
		// The description stretches between the icon and the form preview in the top-right corner.
		data.right = new FormAttachment(formLabel);
		description.setLayoutData(data);

		Composite buttonComp = new Composite(this, SWT.NONE);
		// Four columns hold the label, field, Browse and Reset on one row; the preview group and
		// Save each span all four.
		GridLayout gLayout = new GridLayout(4, false);
		gLayout.marginWidth = 0;
		gLayout.marginRight = Native.H_MARGIN/2;
		gLayout.horizontalSpacing = Native.H_MARGIN/2 ;
		gLayout.verticalSpacing = Native.V_MARGIN/2;
		buttonComp.setLayout(gLayout);
		data = new FormData();
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(icon);
		data.right = new FormAttachment(formLabel);
		data.bottom = new FormAttachment(100);
		buttonComp.setLayoutData(data);

		Label fileNameLabel = new Label(buttonComp, SWT.NONE);
		fileNameLabel.setText("Logo Filename:");

		logoFileName = new Text(buttonComp, SWT.BORDER);
		// A placeholder that fillInData overwrites with the stored path.
		logoFileName.setText("DefaultLogo.jpg");
		GridData gData = new GridData();
		gData.grabExcessHorizontalSpace = true;
		gData.horizontalAlignment = SWT.FILL;
		logoFileName.setLayoutData(gData);

		browseButton = new Button(buttonComp, SWT.PUSH);
		browseButton.setText("Browse...");
		gData = new GridData();
		gData.widthHint = Native.BUTTON_SML;
		browseButton.setLayoutData(gData);
		Callback.add(browseButton, SWT.Selection, this, "doBrowseClick");

		resetButton = new Button(buttonComp, SWT.PUSH);
		resetButton.setText("Reset");
		gData = new GridData();
		gData.widthHint = Native.BUTTON_SML;
		resetButton.setLayoutData(gData);
		Callback.add(resetButton, SWT.Selection, this, "doResetClick");

		Group group = new Group(buttonComp, SWT.NONE);
		group.setText("Logo Preview");
		layout = new FormLayout();
		layout.marginWidth = Native.H_MARGIN/2;
		layout.marginHeight = Native.V_MARGIN/2;
		group.setLayout(layout);
		logoPreview = new Label(group, SWT.BORDER);
		logoPreview.setAlignment(SWT.CENTER);
		data = new FormData();
		data.left    = new FormAttachment(0);
		data.top     = new FormAttachment(0);
		data.right   = new FormAttachment(100);
		data.bottom  = new FormAttachment(100);
		logoPreview.setLayoutData(data);
		gData = new GridData();
		gData.horizontalSpan = 4;
		gData.grabExcessHorizontalSpace = true;
		gData.horizontalAlignment = SWT.FILL;
		gData.grabExcessVerticalSpace = true;
		gData.verticalAlignment = SWT.FILL;
		group.setLayoutData(gData);

		saveButton = new Button(buttonComp, SWT.PUSH);
		saveButton.setText("Save");
		gData = new GridData();
		gData.widthHint = Native.BUTTON_SML;
		gData.horizontalAlignment = GridData.CENTER;
		gData.horizontalSpan = 4;
		gData.verticalAlignment = GridData.END;
		saveButton.setLayoutData(gData);
		Callback.add(saveButton, SWT.Selection, this, "doSaveClick");
	}

    public void setLogo(final String fileName, final byte[] cachedImageData) {
        getDisplay().syncExec(new Runnable() {
            public void run() {
                Image img = null;
                // The default name is compared without case and skips the disk read, so cached
                // bytes or the jar copy are used.
                if (!fileName.equalsIgnoreCase("DefaultLogo.jpg")){
                    try {
                        img = new Image(getDisplay(), fileName);
                    } catch (Exception e) { img = null; }
                }

                // Cached bytes are tried only when no image came from the file.
                if ((img == null) && (cachedImageData != null)) {
                    try {
                        img = new Image(getDisplay(), new ByteArrayInputStream(cachedImageData));
                    } catch (Exception e) { img = null; }
                }

                // The last fallback, used when neither the file nor the cache gave an image.
                if (img == null) {
                    // Fall back to the default logo bundled in the jar
                    byte[] imgData = SUtility.readFileFromJar("/com/selsavio/images/icons/DefaultLogo.jpg");
                    img = new Image(getDisplay(), new ByteArrayInputStream(imgData));
                }
                // The field always shows the fileName argument, even when the image came from the
                // cache or the jar; for a deleted file with a cache, the old path stays next to
                // the cached picture.
                logoFileName.setText(fileName);
                logoPreview.setImage(img);
            }
        });
    }

	public static void updateFormPreview(JasperForm form) {
		// Needs a constructed tab; before that, instance is null and this call throws.
		FormPreviewManager.getInstance().updateFormLabel(form.getPreviewLogo(), instance.formLabel);
	}
}
