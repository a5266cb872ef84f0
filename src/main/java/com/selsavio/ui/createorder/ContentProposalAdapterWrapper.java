/*
 * Wraps a JFace ContentProposalAdapter on a text control and adds Tab handling that moves focus to
 * a given next control. The Tab listener is registered on the control before the adapter is
 * created, so it runs ahead of any listeners the adapter adds. The public methods forward to the
 * adapter and may be used only after construction.
 */
package com.selsavio.ui.createorder;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ContentProposalAdapterWrapper {
	
	ContentProposalAdapter adapter;
	
	public ContentProposalAdapterWrapper(final Control control, final Control nextControl, IControlContentAdapter controlContentAdapter,
			IContentProposalProvider proposalProvider, KeyStroke keyStroke, char[] autoActivationCharacters) {
		
		Listener listener = new Listener() {

			public void handleEvent(Event e) {
				// Tab forces focus onto nextControl, and the event's type is changed to
				// SWT.Traverse for listeners that run after this one.
				if (e.keyCode == SWT.TAB) {
					nextControl.forceFocus();      // focus out of the text field
					e.type = SWT.Traverse;
				}
			}
			
		};
		
		// The same listener is attached to both KeyDown and Traverse, so Tab is handled whichever
		// of the two events arrives.
		control.addListener(SWT.KeyDown, listener);
		control.addListener(SWT.Traverse, listener);
		
		adapter = new ContentProposalAdapter(control, controlContentAdapter,
				proposalProvider, keyStroke, autoActivationCharacters);
	}
	
	public void addContentProposalListener(IContentProposalListener listener) {
		adapter.addContentProposalListener(listener);
	}

	public void setProposalAcceptanceStyle(int acceptance) {
		adapter.setProposalAcceptanceStyle(acceptance);
	}

	public void setEnabled(boolean enabled) {
		adapter.setEnabled(enabled);
	}
	
}
