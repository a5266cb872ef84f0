/*
 * Model for the version choice step. It stores one Option and maps it to the page that follows.
 * Next is allowed for any of the four options, and getNextPage picks the trial signup, license key
 * or Express signup page.
 */
package com.selsavio.registration.activationwizard;

public class VersionSelectionPage extends ActivationWizardPage {
    /**
     * Declaration order matters, because the controller treats the index of each radio button as
     * the Option ordinal.
     */
    public static enum Option {
        PRO_TRIAL("Sign-up for a ReadyShipper Pro 14 day Free Trial"),
        PRO_LICENSE("I already have a ReadyShipper Pro License"),
        EXPRESS_NEW("I am a new ReadyShipper Express user"),
        EXPRESS_LICENSE("I already have a ReadyShipper Express License");

        public String description;

        Option(String description) {
            this.description = description;
        }
    }

    private Option selection;

    public Option getSelection() {
        return selection;
    }

    public void setSelection(final Option selection) {
        this.selection = selection;
    }

    public boolean isNextPageEnabled() {
        // True for each of the four constants, so this is true whenever a selection is set and
        // false only when it is null.
        return (Option.PRO_TRIAL.equals(getSelection())
                || Option.PRO_LICENSE.equals(getSelection())
                || Option.EXPRESS_LICENSE.equals(getSelection()) || Option.EXPRESS_NEW
                    .equals(getSelection()));
    }

    public ActivationWizardPage getNextPage() {
        if (Option.PRO_TRIAL.equals(getSelection())) {
            return new SignupProTrialPage();
        }
        // Both license options lead to the same key-entry page.
        if (Option.PRO_LICENSE.equals(getSelection())
                || Option.EXPRESS_LICENSE.equals(getSelection())) {
            return new LicenseKeyPage();
        }
        if (Option.EXPRESS_NEW.equals(getSelection())) {
            return new SignupExpressPage();
        }
        // Reached only when the selection is null.
        return null;
    }
}
