package com.selsavio.ui.printdialog;

import buoy.event.CommandEvent;
import buoy.event.ValueChangedEvent;
import buoy.event.WindowClosingEvent;
import buoy.widget.BButton;
import buoy.widget.BComboBox;
import buoy.widget.BDialog;
import buoy.widget.BFrame;
import buoy.widget.BLabel;
import buoy.widget.BSpinner;
import buoy.widget.FormContainer;
import buoy.xml.WidgetDecoder;

import com.selsavio.base.MainFrame;

import java.awt.Rectangle;
import java.awt.print.PrinterJob;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.PrinterMakeAndModel;
import javax.print.attribute.standard.PrinterURI;

import org.apache.log4j.Logger;

/**
 * Similar to what comes up when you say File -> Print -> Repeat Last Setup
 */
public class PrintSetupDialog extends BDialog {
	private static Logger log = Logger.getLogger(PrintSetupDialog.class);

	/**
	 * This is the store list looked up from the printer subsystem during the 
	 * constructor, so that we can call the list again later to see what's up.
	 */
	private PrintService[] services;
	
	/**
	 * List of all the printers installed on the user's machine, and returned by
	 * Windows (dunno about other platforms).
	 */
	private BComboBox printerNames;
	
	/**
	 * Ready, or not ready.
	 */
	private BLabel statusLabel;
	
	/**
	 * This is supposed to be Vendor/Model, but no remember what that really means.
	 */
	private BLabel typeLabel;
	
	/**
	 * For networked printers, this is the TCP ip/port, something like 
	 * http://192.168.5.36% 20/printer as per the PrintServiceAttribute jdocs.
	 * For USB printers, I believe it's something stupid like USB%20printer/
	 */
	private BLabel whereLabel;
	
	/**
	 * Number of copies we want to print.
	 */
	private BSpinner copyCount;
	
	private BButton okButton, cancelButton;
	
	/**
	 * A dialog is launched modal to the entire application, and will stop
	 * execution of program code until a button is pressed and the dialog is closed.
	 * Therefore, we have to return a boolean true or false indicating what 
	 * happened (click OK, or click Cancel).
	 */
	private boolean returnVal = false;
	
	/**
	 * So what we do here is, pass in the PrinterName, and copies.  This
	 * will automatically load up the list of installed Windows printers,
	 * and set up the combo box and user selected printers correctly.
	 * TODO: I should bind the printerName / copies via buoy calls.
	 */
	public PrintSetupDialog(String printerName, int copies) {
		super("Print Setup");
		// A frame that is never shown, used as the parent so the dialog carries the application
		// icon.
		BFrame b = new BFrame();
		b.setIcon(MainFrame.appLogo);
		setParent(b);
		// Because the dialog is modal, setVisible(true) in showDialog() blocks until okPressed or
		// cancelPressed hides it.
		setModal(true);
		
		WidgetDecoder psDecoder;
		try {
			// The path is relative to the working directory.
			psDecoder = new WidgetDecoder( new FileInputStream("ui/uiPrintSetupDialogBody.xml") );
		} catch (FileNotFoundException e) {
			log.error(e,e);
			// On a missing layout file the error is logged and construction stops before any
			// content or widget fields are set.
			return;
		}
		setContent( (FormContainer)psDecoder.getRootObject() );
		
		printerNames = (BComboBox)psDecoder.getObject("printerNames");
		statusLabel = (BLabel)psDecoder.getObject("statusLabel");
		typeLabel = (BLabel)psDecoder.getObject("typeLabel");
		whereLabel = (BLabel)psDecoder.getObject("whereLabel");
		copyCount = (BSpinner)psDecoder.getObject("copyCount");
		okButton = (BButton)psDecoder.getObject("okButton");
		cancelButton = (BButton)psDecoder.getObject("cancelButton");
		
		// Clear any entries that came with the layout file.
		printerNames.removeAll();
		
		// Pull in the list of printers to populate the combo box, so we can 
		// attach a bunch of other fun callbacks to it.
		services = PrintServiceLookup.lookupPrintServices(null, null);
		// Combo positions match indexes into services, and valueChanged() depends on that.
		for (int i = 0; i < services.length; i++) {
			printerNames.add(services[i].getName());
		}
		
		// TODO: I should do a lookup for the parameters coming in, but supplying
		// a backup of Thermal for if someone was running off a new machine.
		printerNames.setSelectedValue(printerName);
		copyCount.setValue(copies);
		
		// Immediately fire the valueChanged indicator so as to update the info labels.
		valueChanged();
		
		printerNames.addEventLink(ValueChangedEvent.class, this, "valueChanged");
		okButton.addEventLink(CommandEvent.class, this, "okPressed");
		cancelButton.addEventLink(CommandEvent.class, this, "cancelPressed");
		// Closing the window counts as Cancel, so showDialog() returns false.
		addEventLink(WindowClosingEvent.class, this, "cancelPressed");
		
		setBounds(new Rectangle(350,275));
		layoutChildren();
		setResizable(false);
	}

	public boolean showDialog() {
		this.setVisible(true);
		// This is read only after the modal setVisible(true) returns.
		return returnVal;
	}
	
	public int getCopies() {
		// The spinner holds an Integer, as setCopies stores one.
		return (Integer)copyCount.getValue();
	}
	
	public void setCopies(int copies) {
		copyCount.setValue(new Integer(copies));
	}

	public String getPrinterName() {
		return (String)printerNames.getSelectedValue();
	}
	
	public void setPrinterName(String printerName) {
		printerNames.setSelectedValue(printerName);
	}
	
	/**
	 * Called when the user selects a new printer from the combo box drop down.
	 * This is a fantastic place to hook the other fun updates that we want to 
	 * herd with the printer list.
	 */
	private void valueChanged() {
		int index = printerNames.getSelectedIndex();
		if (index < 0) {
			statusLabel.setText("");
			typeLabel.setText("");
			whereLabel.setText("");
			return;
		}
		PrintService service = services[index];
		
		PrinterJob job = PrinterJob.getPrinterJob();
		try {
			// Failure to bind the job to this service is ignored. The labels below are still
			// updated.
			job.setPrintService(service);
		}
		catch (Exception e) {}
		
		// Each attribute is read in its own try. An unsupported attribute comes back null, and the
		// resulting exception blanks only that label.
		try {
			statusLabel.setText(service.getAttribute(PrinterIsAcceptingJobs.class).equals(
					PrinterIsAcceptingJobs.ACCEPTING_JOBS) ? "Ready" : "Not Ready");
		}
		catch (Exception e) {
			statusLabel.setText("");
		}
		
		try {
			typeLabel.setText(service.getAttribute(PrinterMakeAndModel.class).toString());
		}
		catch (Exception e) {
			typeLabel.setText("");
		}
		
		try {
			whereLabel.setText(service.getAttribute(PrinterURI.class).toString());
		}
		catch (Exception e) {
			whereLabel.setText("");
		}
	}
	
	private void okPressed() {
		returnVal = true;
		setVisible(false);
	}
	
	private void cancelPressed() {
		returnVal = false;
		setVisible(false);
	}
	
}
