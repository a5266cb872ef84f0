package com.selsavio.tablestorage;

import au.com.bytecode.opencsv.CSVReader;

import com.selsavio.util.Debug;
import com.selsavio.util.gui.SProgressThread;
import com.selsavio.util.gui.SThreadCancelledException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.input.CountingInputStream;
import org.apache.log4j.Logger;

/**
 * Reads a CSV file in stages: stage 1 after the file is opened, 2 after the headers, 3 after all
 * rows. Progress is counted in bytes read.
 */
public class CSVParser extends SProgressThread implements TableSource {
	private static Logger log = Logger.getLogger(CSVParser.class);
	private static Logger trace = Logger.getLogger("trace");

	private int currentPos = 0;
	private long totalBytes = 0;
	private int totalWork = -1;
	private int stage = 0;
	
	private List<String> headerMap;
	private ArrayList<String[]> vals;

	private CSVReader source = null;
	private String filename = null;
	public Exception exception = null;

	private final String encoding;

	private CountingInputStream sourceStream;

	/**
	 * Creates the parser to read the given file. 
	 * 
	 * @param filename
	 */
	public CSVParser(String filename) {
		// Defaults to ASCII. Pass an encoding for other files.
		this(filename, "ASCII");
	}

	/**
	 * Creates the parser to read the given file and parse it with the
	 * given encoding. 
	 * 
	 * @param filename
	 * @param encoding
	 */
	public CSVParser(String filename, String encoding) {
		trace.info("Opening " + filename + " with encoding " + encoding);
		this.filename = filename;
		this.encoding = encoding;
	}
	
	/**
	 * If you call the parser as a thread. This is a convenience
	 * to run parseFully and handle the exception locally on
	 * the thread.
	 */
	public void run() {
		try {
			// Only cancellation is caught here, because I/O and format errors are already stored
			// in exception.
			parseFully();
		} catch (SThreadCancelledException e1) {
			exception = e1;
		}		
	}
	
	/**
	 * A method that does preParse and parse consecutively.
	 * @throws SThreadCancelledException 
	 */
	public void parseFully() throws SThreadCancelledException {
		preParse();
		if(stage < 2) close();
		else parse();
	}
	
	public void preParse() {
		try {
			File f = new File(filename);
			totalBytes = f.length();
			FileInputStream instr = new FileInputStream(filename);
			sourceStream = new CountingInputStream(instr);
			// Counting happens below the decoder, so getWorkDone reports raw bytes that can be
			// compared with the file length.
			InputStreamReader instrR = new InputStreamReader(sourceStream, encoding);
			BufferedReader br = new BufferedReader(instrR);
			source = new CSVReader(br);
			
			totalWork = (int)totalBytes; // set AFTER bytecounts is set, cuz we need that.
			trace.info("Found " + totalBytes + " bytes of data.");
			
			stage++;
			
			setHeaders();
			
			trace.info("Found " + headerMap.size() + " headers.");
			
			stage++;
		} catch (IOException e) {
			log.error(e,e);
			exception = e;
		}
	}
	
	public void parse()  throws SThreadCancelledException {
		try {
			setValues();
			
			trace.info("Found " + vals.size() + " rows of data.");
			
			removeEmptyTail();
			
			stage++;
		} catch (MalformedCSVException e) {
			log.error(e,e);
			exception = e;
		} catch (IOException e) {
			log.error(e,e);
			exception = e;
		} finally {
			// The reader is closed whether parsing succeeds, fails or is cancelled.
			close();
		}
	}
	
	private void removeEmptyTail() {
		// remove empty lines off the tail
		out:for(int i = vals.size()-1; i >= 0; i--) {
			String[] row = vals.get(i);
			for(int j = 0; j < row.length; j++) {
				if(!row[j].equals("")) break out;
			}
			vals.remove(i);
		}
	}

	private void setValues() throws MalformedCSVException, SThreadCancelledException, IOException {
		vals = new ArrayList<String[]>();
		String[] nextLine;
		while ((nextLine = source.readNext()) != null) {
			if(isCancelling()) {
				acknowledgeCancel();
				throw new SThreadCancelledException(); // the file is closed by parse()
			}
			// Skips blank lines, which the reader returns as a single empty cell. Such lines do
			// not advance progress.
			if((nextLine.length != 0 && !(nextLine.length == 1 && nextLine[0].equals("")))){
				vals.add(nextLine);
				currentPos = sourceStream.getCount();
			}
		}
	}

	/**
	 * Reads the first row of the file and sets the headerMap;
	 * if the first row is not a header, this method is WRONG to use.
	 * @throws IOException 
	 */	
	private void setHeaders() throws IOException {
		String[] nextLine = source.readNext();
		// An empty file yields no headers, so every later column lookup fails.
		if(nextLine == null) headerMap = new ArrayList<String>(); // undefined column names!
		else {
			// Arrays.asList is fixed-size but allows set, so the headers can be uppercased in
			// place.
			headerMap = Arrays.asList(nextLine);
			// get the headers to uppercase
			for(int i = 0; i < headerMap.size(); i++) headerMap.set(i, headerMap.get(i).toUpperCase());
		}
	}

	public List<String> getHeaders() {
		return headerMap;
	}

	/**
	 * The API to retrieve values from the CSV.
	 * @throws UndefinedColumnException 
	 * @throws NoSuchRowException 
	 */
	public String getValue(int row, String columnName) throws UndefinedColumnException, NoSuchRowException {
		// Finishes parsing on the first lookup. preParse must already have read the headers. A
		// cancel returns null.
		if(stage < 3) {
			try {
				parse();
			} catch (SThreadCancelledException e) {
				exception = e;
				return null;
			}
		}
		// Column names match case-insensitively because the headers were uppercased.
		int i = headerMap.indexOf(columnName.toUpperCase());

		if(i == -1) throw new UndefinedColumnException("The column '" + columnName + "' is not available.");
		if(row >= vals.size()) throw new NoSuchRowException("The row " + row + " is not available.");
		String[] cols = vals.get(row);
		if(i >= cols.length) return "";  // short row
		return cols[i];
	}
	
	public int getNumberOfRows() {
		// -1 means the rows are not fully parsed yet.
		if(stage < 3) return -1;
		return vals.size();
	}

	@Override
	public int getTotalWork() {
		return totalWork;
	}

	@Override
	public int getWorkDone() {
		return currentPos;
	}

	@Override
	public String getWorkTask() {
		if(stage == 0) return "Reading file...";
		return "Parsing CSV data...";
	}

	@Override
	public boolean getFinished() {
		// A stored exception also counts as finished, so waiting callers stop on failure.
		return stage == 3 || exception != null;
	}
	
	public String getRowString(int row) throws NoSuchRowException {
		if(row >= vals.size()) throw new NoSuchRowException("The row " + row + " is not available.");
		return Debug.dump(vals.get(row));
	}

	public boolean hasColumn(String colName) {
		if(colName == null) throw new IllegalArgumentException("Can't check for null column.");
		if(headerMap == null) throw new IllegalStateException("setHeaders() must be called prior to this method.");
		
		return headerMap.contains(colName.toUpperCase());
	}
	
	public void close() {
		// Each resource is set to null after closing, so repeated calls do nothing.
		if(source != null) {
			try {
				source.close();
			} catch (IOException e) {
				log.error(e);
			}
			source = null;
		}
		if(sourceStream != null) {
			try {
				sourceStream.close();
			} catch (IOException e) {
				log.error(e);
			}
			sourceStream = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}	
}
