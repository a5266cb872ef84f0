/*
 * Builds the Pro trial signup screen in a two-column grid: a lock icon next to a wrapping prompt,
 * a browser across both columns, then a progress bar and a Cancel button. Building it hides the
 * wizard window's button area. Cancel shows that area again after firing a selection event on the
 * wizard's back button. The controller reads the package-visible browser and progress bar
 * directly.
 */
package com.selsavio.registration.activationwizard;

import com.swtdesigner.SWTResourceManager;
import com.selsavio.ui.licensedialog.LicenseDialog;
import com.selsavio.util.Native;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

public class SignupProTrialPageView extends Composite {

    Label signUpText;
    Browser browser;
    Button cancel;
    ProgressBar loadingStatus;

    public SignupProTrialPageView(Composite parent, int style) {
        super(parent, style);
        // The parent's parent must be an ActivationWizardWindow, or the cast throws. The shared
        // wizard buttons stay hidden while this page supplies its own Cancel.
        ActivationWizardWindow window = (ActivationWizardWindow) parent.getParent();
        window.getButtonArea().setVisible(false);
        createContents();
    }

    private void createContents() {
        setLayout();

        Label icon = new Label(this, SWT.NONE);
        icon.setImage(SWTResourceManager.getImage(LicenseDialog.class, "Lock.png"));

        signUpText = new Label(this, SWT.WRAP);
        signUpText.setText("Sign-up for a ReadyShipper Pro FREE trial below. Your FREE trial includes Stamps.com and Express1 with your choice of FedEx or UPS shipping.");
        GridData signUpTextPosition = new GridData(SWT.FILL, SWT.TOP, false, false);
        // Without a width hint, a SWT.WRAP label asks for one long line; 400 pixels sets where the
        // text wraps.
        signUpTextPosition.widthHint = 400;
        signUpText.setLayoutData(signUpTextPosition);


        browser = new Browser(this, SWT.BORDER);
        // The browser spans both grid columns, grabs extra space both ways, and never shrinks
        // below 700 by 400 pixels.
        GridData browserPosition = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        browserPosition.minimumWidth = 700;
        browserPosition.minimumHeight = 400;
        browser.setLayoutData(browserPosition);

        loadingStatus = new ProgressBar(this, SWT.NONE);
        GridData gd_LoadingStatus = new GridData();
        gd_LoadingStatus.widthHint = 50;
        // A fixed 50-pixel width keeps the bar small in its grid cell.
        loadingStatus.setLayoutData(gd_LoadingStatus);

        cancel = new Button(this, SWT.PUSH);
        GridData gd_Cancel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gd_Cancel.widthHint = 80;
        cancel.setLayoutData(gd_Cancel);
        cancel.setText("Cancel");
        cancel.setEnabled(true);
        cancel.setVisible(true);

        // The handler is bound by the string "doCancel", so renaming that method breaks the Cancel
        // button.
        Callback.add(cancel, SWT.Selection, this, "doCancel");
    }

    private void setLayout() {
        GridLayout gl = new GridLayout();
        gl.numColumns = 2;
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        gl.horizontalSpacing = 15;
        gl.verticalSpacing = Native.V_SPACING;
        this.setLayout(gl);
    }

    public void doCancel() {
        ActivationWizardWindow window = (ActivationWizardWindow) getParent().getParent();
        // Firing Selection with an empty Event runs the back button's listeners as if it had been
        // clicked. Only after that is the button area shown again.
        window.back.notifyListeners(SWT.Selection, new Event());
        window.getButtonArea().setVisible(true);
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }
}
