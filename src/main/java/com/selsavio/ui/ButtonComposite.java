/*
 * Builds a vertical, flat toolbar of radio buttons that the user uses to switch between the main
 * pages. Each ToolItem carries a PageComposite.Page in its data. On selection, the shared callback
 * reads that data and passes it to PageComposite.setPage. The static setPage(int) runs the other
 * way: it marks the button whose page index matches. It reaches the toolbar through the static
 * instance field, so a ButtonComposite must be constructed before it is called.
 */
package com.selsavio.ui;

import com.selsavio.util.gui.SGuiUtil;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class ButtonComposite extends Composite {
	private static Logger log = Logger.getLogger(ButtonComposite.class);

	/**
	 * Set to the most recently constructed composite; the static setPage uses it to reach the
	 * toolbar, and it stays null until the constructor has run.
	 */
	private static ButtonComposite instance;
	private ToolBar toolbar;
	
	public ButtonComposite(Composite parent, int style) {
		super(parent, style);
		
		instance = this;
		
		// INHERIT_FORCE makes child widgets, including the toolbar, take this composite's
		// background.
		setBackgroundMode(SWT.INHERIT_FORCE);
		
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 5;
		setLayout(layout);

		int style2 = SWT.FLAT | SWT.VERTICAL;
		toolbar = new ToolBar(this, style2);

		ToolItem orders = new ToolItem(toolbar, SWT.RADIO);
		orders.setImage(getImage("/com/selsavio/images/buttons/Box_Plain_32.png"));
		orders.setText("Shipping");
		orders.setToolTipText("Import, view and manage your orders for shipping.");
		// Only this item starts selected, so the toolbar opens showing Shipping as the active
		// page.
		orders.setSelection(true);
		// The Page stored as item data is the only link between a button and its page; both
		// doToolItemSelected and setPage read it back.
		orders.setData(PageComposite.Page.SHIPPING_ORDERS);
		
		ToolItem product = new ToolItem(toolbar, SWT.RADIO | SWT.BORDER);
		product.setImage(getImage("/com/selsavio/images/buttons/sale_32.png"));
		product.setText("Products");
		product.setToolTipText("Enter default weights and other data for your products.");
		product.setData(PageComposite.Page.SHIPPING_PRODUCT);

		ToolItem reports = new ToolItem(toolbar, SWT.RADIO | SWT.BORDER);
		reports.setImage(getImage("/com/selsavio/images/buttons/Chart (Alt 2).png"));
		reports.setText("Reports");
		reports.setToolTipText("Generate reports based on your orders and shipments.");
		reports.setData(PageComposite.Page.REPORTS);

		ToolItem automators = new ToolItem(toolbar, SWT.RADIO | SWT.BORDER);
		automators.setImage(getImage("/com/selsavio/images/buttons/sync_32.png"));
		automators.setText("Automators");
		automators.setToolTipText("Configure your automators.");
		automators.setData(PageComposite.Page.SHIPPING_AUTOMATION);

		ToolItem settings = new ToolItem(toolbar, SWT.RADIO | SWT.BORDER);
		settings.setImage(getImage("/com/selsavio/images/buttons/EQ.png"));
		settings.setText("Settings");
		settings.setToolTipText("Control program preferences and settings.");
		settings.setData(PageComposite.Page.SETTINGS_OPTIONS);

		// One Callback, bound by method name, serves every item, so renaming doToolItemSelected
		// breaks all the buttons; the loop below registers it on every item created above.
		Callback toolCallback = new Callback(this, "doToolItemSelected");
		for(ToolItem c : toolbar.getItems()) {
			c.addListener(SWT.Selection, toolCallback);
		}
	}

	/**
	 * Casts the event source to ToolItem and its data to Page; it relies on every item having been
	 * given a Page in the constructor.
	 */
	private void doToolItemSelected(Event e) {
		PageComposite.Page page = (PageComposite.Page) ((ToolItem) e.widget).getData();
		PageComposite.setPage(page);
	}
	
	private Image getImage(String pathInJar) {
		return SGuiUtil.readSWTImageFromJar(pathInJar);
	}

	// Selects the toolbar button whose page matches the given page index
	protected static void setPage(final int index) {
		// syncExec runs the loop on the display's UI thread and blocks the caller until it
		// finishes, so this can be called from a non-UI thread.
		instance.getDisplay().syncExec(new Runnable() {
			public void run() {
				for(int i=0; i<instance.toolbar.getItemCount(); i++) {
					ToolItem item = instance.toolbar.getItem(i);
					PageComposite.Page itemPage = (PageComposite.Page) item.getData();
					// Every item's selection is set explicitly, so only the item whose page index
					// equals the given index stays selected; items without a Page are cleared. For
					// example, if the index equals REPORTS' page index, only Reports is selected.
					item.setSelection(itemPage != null && itemPage.pageIndex == index);
				}
			}
		});
	}
}
