package com.selsavio.importing;

import com.selsavio.plugins.automation.Action;
import com.selsavio.plugins.automation.AutomationException;

import java.util.List;

public abstract class ImportExportWithAutomationModule extends ImportExportModule {

    /**
     * Value "IS_ENABLED" indicates whether action is automatic or not.<br>
     */
    public static final String PREF_IS_ENABLED = "IS_ENABLED";

    /**
     *
     * @return actions contained in this plugin
     */
    public List<Action> getActions() {
        // Subclasses must fill actions before setAutomatic or initialize runs, since both iterate
        // it.
        return actions;
    }
    
    /**
     * @return name of plugin
     */
    public abstract String getName();
    
    protected List<Action> actions;
    
    @Override
    public String getDebugName() {
        // Error messages built from getDebugName() read "Plugin null" for these modules.
        return null;
    }
    
    /**
     * Set up automation
     */
    public void setAutomatic(boolean automatic) {
        // The flag is persisted and pushed to every action. initialize() reapplies the stored
        // value.
        setSetting(PREF_IS_ENABLED, Boolean.toString(automatic));
        for (Action action : actions) {
            action.setAutomatic(automatic);
        }
    }
    
    public boolean isAutomatic() {
        // An unset setting, or any text other than "true" (case ignored), reads as false.
        return Boolean.valueOf(getSetting(PREF_IS_ENABLED));
    }
    
    /**
     * Saves settings of actions.
     * 
     * @throws AutomationException
     *
     */
    public abstract void save() throws AutomationException;
    
    /**
     * Returns help text presented to the user describing the plugin
     *
     * @return html
     */
    public abstract String getHelpText();
    
    /**
     * Hook for subclasses that schedule periodic imports; does nothing by default.
     */
    public void scheduleNextPeriodicImport() {}
    
    @Override
    public boolean initialize() {
        for (Action action : actions) {
            // Actions are brought in line with the stored flag before base initialization.
            action.setAutomatic(isAutomatic());
        }
        return super.initialize();
    }
    
}
