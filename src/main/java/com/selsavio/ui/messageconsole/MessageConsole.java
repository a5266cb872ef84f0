/*
 * Keeps one lazily created console window whose browser page collects HTML messages from anywhere
 * in the program. Static entry points format a message, prefix a heading when its header differs
 * from the previous one, then queue a JavaScript call on the SWT thread that appends it to the
 * page. Urgent messages open a hidden console; others raise a tray balloon. Links clicked in the
 * page go to LinkHandler, and handled ones do not navigate away. Clearing reloads the base page,
 * which carries a script read from disk and inlined at construction.
 */
package com.selsavio.ui.messageconsole;

import com.selsavio.base.Application;
import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.controllers.ShellController;
import com.selsavio.localization.Locale;
import com.selsavio.orders.Order;
import com.selsavio.ui.TrayIcon;
import com.selsavio.util.Debug;
import com.selsavio.util.Native;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SFileDialog;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A window that displays error and other messages in a browser.
 * It pops up for urgent messages and shows a tray notification
 * for the others.  It wraps a {@link MessageConsoleShell}.
 *
 */
public class MessageConsole extends ShellController {

	private static Logger log = Logger.getLogger(MessageConsole.class);
	public static Logger trace = Logger.getLogger("trace");
	
	public final static String SHIP = "Shipping Warnings";
	public final static String IMPORT = "Import Warnings";
	public final static String EXPORT = "Export Warnings";
	public final static String OTHER = "Other Messages";

	private static MessageConsole instance;
	/**
	 * Header of the last message added, shared by all callers; consecutive lines with the same
	 * header appear under a single heading.
	 */
	private static String currentHeader;

	private String baseHtml = null;
	private MessageConsoleShell shell;

	/**
	 * When true, addLineToHeader drops every message before touching any window.
	 */
	public static boolean dummyMode = false;

	private MessageConsole() {
		super("Message Console");
		baseHtml = SUtility.readStringFromJar(getClass(), "base.html");
		String proto;
		try {
			// Any failure reading the script aborts construction with an AssertionError, so
			// getInstance never returns a console without its page.
			proto = new String(SUtility.readFileFromDisk(Application.getPath() + "/html/js/protoaculous.1.8.2.min.js"), "UTF8");
		} catch (Exception e) {
			AssertionError ae = new AssertionError("Unable to load Message Console HTML base.");
			ae.initCause(e);
			throw ae;
		}
		String tag = "{{ protoaculous }}";
		int i = baseHtml.indexOf(tag);
		// Only the first occurrence of the placeholder is replaced; if the tag is absent the page
		// is used unchanged.
		if (i != -1)
			baseHtml = baseHtml.substring(0,i) + proto + baseHtml.substring(i+tag.length()); 
		
		// The shell must be built on the SWT thread, and syncExec makes the constructor wait so
		// shell is set before getInstance returns.
		SwtThread.syncExec(new Runnable(){
			@Override
			public void run() {

				// init everything here...
				shell = new MessageConsoleShell(null);
				doClear();
			}
		});
	}

	public static synchronized MessageConsole getInstance() {
		if (instance == null)
			instance = new MessageConsole();
		return instance;
	}

	protected void initView() {
		// init callbacks
		Callback.add(shell.getClearButton(), SWT.Selection, this, "doClear");
		Callback.add(shell.getCloseButton(), SWT.Selection, this, "close");
		shell.getBrowser().addLocationListener(new LocationListener() {

			@Override
			public void changed(LocationEvent event) {
				Logger.getLogger("trace").info(Debug.dump(event));	
			}

			@Override
			public void changing(LocationEvent event) {
				String link = event.location;
				// Setting doit to false cancels navigation for links LinkHandler consumed, keeping
				// the message page loaded; any location it declines loads normally.
				if (new LinkHandler().handleLink(link))
					event.doit = false;				
			}
			
		});
		
		setView(shell);
	}

	/**
	 * The shell is kept so the singleton can show it again with its messages intact.
	 */
	protected void destroyView() {
		// DO NOT DISPOSE SHELL!!!
	}

	public void setDefaultViewBounds() {
		Shell parent = MainFrame.getShell();
		shell.setSize(parent.getSize().x, 300);
		// Places the console 10 pixels below the main window, full width and 300 high, lifted to
		// fit the screen. With the main window at y 100, height 600, on a 900-high display, 710
		// plus 300 overflows, so y becomes 600.
		int y = 10 + parent.getBounds().y + parent.getBounds().height;
		if ((y + shell.getSize().y) > shell.getDisplay().getBounds().height)
			y = shell.getDisplay().getBounds().height - shell.getSize().y;
		shell.setLocation(parent.getBounds().x, y);
	}

	public static void addShipErrors(Order o,
			List<String> messages) {

		// drop consecutive duplicate messages
		List<String> cleansed_messages = new ArrayList<String>();
		// Only adjacent repeats are dropped: ["a","a","b","a"] becomes ["a","b","a"].
		for (int i=0; i < messages.size(); i++) {
			if (i <= 0 || !messages.get(i-1).equals(messages.get(i)))
				cleansed_messages.add(messages.get(i));
		}
		
		
		String errStr;
		// Several messages go in a blockquote under one order line, and a single one uses
		// orderMessage. At least one message is expected because get(0) is read otherwise. Only
		// the order id is escaped; messages are inserted as HTML.
		if (cleansed_messages.size() > 1) {
			errStr = arrayToBL(cleansed_messages.toArray(new String[0]));
			errStr = "<b style='color:blue;'>Order " + escapeHtml(String.valueOf(o.getId())) + "</b> has the following problems:" +
						"<blockquote>" + errStr + "</blockquote>";
		} else {
			errStr = orderMessage(o, cleansed_messages.get(0));
		}
		
		
		addLineToHeader("Shipping Warnings", Locale.getSString("SHIPIT_ERROR"), errStr);
	}
	
