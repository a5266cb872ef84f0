/*
 * Static helpers for the SWT and Swing UI: load images from classpath resources or disk, derive
 * fonts, pick combo items and table columns, and make widgets remember their state between runs.
 * The remember overloads share one pattern. Each reads a map from Preferences keyed by a
 * caller-chosen name, restores the saved value if there is one, then attaches a listener that
 * writes the current value to the map and the map to Preferences on every change. forgetShell
 * drops a window's entry, so the next remember call leaves that shell where it is.
 */
package com.selsavio.util.gui;

import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.util.SUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.swing.ImageIcon;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

@SuppressWarnings("unused")
public class SGuiUtil {

	public static ImageIcon readImageFromJar(final Class className,
			final String filename) {
		InputStream in = null;
		byte[] res = null;
		try {
			in = className.getResourceAsStream(filename);
			final ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// Copies the resource into memory one byte at a time until read returns −1.
			int ret = in.read();
			while (ret >= 0) {
				bout.write(ret);
				ret = in.read();
			}
			res = bout.toByteArray();
		} catch (Exception e) {}
		return new ImageIcon(res);
	}

	public static Image readSWTImageFromJar(Class className, String filename) {
		byte imageData[] = SUtility.readFileFromJar(className, filename);
		// Null when the resource cannot be read; createSWTImageFromBytes may also return null.
		if (imageData == null)
			return null;
		return createSWTImageFromBytes(imageData);
	}

	public static Image readSWTImageFromDisk(String filename) {
		byte imageData[];
		try {
			imageData = SUtility.readFileFromDisk(filename);
			if (imageData == null)
				return null;
			return createSWTImageFromBytes(imageData);
		} catch (Exception e) {
		}
		return null;
	}

	public static Image createSWTImageFromBytes(byte imageData[]) {
		Image image = null;
		try {
			// SWT detects the format from the stream; any failure returns null. The Image holds
			// native resources, so the caller disposes it.
			image = new Image(Display.getDefault(), new ByteArrayInputStream(
					imageData));
		} catch (Exception e) {}
		return image;
	}

	public static Image readSWTImageFromJar(final String filename) {
		return readSWTImageFromJar(SGuiUtil.class, filename);
	}

	public static Font deriveScaledFont(Font font, int difference) {
		FontData fontData[] = font.getFontData();
		for (int i = 0; i < fontData.length; i++)
			fontData[i].setHeight(fontData[i].getHeight() + difference);
		return new Font(font.getDevice(), fontData);
	}

	public static Font deriveStyledFont(Font font, int style) {
		FontData fontData[] = font.getFontData();
		for (int i = 0; i < fontData.length; i++)
			fontData[i].setStyle(style);
		return new Font(font.getDevice(), fontData);
	}

