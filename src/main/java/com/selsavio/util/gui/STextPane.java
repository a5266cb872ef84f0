/*
 * A JTextPane that paints a grey hint over itself while blank and unfocused, without putting the
 * hint into the document, so super.getText always holds real content. hintOn is recomputed by
 * checkHint whenever text or the document is replaced, and by the focus handlers, which then
 * repaint. paint draws the hint when hintOn is set. When lineWrapEnabled is false, the pane stops
 * tracking the viewport width and stretches to at least its parent's width, so long lines scroll
 * instead of wrapping.
 */
package com.selsavio.util.gui;

import com.selsavio.util.DBString;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

/**
 * TextPane component.
 */
public class STextPane extends JTextPane implements FocusListener
//===============================================================
{ 
	private static final long serialVersionUID = -467531589608382020L;

	private DBString hint = new DBString();
	private boolean hintOn = false;
	private boolean programaticChange;
	private boolean lineWrapEnabled = true;

	public STextPane()
    //----------------
	{
		init();
	}

	public STextPane(StyledDocument doc)
    //----------------------------------
	{
		super(doc);
		init();
	}

	public void init()
    //----------------
	{               
		this.addFocusListener(this);
	}

	public void setHint(DBString nHint)
	//---------------------------------
	{
		hint = nHint;
		if (hint.isSet()) {
			// Only updates the flag; the hint appears on the next paint.
			if (getText() == null || getText().trim().equals(""))
				hintOn = true;
		}
		else if (hintOn) {
			hintOn = false;
		}
	}

	@Override
	public void setText(String text)
	//------------------------------
	{
		super.setText(text);
		checkHint();
	}

	@Override
	public void setStyledDocument(StyledDocument doc)
	//-----------------------------------------------
	{
		super.setStyledDocument(doc);
		checkHint();
	}

	@Override
	public void setDocument(Document doc)
	//------------------------------------
	{
		super.setDocument(doc);
		checkHint();
	}

	/**
	 * The overridden setters can run from the JTextPane constructor before field initializers
	 * assign hint, while it is still null, so that case returns early.
	 */
	private void checkHint()
	//----------------------
	{
		if (hint == null) return;
		String text = super.getText();
		if (text == null || text.trim().equals(""))
			if (hint.isSet())
				hintOn = true;
			else
				hintOn = false;
		else
			hintOn = false;
	}

	public void focusGained(FocusEvent e)
	//-----------------------------------
	{
		// Gaining focus always hides the hint, whether or not the pane has text.
		if (!hint.isSet()) return;
		programaticChange = true;	
		this.hintOn = false;
		programaticChange = false;
		repaint();
	}

	public void focusLost(FocusEvent e)
	//---------------------------------
	{
		if (!hint.isSet()) return;
		if (super.getText() == null || super.getText().trim().equals("")) {
			programaticChange = true;
			this.hintOn = true;
			programaticChange = false;
		}
		else
			this.hintOn = false;
		repaint();
	}

	@Override
	public void paint(Graphics g)
	//--------------------------
	{
		super.paint(g);
		if (hintOn) {
			g.setColor(Color.LIGHT_GRAY);
			FontMetrics fm = g.getFontMetrics();
			// The baseline is the line height minus the descent, so the hint sits on the first
			// text line, 3 pixels from the left edge.
			g.drawString(hint.toString(), 3, fm.getHeight() - fm.getDescent());
		}
	}

	public void setLineWrapEnabled(boolean enabled)
	//---------------------------------------------
	{ this.lineWrapEnabled = enabled; }

	public boolean isLineWrapEnabled()
	//-------------------------------
	{ return lineWrapEnabled; } 

	@Override
	public void setSize(Dimension d)
	//------------------------------
	{
		// Without wrapping, the pane is never narrower than its parent, so its background fills
		// the viewport.
		if (!lineWrapEnabled && d.width < getParent().getSize().width) 
			d.width = getParent().getSize().width;

		super.setSize(d);
	}

	@Override
	public boolean getScrollableTracksViewportWidth()
	//-----------------------------------------------
	{
		// Returning false lets the pane grow wider than the viewport, so a scroll pane scrolls
		// horizontally.
		if (!lineWrapEnabled) return false;
		return super.getScrollableTracksViewportWidth();
	}
}
