/*
 * Abstract base for the controller of one report tab. It lazily builds a ReportsTab through the
 * subclass's _createView, binds that tab's buttons to its handlers, and keeps their enabled state
 * in step with the shared report and curPage fields. Pressing Apply runs the subclass's doApply,
 * which is expected to call setReport; handleApply then renders page 0 on a progress thread and
 * passes the image to the SWT thread. Print, PDF export, CSV export and page navigation all act on
 * whatever report setReport last stored.
 */
package com.selsavio.ui.reports;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.base.WindowManager;
import com.selsavio.controllers.IEnableExportPdf;
import com.selsavio.controllers.IEnablePrint;
import com.selsavio.controllers.ViewController;
import com.selsavio.events.EventManager;
import com.selsavio.plugins.reports.Report;
import com.selsavio.plugins.reports.ReportNoPagesException;
import com.selsavio.tablestorage.CSVExporter;
import com.selsavio.ui.PageComposite;
import com.selsavio.util.DoneMethod;
import com.selsavio.util.gui.SFileDialog;
import com.selsavio.util.gui.SProgressDialog;
import com.selsavio.util.gui.SProgressThread;

import javax.swing.SwingUtilities;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public abstract class ReportsController extends ViewController implements IEnableExportPdf, IEnablePrint {

	private static Logger log = Logger.getLogger(ReportsController.class);
	private Report report;
	private ReportsTab view;
	/**
	 * Zero-based index of the page shown in the preview. handleApply resets it to 0 and the page
	 * buttons move it by one. updateButtons keeps it within 0..pageCount-1 by disabling Previous
	 * at the first page and Next at the last.
	 */
	private int curPage = 0;
	
	
	public ReportsController(String viewName) {
		super(viewName);
		// The controller registers with the window manager as soon as it is constructed, before
		// any view exists.
		WindowManager.getInstance().addController(this);
	}
	
	/**
	 * Only the first call creates the view. Later calls ignore parent and return the same tab.
	 */
	public Composite getView(Composite parent) {
		if (view == null) {
			initializeView(parent);
		}
		return view;
	}
	
	private void initializeView(Composite parent) {
		if (this.view != null) {
			throw new IllegalArgumentException("View already initialized.");
		}
		ReportsTab view = _createView(parent);
		this.view = view;

		// Handlers are bound by their method name as a string, so renaming any of these methods
		// means changing the matching string here as well.
		Callback.add(view.getApplyButton(), SWT.Selection, this, "handleApply");
		Callback.add(view.getExportToCsvButton(), SWT.Selection, this, "doCsvExport");
		Callback.add(view.getPrintReportButton(), SWT.Selection, this, "doPrint");
		Callback.add(view.getSavePdfButton(), SWT.Selection, this, "doExportPdf");
		Callback.add(view.getNextPageButton(), SWT.Selection, this, "showNextPage");
		Callback.add(view.getPreviousPageButton(), SWT.Selection, this, "showPreviousPage");
		
		// No report exists yet, so this disables every button that updateButtons manages and
		// leaves only Apply usable.
		updateButtons();
		setView(view);
	}
	
	@Override
	public boolean isActive()
	{
		// This is true only when the Reports page is showing and this controller's tab is the one
		// selected. It relies on the view's parent being the TabFolder that ReportsComposite
		// passes to getView.
		if (PageComposite.getPage() != PageComposite.Page.REPORTS)
			return false;
		for (TabItem item : ((TabFolder)view.getParent()).getSelection())
			if (item.getControl() == view)
				return true;
		return false;
	}
	/**
	 * Creates the view for this controller. Subclasses return an instance of
	 * their own ReportsTab subclass.
	 * @param parent
	 */
	public abstract ReportsTab _createView(Composite parent);
	
	private void updateButtons() {
		
		getView().getExportToCsvButton().setEnabled(hasCsvExporter() && getReport() != null);
		getView().getSavePdfButton().setEnabled(canExportPdf());
		getView().getPrintReportButton().setEnabled(canPrint());
		// Next is enabled only while a later page exists. With 3 pages, curPage 1 gives 1 < 2, so
		// it is enabled; curPage 2 gives 2 < 2, so it is disabled.
		getView().getNextPageButton().setEnabled(getReport() != null && curPage < getReport().getPageCount() - 1);
		getView().getPreviousPageButton().setEnabled(getReport() != null && curPage > 0);
	}
	
	public boolean canPrint() {
		return getReport() != null;
	}
	
	public boolean canExportPdf() {
		return getReport() != null;
	}
	
	/**
	 * Subclass should call this when a new report is generated.
	 * @param report
	 */
	protected void setReport(Report report) {
		
		this.report = report;
		// The events let listeners re-query canPrint and canExportPdf after the report changes,
		// and updateButtons refreshes this tab's own buttons.
		EventManager.sendEvent(new CanPrintChangeEvent(this));
		EventManager.sendEvent(new CanExportPdfChangeEvent(this));
		updateButtons();
	}
	
	protected Report getReport() {
		return this.report;  
	}
	
	private void handleApply() {
		
		doApply();

		// If doApply left no report, nothing is rendered and no progress dialog opens.
		if (getReport() == null) {
			return;
		}
		SProgressThread previewThread = new SProgressThread()
		{
			@Override public void run()
			{					
				try
				{	
					 // Resetting before rendering makes every newly applied report open on its
					 // first page.
					 curPage = 0;
					 // The page is rendered on the progress thread, and all widget changes are
					 // then posted to the SWT thread through asyncExec.
					 final Image img = getReport().getPageImage(curPage);

					 SwtThread.asyncExec(new Runnable() {
						public void run() {
							// The previous page image is disposed before it is replaced, so its
							// native resource is released.
							if (getView().getReportPreviewLabel().getImage() != null) {
								getView().getReportPreviewLabel().getImage().dispose();
							}
							getView().getReportPreviewLabel().setImage(img);
							getView().getReportPreviewLabel().setBounds(img.getBounds());
							// The cast relies on the label's parent being the ScrolledComposite
							// that ReportsTab creates. Setting the minimum size to the image
							// bounds makes the scroller scroll when a page is larger than the
							// visible area.
							ScrolledComposite sc = (ScrolledComposite)getView().getReportPreviewLabel().getParent();
							sc.setMinHeight(img.getBounds().height);
							sc.setMinWidth(img.getBounds().width);
							updateButtons();
						}
					});

				}
				catch (ReportNoPagesException e) {
					// A report with no pages shows its message in an error dialog. Any other
					// failure is only logged.
					MainFrame.displayErrorDialog(e.getMessage(), false);
					return;
				}
				catch (Exception e)
				{
					log.error(e, e);
					return;
				}
			}
			@Override public int getTotalWork() { return -1; }
			@Override public int getWorkDone() { return 0; }
			@Override public String getWorkTask() { return "Generating report..."; }
			public boolean getFinished() { return false; }
		};
		
		SProgressDialog sd = new SProgressDialog("Preparing " + getReport().getName(), previewThread);
		sd.execute();
	}

	public void doExportPdf()
	{
		if (!canExportPdf())
			return;
		
		try
		{
			SFileDialog dlg = new SFileDialog(MainFrame.getShell(), SWT.SAVE);
			dlg.setFilterExtensions(new String[] {"*.pdf"});
			dlg.setFilterNames(new String[] {"PDF Files (*.pdf)"});
			dlg.setText("Save Report as PDF");
			String filename = dlg.open();
			if (filename == null) return;
			// The extension check is case-sensitive, so "report.PDF" is saved as "report.PDF.pdf".
			if (!filename.endsWith(".pdf")) filename += ".pdf";
			getReport().exportToPDF(filename);
		} catch (Exception e)
		{
			log.error(e, e);
		}
		
	}
	
	public void doPrint()
	{
		if (!canPrint())
			return;
		
		// Printing runs later on the Swing event thread, and any failure there is only logged.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override public void run()
			{
				try {
					getReport().printReport();
				}
				catch (Exception e) {
					log.error(e, e);
				}
			}
		});
	}
	
	/**
	 * If controller is capable of exporting the report to CSV, then it should
	 * override this method by returning TRUE. 
	 */
	protected boolean hasCsvExporter() {
		// The default of false keeps the CSV button disabled and makes doCsvExport return at once.
		return false;
	}
	
	private void doCsvExport() {
		if (!hasCsvExporter()) {
			return;
		}
		
		if (getReport() == null) {
			MainFrame.displayErrorDialog("No report to export. Please select your settings and click 'Apply' before exporting to CSV.", false);
			return;
		}
		
		try {
			SFileDialog dlg = new SFileDialog(this.getClass().getCanonicalName() + ".doCsvExport", MainFrame.getShell(), SWT.SAVE);
			dlg.setFilterExtensions(new String[] {"*.csv"});
			dlg.setFilterNames(new String[] {"CSV Files (*.csv)"});
			dlg.setText("Export Report Data to CSV");
			String filename = dlg.open();
			if (filename == null)
				return;
			if (!filename.endsWith(".csv"))
				filename += ".csv";
			
			// The default getCsvExporter returns null. A subclass that returns true from
			// hasCsvExporter therefore overrides it too, because the Runnable below dereferences
			// exporter.
			final CSVExporter exporter = getCsvExporter(filename);
			
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {	
					SProgressDialog spd = new SProgressDialog(exporter.getWorkTask(), exporter);
					spd.execute(new DoneMethod() {
						public void done() {}
					});
				}
			});			
		} 
		catch (Exception e) {
			log.error(e, e);
		}
	}
	
	/**
	 * Return the CSV exporter to use for exporting the current report to the
	 * given file.
	 * @param filename
	 * @throws ReportNoPagesException 
	 */
	protected CSVExporter getCsvExporter(String filename) throws ReportNoPagesException { 
		return null;	
	}

	private void showNextPage() {
		try {
			// Incrementing first means the page about to be rendered is the new curPage. The
			// disabled Next button at the last page keeps this within range. Here the page is
			// rendered directly on the calling thread.
			curPage++;
			if (getView().getReportPreviewLabel().getImage() != null) {
				getView().getReportPreviewLabel().getImage().dispose();
			}
			getView().getReportPreviewLabel().setImage(getReport().getPageImage(curPage));
			updateButtons();
		}
		catch (Exception e) {
			log.error(e,e);
		}
	}

	private void showPreviousPage() {
		try {
			// This mirrors showNextPage, and the disabled Previous button at page 0 keeps the
			// index from going negative.
			curPage--;
			if (getView().getReportPreviewLabel().getImage() != null) {
				getView().getReportPreviewLabel().getImage().dispose();
			}
			getView().getReportPreviewLabel().setImage(getReport().getPageImage(curPage));
			updateButtons();
		}
		catch (Exception e) {
			log.error(e,e);
		}
	}
	
	/**
	 * handleApply calls this when Apply is pressed. An implementation builds the report from the
	 * tab's settings and passes it to setReport.
	 */
	protected abstract void doApply();

	@Override
	public ReportsTab getView() {
		return view;
	}
}
