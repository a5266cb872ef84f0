/*
 * Turns text containing HTML-style anchor tags into plain text with clickable links. setText
 * strips each anchor down to its visible content through toPlainTextWithHyperlinks, keeps the link
 * offsets in plainText, and styles those ranges dark blue and underlined. Mouse-move and mouse-up
 * listeners map the pointer to a character offset, check for a style range there, and look the
 * offset up in plainText to switch the cursor or open the URL through Native.openURL. Focus and
 * selection are pushed away so the widget behaves like a label.
 */
package com.selsavio.ui;

import com.selsavio.util.Native;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class RSLink extends StyledText {

	/**
	 * Result of the last setText; every link lookup reads its offsets, which index into the
	 * stripped text shown in the widget.
	 */
	private PlainTextWithHyperlinks plainText;
	/**
	 * Both cursors are created once in onMouseMoveUpdateCursor and reused on every move.
	 */
	private Cursor handCursor;
	private Cursor arrowCursor;

	public RSLink(Composite parent, int style) {
		super(parent, style);
		wireEvents();
	}
	
	private void wireEvents() {
		// Callback invokes suppressFocusHandler by name, so that method must keep its name and
		// signature.
		Callback.add(this, SWT.FocusIn, this, "suppressFocusHandler");
		suppressSelection();
		onMouseMoveUpdateCursor();
		onMouseClickOpenLink();
	}

	public void suppressFocusHandler(Event event) {
		// Posted to run later instead of inside the FocusIn handler, so the focus change completes
		// first and the widget then hands focus straight to its parent.
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				getParent().forceFocus();
			}
		});
	}
	
	private void suppressSelection() {
		addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// event.x and event.y are the start and end of the new selection; it is collapsed
				// to an empty selection at whichever end the caret is on, e.g. caret 8 with
				// selection 3..8 leaves the caret at 8 with nothing selected.
				int offset = RSLink.this.getCaretOffset();
				if (offset == event.x) {
					RSLink.this.setSelection(event.x, event.x);
				} else {
					RSLink.this.setSelection(event.y, event.y);
				}
			}
		});
	}
	
	private void onMouseClickOpenLink() {
		addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
				try {
					// getOffsetAtLocation throws IllegalArgumentException when the point is not
					// over a character; the catch below turns that into no action.
					int textPostion = getOffsetAtLocation(new Point(event.x, event.y));
					StyleRange styleRangeAtOffset = RSLink.this.getStyleRangeAtOffset(textPostion);
					// The style check filters out plain text quickly; the URL itself still comes
					// from getHyperlinkAt.
					if (styleRangeAtOffset != null) {
						String link = getHyperlinkAt(textPostion);
						if (link != null) {
							Native.openURL(link);
						}
					}
				} catch (IllegalArgumentException e) {
					// ignore
				}
			}

			@Override
			public void mouseDown(MouseEvent e) { }

			@Override
			public void mouseDoubleClick(MouseEvent e) { }
		});
	}

	private void onMouseMoveUpdateCursor() {
		handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
		arrowCursor = new Cursor(getDisplay(), SWT.CURSOR_ARROW);
		addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent event) {
				try {
					int textPostion = getOffsetAtLocation(new Point(event.x, event.y));
					StyleRange styleRangeAtOffset = RSLink.this.getStyleRangeAtOffset(textPostion);
					// Over a styled range with no matching link, the cursor is left as it was.
					if (styleRangeAtOffset != null) {
						String link = getHyperlinkAt(textPostion);
						if (link != null) {
							RSLink.this.setCursor(handCursor);
						}
					} else {
						RSLink.this.setCursor(arrowCursor);
					}
				} catch (IllegalArgumentException e) {
					// The pointer is not over any character, so the arrow is shown.
					RSLink.this.setCursor(arrowCursor);
				}
			}
		});
	}

	@Override
	public void setText(String text) {
		// Links are stripped first, so the widget holds only the visible text and the Hyperlink
		// offsets match it.
		plainText = toPlainTextWithHyperlinks(text);
		super.setText(plainText.stringWithPlainText);
		
		for (Hyperlink l : plainText.links) {
			// Each link gets its own range from its start for the length of its visible content,
			// e.g. start 3 with content here styles offsets 3 to 6.
			StyleRange style = new StyleRange();
			style.start = l.start;
			style.length = l.content.length();
			style.foreground = getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE);
			style.underline = true;
			setStyleRange(style);
		}
	}

	/**
	 * One stripped anchor: start is its offset in the text after all earlier anchors were
	 * stripped, end is start plus the content length, link is the href value and content is the
	 * visible text.
	 */
	public static class Hyperlink {
		public int start;
		public int end;
		public String link;
		public String content;
	}
	
	/**
	 * Result of one findHyperlink pass; when no anchor matches, found is false, link is null and
	 * stringWithPlainText is the input unchanged.
	 */
	public static class HyperlinkResult {
		public Hyperlink link;
		public String stringWithPlainText;
		public boolean found=false;;		
	}
	
	public static class PlainTextWithHyperlinks {
		public ArrayList<Hyperlink> links = new ArrayList<Hyperlink>();
		public String stringWithPlainText;
	}

	/**
	 * XXX scary stuff:
	 * ([^"]+) means any char, until there is " character
	 * [^>]* means any char, until there is > character
	 * [^"]+ means any char, until there is " character
	 */
	public static HyperlinkResult findHyperlink(String s) {
		// Group 1 is the href value and group 2 the visible text; neither may contain a double
		// quote, and tag names match in any case.
		Pattern pattern = Pattern.compile("<a\\s+href=\"([^\"]+)\"[^>]*>([^\"]+)</a>", Pattern.MULTILINE|Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(s);
		HyperlinkResult r = new HyperlinkResult();
		r.stringWithPlainText=s;
		if (matcher.find()) {
			Hyperlink result = new Hyperlink();
			// Example: for Go <a href="x">here</a> now, start is 3, link is x, content is here,
			// end is 7, and the returned text is Go here now.
			result.start = matcher.start();
			result.link = matcher.group(1);
			result.content = matcher.group(2);
			result.end = result.start+result.content.length();
			r.link = result;
			matcher.reset();
			// quoteReplacement makes $ and backslash in the visible text literal instead of being
			// read as group references.
			r.stringWithPlainText = matcher.replaceFirst(Matcher.quoteReplacement(result.content));
			r.found = true;
		}
		return r;
	}

	/**
	 * Returns the stripped text from the last setText.
	 */
	public String getPlaintext() {
		return plainText.stringWithPlainText;
	}
	
	public static PlainTextWithHyperlinks toPlainTextWithHyperlinks(String text) {
		PlainTextWithHyperlinks result = new PlainTextWithHyperlinks();
		HyperlinkResult found;
		// Each pass removes the first remaining anchor, so everything before it is already plain
		// and its start offset holds in the final text; the loop ends when a pass finds no anchor.
		do {
			found = findHyperlink(text);
			if (found.found) {
				result.links.add(found.link);
				text = found.stringWithPlainText;
			}
		} while (found.found);
		result.stringWithPlainText=text;
		return result;
	}

	/**
	 * Returns the href of the first link whose range covers the offset, counting both start and
	 * end as inside, or null when no link does.
	 */
	public String getHyperlinkAt(int textPostion) {
		for (Hyperlink l : plainText.links) {
			if (l.start<=textPostion && textPostion<=l.end) {
				return l.link;
			}
		}
		return null;
	}
}
