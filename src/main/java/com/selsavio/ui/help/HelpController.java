/*
 * Shows help text in a single shared window. Callers pass a topic and plain text to showHelpText,
 * which stores them, turns the text into simple HTML and makes the window visible. initView builds
 * the window from the stored parent shell and update fills it. The setters refresh the window at
 * once only while it is visible; otherwise the stored values appear the next time it is built.
 */
package com.selsavio.ui.help;

import com.selsavio.base.MainFrame;
import com.selsavio.controllers.ShellController;
import com.selsavio.util.SUtility;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class HelpController extends ShellController {

	private static HelpController instance;
	private HelpShell view;
	private String topic = "";
	private String body = "<html>No help available.</html>";
	private Shell parentShell;

	private HelpController() {
		super("com.selsavio.ui.help.HelpController");
	}

	public static synchronized HelpController getInstance() {
		if (instance == null)
			instance = new HelpController();

		return instance;
	}

	@Override
	protected void initView() {
		view = new HelpShell(parentShell, SWT.SHELL_TRIM);
		Callback.add(view.getCloseButton(), SWT.Selection, this, "close");
		
		update();
		setView(view);
	}

	@Override
	protected void destroyView() {
		view.dispose();
		view = null;
		setView(view);
	}

	@Override
	public void setDefaultViewBounds() {
		if (parentShell == null)
			parentShell = MainFrame.getShell();
		view.setSize(505, 517);
		SUtility.centerShellRelative(view, parentShell);
	}

	public void setTopic(String topic) {
		this.topic = topic;
		// While hidden the view may not exist, so the new topic is only stored; initView's call to
		// update shows it later.
		if (isVisible())
			update();
	}

	public void setHelpText(String helpText) {
		// Double newlines are replaced first so they become paragraph breaks before single
		// newlines turn into spaces. For example, "a\n\nb\nc" under topic T gives
		// <html><h2>T</h2><p>a</p><p>b c</p></html>.
		helpText = helpText.replaceAll("\n\n", "</p><p>");
		helpText = helpText.replaceAll("\n", " ");

		String header = "";
		if (!topic.equals(""))
			header = "<h2>" + topic + "</h2>";

		setHelpHtml("<html>" + header + "<p>" + helpText + "</p></html>");
	}

	public void setHelpHtml(String helpHtml) {
		body = helpHtml;
		if (isVisible())
			update();
	}

	private void update() {
		view.getBrowser().setText(body);
		view.setText("ReadyShipper Help - " + topic);
	}

	private void setParentShell(Shell parentShell) {
		this.parentShell = parentShell;
	}

	public static void showHelpText(String topic, String helpText) {
		showHelpText(topic, helpText, MainFrame.getShell());
	}

	public static void showHelpText(String topic, String helpText,
			Shell parentShell) {
		HelpController.getInstance().setTopic(topic);
		HelpController.getInstance().setHelpText(helpText);
		HelpController.getInstance().setParentShell(parentShell);
		HelpController.getInstance().setVisible(true);
	}
}
