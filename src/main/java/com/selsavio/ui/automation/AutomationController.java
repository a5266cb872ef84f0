/*
 * Drives the automation panel. It lazily builds an AutomationComposite and binds widget events to
 * its own methods by name. It also registers for plugin-reload and preference-change events. The
 * list widget and the automations list are filled in the same order, so a list index selects the
 * plugin at the same position. updateRight then shows that plugin's details or the empty state.
 */
package com.selsavio.ui.automation;

import com.selsavio.base.MainFrame;
import com.selsavio.events.Event;
import com.selsavio.events.EventManager;
import com.selsavio.events.PluginReloadEvent;
import com.selsavio.events.PreferenceChangedEvent;
import com.selsavio.plugins.automation.AutomationManager;
import com.selsavio.plugins.automation.AutomationPlugin;
import com.selsavio.ui.help.HelpController;

import java.util.List;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class AutomationController {

	private AutomationComposite view = null;
	
	private List<AutomationPlugin> automations;
	
	private AutomationPlugin selectedPlugin;
	
	/**
	 * Set to null whenever the view is rebuilt, and set anew each time Configure is pressed.
	 */
	private ConfigWindow currentConfigWindow;
	
	/**
	 * Constructs the view.
	 * Will register various callback methods.
	 * @see updateLeft
	 * @see updateRight
	 */
	public Composite getView(Composite parent) {
		// The view is rebuilt after disposal, and all callbacks and event handlers are registered
		// again each time.
		if(view == null || view.isDisposed()){
			
			if(parent == null){
				throw new IllegalStateException("Automation view must have a parent.");
			}
			
			view = new AutomationComposite(parent, SWT.NONE);
			currentConfigWindow = null;
			
			
			// Handlers are named by string, so renaming any of these methods requires changing the
			// matching string here.
			Callback.add(view.getList(), SWT.Selection, this, "handleListSelection");
			Callback.add(view.getAutomaticCheck(), SWT.Selection, this, "handleAutomaticSelection");
			Callback.add(view.getConfigureButton(), SWT.Selection, this, "doConfiguration");
			Callback.add(view.getInformationButton(), SWT.Selection, this, "doInformation");
			
			EventManager.addSwtHandler(PluginReloadEvent.class, this, "updateLeft");
			EventManager.addHandler(PreferenceChangedEvent.class, this, "handlePreferenceChange");
			
			updateLeft();
			updateRight();
			
		}
		return view;
	}

	public void handlePreferenceChange(final Event e) {
		// The event source is expected to be a preference name; anything else, or having no
		// selection, is ignored.
		if(!(e.getSource() instanceof String) || selectedPlugin == null) return;
		String preferenceName = (String) e.getSource();
		// For a plugin whose debug name is "X", any preference name containing "X:IS_ENABLED"
		// triggers a refresh.
		String interestedPreference = selectedPlugin.getDebugName()+":"+"IS_ENABLED";
		if(selectedPlugin != null && preferenceName.contains(interestedPreference)){
			// syncExec runs the widget update on the display thread, because this handler is
			// registered with addHandler rather than addSwtHandler.
			MainFrame.getDisplay().syncExec(new Runnable(){
				public void run() {
					updateRight();
				}
			});
		}
	}

	private void doConfiguration() {
		if(selectedPlugin != null){
			currentConfigWindow = new ConfigWindow(selectedPlugin);
			currentConfigWindow.open();
		}
	}

	private void doInformation() {
		if(selectedPlugin != null){
			HelpController.showHelpText(selectedPlugin.getName()+" Help", selectedPlugin.getHelpText());
		}
	}

	private void handleAutomaticSelection() {
		if(selectedPlugin != null){
			// The checkbox state is written straight to the selected plugin.
			selectedPlugin.setAutomatic(view.getAutomaticCheck().getSelection());
		}
	}

	/**
	 * left side is the list of available automators
	 */
	public void updateLeft() {
		
		automations = AutomationManager.getAutomationPlugins();
		
		// Keeps the previous selection index if it still fits after reloading. For example, index
		// 3 with only 2 plugins falls back to 0, and an empty list selects nothing, so
		// selectedPlugin becomes null.
		int i = view.getList().getSelectionIndex();
		view.getList().removeAll();
		for(AutomationPlugin plugin : automations){
			view.getList().add(plugin.getName());
		}
		if(i > -1 && i < view.getList().getItemCount()){
			view.getList().select(i);
		}else if(view.getList().getItemCount() > 0){
			view.getList().select(0);
		}
		// Re-reads the selection so that selectedPlugin and the details pane match the reloaded
		// list.
		handleListSelection();
		
	}
	
	private void updateRight() {
		
		if(selectedPlugin == null){
			view.getSelectedAutomatorLabel().setText("Selected Automator: None.");
			view.getPurposeLabel().setText("Purpose: No automator has been selected.");
			view.getAutomaticCheck().setEnabled(false);
			view.getAutomaticCheck().setSelection(false);
			view.getConfigureButton().setEnabled(false);
			view.getInformationButton().setEnabled(false);
		}else{
			view.getSelectedAutomatorLabel().setText("Selected Automator: "+selectedPlugin.getName());
			view.getPurposeLabel().setText("Purpose: "+selectedPlugin.getDescription());
			view.getAutomaticCheck().setEnabled(true);
			view.getAutomaticCheck().setSelection(selectedPlugin.isAutomatic());
			view.getConfigureButton().setEnabled(true);
			view.getInformationButton().setEnabled(true);
		}
		
		// reflow layout after the label texts change
		view.getSelectedAutomatorLabel().getParent().layout();
		view.getPurposeLabel().getParent().layout();
		
	}

	private void handleListSelection() {
		int i = view.getList().getSelectionIndex();
		// An index of -1 or one beyond the plugin list clears the selection.
		if(i >= 0 && i < automations.size()){
			selectedPlugin = automations.get(i);
		}else{
			selectedPlugin = null;
		}
		updateRight();
	}
	
	
	
}
