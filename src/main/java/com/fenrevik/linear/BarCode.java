/*
 * Encodes the data as a Code 128 symbol through okapibarcode and paints it into the component's
 * area, optionally rotated, with a text line under the bars. Both getPreferredSize and paint
 * rebuild the symbol through makeSymbol. Both turn the centimetre settings into pixels with
 * resolution and size the narrow bar with narrowBarPixels. paint then lays everything out in an
 * unrotated frame. The setters only store values, so a change shows on the next size query or
 * paint.
 */
package com.fenrevik.linear;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import uk.org.okapibarcode.backend.Code128;
import uk.org.okapibarcode.backend.HumanReadableLocation;
import uk.org.okapibarcode.backend.OkapiException;
import uk.org.okapibarcode.backend.Symbol;
import uk.org.okapibarcode.output.Java2DRenderer;

/**
 * A linear barcode drawn as an AWT component, usually painted straight into a BufferedImage. The
 * symbol itself is encoded and plotted by okapibarcode; this class only works out the physical
 * size from the resolution and the centimetre settings, and draws the optional text line under the
 * bars.
 * <p>
 * Without auto size the bars fill the component's current size: the narrow bar is
 * xDimension wide when that fits and is shrunk when it does not, and the bars take all the height
 * left under the top margin and above the text. With auto size, paint first resizes the component
 * to its preferred size.
 */
public class BarCode extends Component
{
	private static final long serialVersionUID = 1L;

	/** The one type the program draws. */
	public static final int CODE128 = 13;

	/** Quiet zone on each side of the bars, in narrow bar widths. */
	private static final int QUIET_ZONE = 10;
	/** Bar height used by the preferred size when no bar height is set. */
	private static final double DEFAULT_BAR_HEIGHT_CM = 1.0;

	/** The symbology; only CODE128 is drawn. */
	public int barType = CODE128;
	/** Rotation in degrees clockwise: 0, 90, 180 or 270. */
	public int rotate = 0;
	/** Dots per centimetre of the surface painted on, e.g. 118 for 300 dpi. */
	public int resolution = 38;
	public Color backColor = Color.white;
	public Color barColor = Color.black;

	private String dataToEncode = "";
	private double xDimensionCM = 0.03;
	/**
	 * 0 or less means the preferred size uses the 1 cm default, and painting gives the bars all
	 * the free height.
	 */
	private double barHeightCM = 0;
	private double topMarginCM = 0;
	private boolean showText = true;
	private boolean autoSize = false;
	private Color textFontColor = Color.black;

	public BarCode()
	{
		// This font both measures the text line in textHeight and draws it, so a later setFont
		// also changes the layout height.
		setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
	}

	public void setDataToEncode(String data)
	{
		// Null is stored as empty, so makeSymbol can test the length without a null check, and
		// nothing is drawn.
		dataToEncode = data == null ? "" : data;
	}

	/**
	 * Width of the narrow bar in centimetres.
	 */
	public void setXDimensionCM(double cm)
	{
		xDimensionCM = cm;
	}

	/**
	 * Height of the bars in centimetres; 0 lets them fill the component.
	 */
	public void setBarHeightCM(double cm)
	{
		barHeightCM = cm;
	}

	public void setTopMarginCM(double cm)
	{
		topMarginCM = cm;
	}

	public void setShowText(boolean show)
	{
		showText = show;
	}

	public void setAutoSize(boolean auto)
	{
		autoSize = auto;
	}

	public void setTextFontColor(Color color)
	{
		textFontColor = color;
	}