	public static String orderMessage(Order o, String message) {
		return "<b style='color:blue;'>Order " + escapeHtml(String.valueOf(o.getId())) + "</b>: " + message;
	}

	/**
	 * Replaces the five HTML-special characters with entities so the text renders literally.
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static void addShipError(Order order,
			String string) {
		addShipErrors(order, Arrays.asList(string));
		
	}

	public static void addLineToHeader(final String logTitle, String header, String line) {
		addLineToHeader(logTitle, header, line, true);
	}

	public static void addLineToHeader(final String logTitle, String header, String line, final boolean urgent) {

		if (dummyMode)
			return;
		
		
		String msg = line;
		// header must be non-null because equals is called on it.
		if (!header.equals(currentHeader)) {
			currentHeader = header;
			msg = "<h3>" + header + "</h3>" + msg;
		}

		// The first message may create the console here through getInstance.
		getInstance().addDiv(msg);
	
        // Visibility is checked later on the SWT thread, and only a hidden console reacts: it
        // opens for urgent lines, otherwise a tray balloon titled with logTitle appears.
        SwtThread.asyncExec(new Runnable(){
			
			@Override
			public void run() {
				if (!getInstance().isVisible()) {
					if (urgent) {
						getInstance().setVisible(true);
					} else {
						showTrayNotification("New " + logTitle);
					}
				}
			}
		});
	}
	public static void logOther(String header, String line) {
		addLineToHeader(OTHER, header, line);
	}
	private void addDiv(String content) {
		// escape for use inside a single-quoted JavaScript string
		String quoted = content.replaceAll("\n|\r", "");
		// Backslashes are doubled before quotes are escaped; the reverse order would double the
		// backslash added before each quote and end the string early. So it's a\b becomes it\'s
		// a\\b.
		quoted = quoted.replaceAll("\\\\", "\\\\\\\\");
		quoted = quoted.replaceAll("'", "\\\\'");
		
		final String command = "window.addmessage('" + quoted + "', false);";

		SwtThread.asyncExec(new Runnable() {

			@Override
			public void run() {
				// The runnable may run after the window was disposed, so it checks first; the
				// console is brought to front only while the main window is active.
				if (!shell.isDisposed() && !shell.getBrowser().isDisposed()) {
					if (MainFrame.getInstance().isActive())
						shell.forceActive();
					shell.getBrowser().execute(command);
				}				
			}
			
		});

	}

	private void doClear() {
		// Reloading the base page discards every message shown so far.
		shell.getBrowser().setText(baseHtml);
	}

	private void doPrint() {
		shell.getBrowser().execute("window.print();");
	}

	private void doSave() {

		SFileDialog dlg = new SFileDialog(shell, SWT.SAVE);
		dlg.setText("Save ReadyShipper Log");
		dlg.setFilterNames(new String[] { "ReadyShipper Logs (*.html)" });
		dlg.setFilterExtensions(new String[] { "*.html" });
		String filename = dlg.open();
		// A null result means the dialog was dismissed without a name.
		if (filename == null)
			return;

		try {
			if (!filename.endsWith(".html"))
				filename = filename + ".html";

			FileWriter writer = new FileWriter(filename);
			writer.write(shell.getBrowser().getText());
			writer.close();
		} catch (Exception e) {
			log.error(e,e);
		}
	}

	public void showConsole() {
		setVisible(true);
		shell.setMinimized(false);
		shell.moveAbove(null);
	}

	public static void showTrayNotification(final String title) {
		final String fTitle = title;
		
		Display display	= Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {

				// On Windows 2000 the balloon gets no click target; elsewhere a click calls
				// showConsole on the console by name.
				if (!Native.isWindows2000()) {
					TrayIcon.showTrayBalloon(fTitle, "Click here or use the View menu to view the Message Console.", SWT.ICON_WARNING,
							getInstance(), "showConsole");
				} else {
					TrayIcon.showTrayBalloon(fTitle, "Use the View menu to view the Message Console.", SWT.ICON_WARNING, null, null);
				}
			}
		});
	}
	
	
	/**
	 * Wraps each line in a paragraph; an empty array yields an empty string.
	 */
	public static String arrayToPL(String[] lines) {
		String r = "";
		for(int i=0; i < lines.length; i++) {
			r += "<p>" + lines[i] + "</p>\n";
		}
		return r;
	}


	/**
	 * Ends each line with a line break tag, as used for the multi-message block in addShipErrors.
	 */
	public static String arrayToBL(String[] lines) {
		String r = "";
		for(int i=0; i < lines.length; i++) {
			r += "" + lines[i] + "<br>\n";
		}
		return r;
	}

		
	
	public static void debug(String string) {
		addLineToHeader(OTHER, "Debug", string);
		
	}
	
	
	public static void main(String[] args) {
		String in = "Test\ntest";
		System.out.println(in);
		System.out.println(in.replaceAll("\n|\r", ""));
	}
}
