/*
 * Writes an order into the crystal_pages and crystal_items tables so a form can print it: one page
 * row per box and one item row per order item. addOrderToDBPages opens one connection, inserts a
 * page row for each box through addOrderBoxToDBPages, then adds item rows for every box under the
 * first box's page id, and commits. deleteOrderPages removes page and item rows by the ids it
 * returned. Each page row carries formatted addresses, dates and charges, plus JPEG blobs for a
 * Code 128 reference barcode, the shipping label, a secondary label and an optional ad image, all
 * encoded through writeJpeg.
 */
package com.selsavio.printing;

import com.fenrevik.linear.BarCode;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.db.Database;
import com.selsavio.db.SInsertStatement;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OrderBox;
import com.selsavio.orders.OrderItem;
import com.selsavio.plugins.IncompleteDataException;
import com.selsavio.plugins.Plugin;
import com.selsavio.plugins.PluginManager;
import com.selsavio.plugins.SecondaryLabelModule;
import com.selsavio.plugins.ShippingModule;
import com.selsavio.shipping.ShipHandler;
import com.selsavio.util.DBMoney;
import com.selsavio.util.DBString;
import com.selsavio.util.DBUnsetException;
import com.selsavio.util.DBWeight;
import com.selsavio.util.SUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FormTableWriter
{
	static Logger trace = Logger.getLogger("trace");
	/**
	 * Used for the order date column; ship dates use DATE_ONLY_FORMAT, which is zero-padded month
	 * and day with no time.
	 */
	static final DateTimeFormatter TIME_FORMAT = DateTimeFormat.forPattern("M/d/yyyy h:mm:ss a");
	static final DateTimeFormatter DATE_ONLY_FORMAT = DateTimeFormat.forPattern("MM/dd/yyyy");;
	
	/**
	 * Returns generated page ids indexed by box position. Item rows for all boxes go under ids[0]
	 * only, so the order needs at least one box.
	 */
	static int[] addOrderToDBPages(Order o, JasperForm form, int printDpi) throws SQLException, IncompleteDataException
	{
		int[] ids = new int[o.getBoxes().length];
		Connection c = Database.getInstance().getConnection();
		try
		{
			for(int i = 0; i < o.getBoxes().length; ++i)
				ids[i] = (int)addOrderBoxToDBPages(c, o, i, form, printDpi);
			addItemsForId(c, o, ids[0]);
			// One commit covers every page row and every item row inserted above.
			c.commit();
		}
		finally
		{
			Database.safeClose(c);
		}
		
		return ids;
	}
	
	/**
	 * Page rows are matched on internalid and item rows on crystalid, the same ids that
	 * addOrderToDBPages returned.
	 */
	static void deleteOrderPages(int[] pageIds) throws SQLException
	{
		Connection c = Database.getInstance().getConnection();
		Statement s = null;
		String sql1, sql2;
		try
		{
			s = c.createStatement();
			// The clause starts false so each id only adds an " OR internalid=N" or " OR crystalid=N"
			// term; with an empty array both statements match no rows.
			sql1 = "DELETE FROM crystal_pages WHERE 0";
			sql2 = "DELETE FROM crystal_items WHERE 0";
			for(int i = 0; i < pageIds.length; ++i)
			{
				sql1 += " OR internalid=" + pageIds[i];
				sql2 += " OR crystalid=" + pageIds[i];
			}
			s.executeUpdate(sql1);
			s.executeUpdate(sql2);
			c.commit();
		}
		finally
		{
			Database.safeClose(s, c);
		}
	}
	
	/**
	 * Builds and runs a single insert into crystal_pages for box boxNo and returns its generated
	 * key. The column list must name every column set below, since values are set by column name
	 * after finalizeColumnsAndConnect.
	 */
	static long addOrderBoxToDBPages(Connection c, Order o, int boxNo, JasperForm form, int printDpi) throws SQLException, IncompleteDataException
	{
		if(trace.isDebugEnabled())
			trace.debug("Filling " + o + ", boxNo " + boxNo + " into " + form.getName());
		
		SInsertStatement sis = new SInsertStatement("crystal_pages");
		sis.addColumns(new String[] { "trueid", "boxnumber", "order_date",
				"bill_to_1", "bill_to_2", "bill_to_3", "bill_to_4", "bill_to_5", "bill_to_6", "bill_to_7",
				"ship_from_1", "ship_from_2", "ship_from_3", "ship_from_4", "ship_from_5", "ship_from_6", "ship_from_7",
				"ship_to_1", "ship_to_2", "ship_to_3", "ship_to_4", "ship_to_5", "ship_to_6", "ship_to_7",
				"ship_date", "ship_order_no", "ship_barcode", "ship_type", "ship_customer_po",
				"ship_total_weight", "ship_total_packages", "ship_terms", "ship_tnc", "ship_message",
				"ship_subtotal", "ship_shipping", "ship_tax", "ship_total",
				"ship_actual_cost", "ship_actual_cost_currency",
				"ship_label", "ship_icon", "custom_1", "custom_2", "custom_3", "custom_4", "custom_5",
				"secondary_label",
				"order_named_custom_0", "order_named_custom_1", "order_named_custom_2", "order_named_custom_3", "order_named_custom_4",
				"box_named_custom_0", "box_named_custom_1", "box_named_custom_2", "box_named_custom_3", "box_named_custom_4",
				"adship_adimage",
		});
		sis.finalizeColumnsAndConnect(c);
		
		// A page row is useless without the order's trueid, so an unset one aborts before any
		// value is set.
		if(o.getTrueId().isSet() == false)
			throw new IllegalStateException("trueid not set");
		
		sis.setDBType("trueid", o.getTrueId());
		sis.setInt("boxnumber", o.getBox(boxNo).getVisibleBoxNumber());
		
		DBString orderDate;
		try
		{
			orderDate = new DBString(o.getOrderDBDate().asDateTime().toString(TIME_FORMAT));
		}
		catch(DBUnsetException ex)
		{
			// An unset order date is printed as the literal "N/A".
			orderDate = new DBString("N/A");
		}
		sis.setDBType("order_date", orderDate);
		
		
		prepareAddress(sis, "bill_to_", o.getBillingAddress());
		prepareAddress(sis, "ship_from_", o.getFromAddress());
		prepareAddress(sis, "ship_to_", o.getShippingAddress());
		DBString shipDate = new DBString("N/A");
		if(o.getShipTime().isSet())
			shipDate = new DBString(o.getShipDateTime().toString(DATE_ONLY_FORMAT));
		sis.setDBType("ship_date", shipDate);
		
		sis.setString("ship_order_no", Preferences.getInstance().getPackingSlipOrderNumber().getValueFor(o));
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		
		// send barcode.
		String refBarCode = "0";
		Preferences.ReferenceBarcodeContent rc = (Preferences.ReferenceBarcodeContent)Preferences.getInstance().getValue(RegistryKey.SETTINGS_FORM_REFERENCE_BARCODE);
		// If the registry value matches no case, refBarCode keeps its default "0" and the barcode
		// encodes that.
		switch(rc)
		{
			case PRIMARY_ID:
				refBarCode = o.getId();
				break;
			case ORDER_NUMBER:
				// This aborts the whole page insert, and through addOrderToDBPages the whole
				// order.
				if(o.getOrderNumberEffective().isSet() == false)
					throw new IncompleteDataException("Reference bar code is set to be Order Number, but there is no order number for this order.");
				refBarCode = o.getOrderNumberEffective().toString();
				break;
			case TRACKING_NUMBER:
				refBarCode = o.getBox(boxNo).getTrackingNumber().toString();
				break;
		default:
			// bad registry key value, ignore
			break;
		}
		
		try
		{ 
			// Any failure in drawing or encoding becomes an unchecked Error, not an
			// IncompleteDataException.
			writeJpeg(getBarcodeImage(refBarCode), bout);
		}
		catch (Exception e)
		{
			JasperReportsHandler.log.error(e, e);
			throw new Error("Image generation failure in makeLabel.");
		}

		sis.setBlob("ship_barcode", bout.toByteArray());

		sis.setDBType("ship_type", o.getShipViaProvider());
		sis.setDBType("ship_customer_po", o.getCustomerNumber());
		
		String weight = null;
		try
		{
			// Weight is given in pounds with one decimal, so 12.46 lbs prints as "12.5 lbs"; an
			// unset weight prints "Unknown".
			weight = o.getEffectiveWeight().toStringWithDecimals(DBWeight.Unit.LBS, 1) + " lbs";
		}
		catch(DBUnsetException e)
		{
			weight = "Unknown";
		}
		sis.setString("ship_total_weight", weight);
		sis.setString("ship_total_packages", "" + o.getVisibleBoxesCount());
		
		sis.setDBType("ship_terms", o.getPaymentType());
		DBString tnc;
		// Terms are chosen in this order: the global terms when the override flag is on, otherwise
		// the order's own terms if set, otherwise the global terms as a fallback.
		if(((Boolean)Preferences.getInstance().getValue(RegistryKey.SETTINGS_ORDER_TERMS_OVERRIDE)).booleanValue())
			tnc = new DBString((String)Preferences.getInstance().getValue(RegistryKey.SETTINGS_TERMS));
		else
		{
			if(o.getCustomTermsAndConditions().isSet())
				tnc = o.getCustomTermsAndConditions();
			else
				tnc = new DBString((String)Preferences.getInstance().getValue(RegistryKey.SETTINGS_TERMS));
		}
		sis.setDBType("ship_tnc", tnc);
		DBString message;
		if(((Boolean)Preferences.getInstance().getValue(RegistryKey.SETTINGS_ORDER_MESSAGE_OVERRIDE)).booleanValue())
			message = new DBString((String)Preferences.getInstance().getValue(RegistryKey.SETTINGS_ORDER_MESSAGE));
		else
			message = new DBString(o.getMessage());
		sis.setDBType("ship_message", message);
		String subtotal = "";
		String shipping = "";
		String tax = "";
		String total = "";
		// With price printing disabled all four charge columns stay empty strings. Otherwise each
		// is blanked on its own when its method is "hide", and an unset amount prints as "N/A".
		if (! ((Boolean)Preferences.getInstance().getValue(RegistryKey.OPTIONS_DISABLE_PRINT_PRICE)).booleanValue()) {
			if (!"hide".equals(Preferences.get(RegistryKey.CHARGES_SUBTOTAL_METHOD)))
				subtotal = o.getEffectiveSubTotal().toString("N/A");
			if (!"hide".equals(Preferences.get(RegistryKey.CHARGES_SNH_METHOD)))
				shipping = o.getEffectiveShippingAndHandling().toString("N/A");
			if (!"hide".equals(Preferences.get(RegistryKey.CHARGES_TAX_METHOD)))
				tax = o.getEffectiveTax().toString("N/A");
			if (!"hide".equals(Preferences.get(RegistryKey.CHARGES_TOTAL_METHOD)))
				total = o.getEffectiveTotal().toString("N/A");
		}
		sis.setString("ship_subtotal", subtotal);
		sis.setString("ship_shipping", shipping);
		sis.setString("ship_tax", tax);
		sis.setString("ship_total", total);
		
		// The box's own ship cost is used, falling back to the order's; amount and currency go
		// into separate columns.
		DBMoney actualShipCost = o.getBox(boxNo).getShipCostWithOrderFallback();
		sis.setDBType("ship_actual_cost", actualShipCost.getAmount());
		sis.setString("ship_actual_cost_currency", actualShipCost.getCurrency());
		
		sis.setBlob("ship_label", makeEncodedByteArrayLabel(o, boxNo, printDpi));
		
		sis.setBlob("ship_icon", Preferences.getInstance().getOptionsCachedLogo());
		
		// Numeric custom fields 0 to 4 fill columns custom_1 to custom_5.
		for(int i = 0; i < 5; ++i)
		{
			sis.setDBType("custom_" + (1 + i), o.getNumericCustomField(i));
		}
		
		// A null module yields a blank 1x1 image from makeSecondaryLabel.
		SecondaryLabelModule slm = ShipHandler.getSecondaryLabelModuleFor(form.getSecondaryLabel());
		sis.setBlob("secondary_label", makeSecondaryLabel(o, boxNo, slm));

		String[] orNames = form.getOrderCustomFields();
		String[] boxNames = form.getBoxCustomFields();

		// Five order custom columns are always written. Slots beyond the form's name array get
		// null, so a two-name array leaves order_named_custom_2 to 4 null. Two reserved names are
		// computed here, not read from the order.
		for(int i = 0; i < 5; ++i)
		{
			String custom = null;
			if(i < orNames.length)
			{
				if(orNames[i].equals(Order.CustomNames.COMPLETE_SHIP_TYPE.getName()))
					custom = o.getShipViaProvider().toString() + " " + o.getShipType();
				else if(orNames[i].equals(Order.CustomNames.SHIP_TO_EMAIL.getName()))
					custom = o.getShippingAddress().getEmail().toString();
				else
					custom = o.getCustom(orNames[i]);
			}
			sis.setString("order_named_custom_" + i, custom);
		}
		OrderBox box = o.getBox(boxNo);
		// The same rule holds for box custom fields, read from the box itself.
		for(int i = 0; i < 5; ++i)
		{
			String custom = null;
			if(i < boxNames.length)
				custom = box.getCustom(boxNames[i]);
			sis.setString("box_named_custom_" + i, custom);
		}

		// Null when the box has no ad reference or no AdShip plugin is loaded.
		sis.setBlob("adship_adimage", getAdShipImageDataByReference(box.getAdShipAdReference()));

		sis.insert();
		// The generated key is read before close.
		long id = sis.getGeneratedKey();
		sis.close();
		
		return id;
	}
	
	/**
	 * When several plugins report isAdShip, the last one returned by the iterator is used.
	 */
	private static byte[] getAdShipImageDataByReference(String adShipAdReference)
	{
		if(adShipAdReference == null)
			return null;
		
		Plugin adShip = null;
		Iterator<Plugin> plugins = PluginManager.pluginIterator();
		while(plugins.hasNext())
		{
			Plugin p = plugins.next();
			if(p.isAdShip())
				adShip = p;
		}
		
		if(adShip == null)
			return null;

		return adShip.getPrintImageDataByReferenceId(adShipAdReference);
	}
	
	/**
	 * Clears any earlier item rows for this page id and commits that, then inserts one row for
	 * every item in every box. Each row records the item's visible box number, so a single page id
	 * carries the items of the whole order.
	 */
	static void addItemsForId(Connection c, Order o, int id) throws SQLException
	{
		c.createStatement().execute("DELETE FROM crystal_items WHERE crystalid=" + id);
		c.commit();
		PreparedStatement ps = c.prepareStatement("INSERT INTO crystal_items(crystalid, box, picklocation, description, quantity, code, unitPrice, unitweight, url) " +
												  "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)");
		for(int i = 0; i < o.getBoxes().length; ++i)
		{
			OrderBox box = o.getBox(i);
			// Copies the bag so sorting leaves the box's own collection untouched.
			ArrayList<OrderItem> items = new ArrayList<OrderItem>(box.getItemsBag());
			
			Comparator<OrderItem> sorter = null;
			// The sort order comes from the registry and is read again for each box; any value
			// other than pick location or description sorts by part number.
			switch((Preferences.FormItemSort)Preferences.getInstance().getValue(RegistryKey.SETTINGS_FORM_ITEM_SORT))
			{
				case PICK_LOCATION:
					sorter = new ItemListSorters.PickLocationComparator();
					break;
				case DESCRIPTION:
					sorter = new ItemListSorters.DescriptionComparator();
					break;
				default:
					sorter = new ItemListSorters.PartNumberComparator();
					break;
			}
			
			Collections.sort(items, sorter);
			
			for(OrderItem it : items)
			{
				// Parameter indexes follow the column order of the INSERT above, so a column added
				// there must be set here in the same position.
				int p = 1;
				ps.setInt(p++, id);
				ps.setInt(p++, it.getBox().getVisibleBoxNumber());
				it.getEffectivePickLocation().fillIn(ps, p++);
				it.getEffectiveDescription().fillIn(ps, p++);
				ps.setInt(p++, it.getQuantity().asInt());
				it.getPartNumber().fillIn(ps, p++);
				
				// special case where price printing is turned off.
				if ( ((Boolean)Preferences.getInstance().getValue(RegistryKey.OPTIONS_DISABLE_PRINT_PRICE)).booleanValue()
				     || it.getEffectiveUnitPrice().isSet() == false )
					ps.setNull(p++, Types.NUMERIC);
				else
					it.getEffectiveUnitPrice().getAmount().fillIn(ps, p++);
				
				it.getEffectiveUnitWeight().fillIn(ps, p++);
				it.getEffectiveUrl().fillIn(ps, p++);
				
				ps.executeUpdate();
			}
		}
		ps.close();
	}
	
	/**
	 * Make an encoded byte array jpeg of the label for this order.
	 */
	@SuppressWarnings("deprecation")
	protected static byte[] makeEncodedByteArrayLabel(Order o, int boxNo, int printDpi) throws IncompleteDataException
	{
		// A module's label is returned unchanged when printDpi is 300. For any other dpi it is
		// decoded and stretched onto a white 4 by 6 inch canvas at that dpi, so 203 dpi gives 812
		// by 1218 pixels.
		ShippingModule sm = ShipHandler.getShippingModuleForOrder(o);
		if(sm != null)
		{
			byte[] label = sm.makeLabel(o, boxNo);
			if(printDpi == 300)
				return label;
			
			BufferedImage buf = SUtility.getBufferedImage(label);
			BufferedImage bufTransformed = new BufferedImage(4*printDpi, 6*printDpi, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = bufTransformed.createGraphics();
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, 4*printDpi, 6*printDpi);
			g2.drawImage(buf, 0, 0, 4*printDpi, 6*printDpi, null);
			
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			try
			{ writeJpeg(bufTransformed, bout); }
			catch (Exception e)
			{ throw new Error("Image generation failure in makeLabel."); }
			return bout.toByteArray();
		}
		
		// With no module the result is a 1x1 white JPEG; a warning is logged only if the order
		// names a ship via.
		if(o.getShipVia().isEmpty() == false)
			JasperReportsHandler.log.warn("Don't know how to make label " + o.getShipVia() + " in makeLabel(" + o + ").");
		
		// create blank, 1x1 pixel picture
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, 1, 1);
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try
		{ writeJpeg(image, bout); }
		catch (Exception e)
		{
			JasperReportsHandler.log.error(e, e);
			throw new Error("Image generation failure in makeLabel.");
		}
		return bout.toByteArray();
	}
	
	/**
	 * Errors from the module are logged and swallowed, falling back to the same 1x1 white JPEG
	 * that makeEncodedByteArrayLabel uses.
	 */
	static byte[] makeSecondaryLabel(Order o, int boxNo, SecondaryLabelModule slm)
	{
		if(slm != null)
		{
			try
			{
				return slm.makeLabel(o, boxNo);
			}
			catch(Exception e)
			{
				JasperReportsHandler.log.error(e, e);
			}
		}
		
		// create blank, 1x1 pixel picture
				BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = image.createGraphics();
				g2.setColor(Color.WHITE);
				g2.fillRect(0, 0, 1, 1);
				
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				try
				{ writeJpeg(image, bout); }
				catch (Exception e)
				{
					JasperReportsHandler.log.error(e, e);
					throw new Error("Image generation failure in makeSecondaryLabel.");
				}
				return bout.toByteArray();
	}
	
	/**
	 * JPEG takes neither alpha nor a palette, so the image is drawn onto a plain RGB one first.
	 */
	private static void writeJpeg(BufferedImage image, ByteArrayOutputStream bout) throws IOException
	{
		// The copy keeps the source size; getBarcodeImage's indexed image depends on this
		// flattening.
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		rgb.createGraphics().drawImage(image, 0, 0, null);
		ImageIO.write(rgb, "jpg", bout);
	}
	
	// fills the seven address lines for the given prefix, blanking the unused ones
	static void prepareAddress(SInsertStatement sis, String prefix, OrderAddress add) throws SQLException
	{
		// line is the next free slot, from 1 to 7. Non-empty parts are packed upward with no gaps,
		// and the rest are blanked. There are at most seven parts: name, company, phone, street,
		// apartment, city-state-zip and country, so line never passes 8.
		int line = 1;
		
		if(add == null)
		{
			sis.setString(prefix + line++, "N/A");
			for(int i = 0; i < 6; ++i)
				sis.setDBType(prefix + line++, new DBString());
			// return early.
			return;
		}
		
		if(add.getName().isEmpty() == false)
			sis.setDBType(prefix + line++, format(add.getName()));
		if(add.getCompany().isEmpty() == false)
			sis.setDBType(prefix + line++, format(add.getCompany()));
		if(add.getPhone().isEmpty() == false)
			sis.setDBType(prefix + line++, phoneFormat(add.getPhone()));
		if(add.getAddress1().isEmpty() == false)
			sis.setDBType(prefix + line++, format(add.getAddress1()));
		if(add.getAddressApt().isEmpty() == false)
			sis.setDBType(prefix + line++, format(add.getAddressApt()));

		// Parts are joined with their separators, so Springfield, il and 627011234 give
		// "SPRINGFIELD, IL 62701-1234". A city with no state or zip keeps its trailing ", ".
		String csz = "";
		if(add.getCity().isEmpty() == false)
			csz += format(add.getCity()) + ", ";
		if(add.getState().isEmpty() == false)
			csz += format(add.getState()) + " ";
		if(add.getZip().isEmpty() == false)
			csz += formatZip(add.getZip());
		DBString cszD = new DBString(csz);

		if(cszD.isEmpty() == false)
			sis.setDBType(prefix + line++, cszD);
		
		DBString country = format(new DBString(add.getCountry().getEnglish(), true));
		if(country.isEmpty() == false)
			sis.setDBType(prefix + line++, country);
		
		if(line == 1)
			sis.setString(prefix + line++, "N/A");

		for(; line < 8; line++)
			sis.setDBType(prefix + line, new DBString());
	}
	
	/**
	 * An unset value becomes an empty DBString. Otherwise punctuation is replaced, then the text
	 * is uppercased and trimmed.
	 */
	static DBString format(DBString in)
	{
		if(in.isSet() == false)
			return new DBString();
		return new DBString(SUtility.replacePunctuation(in.toString()).toUpperCase().trim());
	}

	/**
	 * Only a 9-character result gets a hyphen after the fifth character, so "123456789" becomes
	 * "12345-6789". A 5-digit zip or any other length is returned as cleaned.
	 */
	static String formatZip(DBString in)
	{
		if(in.isSet() == false)
			return "";
		String zip = SUtility.replacePunctuation(in.toString().trim().toUpperCase());
		if(zip.length() == 9)
			zip = zip.substring(0, 5) + "-" + zip.substring(5, 9);
		return zip;
	}

	/**
	 * Only strings of digits and spaces are reformatted. Exactly ten digits, after spaces are
	 * removed, gives "(555) 123-4567"; anything else is returned cleaned but otherwise unchanged.
	 */
	static DBString phoneFormat(DBString in)
	{
		String s = SUtility.replacePunctuation(in.toString().trim().toUpperCase());
		
		if(s.matches("[0123456789 ]+") == false)
			return new DBString(s);
		
		String digits = s.replaceAll("[ ]", "");
		if(digits.length() == 10)
		{
			// probably US.
			return new DBString("(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6));
		}

		// oh well, who knows.
		return new DBString(s);
	}

	/**
	 * Makes a barcode
	 */
	static BufferedImage getBarcodeImage(String bcData)
	{
		// Draws a 900 by 180 pixel Code 128 barcode with its human-readable text in 32-point type.
		// It uses a 0.03 cm module width at 118 dots per centimetre, about 300 dpi. The result is
		// a palette image, which is why writeJpeg redraws it as RGB before encoding.
		BarCode bc = new BarCode();
		bc.barType = BarCode.CODE128;
		bc.rotate = 0;
		bc.resolution = 118;  // dots per centimetre

		// Image size (width, height in pixels)
		bc.setSize(900, 180);
		bc.setTopMarginCM(0.0);
		bc.setXDimensionCM(0.03);
		bc.backColor = Color.white;
		bc.barColor = Color.black;
		bc.setTextFontColor(Color.BLACK);
		Font font = bc.getFont();
		bc.setFont(font.deriveFont(32.0f));
		
		bc.setShowText(true);

		bc.setDataToEncode(bcData);
		BufferedImage image = new BufferedImage(bc.getSize().width, bc.getSize().height, BufferedImage.TYPE_BYTE_INDEXED);
		Graphics imgGraphics = image.createGraphics();
		bc.paint(imgGraphics);
		return image;
	}
}
