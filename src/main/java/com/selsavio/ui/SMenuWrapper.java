/*
 * Mirrors a Buoy menu or a Swing menu tree as native SWT menus under a given parent Menu, building
 * one wrapper per menu or item recursively. Each leaf SWT item stores its source item as widget
 * data. On selection, Callback calls fireBuoyMenuEvent or fireSwingMenuEvent, which read that data
 * back and replay the command on the Swing event thread.
 */
package com.selsavio.ui;

import buoy.event.CommandEvent;
import buoy.widget.BCheckBoxMenuItem;
import buoy.widget.BMenu;
import buoy.widget.BMenuItem;
import buoy.widget.MenuWidget;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * A wrapper around SWT Menu structure that takes care of event translation
 * between AWT and SWT.
 */
public class SMenuWrapper {

	private Menu parentMenu;
	private Menu swtMenu;
	/**
	 * Whichever source field is set records which constructor built this wrapper; isBuoy and
	 * isSwing test them.
	 */
	private BMenu buoyMenu;
	private JMenuItem swingMenuItem;

	public SMenuWrapper(final Shell shell, Menu parent, BMenu menu) {
		this.parentMenu = parent;
		this.buoyMenu = menu;

		MenuItem rootItem = new MenuItem(parentMenu, SWT.CASCADE);
		rootItem.setText(buoyMenu.getText());
		
		// The drop-down belongs to the shell and is attached to the cascade item only after its
		// children are added; nested BMenus recurse with it as their parent.
		Menu rootMenu = new Menu(shell, SWT.DROP_DOWN);
		for (int i = 0; i < buoyMenu.getChildCount(); i++) {
			MenuWidget widget = buoyMenu.getChild(i);
			if (widget instanceof BMenu) {
				new SMenuWrapper(shell, rootMenu, (BMenu)widget);
			} else if (widget instanceof BCheckBoxMenuItem) {
				BCheckBoxMenuItem bCheck = (BCheckBoxMenuItem) widget;
				MenuItem sItem = new MenuItem(rootMenu, SWT.CHECK);
				sItem.setText(bCheck.getText());
				sItem.setSelection(bCheck.getState());
				// The Buoy item is kept as widget data so fireBuoyMenuEvent can find it from the
				// SWT event.
				sItem.setData(bCheck);
				Callback.add(sItem, SWT.Selection, SMenuWrapper.this, "fireBuoyMenuEvent");
			} else if (widget instanceof BMenuItem) {
				BMenuItem bItem = (BMenuItem) widget;
				MenuItem sItem = new MenuItem(rootMenu, SWT.PUSH);
				sItem.setText(bItem.getText());
				sItem.setData(bItem);
				Callback.add(sItem, SWT.Selection, SMenuWrapper.this, "fireBuoyMenuEvent");
			}
		}
		
		rootItem.setMenu(rootMenu);
		swtMenu = rootMenu;
	}
	
	public SMenuWrapper(final Shell shell, Menu parent, JMenuItem widget) {
		// JMenu.getItem returns null for entries that are not menu items, such as separators; such
		// a wrapper builds nothing and reports neither kind.
		if (widget==null) return;
		
		this.parentMenu = parent;
		this.swingMenuItem = widget;

		// JMenu and JCheckBoxMenuItem are both JMenuItem subclasses, so they must be tested before
		// the plain JMenuItem branch.
		if (widget instanceof JMenu) {
			MenuItem rootItem = new MenuItem(parentMenu, SWT.CASCADE);
			rootItem.setText(swingMenuItem.getText());

			JMenu jMenu = (JMenu)widget;
			Menu rootMenu = new Menu(shell, SWT.DROP_DOWN);
			for (int i=0; i<jMenu.getItemCount(); i++) {
				new SMenuWrapper(shell, rootMenu, jMenu.getItem(i));
			}
			rootItem.setMenu(rootMenu);
			swtMenu = rootMenu;
		} else if (widget instanceof JCheckBoxMenuItem) {
			JCheckBoxMenuItem jCheck = (JCheckBoxMenuItem) widget;
			MenuItem sItem = new MenuItem(this.parentMenu, SWT.CHECK);
			sItem.setText(jCheck.getText());
			sItem.setSelection(jCheck.isSelected());
			sItem.setData(jCheck);
			Callback.add(sItem, SWT.Selection, SMenuWrapper.this, "fireSwingMenuEvent");
		} else if (widget instanceof JMenuItem) {
			JMenuItem jItem = widget;
			MenuItem sItem = new MenuItem(this.parentMenu, SWT.PUSH);
			sItem.setText(jItem.getText());
			sItem.setData(jItem);
			Callback.add(sItem, SWT.Selection, this, "fireSwingMenuEvent");
		}
	}
	
	private void fireBuoyMenuEvent(Event event) {
		final BMenuItem item = (BMenuItem) event.widget.getData();
		// The Thread is used only as a Runnable: invokeLater runs its run method on the Swing
		// event thread, where the Buoy command event is dispatched.
		SwingUtilities.invokeLater(new Thread() {
			public void run() {
				item.dispatchEvent(CommandEvent.class);
			}
		});
	}
	
	
	private void fireSwingMenuEvent (Event event) {
		final JMenuItem item = (JMenuItem) event.widget.getData();
		SwingUtilities.invokeLater(new Thread() {
			public void run() {
				// doClick fires the Swing item's normal action listeners and, for a check item,
				// also toggles it.
				item.doClick();
			}
		});		
	}
	
	/**
	 * Returns the drop-down built for a Buoy menu or a JMenu; for a Swing leaf or a null item it
	 * is null.
	 */
	public Menu getMenu() {
		return swtMenu;
	}
	
	public boolean isBuoy() {
		return buoyMenu != null;
	}
	
	public boolean isSwing() {
		return swingMenuItem != null;
	}
}
