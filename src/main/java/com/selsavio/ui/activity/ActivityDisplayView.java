package com.selsavio.ui.activity;

import com.selsavio.ui.Colors;
import com.selsavio.util.MemoryEfficientLinkedBlockingQueue;
import com.selsavio.util.gui.SGuiUtil;

import java.util.Iterator;
import java.util.Vector;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class ActivityDisplayView extends Canvas {
	
	private static Logger log = Logger.getLogger(ActivityDisplayView.class);
	
	/** gif loader for the progress animation */
	private ImageLoader progressLoader;
	
	/** keep track of what frame is active */
	private int progressFrame = 0;
	
	/** the image for one frame of the progress animation */
	private Image progressFrameImage = null;
	
	/** graphics context for progressFrameImage */
	private GC progressGC = null;
	
	/** a transient storage for a single frame used for building up a full progressFrameImage */
	private Image progressTmpImage;
	
	/** the maximum amount of ActivityIcons displayed at one time */
	private final int MAX_ICONS = 4;
	
	/** 
	 * The activities taken from the manager's queue that are currently shown. Once
	 * an activity has finished fading out, it is removed. 
	 */
	private final Vector<ActivityHandle> currentActivities = new Vector<ActivityHandle>(4);
	
	/** the font used for drawing the header */
	private Font activityFont = null;
	
	/**
	 * Constructor.
	 */
	public ActivityDisplayView(Composite parent, int flags) {
		// Double buffering avoids flicker, since the update thread asks for a full redraw every
		// SLEEP_TIME while activities are shown.
		super(parent, flags|SWT.DOUBLE_BUFFERED);
		
		activityFont = SGuiUtil.deriveStyledFont(getFont(), SWT.BOLD);
		
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		/* initialize the progress animation */
		progressLoader = new ImageLoader();
		progressLoader.load(getClass().getResourceAsStream("/com/selsavio/images/icons/Progress.gif"));
		// Sized to the GIF's logical screen, not to one frame, because frames can be smaller and
		// sit at an x/y offset. Each frame is painted over the last one on this image.
		progressFrameImage = new Image(getDisplay(), progressLoader.logicalScreenWidth, progressLoader.logicalScreenHeight);
		progressGC = new GC(progressFrameImage);
		progressGC.setAdvanced(true);
		progressGC.setTransform(null);
		progressGC.setForegroundPattern(null);
		// The fill gives transparent parts of the animation the sidebar colour.
		progressGC.setAlpha(progressLoader.data[0].alpha);
		progressGC.setBackground(Colors.getInstance().SIDEBAR_BACK);
		progressGC.fillRectangle(0, 0, progressLoader.logicalScreenWidth, progressLoader.logicalScreenHeight);
		
		// The handler is given by name, so it must match the doRepaint method.
		Callback.add(this, SWT.Paint, this, "doRepaint");
		doAdvanceProgressAnimation();
	}
	
	public void dispose() {
		if (activityFont != null)
			activityFont.dispose();
		super.dispose();
	}
	
	/**
	 * Advances the progress animation by one frame and schedules the next frame.
	 */
	private void doAdvanceProgressAnimation() {
		// The timer reschedules itself forever. This check ends the chain once the widget is
		// disposed.
		if (isDisposed())
			return;
		loadProgressFrame();
		// Wraps to frame 0 after the last frame. GIF delays are in hundredths of a second, so
		// times 10 gives milliseconds: a delay of 8 waits 80 ms.
		progressFrame = (progressFrame == progressLoader.data.length-1) ? 0 : progressFrame + 1;
		getDisplay().timerExec(progressLoader.data[progressFrame].delayTime * 10, new Callback(this, "doAdvanceProgressAnimation"));
	}
	
	/**
	 * Loads and draws the current progress animation frame.
	 */
	private void loadProgressFrame() {
		// Frees the previous frame image before making a new one.
		if (progressTmpImage != null) {
			progressTmpImage.dispose();
		}
		progressTmpImage = new Image(getDisplay(), progressLoader.data[progressFrame]);
		// Copies the frame to its own x/y offset within the logical screen.
		progressGC.drawImage(progressTmpImage, 0, 0,
				progressLoader.data[progressFrame].width,
				progressLoader.data[progressFrame].height,
				progressLoader.data[progressFrame].x,
				progressLoader.data[progressFrame].y,
				progressLoader.data[progressFrame].width,
				progressLoader.data[progressFrame].height);
		// Only the spinner areas are invalidated, not the whole canvas.
		redrawProgressFrames();
	}
	
	/**
	 * @see org.eclipse.swt.widgets.Canvas#computeSize(int, int, boolean)
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The height is always 160. The width is whatever hint is passed in.
		return new Point(wHint, 160);
	}
	
	/** the amount of time for the activities thread to sleep in between updates */
	private static int SLEEP_TIME = 50;
	
	/**
	 * Starts a thread that listens to the queue in manager and adds items to
	 * currentActivities. On each update, finished activities are removed, the
	 * others are faded one step and the view is redrawn.
	 */
	public void setManager(final ActivityDisplayManager manager) {
		Thread updateThread = new Thread() {
			public void run() {
				setName("ActivityDisplayThread");
				MemoryEfficientLinkedBlockingQueue<ActivityHandle> queue = manager.activitiesQueue;
				while (true) {
					
					/*
					 * Get new activity, if present.
					 */
					try {
						// With nothing shown, take() blocks, so the thread stays idle until an
						// activity arrives. Otherwise it wakes every 50 ms and takes at most one
						// new activity per tick. Interrupts are ignored.
						if (currentActivities.size() == 0) {
							ActivityHandle newActivity = queue.take();
							if (newActivity != null)
								currentActivities.add(newActivity);
						}
						else {
							Thread.sleep(SLEEP_TIME);
							ActivityHandle newActivity = queue.poll();
							if (newActivity != null)
								currentActivities.add(newActivity);
						}
					}
					catch (InterruptedException e) {}
					
					/*
					 * Remove any finished activities, fade others
					 */
					synchronized (currentActivities) {
						// Each tick fades every shown activity one step. At 50 ms and 0.05 per
						// step, a full fade takes 20 ticks, about one second.
						if (currentActivities.size() > 0) {
							
							// remove old, fade others
							Iterator<ActivityHandle> actIter = currentActivities.iterator();
							while (actIter.hasNext()) {
								ActivityHandle ah = actIter.next();
								if (ah.isFinished())
									actIter.remove();
								else
									ah.fade();
							}
							
							// redraw
							if (isDisposed()) break;
							// redraw must run on the UI thread. Disposal is checked again because
							// the widget may be gone before the runnable runs.
							getDisplay().asyncExec(new Runnable() {
								@Override
								public void run() {
									if (!isDisposed())
										redraw();
								}
							});
							
						}
					}
				}
			}
		};
		updateThread.start();
		updateThread.setPriority(Thread.MAX_PRIORITY);
	}
	
	private void doRepaint(Event e) {
		if (isDisposed()) return;
		PaintEvent pe = new PaintEvent(e);
		GC gc = pe.gc;
		gc.setAdvanced(true);
		
		/* draw top border to separate from queue window */
		int rightSide = getBounds().width;
		gc.setForeground(Colors.getInstance().SEPARATOR_COLOR);
		gc.drawLine(0, 0, rightSide, 0);
		
		/* draw title of window */
		String title = "ACTIVITY";
		int titleMarginTop = 8;
		
		gc.setFont(activityFont);
	
		Point titleSize = gc.stringExtent(title);
		gc.setForeground(Colors.getInstance().SIDEBAR_TEXT_BACK);
		// A shadow copy is drawn one pixel lower, then the text is drawn over it with a
		// transparent background.
		gc.drawString(title, rightSide/2-titleSize.x/2, titleMarginTop+1);
		gc.setForeground(Colors.getInstance().SIDEBAR_TEXT);
		gc.drawString(title, rightSide/2-titleSize.x/2, titleMarginTop, true);
		
		// top = 8 + 1 + title height + 8. For example, a 16 px title gives 33.
		int top = titleMarginTop+1+titleSize.y+titleMarginTop;
		
		int width = getSize().x;
		int height = getSize().y;
		
		// Locked because the update thread removes entries from this list.
		synchronized (currentActivities) {
			int y = top;
			for (ActivityHandle activity : currentActivities) {
				
				drawActivity(pe.gc, activity, y, width, height/MAX_ICONS);
				// Each row gets height/MAX_ICONS. A row that is fading out shrinks by
				// amountPresent, so the rows below slide up. For example, height 160 gives 40 per
				// row, and a fade of 0.5 moves the next row down by only 20.
				y = y + (int)((height/MAX_ICONS) * activity.amountPresent());
				
			}
		}
	}
	
	/**
	 * Draws the activity specified. The pane is configured to be 4 activities
	 * per pane. Do not make the height bigger or smaller than height/MAX_ICONS.
	 */
	private void drawActivity(GC gc, ActivityHandle ah, int y, int width, int height) {
		
		// Loaded once per type and kept on the enum constant.
		if (ah.type.icon == null) {
			ah.type.icon = new Image(getDisplay(), getClass().getResourceAsStream(ah.type.iconSource));
		}
		
		Image icon = ah.type.icon;
		
		// Maps fade 0..1 to alpha 0..255. For example, 0.5 gives 127.
		gc.setAlpha((int)(255.0 * ah.fade));
		
		// draw the main icon
		gc.drawImage(icon,
				width/2 - icon.getBounds().width/2 - 7,
				y + height/2 - icon.getBounds().height/2);
		
		// The position is stored so redrawProgressFrames can repaint just these rectangles on each
		// animation frame.
		ah.spinnerBounds = new Rectangle(
				width/2 + progressLoader.logicalScreenWidth/2 + 10,
				y + height/2 + icon.getBounds().height/2 - 10,
				progressLoader.logicalScreenWidth,
				progressLoader.logicalScreenHeight);
		
		// draw the animation, but save the location in the ActivityHandle
		// so that we can go through and redraw it at once
		gc.drawImage(progressFrameImage, ah.spinnerBounds.x, ah.spinnerBounds.y);
		
	}
	
	private void redrawProgressFrames() {
		synchronized (currentActivities) {
			for (ActivityHandle activity : currentActivities) {
				if (activity.spinnerBounds != null) {
					redraw(activity.spinnerBounds.x, activity.spinnerBounds.y,
							activity.spinnerBounds.width,
							activity.spinnerBounds.height, false);
				}
			}
		}
	}
	
}
