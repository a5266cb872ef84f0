package com.selsavio.plugins;

import com.selsavio.base.Application;
import com.selsavio.updater.UpdateTask;
import com.selsavio.util.SUtility;

import java.io.File;
import java.util.ArrayList;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The Plugin base class. When a plugin is loaded, it is instantiated to this type.	
 * Plugins should derive from this class.
 */
public abstract class Plugin 
{
	public static final int TAB_LOCATION_ORDERS = 0;
	public static final int TAB_LOCATION_REPORTS = 1;
	public static final int superVersion = 1;
	/**
	 * Private, so a subclass reports its own version only by overriding getVersion().
	 */
	private final int version = 1;
	
	/**
	 * Returns the version associated with this particular plugin class.
	 * 
	 * @return plugin version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Returns the name used for debugging. The name should be 
	 * concise but identifiable. 
	 * 
	 * @return debug name
	 */
	public abstract String getDebugName();

	/**
	 * Called when the module is unloaded. Releases the reference to the meta plugin.
	 * Unless there are resources being held, this method need not be overridden.
	 */
	public void deinitialize() 
	{
		// Overrides should call super so the reference is released; afterwards isBuiltIn() reports
		// true.
		metaPlugin = null;
	}
	
	/**
	 * Initialize the plugin.
	 * 
	 * @return true on success.
	 */
	public boolean initialize() {
		return true;
	}
	
	
	/**
	 * Called when the plugin is installed. Does nothing by default.
	 */
	public void install() {
		
	}
	
	/**
	 * Called when the plugin is uninstalled. Does nothing by default.
	 */
	public void uninstall() {
		
	}
	
	/**
	 * Returns true if this plugin adds a tab to the main window. 
	 * @return true if this plugin adds a tab, otherwise false.
	 */
	public boolean hasTab() {
		return false;
	}

	/**
	 * Return the tab to insert for this plugin.
	 * 
	 * @return tab to insert into the main window
	 */
	public org.eclipse.swt.widgets.Composite getTab(org.eclipse.swt.widgets.TabFolder parent) {
		// Pairs with hasTab(); a subclass returning true there must override this to return a
		// non-null tab.
		return null;
	}
    /**
     * Whether this plugin adds menu items.
     * 
     * @return true if this plugin adds the menu, otherwise false.
     */
	public boolean hasMenuItems() {
		return false;
	}
	
    /**
     * If hasMenuItems() then this method will provide a set of menu items.
     * 
     * @return menu items for this plugin
     */
	public PluginMenu[] getMenuItems() {
		// Callers must check hasMenuItems() first, and subclasses returning true there must
		// override this.
		throw new UnsupportedOperationException("Plugin " + this.getDebugName() + " does not provide a menu.");
	}
	
	public static class MenuDescriptor {
		public String[] appliesTo;
		public String menuTitle;
		public Callback menuAction;
		
		public void manifest(Menu menu) {
			MenuItem mi = new MenuItem(menu, SWT.PUSH);
			mi.setText(menuTitle);
			// Without an action the item is still added but does nothing when selected.
			if ( menuAction != null )
				mi.addListener(SWT.Selection, menuAction);
		}
	}
	
	public MenuDescriptor getBlatantAdMenuItem() {
		return null;
	}
	
	protected Menu buildMenu(Menu mainMenu, ArrayList<MenuDescriptor> menus) {
		throw new UnsupportedOperationException("Plugin " + this.getDebugName() + " does not provide a menu.");
	}
	
	
	private MetaPlugin metaPlugin;
	
	protected MetaPlugin getMetaPlugin() {
		return metaPlugin;
	}
	
	
	/**
	 * @return update tasks of this plugin, empty by default
	 */
	public UpdateTask[] getUpdateTasks() {
		// A fresh empty array rather than null, so callers can iterate without a null check.
		return new UpdateTask[] {};
	}
	
	
	public void setMetaPlugin(MetaPlugin mp) {
		metaPlugin = mp;
	}
	
	
	/**
	 * Sets a setting value specific to the plugin.
	 * 
	 * @param setting
	 * @param value
	 */
	public void setSetting(String setting, String value) {
		ModuleProgramInterface.getInstance().setSetting(this, setting, value);
	}
	
