package com.selsavio.data;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.util.gui.SFileDialog;

import org.apache.log4j.Logger;

/**
 * The base class for importers that are based on a file.<br>
 * This class adds the functionality to ask the user at manual launch which 
 * file is to be used. In case of an automatic launch without a filename set,
 * the startImport() method just returns false.
 */
public abstract class OrderFileImporter extends OrderImporter
{
	private static Logger log = Logger.getLogger(OrderFileImporter.class);
	
	/** The filename to load orders from (if set) */
	protected String filename = null;
	
	/**
	 * Return each type of file that gets filtered for in the FileDialog.<br>
	 * The list should be set up like:<br>
	 * { {"TXT files (*.txt)", "All Files (*.*)"}, { "*.txt", "*.*"} }
	 * 
	 * @return a two dimensional array where [0] contains the descriptions of
	 *         the file types and [1] the matching extension patterns.
	 */
	public String[][] getManualFileFilter()
	{
		return new String[][] {
				{ "CSV Files (*.csv)", "XML Files (*.xml)", "All Files (*.*)" }, 
				{ "*.csv", "*.xml", "*.*" } };
	}

	@Override
	public boolean startImport(boolean automatic)
	{
		// The base call clears hasErrors; if it returns false, no filename is checked and no
		// dialog is shown.
		boolean r = super.startImport(automatic);
		if( !r )
			return false;
		
		// a filename was supplied beforehand --- use it
		if( filename != null && filename.length() > 0 )
			return true;
		
		if( automatic )
			return false; // a filename is mandatory for automatic file imports!
		
		// else we ask the user for one
		SwtThread.syncExec(new Runnable() {
			public void run()
			{
				String[][] filters = getManualFileFilter();
				
				// 4096 is the open dialog style
				SFileDialog fc =
					new SFileDialog(MainFrame.getShell(), 4096);
				fc.setText("Import " + getName());
				fc.setFilterNames(filters[0]);
				fc.setFilterExtensions(filters[1]);
				String defaultSource =
					(String)Preferences.get(RegistryKey.ORDERS_PANEL_DEFAULT_IMPORT_DIR);
				// An empty stored value is ignored, so the dialog keeps its own default name.
				if (defaultSource != null && !"".equals(defaultSource)) {
					fc.setFileName(defaultSource);
				}
				
				filename = fc.open();
			}
		});
		
		if( filename != null && filename.length() > 0 ) {
			// The full chosen path is stored under this key and offered as the starting name the
			// next time the dialog opens.
			Preferences.put(
					RegistryKey.ORDERS_PANEL_DEFAULT_IMPORT_DIR,
					this.filename);
			return true;
		}
		
		return false;
	}

	/**
	 * Overrides the filename that'll be imported from. The normal process is to
	 * ask the user for a filename. If this is set using this method, that will
	 * be used instead.<br>
	 * This method does not check for the file to exist and instead trusts
	 * what you send.
	 */
	public void setFilename(String filename)
	{
		this.filename = filename;
	}
	
}
