/*
 * Holds the application's main pages in a StackLayout and switches which one is on top. The
 * constructor builds each page while advancing the splash screen and stores the pages in an array.
 * Each Page constant's pageIndex selects its composite, and its tabIndex selects a tab when that
 * composite is a TabFolder. The layout, pages, current page and instance are static, so setPage
 * and setPageView work only after a PageComposite has been built. Each switch sends a
 * PageChangeEvent carrying the previous page and the new one.
 */
package com.selsavio.ui;

import com.selsavio.base.MainFrame;
import com.selsavio.events.EventManager;
import com.selsavio.events.PageChangeEvent;
import com.selsavio.ui.automation.AutomationController;
import com.selsavio.ui.orders.OrdersController;
import com.selsavio.ui.products.ProductController;
import com.selsavio.ui.reports.ReportsComposite;
import com.selsavio.ui.settings.SettingsComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;

public class PageComposite extends Composite {

	/**
	 * Several constants share pageIndex 6, the settings TabFolder, and differ only in tabIndex;
	 * SETTINGS_LOGO, for example, shows pages[6] with tab 2 selected.
	 */
	public enum Page {
		SHIPPING_ORDERS(0,0),
		SHIPPING_SHIP_TO(1,0),
		SHIPPING_SHIP_FROM(2,0),
		SHIPPING_PRODUCT(3, 0),
		SHIPPING_AUTOMATION(4, 0),
		REPORTS(5, 1),
		SETTINGS_OPTIONS(6, 0),
		SETTINGS_LOGO(6,2),
		SETTINGS_TERMS_CONDITIONS(6,3),
		SETTINGS_PACKAGE(6,4),
		SETTINGS_SHIP_FROM_ADDRESS(6,5);

		private int tabIndex;
		protected int pageIndex;

		Page(int pageIndex, int tabIndex) {
			this.pageIndex = pageIndex;
			this.tabIndex = tabIndex;
		}
	}

	private static PageComposite instance;

	private static Composite[] pages;
	private static StackLayout layout;
	private static Page currentPage;
	private SettingsComposite settingsComposite;

	public PageComposite(Shell shell) {
		super(shell, SWT.NONE);

		instance = this;
		layout = new StackLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		SplashWindow.setTaskDescription("Initializing UI (Shipping Panel)...");
		Composite orders = OrdersController.getInstance().getView(this);
		SplashWindow.progress();
		SplashWindow.setTaskDescription("Initializing UI (Products Panel)...");
		Composite products = ProductController.getInstance().getView(this);
		SplashWindow.progress();
		SplashWindow.setTaskDescription("Initializing UI (Reports Panel)...");
		TabFolder reports = new ReportsComposite(this).getPage();
		SplashWindow.progress();
		SplashWindow.setTaskDescription("Initializing UI (Settings Panel)...");
		Composite automators = new AutomationController().getView(this);
		settingsComposite = new SettingsComposite(this);
		TabFolder settings = settingsComposite.getPage();
		SplashWindow.progress();

		// The order must match the pageIndex values 0 to 6; indexes 1 and 2 hold null.
		pages = new Composite[] {
				orders,
				null,
				null,
				products,
				automators,
				reports,
				settings
		};

		// This first switch sends a PageChangeEvent whose previous page is null.
		setPage(Page.SHIPPING_ORDERS);
		layout(true);
	}

	protected boolean isOrdersTabSelected() {
		return layout.topControl == pages[0];
	}

	/**
	 * @see PageComposite#setPageView(Page)
	 */
	protected static void setPage(Page page) {
		// Keeps the old page so the event can report both the old page and the new one.
		Page previousPage = currentPage;
		currentPage = page;
		layout.topControl = pages[page.pageIndex];
		instance.layout();
		layout.topControl.forceFocus();
		EventManager.sendEvent(new PageChangeEvent(MainFrame.getInstance(), previousPage, currentPage));
	}

	public static Page getPage() {
		return currentPage;
	}


	/**
	 * Any thread may call this: it switches the page on the UI thread through syncExec, moves
	 * ButtonComposite to the same page index, and selects the page's tab when the page is a
	 * TabFolder.
	 */
	public static void setPageView(final Page page) {
		instance.getDisplay().syncExec(new Runnable() {
			public void run() {
				int pageIndex = page.pageIndex;
				setPage(page);
				ButtonComposite.setPage(pageIndex);
				Composite dc = pages[pageIndex];
				if (dc instanceof TabFolder) {
					((TabFolder) dc).setSelection(page.tabIndex);
				}
			}
		});
	}

	public SettingsComposite getSettingsComposite() {
		return settingsComposite;
	}

}
