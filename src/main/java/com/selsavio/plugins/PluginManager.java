/*
 * Discovers module files in a built-in folder and a writable external folder, loads each one into
 * a single shared manager, and keeps the accepted ones for lookup by id or type. loadPlugins sorts
 * each candidate into one of these outcomes: accepted, rejected by a key restriction, out of date,
 * broken, or duplicate. It deletes surplus files along the way. initializePlugins then installs
 * and initializes the accepted set. The lookup methods throw until loading has finished, while
 * install and uninstall change the accepted list at run time, copy or delete module files, and
 * announce each change with a reload event.
 */
package com.selsavio.plugins;

import com.selsavio.base.Application;
import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.events.EventManager;
import com.selsavio.events.PluginReloadEvent;
import com.selsavio.importing.ImportExportModule;
import com.selsavio.plugins.ordermaps.OrderMap;
import com.selsavio.plugins.ordermaps.OrderMapImportModule;
import com.selsavio.plugins.ordermaps.OrderMapManager;
import com.selsavio.registration.KeyHandler;
import com.selsavio.util.Native;
import com.selsavio.util.gui.SStandardDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;

public class PluginManager {
	private static Logger log = Logger.getLogger(PluginManager.class);
	private static Logger trace = Logger.getLogger("trace");

	private static final String PLUGIN_FOLDER_NAME = "modules";

	/**
	 * Shared manager, created lazily by getInstance; createTestInstance reuses it rather than
	 * making a new one.
	 */
	private static PluginManager globalManager = null;

	/**
	 * Every module file found on disk; loadPlugins drops each entry it does not accept, so after
	 * loading it holds the same entries as plugins.
	 */
	private final ArrayList<MetaPlugin> allPlugins = new ArrayList<MetaPlugin>();
	/**
	 * Accepted modules in discovery order; initializePlugins and the lookup methods read this
	 * list.
	 */
	private final ArrayList<MetaPlugin> plugins = new ArrayList<MetaPlugin>();
	/**
	 * Modules turned away by a key restriction that is neither an edition block nor on a built-in
	 * module.
	 */
	private final ArrayList<MetaPlugin> rejectedPlugins = new ArrayList<MetaPlugin>();

	/**
	 * Set only at the end of loadPlugins or by createTestInstance; blocks a second load and gates
	 * the lookup methods.
	 */
	private boolean loaded = false;

	/**
	 * Synchronized so concurrent first calls cannot create two managers.
	 */
	public synchronized static PluginManager getInstance() {
		if (globalManager == null) {
			globalManager = new PluginManager();
		}
		return globalManager;
	}

	/**
	 * Marks the shared manager loaded and replaces its accepted list with the given array,
	 * skipping disk discovery; allPlugins and rejectedPlugins are left untouched.
	 */
	public static PluginManager createTestInstance(MetaPlugin[] plugins) {
		PluginManager p = getInstance();
		p.loaded = true;
		p.plugins.clear();
		p.plugins.addAll(Arrays.asList(plugins));
		return p;
	}
	
	private PluginManager() {
	}

