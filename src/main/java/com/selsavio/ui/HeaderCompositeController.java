/*
 * Keeps the header's brand images in step with the loaded plugins. On construction and after each
 * PluginReloadEvent, updateBrandmarks clears the header and then adds, in plugin order, the header
 * image of every plugin whose hasHeaderImage returns true.
 */
package com.selsavio.ui;

import com.selsavio.events.EventManager;
import com.selsavio.events.PluginReloadEvent;
import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;

import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.PredicateUtils;

public class HeaderCompositeController {

	private final HeaderComposite view;

	public HeaderCompositeController(HeaderComposite header) {
		view = header;
		EventManager.addSwtHandler(PluginReloadEvent.class, this, "updateBrandmarks");
		updateBrandmarks();
	}

	public void updateBrandmarks() {
		view.clearAllBrands();
		Collection<Plugin> modulesWithLegalNotice = CollectionUtils.select(PluginManager.getAllPlugins(), PredicateUtils.invokerPredicate("hasHeaderImage"));
		for (Plugin each : modulesWithLegalNotice)
			view.addBrandImage(each.getHeaderImage());
	}

}
