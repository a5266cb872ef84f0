package com.selsavio.data;

import com.selsavio.importing.ImportExportModule;
import com.selsavio.orders.Order;
import com.selsavio.orders.Parser;
import com.selsavio.ui.messageconsole.MessageConsole;

import org.apache.log4j.Logger;

/**
 * Wraps legacy/old method of importing orders.
 */
public class LegacyParserOrderImporter extends OrderFileImporter {
	
	private static Logger log = Logger.getLogger(LegacyParserOrderImporter.class);
	
	// accessed from multiple threads
	private Parser parser;
	private ImportExportModule iem; 
	protected int parserIndex = 0;
	private volatile boolean parserDone;
	private static final int POLL_DELAY = 400; // ms 

	public LegacyParserOrderImporter(ImportExportModule iem, Parser p) {
		parser = p;
		this.iem = iem;
		if(!parser.isFileParser()) {
			throw new IllegalStateException("Only file importers can be wrapped.");
		}
	}

	/**
	 * Starts parsing the file in a background thread; parse exceptions are logged
	 * and reported to the message console.
	 */
	@Override
	public boolean startImport(boolean automatic) {
	
		if(!super.startImport(automatic)) {
			return false;
		}
		
		parserIndex = 0;
		
		// Yes, we need to allow reimport.
		if(parserDone) {
			// The parser keeps the previous run's orders, and parserIndex restarts at 0, so they
			// are cleared before the same parser reimports.
			parser.clear();
		}
		
		parserDone = false;

		new Thread(){
			public void run() {
				try {
					// Low priority keeps the background parse from competing with other threads.
					this.setPriority(Thread.MIN_PRIORITY);
					parser.parseFile(filename);
				} catch (Exception e) {
					log.error(e, e); // print in full
					MessageConsole.addLineToHeader("Import Warnings", iem.getName() + " Error", e.getMessage());
					hasErrors = true;
				}
				// Set even after an exception, so _nextOrder stops polling and returns null.
				parserDone = true;
			}
		}.start();
		
		return true;

	}

	@Override
	protected Order _nextOrder() {
		// Blocks until the order at parserIndex exists. Returns null only once the parser has
		// finished and every order has been handed out.
		while(parser.size() <= parserIndex) {
			if(parserDone && parser.size() <= parserIndex) {
				return null;
			} else {
				// poll until the parser delivers more orders or finishes
				try {
					Thread.sleep(POLL_DELAY); 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return parser.get(parserIndex++);
	}

	@Override
	public boolean resetImport() {
		// Rewinds only, so already parsed orders are handed out again without reparsing.
		parserIndex = 0;
		return true;
	}


	@Override
	public String[][] getManualFileFilter() {
		return iem.getManualFileFilter();
	}

	@Override
	public String getName() {
		return iem.getImportProgressTitleBarString();
	}
	
	@Override
	public int getTotalWork() {
		return parser.totalToParse;
	}
	
	@Override
	public String toString() {
		return "LegacyParserOrderImporter:" + getName();
	}

}
