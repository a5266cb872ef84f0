/*
 * Encodes the mode, primary message and data as a MaxiCode symbol through okapibarcode and scales
 * it so its width matches the nominal width at the set resolution. getPreferredSize and paint each
 * build a fresh symbol through makeSymbol and use the same scale, so the painted symbol fills
 * exactly the preferred size. The setters only store values; encoding happens again on every size
 * query and every paint.
 */
package com.fenrevik.maxicode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import uk.org.okapibarcode.backend.Symbol;
import uk.org.okapibarcode.output.Java2DRenderer;

/**
 * A MaxiCode symbol drawn as an AWT component at its nominal printed width of 28.14 mm. The
 * encoding (modes 2 to 6, the structured carrier primary message for modes 2 and 3) and the
 * plotting are done by okapibarcode.
 */
public class MaxiCode extends Component
{
	private static final long serialVersionUID = 1L;

	/** Nominal width of a MaxiCode symbol, in centimetres. */
	private static final double SYMBOL_WIDTH_CM = 2.814;

	private int mode = 2;
	private String primary = "";
	private String dataToEncode = "";
	/** Dots per centimetre of the surface painted on, e.g. 118 for 300 dpi. */
	private int resolution = 118;

	/**
	 * MaxiCode mode 2 to 6; modes 2 and 3 need a primary message.
	 */
	public void setMode(int mode)
	{
		this.mode = mode;
	}

	/**
	 * The primary message of modes 2 and 3: postal code followed by the three digit country and
	 * the three digit service class, e.g. "152382802000000".
	 */
	public void setPrimary(String primary)
	{
		this.primary = primary == null ? "" : primary;
	}

	/**
	 * The secondary message, e.g. the carrier's shipment data.
	 */
	public void setDataToEncode(String data)
	{
		dataToEncode = data == null ? "" : data;
	}

	public void setResolution(int dotsPerCM)
	{
		resolution = dotsPerCM;
	}

	/**
	 * The symbol's size at the set resolution.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		Symbol symbol = makeSymbol();
		double scale = scale(symbol);
		// At 118 dots per cm the width is ceil(2.814 * 118) = ceil(332.05) = 333 pixels, and the
		// height uses the same scale, which keeps the symbol's proportions.
		return new Dimension((int)Math.ceil(symbol.getWidth() * scale), (int)Math.ceil(symbol.getHeight() * scale));
	}

	/**
	 * Paints the symbol, black on white, from the top left corner. Data that cannot be encoded
	 * throws okapibarcode's (unchecked) exception.
	 */
	@Override
	public void paint(Graphics g)
	{
		Symbol symbol = makeSymbol();
		Graphics2D g2 = (Graphics2D)g.create();
		try
		{
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The scale goes to the renderer as its magnification, so okapibarcode draws at pixel
			// size itself.
			new Java2DRenderer(g2, scale(symbol), toOkapi(Color.white), toOkapi(Color.black)).render(symbol);
		}
		finally
		{
			g2.dispose();
		}
	}

	private uk.org.okapibarcode.backend.MaxiCode makeSymbol()
	{
		uk.org.okapibarcode.backend.MaxiCode symbol = new uk.org.okapibarcode.backend.MaxiCode();
		// setContent is where okapibarcode encodes, so the mode and primary must be set before it.
		symbol.setMode(mode);
		// Other modes never receive the primary, so a stored primary has no effect there.
		if (mode == 2 || mode == 3)
			symbol.setPrimary(primary);
		symbol.setContent(dataToEncode);
		return symbol;
	}

	/**
	 * Pixels per okapibarcode unit, so that the symbol comes out at its nominal width.
	 */
	private double scale(Symbol symbol)
	{
		return SYMBOL_WIDTH_CM * resolution / symbol.getWidth();
	}

	private static uk.org.okapibarcode.graphics.Color toOkapi(Color c)
	{
		return new uk.org.okapibarcode.graphics.Color(c.getRed(), c.getGreen(), c.getBlue());
	}
}
