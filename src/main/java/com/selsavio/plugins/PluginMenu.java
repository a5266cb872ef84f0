/*
 * Pairs a menu placement code with either a ready Swing item or a plugin that builds its SWT menu
 * on demand, so callers can place both kinds of menu.
 */
package com.selsavio.plugins;

import java.util.ArrayList;

import javax.swing.JMenuItem;

import org.eclipse.swt.widgets.Menu;

public class PluginMenu {
	public static final int FILE_MENU_IMPORT = 0x001;
	public static final int FILE_MENU_EXPORT = 0x002;

	public static final int HELP_MENU_BELOW_ABOUT = 0x00a;
	public static final int HELP_MENU_PLUGINS = 0x00b;

	public static final int MAIN_MENU_BAR = 0xfff;

	public static final int MODULES_MENU = 0xbcd;

	public static final int AUTOMATION_MENU = 0x064;

	private Plugin plugin;
	private final int location;
	private JMenuItem swingItem;
	private Menu swtItem;

	public PluginMenu(int where, JMenuItem what) {
		location = where;
		swingItem = what;
	}

	public PluginMenu(int where, Plugin p) {
		location = where;
		plugin = p;
	}

	/**
	 * Only meaningful for the plugin constructor, which sets plugin; the SWT menu exists only
	 * after this call.
	 */
	public void bind(Menu parent, ArrayList<Plugin.MenuDescriptor> adMenus) {
		swtItem = plugin.buildMenu(parent, adMenus);
	}

	public int getLocation() {
		return location;
	}

	public JMenuItem getSwingMenu() {
		return swingItem;
	}

	public Menu getSWTMenu() {
		return swtItem;
	}

	/**
	 * True whenever no Swing item was given, that is, after the plugin constructor.
	 */
	public boolean isSWT() {
		return swingItem == null;
	}
}
