/*
 * Prints one box's shipping label on a thermal printer as a 4 by 6 inch page. The label is first
 * encoded as image bytes at 203 dots per inch. An anonymous Print subclass then resolves the
 * selected service in prepare. In print it sets up the paper, attaches a RawLabelDocument and
 * sends the job with matching request attributes.
 */
package com.selsavio.printing;

import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.orders.Order;
import com.selsavio.plugins.IncompleteDataException;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.PrinterResolution;

import org.apache.log4j.Logger;

public class RawThermal4x6LabelPrinter
{
    private static final int DOTS_PER_INCH = 203;

    private static Logger trace = Logger.getLogger("trace");
    
	public static void printLabel(final Order o, int boxNo) throws IncompleteDataException
	{
		// This runs before any printing, so a label that cannot be built fails to the caller with
		// IncompleteDataException instead of being reported by Print.run.
		final byte[] label = FormTableWriter.makeEncodedByteArrayLabel(o, boxNo, DOTS_PER_INCH);
		
	    new Print()
        {
            @Override
            protected void print() throws Exception
            {
                PrinterJob printerJob = PrinterJob.getPrinterJob();
                PageFormat pf = printerJob.defaultPage();
                // The resolution comes from a preference string, so a value of "300" gives 300 by
                // 300 DPI. A non-numeric value throws here, and Print.run then logs and reports
                // it.
                int dpi = Integer.parseInt((String)Preferences.get(RegistryKey.THERMAL_PRINT_DPI));
                
                trace.info("Thermal print with " + dpi + " DPI resolution");
                
                //First attempt to setup the printer's paper size.
                Paper p = new Paper();
                // 72 * 4 by 72 * 6 gives 288 by 432 points, which is 4 by 6 inches at 72 units per
                // inch.
                p.setSize(72 * 4, 72 * 6); //72 dpi
                p.setImageableArea(0, 0, 72 * 4, 72 * 6); 
                pf.setPaper(p);
                pf.setOrientation(PageFormat.PORTRAIT);
                
                // printService was set by prepare, which Print.run calls before this method.
                printerJob.setPrintService(printService);
                printerJob.setPrintable(new RawLabelDocument(label), pf);
                
                PrintRequestAttributeSet prattrs = new HashPrintRequestAttributeSet();
                prattrs.add(new MediaPrintableArea(0f, 0f, 4f, 6f, MediaPrintableArea.INCH));
                prattrs.add(new PrinterResolution(dpi, dpi,PrinterResolution.DPI));
                prattrs.add(PrintQuality.NORMAL);
                prattrs.add(new JobName("ReadyShipper Label", null));
                printerJob.print(prattrs);
            }
        }.run();
	}
}
