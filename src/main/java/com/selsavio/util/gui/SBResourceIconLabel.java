package com.selsavio.util.gui;

import buoy.widget.BLabel;

import com.selsavio.base.MainFrame;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * SBResourceIconLabel<br />
 * A BLabel showing an icon read from a jar resource
 */
public class SBResourceIconLabel extends BLabel {

	private String source = null;

	public SBResourceIconLabel() {
		super();
	}

	/** Setting source on a startup will automatically read in the image */
	public SBResourceIconLabel(String nSrc) {
		this();
		setResource(nSrc);
	}

	/**
	 * The image is read from the jar relative to MainFrame. This is the only way to change the
	 * shown icon.
	 */
	public void setResource(String src) {
		source = src;
		super.setIcon(SGuiUtil.readImageFromJar(MainFrame.class, source));
	}

	public String getResource() {
		return source;
	}

	/**
	 * Calls are ignored so the icon always comes from the resource.
	 */
	@Override
	public void setIcon(Icon image) {
		// override, you can't!
	}

	@Override
	public Icon getIcon() {
		// Returns a new empty icon, not the one shown.
		return new ImageIcon();
	}
}
