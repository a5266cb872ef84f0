/*
 * A fixed-layout message dialog with an OK button, plus a "Don't show this message again" box when
 * a preference name is given. The user's choice is stored through Preferences. The constructor
 * reads that preference first: if it is "true", it marks the dialog disabled and builds no
 * widgets, and setVisible then never shows it. Callers construct it and call setVisible(true); OK
 * hides it and, if the box is ticked, records the opt-out.
 */
package com.selsavio.util.gui;

import com.selsavio.base.MainFrame;
import com.selsavio.config.Preferences;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Simple dialog implementation allow disabling by user from future use.
 */
public class SDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	
	private SButton okButton;
	private SCheckBox disableForever;
	/**
	 * Only the constructor sets this. When it is true, okButton and the other widgets stay null,
	 * which is why setVisible checks it before touching okButton.
	 */
	private boolean disabled;
	
	/**
	 * Create simple dialog unless it was disabled by the user.
	 * @param parent Parent container
	 * @param title Title of the dialog
	 * @param message Message of the dialog
	 * @param disableName Option name in preference
	 */
	public SDialog(Container parent, String title, String message, final String disableName) {
		// A null name means the dialog cannot be switched off and gets no checkbox.
		if (disableName!=null) {
			final String opt = Preferences.getInstance().getDialogOption(disableName);
			// Only the exact string "true" disables the dialog; null or any other value lets it
			// show.
			if (opt!=null && opt.equals("true")) {
				disabled = true;
				return;
			}
		}
		// 300 by 150, plus 20 for the checkbox row; the pack call at the end then resizes to the
		// content's preferred size.
		setSize(new Dimension(300, 150 + (disableName!=null?20:0)));
		setResizable(false);
		setTitle(title);

		JPanel content = new JPanel();
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		setLocationRelativeTo(this);

		// A read-only text pane is used so long messages wrap instead of being cut off.
		JTextPane messageLabel = new JTextPane();
		messageLabel.setFont(MainFrame.DEFAULT_FONT);
		messageLabel.setBackground(null);
		messageLabel.setEditable(false);
		messageLabel.setText(message);
		content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
		content.add(messageLabel);
		if (disableName!=null) {
			disableForever = new SCheckBox("Don't show this message again");
			Box hBox = Box.createHorizontalBox();
			hBox.add(disableForever);
			hBox.add(Box.createGlue());
			content.add(hBox);
		}
		okButton = new SButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				// disableForever is null when no name was given, so the preference is written only
				// when the box exists and is ticked, after the dialog is hidden.
				if (disableForever!=null && disableForever.isSelected()) {
					Preferences.getInstance().setDialogOption(disableName, "true");
				}
			}
		});
		Box hBox = Box.createHorizontalBox();
		// Glue on both sides centres the OK button.
		hBox.add(Box.createGlue());
		hBox.add(okButton);
		hBox.add(Box.createGlue());
		content.add(hBox);
		
		getContentPane().add(content);
		pack();
	}

	public void setVisible(boolean state)
	{
		// A disabled dialog is forced hidden whatever state is asked for.
		if (disabled) {
			super.setVisible(false);
			return;
		}
		
		super.setVisible(state);		
		if (state) {
			// Puts keyboard focus on OK each time the dialog is shown.
			okButton.requestFocusInWindow();
		}
	}

}
