/*
 * Drives the Pro trial signup page. install builds the view, attaches browser listeners and then
 * loads the model's link into the embedded browser. Progress events from that browser set the
 * view's progress bar. When the page asks to open a new window, the request goes to a hidden
 * helper browser that sends its first address to Native.openURL.
 */
package com.selsavio.registration.activationwizard;

import com.selsavio.util.Native;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SignupProTrialPageController extends ActivationWizardPageController {
    private SignupProTrialPageView view;
    private final SignupProTrialPage model;

    public SignupProTrialPageController(ActivationWizardPage model) {
        // The model must be a SignupProTrialPage; any other ActivationWizardPage throws
        // ClassCastException here.
        this.model = (SignupProTrialPage) model;
    }

    @Override
    public Composite install(Composite parent) {
        view = new SignupProTrialPageView(parent, SWT.NONE);

        // Listeners go on before fillInData sets the URL, so progress events from the first load
        // are not missed.
        addListenerToBrowser(view.browser);
        fillInData();
        return view;
    }

    private void fillInData() {
        view.browser.setUrl(model.getLink());
    }

    private void addListenerToBrowser(Browser browser) {
        browser.addProgressListener(new ProgressListener() {

            public void changed(ProgressEvent event) {
                // A total of zero means the size is unknown; hiding the bar here also keeps the
                // division below from dividing by zero.
                if (event.total == 0) {
                    view.loadingStatus.setVisible(false);
                    return;
                }
                // Integer percentage, for example current 300 of total 1200 gives 300 * 100 / 1200
                // = 25.
                int status = event.current * 100 / event.total;
                view.loadingStatus.setSelection(status);
                view.loadingStatus.setVisible(true);
            }

            public void completed(ProgressEvent event) {
                view.loadingStatus.setVisible(false);
            }
        });

        browser.addOpenWindowListener(new OpenWindowListener() {
            public void open(WindowEvent event) {
                // The helper browser lives in a new shell on the same display as the browser that
                // raised the event.
                Shell shell = new Shell((((Browser) event.getSource()).getDisplay()));

                Browser browser = new Browser(shell, SWT.NONE);
                // Only the first navigation is handled, because the listener removes itself after
                // passing that address to Native.openURL.
                browser.addLocationListener(new LocationListener() {
                    public void changing(LocationEvent event) {
                        Native.openURL(event.location);
                        ( (Browser) event.getSource()).removeLocationListener(this);
                    }

                    public void changed(LocationEvent event) {
                    }
                });
                // Handing this browser back to SWT makes it the target of the new-window request;
                // SWT opens no window when event.browser stays null.
                event.browser = browser;
            }
        });
    }
}
