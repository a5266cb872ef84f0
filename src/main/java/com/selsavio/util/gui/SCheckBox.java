package com.selsavio.util.gui;

import com.selsavio.base.MainFrame;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * This class is a drop-in replacement for JCheckBox and sets
 * the default application font.
 */
public class SCheckBox extends JCheckBox {

	private static final long serialVersionUID = 1L;

	/** Creates an initially unselected check box button with no text, no icon.
	 * You can use setFont/setBackground to set these if you like...
	 */
	public SCheckBox() {
		super();
		// The font is set after the super constructor so it replaces the look-and-feel default.
		super.setFont(MainFrame.DEFAULT_FONT);
		// A null background makes the check box use its parent's background.
		super.setBackground(null);
	}

	/** Creates an initially unselected check box with an icon.
	 * 
	 * @param icon  an Icon
	 */
	public SCheckBox(Icon icon) {
		super(icon);
		super.setFont(MainFrame.DEFAULT_FONT);
		// this.setBackground is used here but super.setBackground in the no-argument constructor.
		// The two differ only if a subclass overrides setBackground.
		this.setBackground(null);
	}

	/**   Creates a check box with an icon and specifies whether or not it 
	 *  is initially selected.
	 * 
	 * @param icon  an Icon
	 * @param selected   a boolean value indicating the initial selection state.
	 *                   If true the check box is selected, otherwise not.
	 */
	public SCheckBox(Icon icon, boolean selected) {
		super(icon, selected);
		super.setFont(MainFrame.DEFAULT_FONT);
		this.setBackground(null);
	}

	/** Creates an unselected check box button with text.
	 * 
	 * @param text  the string displayed on the check box
	 */
	public SCheckBox(String text) {
		super(text);
		super.setFont(MainFrame.DEFAULT_FONT);
		this.setBackground(null);
	}
	
	/**
	 * Creates a check box where properties are taken from the 
	 * <code>Action</code> supplied.
	 *
	 * @param a the <code>Action</code> on which to base the 
	 *		check box
	 */
	public SCheckBox(Action a) {
		// The Action may supply text and an icon; the default font is still applied after it.
		super(a);
		super.setFont(MainFrame.DEFAULT_FONT);
		this.setBackground(null);
	}

	/**  Creates a check box with text and specifies whether or not
	 * it is initially selected.
	 * 
	 * @param text a String
	 * @param selected a boolean value indicating the initial selection state.  If true the check box is selected, otherwise not.
	 */
	public SCheckBox(String text, boolean selected) {
		super(text, selected);
		super.setFont(MainFrame.DEFAULT_FONT);
		this.setBackground(null);
	}

	/**  Create a check box with text and an icon.  A check box is
	 * unselected.
	 * 
	 * @param text the displayed string
	 * @param icon the image to display
	 */
	public SCheckBox(String text, Icon icon) {
		super(text, icon);
		super.setFont(MainFrame.DEFAULT_FONT);
		this.setBackground(null);
	}

	/**  Create a check box with text and an icon with a choice
	 * for its initial state.
	 * 
	 * @param text the string displayed on the check box
	 * @param icon the image to display
	 * @param selected boolean value that is true if the check box is
	 * initially selected; false otherwise
	 */
	public SCheckBox(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
		super.setFont(MainFrame.DEFAULT_FONT);
		this.setBackground(null);
	}
}
