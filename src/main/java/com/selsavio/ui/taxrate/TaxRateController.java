/*
 * Loads per-state tax rates from config/staterates.xml once, at class load, into static maps, and
 * lets the user edit them in a TaxRateDialog. open refuses to run while any order is locked;
 * otherwise it seeds the combos and default rate from Preferences, copies every state into backup
 * and adds one table row per state. The handlers wired in initView write edits straight into the
 * shared rates map. Cancel puts the copies back, while OK stores the combo choices in Preferences
 * and rewrites the XML file. getTaxRate reads Preferences and rates, never the dialog.
 */
package com.selsavio.ui.taxrate;

import com.selsavio.base.MainFrame;
import com.selsavio.config.Preferences;
import com.selsavio.data.OrderBuffer;
import com.selsavio.orders.Order;
import com.selsavio.util.DBDouble;
import com.selsavio.util.SUtility;
import com.selsavio.util.gui.SGuiUtil;
import com.selsavio.util.gui.SStandardDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.apache.xpath.CachedXPathAPI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class TaxRateController  
{
	private static Logger log = Logger.getLogger(TaxRateController.class);

	private TaxRateDialog view;
	/**
	 * Copies of each StateData taken by open, keyed by state name, so that Cancel can undo edits
	 * made in place on the shared objects.
	 */
	private HashMap<String, StateData> backup = new HashMap<String, StateData>();
	/**
	 * These hold the dialog's combo indexes, used as enum ordinals when saving. getTaxRate reads
	 * the saved preferences instead.
	 */
	private static int rateMethod;
	private static int calc;
	
	/**
	 * Keyed by full state name and shared by every controller and getTaxRate, so a table edit
	 * reaches getTaxRate as soon as it is made.
	 */
	private static HashMap<String, StateData> rates;
	/**
	 * Maps both the abbreviation and the full name to the full name, so either form gives the key
	 * into rates.
	 */
	private static HashMap<String, String> lookup;
	/**
	 * State names in the order the file lists them; this order drives both the table rows and the
	 * rewritten file.
	 */
	private static ArrayList<String> sortedKeys;
	
	private static final String STATE_RATES_FILE = "config/staterates.xml";
	
	/**
	 * Runs once. If the file is missing or malformed, the error is logged and the maps keep
	 * whatever was read before the failure, which may be nothing; 52 is only an initial capacity.
	 */
	static
	{
		try
		{
			rates = new HashMap<String, StateData>(52);
			lookup = new HashMap<String, String>(52);
			sortedKeys = new ArrayList<String>(52);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			dbf.setIgnoringComments(true);
			// The parser is told not to load external entities or an external DTD, so only the
			// file's own content is read.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new File(STATE_RATES_FILE));
			CachedXPathAPI xp = new CachedXPathAPI();
			// Each state element needs name, abbv, tax and enabled text; if one is absent,
			// selectSingleNode yields null and the exception ends the loading loop through the
			// catch.
			NodeIterator taxRateIterator = xp.selectNodeIterator(doc, "taxrate/state");
			Node n;
			while ((n = taxRateIterator.nextNode()) != null)
			{
				String state = xp.selectSingleNode(n, "name/text()").getNodeValue();
				String abbv = xp.selectSingleNode(n, "abbv/text()").getNodeValue();
				double rate = new Double(xp.selectSingleNode(n, "tax/text()").getNodeValue());
				// new Boolean is true only for the text "true" in any letter case; any other text
				// gives false.
				boolean enabled = new Boolean(xp.selectSingleNode(n, "enabled/text()").getNodeValue());
				// A repeated name replaces the earlier map entry but is appended to sortedKeys
				// again.
				rates.put(state, new StateData(state, abbv, enabled, rate));
				lookup.put(abbv, state);
				lookup.put(state, state);
				sortedKeys.add(state);
			}
		}
		catch(Exception e)
		{
			log.error(e, e);
		}
	}
	
	/**
	 * Instances are made only through open.
	 */
	private TaxRateController()
	{
	}

	private TaxRateDialog getView(Shell parent)
	{
		if (view == null)
			initView(parent);

		return view;
	}
	
	/**
	 * Index 1 ("Use Tax Table") enables the table and the basis combo; index 0 disables them,
	 * since only the default rate then applies. The index is kept in calc for doOk.
	 */
	private void doCalc()
	{
		calc = view.getTaxCalculationCombo().getSelectionIndex();
		view.getTable().setEnabled(calc == 1);
		view.getTaxRateMethodCombo().setEnabled(calc == 1);
		view.getDefaultTaxRateText().setEnabled(true);
	}
	
	/**
	 * putAll overwrites each entry with its copy under the same name, so no state is added or
	 * dropped.
	 */
	private void doCancel()
	{
		rates.putAll(backup);
		view.getShell().dispose();
	}
	
	private void doRateMethod()
	{
		rateMethod = view.getTaxRateMethodCombo().getSelectionIndex();
	}
	
	/**
	 * The default rate is parsed first; bad text shows an error and returns before anything is
	 * saved, leaving the dialog open. A failure while writing the file is only logged, and the
	 * dialog still closes.
	 */
	private void doOk()
	{
		try
		{
			Preferences.getInstance().setTaxRateDefaultRate(new Double(view.getDefaultTaxRateText().getText()));
		}
		catch(NumberFormatException e)
		{
			SStandardDialog.displayErrorDialog("Invalid Default Rate", true);
			return;
		}
		
		// Combo indexes are used directly as enum ordinals, so the combo item order must match the
		// declaration order of each enum.
		Preferences.getInstance().setTaxRateCalcMethod(Preferences.TaxRateCalculationMethod.values()[calc]);
		Preferences.getInstance().setTaxRateMethod(Preferences.TaxRateBasis.values()[rateMethod]);
		
		try
		{
			File stateRates = new File(STATE_RATES_FILE);
			stateRates.delete();
			BufferedWriter bw = new BufferedWriter(new FileWriter(stateRates));
			bw.write("<taxrate>\n");
			for(int i=0; i<sortedKeys.size(); i++)
			{
				StateData data = rates.get(sortedKeys.get(i));
				String out = " <state>\n";
				out += "  <name>" + data.getState() + "</name>\n";
				out += "  <abbv>" + data.getAbbv() + "</abbv>\n";
				// The rate is written with Double's string form, for example 7.25 as "7.25", which
				// the loader's new Double reads back as the same value.
				out += "  <tax>" + data.getRate() + "</tax>\n";
				out += "  <enabled>" + data.getEnabled() + "</enabled>\n";
				out += " </state>\n";
				bw.write(out);
			}
			bw.write("</taxrate>");
			bw.close();
		}
		catch(Exception e)
		{
			log.error(e, e);
		}
		
		view.dispose();
	}
	
	/**
	 * A double-click first closes any open editor, then places a Text over column 2, the rate, of
	 * the first selected row. setData(2) records that column for doCellEditUpdate, and each Modify
	 * event runs doCellEditUpdate.
	 */
	private void doCellEdit(Event event)
	{
		Table table = view.getTable();
		
		doCellEditorDispose();
		
		TableItem[] itemArray = table.getSelection();
		if (itemArray == null || itemArray.length == 0)
			return;
		
		Point p = new Point(event.x, event.y);
		TableItem item = table.getSelection()[0];
		final Text textEditor = new Text(table, SWT.NONE);
		textEditor.setText(item.getText(2));
		textEditor.selectAll();
		textEditor.setFocus();
		view.getTableEditor().setEditor(textEditor, item, 2);
		textEditor.setData(2);
		
		Callback.add(textEditor, SWT.Modify, this, "doCellEditUpdate");
	}
	
	/**
	 * Runs on mouse down, on traverse and before each new edit. It resets the cell from the stored
	 * rate, so text that never parsed is dropped: typing "7.5" and then "7.5x" leaves 7.5 in
	 * rates, and the cell shows 7.5. If the row is already disposed, it returns without disposing
	 * the editor.
	 */
	private void doCellEditorDispose()
	{
		TableEditor editor = view.getTableEditor();
		Control oldEditor = editor.getEditor();
		if (oldEditor != null)
		{
			TableItem item = editor.getItem();
			if (item.isDisposed())
				return;
			item.setText(2, "" + rates.get(item.getText(0)).getRate());
			oldEditor.dispose();
		}
	}
	
	/**
	 * Mirrors every keystroke into the cell, then stores the parsed value on the StateData whose
	 * name is in column 0; text that does not parse leaves the stored rate unchanged.
	 */
	private void doCellEditUpdate(Event event)
	{
		TableEditor editor = view.getTableEditor();
		Text text = (Text)editor.getEditor();
		int col = (Integer)text.getData();
		TableItem item = editor.getItem();
		item.setText(col, text.getText());
		
		try
		{
			Double d = new Double(text.getText());
			rates.get(item.getText(0)).setRate(d);
		}
		catch(NumberFormatException e)
		{
			event.doit = false;
		}
	}
	
	/**
	 * Registered for every table Selection event, which includes checkbox toggles.
	 */
	private void doRowCheck()
	{
		Table table = view.getTable();
		TableItem[] itemArray = table.getItems();
		if (itemArray == null || itemArray.length == 0)
			return;
		
		// Column 0 holds the state name, which is the key into rates. Every row is synced, since
		// the clicked row need not be the selected one.
		for (TableItem item : itemArray)
			rates.get(item.getText(0)).setEnabled(item.getChecked());
	}

	/**
	 * Callback binds each event to a method found by its name, so renaming any of these private
	 * handlers breaks the wiring.
	 */
	private void initView(Shell parent)
	{
		view = new TaxRateDialog(parent);
		SUtility.centerShellRelative(view.getShell(), parent);
		SGuiUtil.remember("com.selsavio.ui.taxrate.TaxRateDialog", view.getShell());
		
		Callback.add(view.getCancelButton(), SWT.Selection, this, "doCancel");
		Callback.add(view.getOkButton(), SWT.Selection, this, "doOk");
		Callback.add(view.getTaxCalculationCombo(), SWT.Selection, this, "doCalc");
		Callback.add(view.getTaxRateMethodCombo(), SWT.Selection, this, "doRateMethod");
		Callback.add(view.getTable(), SWT.Selection, this, "doRowCheck");
		Callback.add(view.getTable(), SWT.MouseDown, this, "doCellEditorDispose");
		Callback.add(view.getTable(), SWT.Traverse, this, "doCellEditorDispose");
		Callback.add(view.getTable(), SWT.MouseDoubleClick, this, "doCellEdit");
	}
	
	/**
	 * Selecting combo items in code fires no Selection event, so doCalc and doRateMethod are
	 * called directly to set calc, rateMethod and the enabled state of the widgets. Each row is
	 * built from the same StateData that is copied into backup.
	 */
	public static void open(Shell parent)
	{
		if (OrderBuffer.getInstance().getLockedOrderCount() > 0)
		{
			MainFrame.displayErrorDialog("Cannot change the Tax Rate information while ReadyShipper " +
			"is processing Orders.", false);
			return;
		}
		
		TaxRateController controller = new TaxRateController();
		TaxRateDialog dialog = controller.getView(parent);
		
		int calc = Preferences.getInstance().getTaxRateCalcMethod().ordinal();
		dialog.getTaxCalculationCombo().select(calc);
		dialog.getTaxRateMethodCombo().select(Preferences.getInstance().getTaxRateMethod().ordinal());
		dialog.getDefaultTaxRateText().setText("" + Preferences.getInstance().getTaxRateDefaultRate());
		controller.doCalc();
		controller.doRateMethod();
		
		Table table = dialog.getTable();
		
		for(int i=0; i<sortedKeys.size(); i++)
		{
			StateData data = rates.get(sortedKeys.get(i));
			controller.backup.put(sortedKeys.get(i), new StateData(data.getState(), data.getAbbv(), data.getEnabled(), data.getRate()));
			final TableItem item = new TableItem(table, SWT.NONE);
			item.setChecked(data.getEnabled());
			item.setText(0, data.getState());
			item.setText(1, data.getAbbv());
			item.setText(2, "" + data.getRate());
		}
		
		dialog.open();
	}
	
	/**
	 * Orders without a US carrier get a no-argument DBDouble. Method 0 returns the default rate.
	 * Method 1 upper-cases the ship-to or bill-to state, maps it through lookup and returns that
	 * state's rate only when it is enabled. Because of the upper-casing, only names or
	 * abbreviations stored in upper case in the file can match.
	 */
	public static DBDouble getTaxRate(Order order)
	{
		if (!order.hasUSCarrier())
			return new DBDouble();
		
		int calc = Preferences.getInstance().getTaxRateCalcMethod().ordinal();
		int rateMethod = Preferences.getInstance().getTaxRateMethod().ordinal();
		
		if (calc == 0) //Default rate
		{
			return new DBDouble(Preferences.getInstance().getTaxRateDefaultRate());
		}
		else if (calc == 1)
		{
			String stateORabbv;
			if (rateMethod == 0) //Ship To
				stateORabbv = order.getShippingAddress().getState().toString().toUpperCase();
			else //Bill To
				stateORabbv = order.getBillingAddress().getState().toString().toUpperCase();
			
			String state = lookup.get(stateORabbv);
			
			// A lookup miss leaves state null; HashMap.get(null) then returns null, which this
			// branch handles.
			if (rates.get(state) == null)
			{
				return new DBDouble();
			}
			
			if (rates.get(state).getEnabled())
				return new DBDouble(rates.get(state).getRate());
		}
		
		return new DBDouble();
	}
}
