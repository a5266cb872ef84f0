/*
 * Draws a header strip with a three-image background (left logo, stretched center, right cap) and
 * a grey bottom line, plus a wrapped text message in a scrolled area and a row of brand images at
 * the bottom right. The background is rebuilt on every resize through drawBackgroundImage. Most
 * widget state lives in static fields, so the static setMessage acts on the widgets of the most
 * recently built instance. A HeaderComposite must therefore exist before setMessage is called.
 * setMessage sizes the text to its content and resets the SmoothScroller, and dispose stops that
 * scroller through finish.
 */
package com.selsavio.ui;

import com.selsavio.registration.KeyHandler;
import com.selsavio.util.Native;
import com.selsavio.util.gui.SGuiUtil;

import java.util.ArrayList;
import java.util.List;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class HeaderComposite extends Canvas {

	/**
	 * Extra pixels between text lines, used both when measuring the three-line height and by the
	 * message widget, so the measured height matches what is drawn.
	 */
	private static int lineSpacing = 1;

	private static Shell shell;

	private static Image backgroundLogo;
	private static Image backgroundCenter;
	private static Image backgroundRight;

	private static RSLink messageText;
	private final Composite rightImagesPanel;
	private final List<Label> brands;
	private static SmoothScroller smoothScroller;
	private static ScrolledComposite scrolledText;
	private static Font font;

	/**
	 * Fixed width of the message; the text wraps to it, and setMessage measures the height from
	 * the wrapped result.
	 */
	private static int messageTextWidth = 325;
	/**
	 * Visible height of the message window, three lines tall; any content taller than this lies
	 * outside the ScrolledComposite's view.
	 */
	private static int messageTextHeight;

	public HeaderComposite(Shell parent) {
		super(parent, SWT.NONE);
		shell = parent;
		// Mac gets a 12-point font and other platforms 10-point; the font must be set before
		// heightOf3LinesText measures with it.
		font = Native.isMac() ? new Font(shell.getDisplay(), "Arial", 12, 0)
				: new Font(shell.getDisplay(), "Arial", 10, 0);
		messageTextHeight = heightOf3LinesText();

		setBackgroundMode(SWT.INHERIT_FORCE);

		// The pro logo is used only when a ReadyShipper key exists and its code equals "A1 pro";
		// otherwise, including when readyShipper is null, the express logo is used.
		backgroundLogo = KeyHandler.getInstance().readyShipper != null
				&& KeyHandler.getInstance().readyShipper.getCode()
						.equals("A1 pro")
				? SGuiUtil
						.readSWTImageFromJar("/com/selsavio/images/header/readyshipper-header-logo-pro.png")
				: SGuiUtil
						.readSWTImageFromJar("/com/selsavio/images/header/readyshipper-header-logo-express.png");
		backgroundCenter = SGuiUtil
				.readSWTImageFromJar("/com/selsavio/images/header/readyshipper-header-center.png");
		backgroundRight = SGuiUtil
				.readSWTImageFromJar("/com/selsavio/images/header/readyshipper-header-right.png");
		setBackground(Colors.getInstance().SHELL_BACKGROUND);

		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 0;
		formLayout.marginHeight = 0;
		formLayout.spacing = 0;
		setLayout(formLayout);

		brands = new ArrayList<Label>();
		// Brand labels go into this panel, which is pinned 10 pixels in from the right and bottom
		// edges; RowLayout places them 10 pixels apart.
		rightImagesPanel = new Composite(this, SWT.NONE);
		rightImagesPanel.setSize(1, 1);
		FormData fd3 = new FormData();
		fd3.right = new FormAttachment(100, -10);
		fd3.bottom = new FormAttachment(100, -10);
		rightImagesPanel.setLayoutData(fd3);
		RowLayout rl = new RowLayout(SWT.HORIZONTAL);
		rl.marginWidth = 0;
		rl.marginHeight = 0;
		rl.spacing = 10;
		rightImagesPanel.setLayout(rl);

		scrolledText = new ScrolledComposite(this, SWT.NO_BACKGROUND);
		scrolledText.setAlwaysShowScrollBars(false);
		scrolledText.setBackgroundMode(SWT.INHERIT_FORCE);
		FormData data = new FormData(messageTextWidth, messageTextHeight);
		// Centers the message in a 70-pixel band measured up from the bottom: with a 39-pixel text
		// height, the offset is -((70-39)/2) = -15.
		data.bottom = new FormAttachment(100,
				-((70 - messageTextHeight) / 2));
		// Keeps the message 5 pixels left of the brand panel, so it moves left as brands are
		// added.
		data.right = new FormAttachment(rightImagesPanel, -5);
		scrolledText.setLayoutData(data);

		messageText = new RSLink(scrolledText, SWT.NO_BACKGROUND | SWT.WRAP);
		// Height stays SWT.DEFAULT until setMessage sets a measured height.
		messageText.setSize(messageTextWidth, SWT.DEFAULT);
		messageText.setForeground(new Color(shell.getDisplay(), 0x33, 0x33, 0x33));
		messageText.setFont(font);
		messageText.setLineSpacing(lineSpacing);
		messageText.setBackgroundMode(SWT.INHERIT_FORCE);
		messageText.setEditable(false);

		scrolledText.setContent(messageText);

		// The background is a bitmap sized to the current bounds, so it has to be redrawn whenever
		// the header is resized.
		Callback.add(this, SWT.Resize, this, "drawBackgroundImage");

		smoothScroller = new SmoothScroller(scrolledText);
		smoothScroller.rotateFoverer();
	}

	/**
	 * Lays out a single "M" with the header font and spacing to get one line's height, then
	 * triples it; for example, a 13-pixel line gives 39. The TextLayout is disposed because it
	 * holds native resources.
	 */
	private int heightOf3LinesText() {
		TextLayout tl = new TextLayout(getDisplay());
		tl.setFont(font);
		tl.setSpacing(lineSpacing);
		tl.setText("M");
		int height = tl.getBounds().height;
		tl.dispose();
		return height * 3;
	}

	public void drawBackgroundImage() {
		// Disposes the previous background before replacing it, so repeated resizes do not keep
		// old images alive.
		if (getBackgroundImage() != null && !getBackgroundImage().isDisposed())
			getBackgroundImage().dispose();

		Display display = shell.getDisplay();
		int width = getBounds().width;
		int height = getBounds().height;

		// The image matches the current bounds; drawThreePartImage reads the size back from the GC
		// clipping, which covers the whole new image.
		Image img = new Image(display, new Rectangle(0, 0, width, height));
		GC gc = new GC(img);
		drawThreePartImage(gc, backgroundLogo, backgroundCenter, backgroundRight);

		Color bottomDividerColor = new Color(display, 0x96, 0x96, 0x96);
		gc.setForeground(bottomDividerColor);
		// The rectangle's top edge lies on the last row and its other edges fall outside the
		// image, so only a one-pixel divider along the bottom shows.
		gc.drawRectangle(-1, height-1, width+1, height-1);

		// The GC and color are disposed after the image is set; the image itself stays as the
		// background until the next resize disposes it.
		setBackgroundImage(img);
		gc.dispose();
		bottomDividerColor.dispose();
	}

	/**
	 * Draws the left and right images at natural size at the edges and stretches the center image
	 * over the gap. At 800 pixels wide with a 200-pixel left image and a 150-pixel right image,
	 * the center fills x 200 to 650, 450 wide. A null image is skipped, and its side counts as
	 * zero width.
	 */
	public void drawThreePartImage(GC gc, Image leftImage, Image centerImage, Image rightImage) {
		int width = gc.getClipping().width;
		int height = gc.getClipping().height;

		int left = 0;
		int right = width;

		if (leftImage != null) {
			left = leftImage.getBounds().width;
			gc.drawImage(leftImage, 0, 0);
		}
		if (rightImage != null) {
			right = width - rightImage.getBounds().width;
			gc.drawImage(rightImage, right, 0);
		}

		if (centerImage != null) {
			// Math.max keeps the destination width at least 1 when the edge images touch or
			// overlap on a narrow header.
			gc.drawImage(centerImage, 0, 0, centerImage.getBounds().width, centerImage.getBounds().height, left, 0, Math.max(1, right-left), height);
		}
	}

	/**
	 * Disposes every label, empties the list, then lays out all descendants again so the message
	 * moves back to the right.
	 */
	public void clearAllBrands() {
		for (Label brand : brands) {
			brand.setVisible(false);
			brand.dispose();
		}
		brands.clear();
		layout(true, true);
	}

	/**
	 * The label is a child of rightImagesPanel. This class only shows the image and never disposes
	 * it, so the caller keeps ownership.
	 */
	public void addBrandImage(Image image) {
		Label brandLabel = new Label(rightImagesPanel, SWT.NONE);
		brandLabel.setImage(image);
		brands.add(brandLabel);
		layout(true, true);
	}

	@SuppressWarnings({ "unchecked", "unused" })
	private void doLink(Event e) {
		Native.openURL(e.text);
	}

	/**
	 * Runs the update on the UI thread with syncExec, so any thread may call it, and it returns
	 * only after the update is done. It returns at once if the shell is disposed. Null and empty
	 * messages both show empty text.
	 */
	public static void setMessage(final String message) {
		if (shell.isDisposed()) {
			return;
		}
		shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				if (message != null && !"".equals(message)) {
					messageText.setVisible(true);
					messageText.setText(message);
				} else {
					messageText.setVisible(true);
					messageText.setText("");
				}
				// The height comes from the wrapped bounds of the first through last character,
				// and is 0 for empty text. The width stays fixed so the wrapping does not change.
				int height = messageText.getText().length() > 0 ? messageText.getTextBounds(0, messageText.getText().length()-1).height : 0;
				messageText.setSize(messageTextWidth, height);
				smoothScroller.reset();
			}
		});
	}

	/**
	 * Standalone demo: a resizable shell with the header across the top, and buttons to add a
	 * sample brand image, clear the brands, or switch between two sample messages and an empty
	 * one.
	 */
	public static void main(String[] args) {
		try {
			final Display display = Display.getDefault();
			Shell shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);

			shell.setMinimumSize(new Point(600, 200));
			FormLayout fl = new FormLayout();
			fl.marginHeight = 0;
			fl.marginWidth = 0;
			fl.spacing = 0;
			shell.setLayout(fl);

			final HeaderComposite header = new HeaderComposite(shell);
			header.setSampleText1();
			FormData fd = new FormData();
			fd.top = new FormAttachment(0);
			fd.left = new FormAttachment(0);
			fd.right = new FormAttachment(100);
			fd.height = 56;
			header.setLayoutData(fd);

			Button addBrandmarkButton = new Button(shell, SWT.PUSH);
			addBrandmarkButton.setText("Add one more brandmark");
			FormData fd2 = new FormData();
			fd2.top = new FormAttachment(header, 10);
			fd2.right = new FormAttachment(100, -5);
			addBrandmarkButton.setLayoutData(fd2);

			Button clearBrandmarksButton = new Button(shell, SWT.PUSH);
			clearBrandmarksButton.setText("Clear brandmarks");
			FormData fd3 = new FormData();
			fd3.top = new FormAttachment(addBrandmarkButton, 5);
			fd3.right = new FormAttachment(100, -5);
			clearBrandmarksButton.setLayoutData(fd3);

			Button text1 = new Button(shell, SWT.PUSH);
			text1.setText("Sample Text 1");
			FormData fd4 = new FormData();
			fd4.top = new FormAttachment(clearBrandmarksButton, 5);
			fd4.right = new FormAttachment(100, -5);
			text1.setLayoutData(fd4);

			Button text2 = new Button(shell, SWT.PUSH);
			text2.setText("Sample Text 2");
			FormData fd5 = new FormData();
			fd5.top = new FormAttachment(text1, 5);
			fd5.right = new FormAttachment(100, -5);
			text2.setLayoutData(fd5);

			Button text3 = new Button(shell, SWT.PUSH);
			text3.setText("Empty Text");
			FormData fd6 = new FormData();
			fd6.top = new FormAttachment(text2, 5);
			fd6.right = new FormAttachment(100, -5);
			text3.setLayoutData(fd6);

			Runnable addBrandmark = new Runnable() {
				@Override
				public void run() {
					header.addBrandImage(SGuiUtil.readSWTImageFromJar("/com/selsavio/plugins/modules/upsonline/UPSLogoTM40.png"));
				}
			};
			Runnable clearBrandmarks = new Runnable() {
				@Override
				public void run() {
					header.clearAllBrands();
				}
			};
			Callback.add(addBrandmarkButton, SWT.Selection, addBrandmark, "run");
			Callback.add(clearBrandmarksButton, SWT.Selection, clearBrandmarks, "run");
			Callback.add(text1, SWT.Selection, header, "setSampleText1");
			Callback.add(text2, SWT.Selection, header, "setSampleText2");
			Callback.add(text3, SWT.Selection, header, "setEmptyText");

			shell.open();
			shell.setSize(800, 400);
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSampleText1() {
		setMessage("Checkout the latest news at <a href=\"http://news.example\">http://news.example</a>. You want shipping software that's easy and reliable. But more than that, you want a complete shipping software solution that's ready to install, import and ship your orders today! The new ReadyShipper 4.3.1 gives you the tools to import, organize and ship your orders with ease. Create standard 4 x 6 shipping labels instantly, or produce all-in-one packing lists and labels for enterprise level efficiency. If you are one of the many who cut and paste your order information, or has multiple processes just to create your shipping labels, then look to ReadyShipper.");
	}

	public void setSampleText2() {
		setMessage("UPS, the UPS Shield trademark, the UPS Ready mark, the UPS OnLine Tools mark and the Color Brown are trademarks of United Parcel Service of America, Inc. All Rights Reserved.");
	}

	public void setEmptyText() {
		setMessage("");
	}

	@Override
	public void dispose() {
		finish();
		super.dispose();
	}

	// explicitly stops the scroller's thread
	public void finish() {
		smoothScroller.finish();
	}
}
