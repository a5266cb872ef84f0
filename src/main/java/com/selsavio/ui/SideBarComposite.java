/*
 * Lays out the sidebar in a single column without margins on the sidebar background colour, with
 * the button strip at the top and the activity display pinned to the bottom. It listens for its
 * own Paint events to draw a one-pixel separator along its right edge and widens its computed size
 * by that pixel.
 */
package com.selsavio.ui;

import com.selsavio.ui.activity.ActivityDisplayManager;
import com.selsavio.ui.activity.ActivityDisplayView;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Swt Composite that contains both the sidebar buttons and the activity
 * display.
 */
public class SideBarComposite extends Composite {
	
	// Constants
	public static final int WIDTH = 100;
	
	public SideBarComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginLeft = 0;
		setLayout(gridLayout);
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		setBackground(Colors.getInstance().SIDEBAR_BACK);
		
		/*
		 * Top sidebar buttons
		 */
		ButtonComposite buttons = new ButtonComposite(this, SWT.NONE);
		// The buttons cell grabs the extra vertical space, which pushes the activity view to the
		// bottom of the column.
		GridData buttonsData = new GridData(SWT.CENTER, SWT.TOP, false, true);
		buttons.setLayoutData(buttonsData);
		
		ActivityDisplayView activity = new ActivityDisplayView(this, SWT.NONE);
		activity.setManager(ActivityDisplayManager.getInstance());
		// Hints size the activity view to WIDTH by 80 pixels, and it does not grab extra space.
		GridData activityData = new GridData(SWT.LEFT, SWT.BOTTOM, false, false);
		activityData.widthHint = WIDTH;
		activityData.heightHint = 80;
		activity.setLayoutData(activityData);
		
		Callback.add(this, SWT.Paint, this, "doRepaint");
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point defSize = super.computeSize(wHint, hHint, changed);
		// The extra pixel of width leaves room for the separator drawn in doRepaint.
		defSize.x++;
		return defSize;
	}
	
	/**
	 * Called by name through Callback on each Paint; the line is drawn at x = width - 1, e.g. x
	 * 100 for a sidebar 101 pixels wide.
	 */
	public void doRepaint(Event event) {
		if (isDisposed()) return;
		PaintEvent paintEvent = new PaintEvent(event);
		GC gc = paintEvent.gc;
		int rightSide = getBounds().width-1;
		gc.setForeground(Colors.getInstance().SEPARATOR_COLOR);
		gc.drawLine(rightSide, 0, rightSide, getBounds().height);
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
}
