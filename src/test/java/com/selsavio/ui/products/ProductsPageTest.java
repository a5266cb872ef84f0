package com.selsavio.ui.products;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.db.Database;
import com.selsavio.data.FieldDescription;
import com.selsavio.data.ItemDataList;
import com.selsavio.data.ItemPartData;
import com.selsavio.junit.ReadyShipperTestCase;
import com.selsavio.tablestorage.CSVParser;
import com.selsavio.util.DBString;
import com.selsavio.util.DBWeight;

/**
 * The products page: a CSV file mapped in the upload dialog and imported, then a cell edited and a
 * row deleted in the product table.
 */
public class ProductsPageTest extends ReadyShipperTestCase {

	private ProductController controller;
	private ProductPanel view;

	private void ui(final Runnable r) {
		SwtThread.syncExec(r);
	}

	private Shell dialog(String title) throws Exception {
		final Shell[] found = new Shell[1];
		long until = System.currentTimeMillis() + 10000;
		while (found[0] == null && System.currentTimeMillis() < until) {
			Thread.sleep(100);
			ui(new Runnable() {
				public void run() {
					for (Shell s : SwtThread.getDisplay().getShells())
						if (title.equals(s.getText()) && s.isVisible())
							found[0] = s;
				}
			});
		}
		assertNotNull(title, found[0]);
		return found[0];
	}

	public void testCsvIsMappedImportedThenEditedAndDeletedInTheTable() throws Exception {
		File csv = new File(Files.createTempDirectory("products").toFile(), "products.csv");
		Files.write(csv.toPath(), "SKU,Name,Weight\nA-1,Mug,1.5\nB-2,Cap,0.25\n".getBytes("ASCII"));
		// Where the program's ExceptionMonitor sits: a failure on the UI thread lands here.
		final Throwable[] uiFailure = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> uiFailure[0] = e);
		final CSVParser csp = new CSVParser(csv.getPath());
		csp.parseFully();

		ui(new Runnable() {
			public void run() {
				controller = ProductController.getInstance();
				view = (ProductPanel) controller.getView(MainFrame.getShell());
				try {
					Method m = ProductController.class.getDeclaredMethod("continueUpload", CSVParser.class);
					m.setAccessible(true);
					m.invoke(controller, csp);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		final Shell mapping = dialog("CSV Upload Mapping");
		ui(new Runnable() {
			public void run() {
				// Part number takes the first header; Name and Weight are mapped, the rest skipped.
				ProductUploadDialogComposite c = find(mapping, ProductUploadDialogComposite.class);
				c.propertyCombos.get(ItemPartData.DESCRIPTION_PROPERTY).select(2);
				c.propertyCombos.get(ItemPartData.WEIGHT_PROPERTY).select(3);
				press(mapping, "Upload");
			}
		});

		ItemPartData mug = ItemDataList.getInstance().getData("A-1");
		assertEquals(new DBString("Mug"), mug.getDescription());
		assertEquals(new DBWeight("1.5", DBWeight.Unit.LBS), mug.getWeight());
		assertNotNull(ItemDataList.getInstance().getData("B-2"));

		ui(new Runnable() {
			public void run() {
				assertEquals(2, view.productTable.getItemCount());
				// A-1's description cell (column 1): the cell editor opens and takes the text.
				int mugRow = "A-1".equals(view.productTable.getItem(0).getText(0)) ? 0 : 1;
				TableCursor cursor = find(view.productTable, TableCursor.class);
				cursor.setSelection(mugRow, 1);
				cursor.notifyListeners(SWT.DefaultSelection, new Event());
				find(cursor, Text.class).setText("Tea mug");
				view.productTable.setSelection(1 - mugRow);
				Event del = new Event();
				del.keyCode = SWT.DEL;
				view.productTable.notifyListeners(SWT.KeyDown, del);
			}
		});
		ui(() -> { });
		assertNull(uiFailure[0]);
		assertEquals("Tea mug", storedDescription("A-1"));
		assertNull(storedDescription("B-2"));
	}

	/** A file that can't be opened: the parse ends with the error that the upload reports. */
	public void testUnreadableCsvEndsWithItsError() throws Exception {
		CSVParser csp = new CSVParser(new File(Files.createTempDirectory("products").toFile(), "gone.csv").getPath());
		csp.parseFully();
		assertTrue(csp.exception instanceof java.io.FileNotFoundException);
	}

	/** A product's field edited while its save fails: the failure reaches the caller. */
	public void testEditWhoseSaveFailsReportsTheFailure() throws Exception {
		ItemPartData mug = ItemDataList.getInstance().getOrCreate("A-1");
		Connection c = Database.getInstance().getConnection();
		try {
			c.createStatement().executeUpdate("DROP TABLE prodid_data");
			c.commit();
		} finally {
			Database.safeClose(c);
		}
		try {
			FieldDescription.getForProperty(ItemPartData.DESCRIPTION_PROPERTY, ItemPartData.class)
					.getAccessor().setValue(mug, new DBString("Tea mug"));
			fail();
		} catch (RuntimeException expected) {
		}
	}

	private static String storedDescription(String code) throws Exception {
		Connection c = Database.getInstance().getConnection();
		try {
			PreparedStatement ps = c.prepareStatement("SELECT description FROM prodid_data WHERE code=?");
			ps.setString(1, code);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			Database.safeClose(c);
		}
	}

	private static <T> T find(Control c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	private static boolean press(Control c, String text) {
		if (c instanceof Button && text.equals(((Button) c).getText())) {
			c.notifyListeners(SWT.Selection, new Event());
			return true;
		}
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				if (press(child, text))
					return true;
		return false;
	}
}