	public void loadPlugins() {
		if (loaded) {
			return;
		}
		// Built-in files are listed before external ones, so when two copies clash the external
		// one reaches the duplicate check second and is the one offered for deletion.
		setInternalList();

		Iterator<MetaPlugin> pi = allPlugins.iterator();
		boolean foundAnInvalidPlugin = false;
		// Debug names seen so far, split by outcome; invalidPlugins and invalidMetaPlugins are
		// always added to and removed from together, so index i of one matches index i of the
		// other.
		ArrayList<String> validPlugins = new ArrayList<String>();
		ArrayList<String> invalidPlugins = new ArrayList<String>();
		ArrayList<MetaPlugin> invalidMetaPlugins = new ArrayList<MetaPlugin>();

		while (pi.hasNext()) {
			MetaPlugin pl = pi.next();
			try {
				try {
					pl.load();
					String name = pl.getInstance().getDebugName();
					validPlugins.add(name);
					// A valid copy supersedes an earlier out of date copy with the same name: the
					// stale entry leaves both invalid lists and its file is deleted, so it is not
					// reported.
					if (invalidPlugins.contains(name)) {
						Iterator<MetaPlugin> ii = invalidMetaPlugins.iterator();
						while (ii.hasNext()) {
							MetaPlugin tmpPlugin = ii.next();
							if (tmpPlugin.getInstance().getDebugName()
									.equalsIgnoreCase(name)) {
								invalidPlugins.remove(tmpPlugin.getInstance().getDebugName());
								ii.remove();
								try {
									File mf = new File(tmpPlugin.getJarFile());
									// A failed delete is only logged, with the module name
									// appended, and loading continues.
									if (!mf.delete()) {
										throw new IllegalStateException(
												"Unable to delete");
									}
								} catch (IllegalStateException ex) {
									log.error(ex.getMessage()
											+ tmpPlugin.getMetaName());
								}
							}
						}
					}
				} catch (InvalidPluginException e) {
					String name = pl.getInstance().getDebugName();
					// The first out of date copy of a name is recorded for the report; a later
					// copy of a name already seen, valid or not, has its file deleted instead.
					// Example: two stale copies of X leave one entry for X and delete the second
					// file.
					if (!invalidPlugins.contains(name)
							&& !validPlugins.contains(name)) {
						invalidPlugins.add(name);
						invalidMetaPlugins.add(pl);
					} else {
						try {
							File mf = new File(pl.getJarFile());
							if (!mf.delete()) {
								throw new IllegalStateException(
										"Unable to delete");
							}
						} catch (IllegalStateException ex) {
							log.error(ex.getMessage() + pl.getMetaName());
						}
					}
					foundAnInvalidPlugin = true;
					// Out of date modules leave allPlugins whether recorded or deleted.
					pi.remove();
					continue;
				} catch (IOException e) {
					log.error(e, e);
					// An unreadable module is reported in an error dialog and skipped; loading
					// goes on with the rest.
					MainFrame.displayErrorDialog("Unable to load module "
							+ pl.getMetaName() + ".", true);
					pi.remove();
					continue;
				}

				KeyHandler.ModuleRestriction moduleRestriction = KeyHandler
						.getInstance().getModuleRestriction(pl);
				// A non-null restriction means the key does not allow this module: it is removed
				// and unloaded, and listed as rejected only when the block is not edition-wide and
				// the module is not built in.
				if (moduleRestriction != null) {
					trace.info(pl.getInstance().getDebugName() + " disabled.");
					pi.remove();
					if (!moduleRestriction.isEditionBlock
							&& !pl.getInstance().isBuiltIn()) {
						rejectedPlugins.add(pl);
					}
					pl.unload();
					continue;
				}
				trace.debug("Constructed plugin '"
						+ pl.getInstance().getDebugName() + "'.");

				// Matching is only against modules already accepted, so the first copy found wins
				// and this later one is the candidate for deletion.
				MetaPlugin alreadyHave = getDuplicate(pl);
				if (alreadyHave != null) {
					SStandardDialog dialog = new SStandardDialog("Delete Duplicate Module",
							"ReadyShipper has detected a duplicate module. One copy will be deleted.\n\n"
							+ alreadyHave.getInstance().getName() + "\n\n"
							+ "This plugin is a duplicate of another plugin you have installed.\n\n"
							+ "Plugin File Name: " + alreadyHave.getJarFile() + "\n"
							+ "Duplicate Plugin File Name: " + pl.getJarFile() + "\n",
							SStandardDialog.Icon.ERROR, SStandardDialog.Options.OK_CANCEL, true);
					dialog.open();
					
					// If the dialog returns 256, loading stops with an exception and loaded stays
					// false; any other result deletes this later copy's file through
					// uninstallWithoutLoad, which also sends a reload event.
					pi.remove();
					if (dialog.getReturnValue() == 256) {
						throw new IllegalStateException("Duplicate module: "
								+ pl.getMainClassName());
					}

					uninstallWithoutLoad(pl);
					continue;
				}

				plugins.add(pl);
			} catch (ClassNotFoundException e) {
				trace.debug("Plugin not found: " + e);
				pi.remove();
			} catch (ClassFormatError e) {
				trace.info("Unable to load plugin: " + e);
				pl.setError(e);
				pi.remove();
			}
		}

		// Builds a numbered list and picks singular or plural wording from the count. With stale
		// modules A and B the text begins "Out of date modules are installed:" then "1. A" and "2.
		// B"; with one it reads "An out of date module is installed:" and "A new version is".
		if (foundAnInvalidPlugin && !invalidMetaPlugins.isEmpty()) {
			String allPlugins = "";
			for (int i = 0; i < invalidPlugins.size(); i++) {
				allPlugins += (i + 1) + ". "
						+ invalidMetaPlugins.get(i).getMetaName() + "\n";
			}
			String message = (invalidPlugins.size() > 1 ? "O" : "An o")
					+ "ut of date module"
					+ (invalidPlugins.size() > 1 ? "s are " : " is ")
					+ "installed:"
					+ "\n\n"
					+ allPlugins
					+ "\n"
					+ (invalidPlugins.size() > 1 ? "N" : "A n")
					+ "ew version"
					+ (invalidPlugins.size() > 1 ? "s are " : " is ")
					+ "now available and must be downloaded from the Updates page at www.vendor.example "
					+ "before use.";

			InvalidPluginsDialogController invalidPluginsDialogController = new InvalidPluginsDialogController(
					message);
			// Runs the dialog's open method on the SWT thread and waits for it, so the
			// do-not-show-again choice can be read right after.
			SwtThread.syncExec(new Callback(invalidPluginsDialogController,
					"open"));

			// Choosing not to see the notice again deletes each stale module's file instead of
			// keeping it on disk.
			if (invalidPluginsDialogController.isDonotShowAgain()) {
				// Uninstall the plugins
				for (MetaPlugin pl : invalidMetaPlugins) {
					uninstallWithoutLoad(pl);
				}
			}
		}

		loaded = true;
	}

