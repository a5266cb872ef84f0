package com.selsavio.ui.reports;

import com.selsavio.base.MainFrame;
import com.selsavio.events.EventManager;
import com.selsavio.events.PageChangeEvent;
import com.selsavio.plugins.reports.ReportManager;
import com.selsavio.plugins.reports.ReportPlugin;

import java.util.ArrayList;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Main composite that holds one tab per loaded report plugin, each showing
 * the view of that plugin's report controller.
 */
public class ReportsComposite  
{
	private TabFolder folder;
	private TabItem defaultTab;
	private ArrayList<ReportsController> controllers = new ArrayList<ReportsController>();
	
	/**
	 * Creates a new instance of the composite.
	 * @param composite
	 */
	public ReportsComposite(Composite composite)
	{
		// Report views must be created with this folder as parent, because TabItem.setControl only
		// accepts children of its own folder.
		folder = new TabFolder(composite, SWT.TOP);
		
		// Get the active report plugins
		ArrayList<ReportPlugin> plugins = ReportManager.getReportPlugins();
		
		// If there are none, use the default tab
		if (plugins.isEmpty()) {
			// With no plugins there is no selection listener, so no PageChangeEvent is ever sent
			// from here.
			initDefaultTab();
		}
		else {
			for (ReportPlugin p : plugins) {
				controllers.add(p.getReportController());
				Composite tab = p.getReportController().getView(folder);
				TabItem item = new TabItem(folder, SWT.PUSH);
				item.setText(p.getName());
				item.setControl(tab);
			}
			// The handler is bound by its method name, so renaming handleSelectionChange also
			// means changing this string.
			Callback.add(folder, SWT.Selection, this, "handleSelectionChange");
		}
		
	}
	
	/*
	 * Fires when the tab selection changes. Generates a PageChangeEvent.
	 */
	private void handleSelectionChange() {
		
		EventManager.sendEvent(new PageChangeEvent(MainFrame.getInstance(), null, null));
		
	}
	
	/**
	 * Returns the folder holding the report tabs. If no plugins
	 * are loaded, then the default ("No Reports Loaded") tab is used.
	 */
	public TabFolder getPage()
	{
		return folder;
	}
	
	/**
	 * Initializes the default ("No Reports Loaded") tab.
	 */
	private TabItem initDefaultTab() {
		
		Composite dComp = new Composite(folder, SWT.NULL);
		dComp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		dComp.setBackgroundMode(SWT.INHERIT_DEFAULT);
		FillLayout layout = new FillLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		dComp.setLayout(layout);
		new Label(dComp, SWT.NULL).setText("No Reports Loaded.");
		
		defaultTab = new TabItem(folder, SWT.PUSH);
		defaultTab.setText("No Reports Loaded");
		defaultTab.setControl(dComp);
		
		return defaultTab;
	}
	
}
