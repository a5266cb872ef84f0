/*
 * Fills an AboutPanel's labels from version constants, licence data held by KeyHandler, and the
 * legal notices of loaded plugins. The constructor registers a dispose callback on the panel and a
 * PluginReloadEvent handler, then runs updateAll once. When the panel is disposed, dispose removes
 * every event handler registered for this object, so later reload events no longer reach the
 * discarded panel.
 */
package com.selsavio.ui.about;

import com.selsavio.base.Version;
import com.selsavio.config.TypeSetting;
import com.selsavio.events.EventManager;
import com.selsavio.events.PluginReloadEvent;
import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.registration.KeyHandler;

import java.util.Collection;

import net.wireload.swtcallback.Callback;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.PredicateUtils;
import org.eclipse.swt.SWT;

public class AboutBaseController {

	private final AboutPanel aboutPanel;


	public AboutBaseController(AboutPanel aboutPanel) {
		this.aboutPanel = aboutPanel;
		Callback.add(aboutPanel, SWT.Dispose, this, "dispose");
		monitorLegalNoticesChange();
		updateAll();
	}


	public void updateAll() {
		updateReadyShipperLabel();
		updateVersion();
		updateLicensee();
		updateBuildNumber();
		updateLegalNotices();
	}


	public void updateReadyShipperLabel() {
		// With no readyShipper record the bare name is shown; otherwise its edition follows after
		// a space.
		aboutPanel.getReadyshipperLabel().setText(
				KeyHandler.getInstance().readyShipper == null ? "ReadyShipper" : "ReadyShipper "
						+ KeyHandler.getInstance().readyShipper.getEdition());
	}


	public void dispose() {
		EventManager.removeHandlers(this);
	}


	private void monitorLegalNoticesChange() {
		EventManager.addSwtHandler(PluginReloadEvent.class, this, "updateLegalNotices");
	}


	private void updateBuildNumber() {
		aboutPanel.getBuildNumberLabelT().setText(Version.branchTag + Version.buildNumber);
		aboutPanel.getBuildNumberLabelT().getParent().layout();
		aboutPanel.pack();
	}


	private void updateLicensee() {
		aboutPanel.getLicenceeLabelT().setText(KeyHandler.getInstance().nameString);
		// Lays out the label's grandparent, the panel, so the two-column composite can widen to
		// fit the new name.
		aboutPanel.getLicenceeLabelT().getParent().getParent().layout();
		String lkey = KeyHandler.getInstance().getDisplayKey();
		if (lkey != null) {
			// Only the characters from index 10 onward are shown, after an ellipsis; e.g. a
			// 16-character key shows its last 6.
			aboutPanel.getLicenceKeyLabelT().setText("..." + lkey.substring(10));
			aboutPanel.getLicenceKeyLabelT().getParent().getParent().layout();
		}
		aboutPanel.pack();
	}


	private void updateVersion() {
		String versionString = "Version " + Version.buildVersion;
		if (TypeSetting.isExpress1Edition()) {
			versionString += " - Express 1 Edition";
		}
		aboutPanel.getVersionLabelT().setText(versionString);
	}


	@SuppressWarnings("unchecked")
	public void updateLegalNotices() {
		// Clearing first keeps a repeated call, as on each plugin reload, from appending the same
		// notices twice; before plugins load the panel ends with no notices.
		aboutPanel.clearLegalNotices();
		if (!PluginManager.getInstance().isLoaded()) {
			return;
		}
		
		// invokerPredicate calls hasLegalNotice reflectively on each plugin and keeps those
		// returning true; select returns a raw Collection, hence the unchecked warning.
		Collection<Plugin> modulesWithLegalNotice = CollectionUtils.select(PluginManager
				.getAllPlugins(), PredicateUtils.invokerPredicate("hasLegalNotice"));
		for (Plugin each : modulesWithLegalNotice) {
			aboutPanel.addThirdPartyLegalNotice(each.getLegalNoticeText());
		}
		
		aboutPanel.pack();
	}

}
