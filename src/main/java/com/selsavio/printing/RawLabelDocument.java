/*
 * Provides a Printable that draws one label image onto a single page. The image is decoded with
 * ImageIO from the bytes given at construction. Only page index 0 exists. The first call for that
 * page only reports it, and the repeated call draws the image at a fixed size with its left offset
 * capped.
 */
package com.selsavio.printing;

import com.selsavio.util.Debug;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

public class RawLabelDocument implements Printable
{
    private static Logger trace = Logger.getLogger("trace");
	/**
	 * Index of the last page reported. Starting at -1 makes the first call for page 0 report the
	 * page rather than draw.
	 */
	private int lastPage = -1;
    private final boolean DEBUG = true;
	private byte[] sourceImage = null;
    
    private final static int MAXIMUM_LEFT_MARGIN = 8;
	
	public RawLabelDocument(byte[] imageFile)
	{
	    sourceImage  = imageFile;
	}
	
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
        
        if(pageIndex > 0) {
            return Printable.NO_SUCH_PAGE;
        }
        
        // The first call for a page only reports it; drawing happens on the repeated call.
        if(pageIndex != lastPage) {
            lastPage = pageIndex;
            return Printable.PAGE_EXISTS;
        }
        
        Graphics2D g2d = (Graphics2D) g;
        
        trace.info("Hrm: " + Debug.dump(g, 2) + Debug.dump(pageFormat, 2));
        
        trace.info(String.format("Print imageable dimensions: x: %f y: %f width: %f height: %f" , pageFormat.getImageableX(), pageFormat.getImageableY(), pageFormat.getImageableWidth(), pageFormat.getImageableHeight()));
        trace.info(String.format("Print page dimensions: pf.width %f pf.height %f", pageFormat.getWidth(), pageFormat.getHeight()));
        
        // Replaces the incoming clip with the full page bounds, so drawing is not confined to the
        // imageable area.
        g2d.setClip(0, 0, (int)pageFormat.getWidth(), (int)pageFormat.getHeight());
        
        trace.info(String.format("g2 dimensions: x %d y %d w %d h %d", g2d.getClipBounds().x, g2d.getClipBounds().y, g2d.getClipBounds().width, g2d.getClipBounds().height));
        trace.info("Transform:" + g2d.getTransform());

        BufferedImage im;
        
        try
        {
            // The bytes are decoded again on each drawing call, and a decoding failure becomes an
            // AssertionError.
            im = ImageIO.read(new ByteArrayInputStream(sourceImage));
        }
        catch (Exception e)
        {
            throw new AssertionError("Broken label data.");
        }
        
        // The x offset is the imageable x capped at MAXIMUM_LEFT_MARGIN: an imageable x of 18
        // gives 8, while 4 stays 4. The size 288 by 432 matches the 4 by 6 inch paper set up in
        // RawThermal4x6LabelPrinter at 72 units per inch.
        g2d.drawImage(im, Math.min((int)pageFormat.getImageableX(), MAXIMUM_LEFT_MARGIN), (int)pageFormat.getImageableY(), 288, 432, null);
        return Printable.PAGE_EXISTS;
    }

}
