/*
 * A JLabel whose six constructors each pass through to the matching JLabel constructor and then
 * apply MainFrame.DEFAULT_FONT, so labels share the application font. A later setFont call
 * replaces that font.
 */
package com.selsavio.util.gui;

import com.selsavio.base.MainFrame;

import javax.swing.Icon;
import javax.swing.JLabel;

public class SLabel extends JLabel {

	private static final long	serialVersionUID	= 1L;
			
	public SLabel(String text, Icon icon, int horizontalAlignment)
	{
		super(text, icon, horizontalAlignment);		
		super.setFont(MainFrame.DEFAULT_FONT);
	}

	public SLabel(String text, int horizontalAlignment)
	{
		super(text, horizontalAlignment);
		super.setFont(MainFrame.DEFAULT_FONT);
	}

	public SLabel(String text)
	{
		super(text);
		super.setFont(MainFrame.DEFAULT_FONT);
	}

	public SLabel(Icon icon, int horizontalAlignment)
	{
		super(icon, horizontalAlignment);
		super.setFont(MainFrame.DEFAULT_FONT);
	}

	public SLabel(Icon icon)
	{
		super(icon);
		super.setFont(MainFrame.DEFAULT_FONT);
	}

	public SLabel()
	{
		super();
		super.setFont(MainFrame.DEFAULT_FONT);
	}

};
