/*
 * Supplies the wizard's first page, which shows the mapping model's intro text as HTML in a
 * browser that fills the page on a white background. If the platform cannot create a browser
 * widget, the error is logged and the page stays empty.
 */
package com.selsavio.mapwizard;

import com.selsavio.util.gui.SwtWizardPage;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class IntroPageController extends SwtWizardPage {
    
    private static Logger log = Logger.getLogger(IntroPageController.class);

    private class IntroPageComposite extends Composite {

        public IntroPageComposite(Composite parent) {
            super(parent, SWT.NONE);
            setLayout(new FillLayout());
            Browser browser;
            try {
                browser = new Browser(this, SWT.NONE);
            } catch (SWTError e) {
                log.error(e, e);
                // Returning here leaves an empty composite that still serves as the page view.
                return;
            }
            browser.setText(((MappingWizard) wizard).getMappingModel().getIntroText());
            browser.setBackgroundMode(SWT.INHERIT_NONE);
            Color white = new Color(getDisplay(), 255, 255, 255);
            browser.setBackground(white);
        }

        public void dispose() {
            super.dispose();
        }
    }

    private IntroPageComposite view;

    public IntroPageController(MappingWizard wizard) {
        super(wizard);
    }

    public Composite getView(Composite parent) {
        // Built once; later calls return the same view even if a different parent is passed.
        if (view == null) {
            view = new IntroPageComposite(parent);
        }
        return view;
    }

    public String getTitle() {
        return "Introduction";
    }
}