	public static synchronized void remember(final String name, Combo combo) {
		@SuppressWarnings("unchecked")
		final HashMap<String, Integer> comboMap = (HashMap<String, Integer>) Preferences
				.getInstance().getValue(RegistryKey.COMBO_MEMORY);
		if (comboMap.containsKey(name)) {
			int i = ((Integer) comboMap.get(name)).intValue();
			// The saved index is applied only if it lies in 0..itemCount−1, so the combo must be
			// filled first; a saved 3 with two items selects nothing.
			if (i >= 0 && i < combo.getItemCount()) {
				combo.select(i);
			}
		}
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Re-reads the map on every selection and writes the whole map back.
				HashMap<String, Integer> comboMap = (HashMap<String, Integer>) Preferences
						.getInstance().getValue(RegistryKey.COMBO_MEMORY);
				comboMap.put(name, ((Combo) event.getSource())
						.getSelectionIndex());
				Preferences.getInstance().setValue(RegistryKey.COMBO_MEMORY,
						comboMap);
			}
		});
	}
	
	public static void remember(final String name, TableColumn column) {
		@SuppressWarnings("unchecked")
		final HashMap<String, Integer> columnMap = (HashMap<String, Integer>) Preferences
				.getInstance().getValue(RegistryKey.COLUMN_MEMORY);
		if (columnMap.containsKey(name)) {
			int i = columnMap.get(name);
			// The saved width is applied without a range check; every later resize stores the new
			// width.
			column.setWidth(i);
		}
		column.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent event) {
				HashMap<String, Integer> columnMap = (HashMap<String, Integer>) Preferences
						.getInstance().getValue(RegistryKey.COLUMN_MEMORY);
				columnMap.put(name, ((TableColumn) event.getSource()).getWidth());
				Preferences.getInstance().setValue(RegistryKey.COLUMN_MEMORY,
						columnMap);
			}
		});
	}

	/**
	 * Remember shell settings (the restored settings will be the location and
	 * the size if the shell is resizable, else the location only; nothing is
	 * restored if the saved bounds do not fit on the display)
	 * @param name
	 *            Window identifier
	 * @param shell
	 *            Shell of the window
	 */
	public static void remember(final String name, final Shell shell) {
		HashMap<String, Integer[]> windowMap = (HashMap<String, Integer[]>) Preferences
				.get(RegistryKey.WINDOW_MEMORY);
		if (windowMap.containsKey(name)) {
			Integer[] windowBounds = windowMap.get(name);
			// A saved rectangle is used only if its right and bottom edges fit the display; for
			// example, x 1500 plus width 600 is 2100, which exceeds 1920, so nothing is restored.
			if ((windowBounds[0] + windowBounds[2]) <= shell.getDisplay()
					.getBounds().width && (windowBounds[1] + windowBounds[3]) <= shell.getDisplay().getBounds().height) {
				// Only resizable shells get their size back; others get just their position.
				if ((shell.getStyle() & SWT.RESIZE) != 0) {
					shell.setBounds(windowBounds[0], windowBounds[1],
							windowBounds[2], windowBounds[3]);
				} else {
					shell.setLocation(windowBounds[0], windowBounds[1]);
				}
			}
		}
		// A move and a resize both store the full rectangle.
		shell.addControlListener(new ControlAdapter() {
			public void controlMoved(ControlEvent e) {
				handleBoundsChanged();
			}

			public void controlResized(ControlEvent event) {
				handleBoundsChanged();
			}
			
			private void handleBoundsChanged() {
				HashMap<String, Integer[]> windowMap = (HashMap<String, Integer[]>) Preferences
						.get(RegistryKey.WINDOW_MEMORY);
				Rectangle bounds = shell.getBounds();
				// 5 elements: x, y, width, height, last element always 0
				windowMap.put(name, new Integer[] { bounds.x, bounds.y, bounds.width,
						bounds.height, 0});
				Preferences.put(RegistryKey.WINDOW_MEMORY, windowMap);
			}
		});
	}
	
	public static void forgetShell(String name) {
		HashMap<String, Integer[]> windowMap = (HashMap<String, Integer[]>) Preferences
				.getInstance().getValue(RegistryKey.WINDOW_MEMORY);
		windowMap.remove(name);
		// Without an entry, the next remember call restores nothing.
		Preferences.put(RegistryKey.WINDOW_MEMORY, windowMap);
	}

	public static int findSelectedColumn(Table table, Event event) {
		Point pt = new Point(event.x, event.y);
		TableItem item = table.getItem(pt);
		if (item == null) {
			// Returns 0 both for a point outside any row and for a point in column 0 or outside
			// every cell.
			return 0;
		}
		for (int i = 0; i < table.getColumnCount(); i++) {
			Rectangle rect = item.getBounds(i);
			if (rect.contains(pt)) {
				return i;
			}
		}
		return 0;
	}

	public static void select(Combo combo, String choice) {
		select(combo, choice, false);
	}

	public static void select(Combo combo, String choice, boolean selectFirst) {
		if (selectFirst)
			combo.select(0);
		for (int i = 0; i < combo.getItemCount(); i++)
			if (combo.getItem(i).equalsIgnoreCase(choice)) {
				combo.select(i);
				return;
			}
	}

	public static Date getDate(DateTime date) {
		// DateTime months are zero-based, as GregorianCalendar expects, so they are passed
		// unchanged; the time is midnight in the default time zone.
		return new GregorianCalendar(date.getYear(), date.getMonth(), date
				.getDay()).getTime();
	}
}