	/**
	 * The size the symbol needs at the set resolution and narrow bar width, rotation included.
	 * Without data it is one pixel wide.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		Symbol symbol = makeSymbol();
		int modules = symbol == null ? 0 : symbol.getWidth();
		// With resolution 118 and no bar height set, the bars get 1.0 * 118 = 118 pixels.
		double barHeight = (barHeightCM > 0 ? barHeightCM : DEFAULT_BAR_HEIGHT_CM) * resolution;
		// At least one pixel each way, so an image can always be made at this size.
		int width = Math.max(1, (int)Math.ceil(modules * narrowBarPixels(modules, 0)));
		// A top margin of 0.5 cm at 118 gives 59, plus 118 for the bars, plus the ascent and
		// descent of the text.
		int height = Math.max(1, (int)Math.ceil(topMarginCM * resolution + barHeight + textHeight()));
		// At 90 and 270 the unrotated width runs vertically, so the two sizes are swapped; any
		// other rotate value keeps them as they are.
		if (rotate == 90 || rotate == 270)
			return new Dimension(height, width);
		return new Dimension(width, height);
	}

	@Override
	public void paint(Graphics g)
	{
		// The resize comes before getSize, so this same paint already uses the preferred size.
		if (autoSize)
			setSize(getPreferredSize());

		Dimension size = getSize();
		// Drawing on a copy that is disposed in finally keeps the translate, rotate and colour
		// changes off the caller's Graphics, including on the early returns below.
		Graphics2D g2 = (Graphics2D)g.create();
		try
		{
			// Crisp edges: the images painted on are often indexed two-colour ones.
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			g2.setColor(backColor);
			// The background is filled before the symbol is checked, so empty or unencodable data
			// leaves a plain area in the background colour.
			g2.fillRect(0, 0, size.width, size.height);

			// Lay out in the unrotated frame; w and h are that frame's width and height.
			int w = size.width;
			int h = size.height;
			// At 90 the translate plus a quarter turn maps an unrotated point (x, y) to (width -
			// y, x), so the unrotated frame is size.height wide; 180 and 270 work the same way
			// from the other corners.
			if (rotate == 90)
			{
				g2.translate(size.width, 0);
				g2.rotate(Math.PI / 2);
				w = size.height;
				h = size.width;
			}
			else if (rotate == 180)
			{
				g2.translate(size.width, size.height);
				g2.rotate(Math.PI);
			}
			else if (rotate == 270)
			{
				g2.translate(0, size.height);
				g2.rotate(-Math.PI / 2);
				w = size.height;
				h = size.width;
			}

			Symbol symbol = makeSymbol();
			if (symbol == null)
				return;

			int modules = symbol.getWidth();
			// Auto size passes no limit, because the component was just sized for the unshrunk
			// bar.
			double narrow = narrowBarPixels(modules, autoSize ? 0 : w);
			double top = topMarginCM * resolution;
			double text = textHeight();
			double barHeight = barHeightCM > 0 ? barHeightCM * resolution : h - top - text;
			// Without auto size a set bar height is capped to the space left; a component 150 high
			// with a 20 pixel margin and 16 pixels of text caps the bars at 114.
			if (!autoSize)
				barHeight = Math.min(barHeight, h - top - text);
			// When the margin and the text leave no room, nothing is drawn, not even the text.
			if (barHeight <= 0)
				return;
			// This centres the bars; when the narrow bar was shrunk to a fraction, the offset can
			// be fractional too.
			double left = autoSize ? 0 : (w - modules * narrow) / 2;

			Graphics2D bars = (Graphics2D)g2.create();
			bars.translate(left, top);
			// After this scaling one okapibarcode unit is one narrow bar across, and the symbol's
			// full height spans barHeight, so the renderer gets magnification 1.
			bars.scale(narrow, barHeight / symbol.getHeight());
			new Java2DRenderer(bars, 1, toOkapi(backColor), toOkapi(barColor)).render(symbol);
			bars.dispose();

			if (showText)
			{
				String readable = symbol.getHumanReadableText();
				// makeSymbol turns off the symbol's own text; when the symbol has no text, the raw
				// data is printed instead.
				if (readable == null || readable.length() == 0)
					readable = dataToEncode;
				FontMetrics fm = g2.getFontMetrics(getFont());
				g2.setFont(getFont());
				g2.setColor(textFontColor);
				int x = (int)Math.round((w - fm.stringWidth(readable)) / 2.0);
				// Putting the baseline at the bar bottom plus the ascent places the top of the
				// text right under the bars, in the space textHeight reserved.
				g2.drawString(readable, x, (int)Math.round(top + barHeight + fm.getAscent()));
			}
		}
		finally
		{
			g2.dispose();
		}
	}

	/**
	 * The encoded symbol with no text of its own, or null when there is nothing to encode or the
	 * data cannot be encoded.
	 */
	private Symbol makeSymbol()
	{
		if (dataToEncode.length() == 0)
			return null;

		// Any other barType throws instead of drawing, from getPreferredSize as well as from
		// paint.
		if (barType != CODE128)
			throw new IllegalStateException("Unsupported barType " + barType);
		Symbol symbol = new Code128();
		// paint draws the text itself, so the symbol must not reserve room for its own.
		symbol.setHumanReadableLocation(HumanReadableLocation.NONE);
		symbol.setQuietZoneHorizontal(QUIET_ZONE);
		try
		{
			symbol.setContent(dataToEncode);
		}
		catch (OkapiException e)
		{
			// Unencodable data is treated like empty data: no bars and a preferred width of one
			// pixel.
			return null;
		}
		return symbol;
	}

	/**
	 * Pixels per narrow bar: xDimension at the resolution, rounded to whole pixels so all bars of
	 * one width come out equal. With a width limit it is reduced until the symbol fits, whole
	 * pixels first and fractions only below one pixel.
	 */
	private double narrowBarPixels(int modules, int widthLimit)
	{
		// 0.03 cm at 38 dots per cm is 1.14, rounded to 1; at 118 it is 3.54, rounded to 4; the
		// result is never below 1.
		double narrow = Math.max(1, Math.round(xDimensionCM * resolution));
		if (widthLimit > 0 && modules > 0 && modules * narrow > widthLimit)
		{
			// 200 modules at 4 pixels need 800, which is too wide for 600, so the bar becomes 600
			// / 200 = 3 pixels.
			narrow = Math.floor((double)widthLimit / modules);
			// If even one pixel is too wide, for example 150 pixels for 200 modules, the bar
			// becomes 0.75 pixels so the symbol still fits.
			if (narrow < 1)
				narrow = (double)widthLimit / modules;
		}
		return narrow;
	}

	/**
	 * Height of the text line under the bars, 0 when the text is hidden.
	 */
	private double textHeight()
	{
		if (!showText)
			return 0;
		// Measuring on a throwaway 1x1 image needs no on-screen graphics, so this works before the
		// component is shown.
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		FontMetrics fm = g.getFontMetrics(getFont());
		g.dispose();
		return fm.getAscent() + fm.getDescent();
	}

	private static uk.org.okapibarcode.graphics.Color toOkapi(Color c)
	{
		// Only red, green and blue are copied, so any alpha in the colours is dropped.
		return new uk.org.okapibarcode.graphics.Color(c.getRed(), c.getGreen(), c.getBlue());
	}
}
