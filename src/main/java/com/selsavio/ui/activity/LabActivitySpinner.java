package com.selsavio.ui.activity;

import com.selsavio.base.SwtThread;
import com.selsavio.ui.Colors;
import com.selsavio.util.gui.SGuiUtil;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Test shell that draws the progress spinner animation.
 */
public class LabActivitySpinner extends Shell {
	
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
	
	/**
	 * Constructor.
	 */
	public LabActivitySpinner(Composite parent, int flags) {
		// parent is not used. This is always a top-level shell on the default display.
		super(Display.getDefault(), flags);
		setLayout(new GridLayout());
		
		/* initialize the progress animation */
		progressLoader = new ImageLoader();
		progressLoader.load(getClass().getResourceAsStream("/com/selsavio/images/icons/Progress.gif"));
		progressFrameImage = new Image(getDisplay(), progressLoader.logicalScreenWidth, progressLoader.logicalScreenHeight);
		progressGC = new GC(progressFrameImage);
		progressGC.setAdvanced(true);
		progressGC.setTransform(null);
		progressGC.setForegroundPattern(null);
		progressGC.setAlpha(progressLoader.data[0].alpha);
		progressGC.setBackground(Colors.getInstance().SIDEBAR_BACK);
		progressGC.fillRectangle(0, 0, progressLoader.logicalScreenWidth, progressLoader.logicalScreenHeight);
		
		Callback.add(this, SWT.Paint, this, "doRepaint");
		doAdvanceProgressAnimation();
		
		setSize(100, 100);
		setVisible(true);
	}

	/**
	 * SWT throws when a Shell is subclassed unless checkSubclass is overridden.
	 */
	protected void checkSubclass() {
		// disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Advances the progress animation by one frame and schedules the next frame.
	 */
	private void doAdvanceProgressAnimation() {
		if (isDisposed())
			return;
		loadProgressFrame();
		progressFrame = (progressFrame == progressLoader.data.length-1) ? 0 : progressFrame + 1;
		// Same timing as the view: the GIF delay is in hundredths of a second, and times 10 gives
		// milliseconds.
		getDisplay().timerExec(progressLoader.data[progressFrame].delayTime * 10, new Callback(this, "doAdvanceProgressAnimation"));
	}
	
	/**
	 * Loads and draws the current progress animation frame.
	 */
	private synchronized void loadProgressFrame() {
		if (progressTmpImage != null) {
			progressTmpImage.dispose();
		}
		progressTmpImage = new Image(getDisplay(), progressLoader.data[progressFrame]);
		// Draws the frame at its offset on the composite image. Unlike the view, this repaints the
		// whole shell.
		progressGC.drawImage(progressTmpImage, progressLoader.data[progressFrame].x, progressLoader.data[progressFrame].y);
		redraw();
	}
	
	/**
	 * Draws the widget.
	 * @param e
	 */
	private void doRepaint(Event e) {
		if (isDisposed()) return;
		PaintEvent pe = new PaintEvent(e);
		GC gc = pe.gc;
		gc.setAdvanced(true);
	
		// The clipping width minus 1 is the rightmost pixel column of the area being painted.
		int rightSide = gc.getClipping().width - 1;
	
		/* draw top border to separate from queue window */
		gc.setForeground(Colors.getInstance().SEPARATOR_COLOR);
		gc.drawLine(0, 0, rightSide, 0);
	
		/* draw title of window */
		String title = "ACTIVITY";
		int titleMarginTop = 8;
		
		Point titleSize = gc.stringExtent(title);
		
		gc.setFont(SGuiUtil.deriveStyledFont(getFont(), SWT.BOLD));
		gc.setForeground(Colors.getInstance().SIDEBAR_TEXT_BACK);
		gc.drawString(title, rightSide/2-titleSize.x/2, titleMarginTop+1);
		gc.setForeground(Colors.getInstance().SIDEBAR_TEXT);
		gc.drawString(title, rightSide/2-titleSize.x/2, titleMarginTop, true);
		
		// Same layout as the view: two margins, one pixel of shadow and the title height.
		int top = titleMarginTop+1+titleSize.y+titleMarginTop;
		
		int width = getSize().x;
		int height = getSize().y;
		
		// The composite frame is drawn twice, at the origin and to the right of centre below the
		// title.
		gc.drawImage(progressFrameImage, 0, 0);
		gc.drawImage(progressFrameImage, width/2 + progressLoader.logicalScreenWidth/2 + 10, top + 10);
	}
	
	public static void main(String[] args) {
		SwtThread.launchInDebugEnvironment(new Runnable() {
			public void run() {
				LabActivitySpinner sh = new LabActivitySpinner(null, SWT.SHELL_TRIM);
				// Closing the shell is routed to dispose. System.exit runs once blockUntilDisposed
				// returns.
				Callback.add(sh, SWT.Close, sh, "dispose");
				SwtThread.blockUntilDisposed(sh);
				System.exit(0);
			}
		});
	}

}
