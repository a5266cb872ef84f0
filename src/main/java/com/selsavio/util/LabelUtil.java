package com.selsavio.util;

import com.fenrevik.linear.BarCode;
import com.selsavio.orders.OrderAddress;
import com.selsavio.shipping.Country;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Label drawing helpers that work at 300 DPI. Font sizes and coordinates are in device dots, not
 * typographic points.
 */
public class LabelUtil {
	
	private static final Logger trace = Logger.getLogger("trace");
	
	public static final int DEBUG = 10;

	public static final double DPI = 300;
	public static final double TOHRATIO = 1.0;
	// dots per typographic point (72 points per inch)
	public static final double DPIT = DPI / 72 * TOHRATIO;
	public static final double CM_PER_INCH = 2.54;
	public static final double MM_PER_INCH = 25.4;
	public static final double MM_PER_MIL = 0.0254;
	
	/**
	 * Point size is converted to dots and rounded up. For example, 5pt gives 5*300/72 = 20.83, so
	 * 21 dots; 10pt gives 41.67, so 42.
	 */
	public static final Font FONT_5PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(5*DPIT));
	public static final Font FONT_6PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(6*DPIT));
	public static final Font FONT_7PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(7*DPIT));
	public static final Font FONT_8PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(8*DPIT));
	public static final Font FONT_9PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(9*DPIT));
	public static final Font FONT_10PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(10*DPIT));
	public static final Font FONT_10_5PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(10.5*DPIT));
	public static final Font FONT_10PT_B = new Font("Arial", Font.BOLD, (int) Math.ceil(10*DPIT));
	public static final Font FONT_11PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(11*DPIT));
	public static final Font FONT_11PT_B = new Font("Arial", Font.BOLD, (int) Math.ceil(11*DPIT));
	public static final Font FONT_12PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(12*DPIT));
	public static final Font FONT_12PT_B = new Font("Arial", Font.BOLD, (int) Math.ceil(12*DPIT));
	public static final Font FONT_14PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(14*DPIT));
	public static final Font FONT_15PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(15*DPIT));
	public static final Font FONT_16PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(16*DPIT));
	public static final Font FONT_20PT = new Font("Arial", Font.PLAIN, (int) Math.ceil(20*DPIT));
	public static final Font FONT_20PT_B = new Font("Arial", Font.BOLD, (int) Math.ceil(20*DPIT));
	
	public static final Font SmartLabelUpper = new Font("Times New Roman", Font.PLAIN, (int) Math.ceil(16*DPIT));
	public static final Font SmartLabelLower = new Font("Times New Roman", Font.PLAIN, (int) Math.ceil(12*DPIT));
	
	/**
	 * Draw multiline where all parts have the same indent.
	 * @param add lines to draw to screen
	 */
	public static java.awt.Point drawMultiLine(String[] add, Font f, Graphics2D g2, int x, int y) {
		return drawMultiLine(add, f, g2, x, y, true);
	}
	
	/**
	 * Draw multiline where all parts have the same indent.
	 * @param tight if true, lines only are offset by ascent, and not including descent and leading.
	 */
	public static java.awt.Point drawMultiLine(String[] add, Font f, Graphics2D g2, int x, int y, boolean tight) {
		return drawMultiLine(add, f, g2, x, y, tight, true);
	}
	
	/**
	 * Draw multiline where all parts have the same indent.
	 * @param tight if true, lines only are offset by ascent, and not including descent and leading.
	 * @param doActualDraw if false, just return the extremes of the multiline. This is useful when adding other items
	 * to the drawing if you wanted to place something just under the none-tight layout.
	 */
	public static java.awt.Point drawMultiLine(String[] add, Font f, Graphics2D g2, int x, int y, boolean tight, boolean doActualDraw) {
		return drawMultiLine(add, f, g2, x, y, tight, 0, doActualDraw);
		
	}
	
	/**
	 * Draw multiline where all parts have the same indent.
	 * @param tight if true, lines only are offset by ascent, and not including descent and leading.
	 * @param doActualDraw if false, just return the extremes of the multiline. This is useful when adding other items
	 * to the drawing if you wanted to place something just under the none-tight layout.
	 * @param centerInWidth if non-zero, then the string is center in the width given
	 */
	public static java.awt.Point drawMultiLine(String[] add, Font f, Graphics2D g2, int x, int y, boolean tight, int centerInWidth, boolean doActualDraw) {
		// Null and empty lines are skipped, and a leading "\b" makes a line bold and is stripped.
		// The first baseline sits at y plus that line's bounds height. The return value is the
		// furthest x and y reached, or (x, y) when nothing was laid out.
		int mX=x, mY=y;
		int lY = y;
		boolean startAdded = false;
		for (int i = 0; i < add.length; i++) {
			String line = add[i];
			if (line == null || line.length()==0)
				continue;
			Font ef = f;
			if (line.substring(0, 1).equals("\b")) {
				ef = f.deriveFont(Font.BOLD);
				line = line.substring(1);
			}
			TextLayout tl = new TextLayout(line, ef, g2.getFontRenderContext());
			if (! startAdded) {
				lY += tl.getBounds().getHeight();
				startAdded = true;
			}
			int thisX = x;
			if (centerInWidth > 0) 
				thisX = (int) (x + (centerInWidth - tl.getBounds().getWidth())/2);
			if (doActualDraw)
				tl.draw(g2, thisX, lY);
			mX = (int) Math.max(mX, thisX + tl.getBounds().getMaxX());
			mY = (int) Math.max(mY, lY + tl.getBounds().getMaxY());
			
			// Tight mode steps by ascent only, so lines may touch; otherwise descent and leading
			// are added.
			if (tight)
				lY += (int) tl.getAscent();
			else 
				lY += (int) (tl.getAscent() + tl.getDescent() + tl.getLeading());
		}
		return new Point(mX, mY);
	}

	/** Use this to do the layouts once to later calling getBounds and drawMultiLines. */
	public static List<TextLayout> layoutMultiLine(String[] add, Font f, FontRenderContext fontRenderContext) {
		List<TextLayout> res = new ArrayList<TextLayout>();
		for (int i = 0; i < add.length; i++) {
			String line = add[i];
			if (line == null || line.length()==0)
				continue;
			Font ef = f;
			if (line.substring(0, 1).equals("\b")) {
				ef = f.deriveFont(Font.BOLD);
				line = line.substring(1);
			}
			TextLayout tl = new TextLayout(line, ef, fontRenderContext);
			res.add(tl);
		}
		return res;
	}
	
	/**
	 * The origin (0,0) is always inside the extents, and lines are stepped by ascent, as in
	 * drawMultiLine(List, ...).
	 */
	public static Rectangle getBounds(List<TextLayout> lineLayouts) {
		int minX = 0, maxX = 0;
		int minY = 0, maxY = 0;	
		int lineY = 0;
		for (TextLayout lineLayout : lineLayouts) {
			minX = (int) Math.min(minX, lineLayout.getBounds().getMinX());
			minY = (int) Math.min(minY, lineY + lineLayout.getBounds().getMinY());
			maxX = (int) Math.max(maxX, lineLayout.getBounds().getMaxX());
			maxY = (int) Math.max(maxY, lineY + lineLayout.getBounds().getMaxY());
			
			lineY += (int) lineLayout.getAscent();
		}
		return new Rectangle(minX, minY, maxX - minX, maxY - minY);
	}
	
	/**
	 * Draw multi line
	 * Given layouts, draw these with the location loc as the origin for drawing and location
	 * of the first line drawn. The loc.y is placed first (as layout starts a descent from there) and
	 * points to the begining of first line.
	 * 
	 * Second line and down are then offset from the first. Note that the leading is removed, so lines with big letters does not
	 * accidentally collide on lines a little lower.
	 * 
	 * @param lineLayouts list of layouts
	 * @param loc starting location of drawing.
	 */
	public static void drawMultiLine(List<TextLayout> lineLayouts, Graphics2D g2, Point loc) {
		// The first line is pushed down by its bounds height and later lines by ascent only.
		int lineY = loc.y;
		boolean startAdded = false;
		for (TextLayout lineLayout : lineLayouts) {
			
			if (! startAdded) {
				lineY += lineLayout.getBounds().getHeight();
				startAdded = true;
			}
				
			lineLayout.draw(g2, loc.x, lineY);
			lineY += (int) lineLayout.getAscent();
		}
	}
	
	public static String[] prepareAddress(OrderAddress address, Country countryHider, boolean loneLast) {
		return prepareAddress(address, countryHider, loneLast, false, 0, false);
	}
	
	public static String[] prepareAddress(OrderAddress address, Country countryHider, boolean loneLast, boolean hidePhoneNumber, int inLineAptNoLength) {
		return prepareAddress(address, countryHider, loneLast, hidePhoneNumber, inLineAptNoLength, false);
	}
	
	/**
	 * Make multi line address strings from the various parts of OrderAddress, with optional handling of Country
	 */
	public static String[] prepareAddress(OrderAddress address, Country countryHider, boolean loneLast, boolean hidePhoneNumber, int inLineAptNoLength, boolean boldCityStateZip) {
		// Always returns seven slots. At most seven lines are produced (name, company, phone,
		// street, apt, city/state/zip, country), so the array cannot overflow.
		String[] res = new String[7];
		int p = 0;

		if (address == null){
			res[p ++] = "N/A";
			for(int i = 0; i < 6; i ++){
				res[p ++] = new String();
			}

			return res;
		}
		

		if (!address.getName().isEmpty()) {
			res[p ++] = LabelUtil.format(address.getName());
		}

		if (!address.getCompany().isEmpty()) {
			res[p ++] = LabelUtil.format(address.getCompany());
		}

		if ((!hidePhoneNumber) && (!address.getPhone().isEmpty())){
			res[p ++] = LabelUtil.phoneFormat(address.getPhone());
		}

		// The apt is joined onto the street line only when it is shorter than inLineAptNoLength,
		// so 0 never joins. For example, a limit of 5 and apt "12B" give "MAIN ST #12B".
		if (!address.getAddress1().isEmpty() && !address.getAddressApt().isEmpty() && address.getAddressApt().toString().length() < inLineAptNoLength){
			res[p ++] = LabelUtil.format(address.getAddress1()) + " #" + LabelUtil.format(address.getAddressApt());
		}
		else{
			if (!address.getAddress1().isEmpty()) {
				res[p ++] = LabelUtil.format(address.getAddress1());
			}

			if (!address.getAddressApt().isEmpty()) {
				res[p ++] = LabelUtil.format(address.getAddressApt());
			}
			
		}
		
		String csz = "";

		if (!address.getCity().isEmpty()) {
			String city = LabelUtil.format(address.getCity()).toString().trim();
			// Cities longer than 14 chars keep 13 chars plus ".", so the line stays at 14 chars.
			if (city.length() > 14) {
				city = city.substring(0, 13) + ".";
			}
			csz += city + " ";
		}

		if (!address.getState().isEmpty()) {
			csz += LabelUtil.format(address.getState()) + " ";
		}


		if (!address.getZip().isEmpty()) {
			csz += formatZip(address.getZip());
		}

		String cszD = csz;
		if (boldCityStateZip) {
			// drawMultiLine and layoutMultiLine read the "\b" prefix as bold.
			cszD = "\b" + cszD;
		}
		String country;
		// The country line is dropped when it equals countryHider.
		if (address.getCountry().equals(countryHider)) {
			country = "";
		} else {
			country = LabelUtil.format(new DBString(address.getCountry().getEnglish(), true));
		}
		
		// In the loneLast branches, slots between p and 6 stay null; the multiline helpers skip
		// null lines.
		if (! loneLast) {
			if (!cszD.equals("")) {
				res[p++] = cszD;
			}
			if (!country.equals("")) {
				res[p++] = country;
			}
			while (p < 7) {
				res[p] = "";
				p++;
			}
		} else if (country.equals("")) {
			// single line
			res[6] = cszD;
		} else {
			res[p++] = cszD;
			res[6] = country;
		}
		return res;
	}

	public static String format(DBString in) {
		if (!in.isSet())
			return "";
		return SUtility.replacePunctuation(in.toString().trim().toUpperCase());
	}

	public static String formatZip(DBString in) {
		if (!in.isSet())
			return "";
		String zip = SUtility.replacePunctuation(in.toString().trim()
				.toUpperCase());
		// A 9-char zip is split 5-4, so "123456789" becomes "12345-6789".
		if (zip.length() == 9) {
			zip = zip.substring(0, 5) + "-" + zip.substring(5, 9);
		}
		return zip;
	}
	
    /** Returns a (3) 3-4 formated phone number if there are only digits in, or
     * returns the initial phone number, changed uppercase. */
    public static String phoneFormat(DBString in) {
        String s = SUtility.replacePunctuation(in.toString().trim().toUpperCase());
        if (!s.matches("[0123456789 ]+")) {
            return s;
        }
        String s1 = s.replaceAll("[ ]", "");
        // Only exactly 10 digits are reformatted, so "1234567890" becomes "(123) 456-7890". Any
        // other length is returned as cleaned.
        if (s1.length() == 10) {
            return "(" + s1.substring(0, 3) + ") " + s1.substring(3, 6)
                    + "-" + s1.substring(6);
        }
        return s;
    }
    
	/** Print out the postnet in groups of 4. */
	public static String postnetFormat(String postnet) {
		// Needs at least 8 chars. Output is "420", then the next five chars, then the rest in
		// groups of four.
		if (postnet.startsWith("420"))
			return postnet.substring(0, 3) + " " + postnet.substring(3, 8) + " "
					+ fourGroup(postnet.substring(8));
		return fourGroup(postnet);
	}

	/**
	 * For example, "123456789" gives "1234 5678 9". A length that is a multiple of four ends with
	 * a space, so "12345678" gives "1234 5678 ".
	 */
	public static String fourGroup(String in) {
		if (in.length() <= 3)
			return in;
		return in.substring(0, 4) + " " + fourGroup(in.substring(4));
	}

	/**
	 * Creates the barcode image for the given data.
	 * 
	 * @param bcData
	 *            Barcode datastring
	 */
	public static BufferedImage getBarcodeImage(String bcData) {
		BarCode bc = new BarCode();
		
		// Set the compression
		bc.barType = BarCode.CODE128;
		bc.rotate = 0;
		
		// dots per cm at 300 DPI
		int DPC = 118;
		bc.resolution = DPC;

		// Keep Size in cm.
		bc.setSize((int) Math.ceil(3 * DPI), (int) Math.ceil(0.6 * DPI / TOHRATIO));

		bc.setTopMarginCM(0);
		bc.setXDimensionCM(0.03);
		
		bc.backColor = Color.WHITE;
		bc.barColor = Color.BLACK;
		bc.setTextFontColor(Color.BLACK);

		// The Font for the included text must be set already - otherwise the
		// barcode may be too big.
		Font b = bc.getFont();
		bc.setFont(b.deriveFont(32.0F));
		bc.setShowText(true);
		bc.setDataToEncode(bcData);
		
		BufferedImage image = new BufferedImage(bc.getSize().width,
				bc.getSize().height, BufferedImage.TYPE_BYTE_INDEXED);
		// The image doesn't get painted until this call
		Graphics imgGraphics = image.createGraphics();
		bc.paint(imgGraphics);
		
		
		return image;
	}

	public static BufferedImage getAdvancedBarcodeImage(String bcData, double height) {
		return getAdvancedBarcodeImage(bcData, height, 0.3, true);
	}
	
	/**
	 * Sizes in mm.
	 */
	public static BufferedImage getAdvancedBarcodeImage(String bcData, double height, double xDimension, boolean showText) {
		BarCode bc = new BarCode();
		bc.setAutoSize(true);

		// Set the compression
		bc.barType = BarCode.CODE128;
		bc.rotate = 0;
		
		// dots per cm at 300 DPI
		int DPC = 118;
		bc.resolution = DPC;

		bc.setTopMarginCM(0);
		// Sizes arrive in mm and the library takes cm, so 0.3 mm becomes 0.03.
		bc.setXDimensionCM(((double) xDimension / 10));
		bc.setBarHeightCM(height / 10);
		
		bc.backColor = Color.WHITE;
		bc.barColor = Color.BLACK;
		bc.setTextFontColor(Color.BLACK);

		// The Font for the included text must be set already - otherwise the
		// barcode may be too big.
		Font b = bc.getFont();
		bc.setFont(b.deriveFont(32.0F));
		bc.setShowText(showText);
		bc.setDataToEncode(bcData);
		
		BufferedImage image = new BufferedImage(bc.getPreferredSize().width, bc.getPreferredSize().height, BufferedImage.TYPE_BYTE_INDEXED);
		// The image doesn't get painted until this call
		Graphics imgGraphics = image.createGraphics();
		bc.paint(imgGraphics);
		
		
		trace.info(bc.getSize().width);
		trace.info(bc.getSize().height);
		// getSize() is read only after the first paint, and the final image is rebuilt and
		// repainted at that size.
		image = new BufferedImage(bc.getSize().width, bc.getSize().height, BufferedImage.TYPE_BYTE_INDEXED);
		imgGraphics = image.createGraphics();
		bc.paint(imgGraphics);
		
		return image;
	}	
		
	/**
	 * Given lines that are to b drawn using the given Font, find out the width of the box.
	 */
	public static int measureWidth(String[] add, Font f, Graphics2D g2) {
		// Null and empty lines are skipped; returns 0 when no line is measured.
		int mW=0;
		for (int i = 0; i < add.length; i++) {
			String line = add[i];
			if (line == null || line.length()==0)
				continue;
			TextLayout tl = new TextLayout(line, f, g2.getFontRenderContext());
			mW = (int) Math.max(mW, tl.getBounds().getWidth());
		}
		return mW;
	}
	
	/**
	 * Given list of preferred fonts, returns the best fit to the given width.
	 */
	public static Font fontToFit(String string, int width, Font[] fontsLargerToSmaller, Graphics2D g2) {
		Font font = null;
		for (int i = 0; i < fontsLargerToSmaller.length; i++) {
			font = fontsLargerToSmaller[i];
			int textWidth = measureWidth(new String[]{string}, font, g2);
			// Returns the first font strictly narrower than the width. If none fits, the last font
			// is returned; an empty array gives null.
			if (textWidth < width)
				return font;
		}
		return font; // the last
	}

	public static double textHeight(String text, Font font, Graphics2D g2) {        
        // Null or empty text has height 0, matching drawTextWithHeight drawing nothing.
        if (text == null || "".equals(text)) {
        	return 0;
        }
		TextLayout tl1 = new TextLayout(text, font, g2.getFontRenderContext());
		return tl1.getBounds().getHeight();
    }
    
    public static void drawTextWithHeight(String text, Font font, Graphics2D g2, int x, int y, int textHeight) {
        
        if (text == null || "".equals(text)) {
        	return;
        }
    	
    	TextLayout tl1 = new TextLayout(text, font, g2.getFontRenderContext());
        
        // The baseline is at y + textHeight, so passing textHeight() puts the top of the text near
        // y.
        tl1.draw(g2, x, y + textHeight);
    }
}
