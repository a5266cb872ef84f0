/*
 * Draws one centred line of status text with an etched look. `setText` stores the text and asks
 * for a repaint, and the `doRepaint` paint listener draws it.
 */
package com.selsavio.ui;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class StatusBarComposite extends Composite {
	
	private String statusText = "";
	
	public StatusBarComposite(Composite parent, int style) {
		super(parent, style);
		
		Callback.add(this, SWT.Paint, this, "doRepaint");
	}
	
    /**
     * This empty override lets SWT allow `Composite` to be subclassed.
     */
    protected void checkSubclass() {
    }
    
    public void setText(String text) {
    	// A null value becomes an empty string, so `stringExtent` and `drawString` always receive
    	// a string.
    	statusText = (text == null) ? "" : text;
    	redraw();
    }
    
    private void doRepaint(Event e) {
    	if (isDisposed())
    		return;
    	
    	PaintEvent pe = new PaintEvent(e);
		GC gc = pe.gc;
		gc.setAdvanced(true);
		
		// Text reverse-etch procedure
		int height = getClientArea().height;
		int width = getClientArea().width;
		String title = statusText;
		Point titleSize = gc.stringExtent(title);
		// The text's top is placed so the string is vertically centred in the client area.
		int top = ((height / 2) - titleSize.y / 2);
		
		gc.setForeground(Colors.getInstance().SIDEBAR_TEXT_BACK);
		// A shadow copy is drawn one pixel lower in `SIDEBAR_TEXT_BACK`, then the normal copy is
		// drawn on top of it. The transparent flag keeps the background showing through.
		gc.drawString(title, (width / 2) - titleSize.x / 2, top + 1, true);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		gc.drawString(title, (width / 2) - titleSize.x / 2, top, true);
    }
}