	/**
	 * Returns the setting for this plugin as specified by the name.
	 * 
	 * @param setting
	 * @return value set
	 */
	public String getSetting(String setting) {
		return ModuleProgramInterface.getInstance().getSetting(this, setting);
	}
	
	/**
	 * Returns setting for specified name or the def value if not set.
	 * 
	 * @param setting
	 * @param def default value to return if setting is null
	 * @return value of setting
	 */
	public String getSetting(String setting, String def) {
		String v = getSetting(setting);
		// Only a null setting falls back to def; an empty string is returned as stored.
		return ( v == null ? def : v );
	}
	
	/**
	 * Provide a short-hand description of what this module's good for. 
	 * @return description
	 */
	public String getDescription() {
		return "No description available.";
	}
	
	
	/**
	 * Returns the name of this plugin; defaults to the debug name.
	 * @return name
	 */
	public String getName() {
		return getDebugName();
	}

	/**
	 * Determines whether this plugin is a built-in. Plugins without a meta plugin
	 * or whose jar lies in the built-in plugins folder are built-ins.
	 */
	public boolean isBuiltIn() {
		// A plugin without a meta plugin, including one cleared by deinitialize(), counts as
		// built-in.
		if ( metaPlugin == null ) return true;
		
		File f = new File(metaPlugin.getJarFile());
		if ( SUtility.isFileIn(f, new File(PluginManager.getBuiltinPluginsFolder())) )
			return true;
		return false;
	}

	/**
	 * Handles link requests for this plugin.
	 * 
	 * @param link relative path of the link
	 */
	public void handleLink(String link) {
		// AssertionError is an Error, so callers catching only Exception will not intercept it.
		// Plugins that hand out links through getLink must override this.
		throw new AssertionError("This plugin does not handle links.");
	}
	
    /**
     * Creates a link that resolves to this plugin.
     * 
     * @param path relative path
     * @return well-formed link
     */
	public String getLink(String path) {
		// Only one leading slash is dropped. With debug name "Ship", both "/orders/5" and
		// "orders/5" end in "Ship/orders/5".
		if ( path.startsWith("/") )
			path = path.substring(1);
		return "http://app.example/" + getDebugName() + "/" + path;
	}
	
	/**
	 * Attaches a legal notice to this plugin. 
     * 
     * @return true if this plugin has a legal notice, false otherwise.
	 */
	public boolean hasLegalNotice() {
		return false;
	}
	
    /**
     * If this plugin has legal notice, this method will return that notice.
     * 
     * @return text for this plugin's legal notice.
     */
	public String getLegalNoticeText() {
		return null;
	}
	
	
	/**
	 * Whether this plugin has its image for the header.
	 * 
	 * @return True if an image is available
	 */
	public boolean hasHeaderImage() {
		return false;
	}
	
	/**
	 * The plug-ins header image.
	 * @return header image or null if none
	 */
	public Image getHeaderImage() {
		return null;
	}

	
	/**
	 * Returns the folder associated with this plugin, creating it if needed.
	 * @return path
	 */
	public String getFolder() {
		// The folder is keyed by getName(), which defaults to the debug name, so changing either
		// moves where existing plugin data is looked for.
		String directory = Application.getLibraryFolder() + File.separator + getName();
		File dir = new File(directory);
		if ( !dir.exists() )
			dir.mkdirs();
		// The mkdirs result is not used; existence is checked again instead, so a folder created
		// concurrently still counts as success.
		if ( !dir.exists() )
			throw new RuntimeException("Unable to create module's folder " + directory + 
				". Check that folder is writable.");
		return directory;
	}
	
	
	// Extras
	
	/**
	 * Indicates whether this plugin embeds ads on labels and documents.
	 * 
	 * @return true if the shipper embeds ads on labels and documents
	 */
	public boolean isAdShip() {
		return false;
	}
	
	/**
	 * Provides a label image for the given reference.
	 *  
	 * @param adShipAdReference the unique label image reference associated with the shipment
	 * @return image data, or null if none
	 */
	public byte[] getPrintImageDataByReferenceId(String adShipAdReference) {
		return null;
	}

}