	/**
	 * Check to see if a plugin using the same name or main class is already
	 * in the plugin list.
	 * 
	 * @param loadedMeta the plugin to search for
	 * @return the duplicate or null if none exists
	 */
	public MetaPlugin getDuplicate(MetaPlugin loadedMeta) {
		// Comparisons ignore case. For example, "Foo" matches "foo", and a module with a different
		// name but the same main class also matches.
		for (MetaPlugin pl : plugins) {
			// First compare names
			if (pl.getMetaName().equalsIgnoreCase(loadedMeta.getMetaName())) {
				return pl;
			}
			// Then compare main classes
			if (pl.getMainClassName().equalsIgnoreCase(loadedMeta.getMainClassName())) {
				return pl;
			}
		}
		return null;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void initializePlugins() {
		// Runs in list order; an exception from one module stops the rest from being initialized.
		Iterator<MetaPlugin> pi = plugins.iterator();
		while (pi.hasNext()) {
			initializePlugin(pi.next());
		}
	}

	/**
	 * Create the plugin and initialize it, making it ready for use in ReadyShipper.
	 * 
	 * @param pl the plugin to create and initialize.
	 */
	protected void initializePlugin(MetaPlugin pl) {
		Object newI = pl.getInstance();
		// Import/export modules get the shared program interface first, so it is already set when
		// install and initialize run.
		if (newI instanceof ImportExportModule) {
			ImportExportModule iem = (ImportExportModule) newI;
			iem.setImportExportProgramInterface(ModuleProgramInterface.getInstance());
		} else if (newI instanceof ShippingModule) {
		}
		// install always runs before initialize.
		pl.getInstance().install();
		pl.getInstance().initialize();
	}

	private void setInternalList() {
		// Add plugins from the Builtins area.
		File builtins = new File(getBuiltinPluginsFolder());
		// Only names ending in .rsmod are taken; the suffix check is case-sensitive and other
		// files are ignored.
		for (File file : builtins.listFiles()) {
			if (file.getName().endsWith(".rsmod")) {
				allPlugins.add(new MetaPlugin(file));
			}
		}
		
		// Add plugins from the installed/external plugin area.
		File externals = new File(getExternalPluginsFolder());
		for (File file : externals.listFiles()) {
			if (file.getName().endsWith(".rsmod")) {
				allPlugins.add(new MetaPlugin(file));
			}
		}
	}

	protected static String getBuiltinPluginsFolder() {
		return Application.getPath() + File.separator + PLUGIN_FOLDER_NAME;
	}

	protected static String getExternalPluginsFolder() {
		String name = Native.getWriteableDataFolder() + File.separator + PLUGIN_FOLDER_NAME;

		File folder = new File(name);
		// The external folder is created on first use so that listing and copying into it find a
		// directory.
		if (!folder.exists()) {
			folder.mkdirs();
		}

		return folder.getAbsolutePath();
	}

	public ArrayList<MetaPlugin> getRejectedModules() {
		if (!loaded) {
			throw new IllegalStateException("Plugin system not ready.");
		}
		// Returns the live list rather than a copy, so callers see later changes to it.
		return rejectedPlugins;
	}

	public static Plugin getPluginById(String id) {
		if (!getInstance().loaded) {
			throw new IllegalStateException("Plugin system not ready.");
		}
		// Names are gathered only to log them when the id is not found.
		String debugNames = "";
		Iterator<MetaPlugin> pi = getInstance().plugins.iterator();
		while (pi.hasNext()) {
			MetaPlugin pl = pi.next();
			Plugin p = pl.getInstance();
			if (p == null) {
				continue;
			}

			debugNames += p.getDebugName() + "\n";
			// Exact, case-sensitive match on the debug name; the first match wins, and null is
			// returned when there is none.
			if (p.getDebugName().equals(id)) {
				return p;
			}
		}

		trace.debug("Unable to find module " + id + " among " + debugNames);
		return null;
	}

	public static ImportExportModule getImportExportModule(String id) {
		if (!getInstance().loaded) {
			throw new IllegalStateException("Plugin system not ready.");
		}
		String debugNames = "";
		// This iterator also yields order-map wrappers, so an id can resolve to one of those.
		Iterator<Plugin> pi = PluginManager.importExportModuleIterator();
		while (pi.hasNext()) {
			Plugin p = pi.next();
			if (p == null) {
				continue;
			}

			debugNames += p.getDebugName() + "\n";
			if (p.getDebugName().equals(id)) {
				return (ImportExportModule) p;
			}
		}

		trace.debug("Unable to find import/export module " + id + " among " + debugNames);
		return null;
	}

	public static Iterator<Plugin> importExportModuleIterator() {
		if (!getInstance().loaded) {
			throw new IllegalStateException("Plugin system not ready.");
		}
		// A fresh list on each call: real import/export plugins first, then one new
		// OrderMapImportModule per current order map.
		ArrayList<Plugin> iems = new ArrayList<Plugin>();

		Iterator<MetaPlugin> pi = getInstance().plugins.iterator();
		while (pi.hasNext()) {
			MetaPlugin pl = pi.next();
			Plugin p = pl.getInstance();
			if (p == null) {
				continue;
			}
			if (p instanceof ImportExportModule) {
				iems.add(p);
			}
		}

		OrderMap[] csvMaps = OrderMapManager.getInstance().getMaps();
		for (int i = 0; i < csvMaps.length; i++) {
			iems.add(new OrderMapImportModule(csvMaps[i]));
		}

		return iems.iterator();
	}

	public static Iterator<ShippingModule> shippingModuleIterator() {
		return getShippingModules().iterator();
	}

	public static ArrayList<ShippingModule> getShippingModules() {
		if (!getInstance().loaded) {
			throw new IllegalStateException("Plugin system not ready.");
		}
		ArrayList<ShippingModule> iems = new ArrayList<ShippingModule>();

		Iterator<MetaPlugin> pi = getInstance().plugins.iterator();
		ShippingModule noneModule = null;
		while (pi.hasNext()) {
			MetaPlugin pl = pi.next();
			Plugin p = pl.getInstance();
			if (p == null) {
				continue;
			}

			if (p instanceof ShippingModule) {
				ShippingModule sm = (ShippingModule) p;
				// The module named "Form Only" is held back and put first. Example: accepted [A,
				// Form Only, B] gives [Form Only, A, B]; when more than one has that name, only
				// the last is kept.
				if (!sm.getShipName().equals("Form Only")) {
					iems.add(sm);
				} else {
					noneModule = sm;
				}
			}
		}

		if (noneModule != null) {
			iems.add(0, noneModule);
		}

		return iems;
	}

	public static Iterator<Plugin> pluginIterator() {
		if (!getInstance().loaded) {
			throw new IllegalStateException("Plugin system not ready.");
		}
		ArrayList<Plugin> plugins = new ArrayList<Plugin>();

		Iterator<MetaPlugin> pi = getInstance().plugins.iterator();
		while (pi.hasNext()) {
			MetaPlugin pl = pi.next();
			Plugin p = pl.getInstance();
			if (p != null) {
				plugins.add(p);
			}
		}

		return plugins.iterator();
	}

	public static ArrayList<SecondaryLabelModule> getSecondaryLabelModules() {
		if (!getInstance().loaded) {
			throw new IllegalStateException("Plugin system not ready.");
		}
		ArrayList<SecondaryLabelModule> slmos = new ArrayList<SecondaryLabelModule>();

		Iterator<MetaPlugin> pi = getInstance().plugins.iterator();
		while (pi.hasNext()) {
			MetaPlugin pl = pi.next();
			Plugin p = pl.getInstance();
			if (p == null) {
				continue;
			}

			if (p instanceof SecondaryLabelModule) {
				SecondaryLabelModule sm = (SecondaryLabelModule) p;
				slmos.add(sm);
			}
		}

		return slmos;
	}

	public static ArrayList<Plugin> getAllPlugins() {
		if (!getInstance().loaded) {
			throw new IllegalStateException("Plugin system not ready.");
		}
		ArrayList<Plugin> resultPlugins = new ArrayList<Plugin>();
		
		Iterator<MetaPlugin> pi = getInstance().plugins.iterator();
		Plugin noneModule = null;
		while (pi.hasNext()) {
			MetaPlugin pl = pi.next();
			Plugin p = pl.getInstance();
			if (p == null) {
				continue;
			}

			if (p instanceof ShippingModule && ((ShippingModule)p).getShipName().equals("Form Only")) {
				noneModule = p;
			} else {
				resultPlugins.add(p);
			}
		}
		
		// Unlike getShippingModules, a missing "Form Only" module is an error here rather than
		// just an absence from the list.
		if (noneModule == null) {
			throw new AssertionError("None module not loaded!");
		}
		resultPlugins.add(0, noneModule);
		
		return resultPlugins;
	}

	public static boolean canUninstall(Plugin plugin) {
		// Allowed only for non-built-in modules that have a MetaPlugin whose file is writable.
		return (!plugin.isBuiltIn() && plugin.getMetaPlugin() != null && (new File(
				plugin.getMetaPlugin().getJarFile())).canWrite());
	}

	/**
	 * Removes the module from all three lists, unloads it and runs its own uninstall step. It then
	 * waits for listeners to handle the reload event and requests a collection, deleting the file
	 * only at the end. A failed delete surfaces as an IOException after the module is already gone
	 * from memory.
	 */
	public static void uninstall(Plugin plugin) throws IOException {

		Logger.getLogger("trace").info(
				"Attempting to uninstall " + plugin.getDebugName());

		if (plugin == null) {
			throw new IllegalArgumentException("null plugin");
		}
		if (!canUninstall(plugin)) {
			throw new IllegalArgumentException(
					"Unable to uninstall provided module.");
		}

		MetaPlugin meta = plugin.getMetaPlugin();
		if (meta == null) {
			throw new IllegalStateException("No meta plugin found!");
		}

		getInstance().allPlugins.remove(meta);
		getInstance().plugins.remove(meta);
		getInstance().rejectedPlugins.remove(meta);

		meta.unload();
		plugin.uninstall();
		plugin = null;
		File mf = new File(meta.getJarFile());
		meta = null;
		EventManager
				.sendEventAndWait(new PluginReloadEvent(getInstance()));
		// Local references were cleared just before, so this method no longer points at the module
		// when collection is requested.
		System.gc();
		
		if (!mf.delete()) {
			throw new IOException("Unable to delete module.");
		}
	}

	// Mimics uninstall so that duplicate modules can be removed without the
	// plugin having to be loaded.
	public static void uninstallWithoutLoad(MetaPlugin meta) {

		if (meta == null) {
			throw new IllegalStateException("No meta plugin found!");
		}

		getInstance().allPlugins.remove(meta);
		getInstance().plugins.remove(meta);
		getInstance().rejectedPlugins.remove(meta);

		// Same order as uninstall minus the plugin's own uninstall step; a failed delete throws
		// IllegalStateException instead of IOException.
		meta.unload();
		File mf = new File(meta.getJarFile());
		meta = null;
		EventManager.sendEventAndWait(new PluginReloadEvent(getInstance()));
		System.gc();
		
		if (!mf.delete()) {
			throw new IllegalStateException("Unable to delete.");
		}
	}

	/**
	 * Checks the file by loading a temporary MetaPlugin and removes any accepted duplicate. It
	 * then copies the file into the external folder, loads, checks and initializes the copy,
	 * registers it, and returns its display name.
	 */
	public static String install(String filename) throws IOException,
			InvalidPluginException, DisabledModuleException {
		if (filename == null) {
			throw new IllegalArgumentException("null filename");
		}
		File modFile = new File(filename);
		if (!modFile.exists() || !modFile.canRead()) {
			log.error("Can't read or find '" + filename + "'.");
			throw new IOException("Unable to load module.");
		}
		
		try {
			MetaPlugin test = new MetaPlugin(modFile);
			test.load();
			
			// Remove any existing copies of the module so we have a fresh one
			// to install and run on. 
			while (true) {
				// Repeats until no accepted module matches by name or main class; each successful
				// uninstall removes one match from plugins, so the loop ends.
				MetaPlugin alreadyHave = getInstance().getDuplicate(test);
				if (alreadyHave == null) {
					 break;
				}
				
				try {
					uninstall(alreadyHave.getInstance());
				} catch (IOException ex) {
					// A failed file delete asks the user to remove the old file by hand and opens
					// the external folder before giving up.
					SStandardDialog dialog = new SStandardDialog("Unable to Reinstall Module", 
							"ReadyShipper was unable to uninstall an existing copy of this module. "
									+ "Please shut down ReadyShipper and manually delete the following "
									+ "file before retrying:\n\n"
									+ alreadyHave.getJarFile(),
							SStandardDialog.Icon.WARNING, SStandardDialog.Options.OK,
							true);
					dialog.open();
					Native.revealFolder(new File(PluginManager.getExternalPluginsFolder()));
					throw new IOException();
				} catch (Exception ex) {
					log.error(ex, ex);
					throw new IOException("Unable to reinstall " + alreadyHave.getInstance().getName() + ".");
				}
			}
			test.unload();
		} catch (Exception ex) {
			log.error(ex, ex);
			throw new InvalidPluginException(null, null);
		}
		
		// The installed copy is then found by the same file name inside the external folder.
		Native.copyFile(modFile, new File(getExternalPluginsFolder()));

		File installedMod = new File(getExternalPluginsFolder()
				+ File.separator + modFile.getName());
		MetaPlugin meta = new MetaPlugin(installedMod);
		try {
			meta.load();
		} catch (Exception ex) {
			log.error(ex, ex);
			throw new InvalidPluginException(null, null);
		}
		// A key restriction stops installation before the module is initialized or registered.
		if (KeyHandler.getInstance().getModuleRestriction(meta) != null) {
			throw new DisabledModuleException();
		}

		try {
			getInstance().initializePlugin(meta);
		} catch (Exception ex) {
			log.error(ex, ex);
			throw new IOException("The module failed to initialize.");
		}
		
		Logger.getLogger("trace").debug(
				"Constructed plugin '"
						+ meta.getInstance().getDebugName() + "'.");

		// Only the accepted list gains the module, and the reload event is sent without waiting
		// for listeners.
		getInstance().plugins.add(meta);
		EventManager.sendEvent(new PluginReloadEvent(meta));
		return meta.getInstance().getName();
	}
}
