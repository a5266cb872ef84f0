/*
 * Wraps an SWT Browser in a single-cell grid with no margins, so the browser fills the whole
 * composite and shows placeholder text until the caller loads content through getBrowser(). The
 * static openInShell helpers build a 400x460 child shell whose fill layout stretches a new
 * instance; the shell is created but never opened here.
 */
package com.selsavio.util.gui;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class CompositeWithBrowser extends Composite {
	
	private Browser browser;
	
	public CompositeWithBrowser(Composite parent) {
		super(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);
		
		browser = new Browser(this, SWT.NONE);
		browser.setBackground(SWTResourceManager.getColor(255, 255, 255));
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		browser.setText("Loading...");
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	public Browser getBrowser() {
		return browser;
	}
	
	public static CompositeWithBrowser openInShell(Shell parent) {
		// Uses a closable, resizable shell style when the caller gives none.
		return openInShell(parent, SWT.CLOSE | SWT.RESIZE);
	}
	
	public static CompositeWithBrowser openInShell(Shell parent, int style) {
		Shell shell = new Shell(parent, style);
		shell.setText("Browser");
		shell.setSize(400, 460);
		shell.setLayout(new FillLayout());
		
		CompositeWithBrowser browser = new CompositeWithBrowser(shell);
		return browser;
	}
}
