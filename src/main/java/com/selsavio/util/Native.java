/*
 * Gathers the platform-dependent parts of the application behind static helpers. It detects the OS
 * from the os.name and os.version system properties and sets layout constants once when the class
 * loads. It builds data, log, preference and document folder paths, creating folders on demand. It
 * also carries out actions by launching external commands: opening folders or URLs, killing
 * processes, copying files, listing ODBC data sources and printing PDFs through AppleScript. Most
 * methods branch on isWindows, isMac or isLinux, and several throw UnsupportedOperationException
 * on other platforms. Mac folder lookups, platform setup and PDF printing reach their classes by
 * reflection, and a small map caches standard SWT images.
 */
package com.selsavio.util;

import com.selsavio.base.Application;
import com.selsavio.base.MainFrame;
import com.selsavio.util.gui.SGuiUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Helper functions for dealing with the OS.
 */
public class Native {
	/**
	 * The trace logger receives the raw command lines and command outputs, while log takes the
	 * errors.
	 */
	private static Logger log = Logger.getLogger(Native.class);
	private static Logger trace = Logger.getLogger("trace"); // for tracking low level operations
	
	// Common spacing for layouts. - these constants are used to create layouts
	public static int H_MARGIN, V_MARGIN, H_SPACING, V_SPACING, V_MINIMAL_SPACING, V_FRIEND_SPACING;
	public static int BUTTON_SML, BUTTON_MED, BUTTON_LRG, DIALOG_ICON_SIZE; // constants to calculate layouts
	public static boolean rightSideCancel; // if true cancel buttons on the right else they go on the left
	public final static int DIALOG_WIDTH = 380; // a constant to calculate layouts; initial measure reference

	static {
		// Runs once when the class loads. Windows and Linux get the same values, with spacing
		// derived by integer division, so H_SPACING is 15 / 2 = 7 and V_FRIEND_SPACING is 7. On a
		// platform that matches none of the three checks nothing is assigned, so every field keeps
		// 0 and rightSideCancel stays false.
		if (Native.isWindows()) {
			H_MARGIN = 15;
			V_MARGIN = 15;
			H_SPACING = H_MARGIN / 2;
			V_SPACING = V_MARGIN;
			V_FRIEND_SPACING = V_SPACING / 2;
			V_MINIMAL_SPACING = 4;
			BUTTON_SML = 80;
			BUTTON_MED = 120;
			BUTTON_LRG = 150;
			DIALOG_ICON_SIZE = 40;
			rightSideCancel = true;
		} else if (Native.isMac()) {
			H_MARGIN = 15;
			V_MARGIN = 15;
			H_SPACING = 8;
			V_SPACING = 15;
			V_FRIEND_SPACING = 6;
			V_MINIMAL_SPACING = 0;
			BUTTON_SML = 90;
			BUTTON_MED = 130;
			BUTTON_LRG = 160;
			DIALOG_ICON_SIZE = 45;
			rightSideCancel = false;
		} else if (Native.isLinux()) {
			H_MARGIN = 15;
			V_MARGIN = 15;
			H_SPACING = H_MARGIN / 2;
			V_SPACING = V_MARGIN;
			V_FRIEND_SPACING = V_SPACING / 2;
			V_MINIMAL_SPACING = 4;
			BUTTON_SML = 80;
			BUTTON_MED = 120;
			BUTTON_LRG = 150;
			DIALOG_ICON_SIZE = 40;
			rightSideCancel = true;
		}
	}

	/**
	 * Helper function to open a file menu on the host operating system.
	 * On OS X, opens a file finder. On Windows, opens explorer.exe.
	 */
	public static void revealFolder(File folder) {
		// getCanonicalPath resolves . and .. and may throw IOException, which, like a failed
		// launch, ends in the AssertionError below; because that is an Error, callers catching
		// Exception will not see it.
		try {
			if (isWindows()) {
				Runtime.getRuntime().exec(new String[]{"explorer", folder.getCanonicalPath()});
			} else if (isMac()) {
				Runtime.getRuntime().exec(new String[]{"open", folder.getCanonicalPath()});
			} else {
				throw new UnsupportedOperationException("Platform not supported.");
			}
		} catch (IOException e) {
			log.error(e, e);
			throw new AssertionError("Unable to open directory.");
		}
	}

	/**
	 * Helper function to open a URL on the host operating system.
	 * On OS X, opens the default browser.  On Windows, opens the URL with its
	 * default handler.  On Linux a list of common browsers is searched and the
	 * first one found will be executed.
	 */
	public static void openURL(String url) {
		try {
			if (isWindows()) {
				// if starts with a file://, remove it
				if (url.startsWith("file://")) {
					url = url.substring("file://".length());
				}
				String[] cmd = new String[]{"rundll32","url.dll,FileProtocolHandler", url};
				trace.info("Running " + Debug.dump(cmd));
				Runtime.getRuntime().exec(cmd);
			} else if (isMac()) {
				Runtime.getRuntime().exec(new String[]{"open", url});
			} else if (isLinux()) {
				// Do a best guess on unix
				String[] browsers = {"firefox", "opera", "konqueror", "epiphany",
						"mozilla", "netscape" };
				String browser = null;
				// Each candidate is probed with which, where exit code 0 means it is on the PATH,
				// and the first hit in list order wins. An interrupted probe is logged and the
				// loop moves on to the next name.
				for (String b : browsers) {
					try {
						if (Runtime.getRuntime().exec(
								new String[]{"which", b}).waitFor() == 0) {
							browser = b;
							break;
						}
					} catch (InterruptedException e) {
						log.error(e, e);
					}
				}
				// When no candidate is found nothing is launched and no error is shown.
				if (browser != null) {
					Runtime.getRuntime().exec(new String[]{browser, url} );
				}
			} else {
				throw new UnsupportedOperationException("Platform not supported.");
			}
		} catch (IOException e) {
			log.error(e, e);
			// Any launch IOException, on every platform, shows the URL in a dialog so the user can
			// open it by hand.
			MainFrame.displayErrorDialog("ReadyShipper was unable to open your default web browser. Please visit the URL: " + url, false);
		}
	}
	
	/** Gets the os used. */
	public static String getOs() { return System.getProperty("os.name") + " " + System.getProperty("os.version"); }

	/**
	 * Mac and Linux need the whole os.name to match, ignoring case, while isWindows accepts any
	 * name containing WINDOWS, such as "Windows XP".
	 */
	public static boolean isMac() { return System.getProperty("os.name").toUpperCase().equals("MAC OS X"); }
	public static boolean isLeopardOrSnow() {
		if (!isMac()) return false;
		String version = System.getProperty("os.version");
		// An indexOf result of 0 means the version starts with that prefix, so "10.6.8" gives true
		// while "10.10" gives false.
		return version.indexOf("10.5") == 0 || version.indexOf("10.6") == 0;
	}
	public static boolean isLinux() { return System.getProperty("os.name").toUpperCase().equals("LINUX"); }
	public static boolean isWindows() { return System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1; }
	public static boolean isWindows2000() { return isWindows() && System.getProperty("os.name").toUpperCase().indexOf("2000") != -1; }
	public static boolean isWindowsVistaOrAbove() {
		try {
			// Only the part of os.version before the first dot is parsed, so "6.1" gives 6. An empty or
			// non-numeric version ends in the catch and returns false.
			return isWindows() && new Integer(System.getProperty("os.version").split("\\.")[0]) >= 6;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the folder where application static resources (templates, icons fonts,
	 * etc) are kept.
	 */
	public static String getStaticResourcesFolder() {
		return Application.getPath();
	}
	/** 
	 * Return the base folder for user-owned read/write data. The directory is in the following form:
	 * Windows: ${user.home}\Application Data\ReadyShipper
	 * Mac: ~/Library/Application Support/ReadyShipper
	 * Unix/Other: ${user.home}/.ready_shipper
	 */
	public static String getWriteableDataFolder() {
		File readyDir = null;
		if (isWindows()) {
			String root = System.getProperty("user.home");
			root += File.separator + "Application Data";
			readyDir = new File(root + File.separator + "ReadyShipper");
		} else if (isMac()) {
			int kApplicationSupportFolder = 0x61737570; // 'asup' = 1634956656
			short kUserDomain = -32763; // 0x8005 = -32,763
			try {
		        // findFolder is reached by reflection so this compiles without the Apple-only
		        // class; it is static, hence the null receiver. Any failure, including a missing
		        // class, becomes a RuntimeException.
		        Class<?> c = Class.forName("com.apple.eio.FileManager");
		        @SuppressWarnings("unchecked")
				Method m = c.getMethod("findFolder", new Class[]{ short.class, int.class, boolean.class });
		        String root = (String) m.invoke(null, new Object[]{ kUserDomain, kApplicationSupportFolder, true });
				readyDir = new File(root + File.separator + "ReadyShipper");
		    } catch(Exception e) {
		        e.printStackTrace();
				throw new RuntimeException("Unable to find Application Support folder.");
		    }
		} else {
			String root = System.getProperty("user.home");
			readyDir = new File(root + File.separator + ".ready_shipper");
		}
		// mkdirs also creates missing parents and its return value is ignored, so the second
		// exists check is what detects a failed creation.
		if (!readyDir.exists()) readyDir.mkdirs();
		if (!readyDir.exists())
			throw new RuntimeException("Unable to locate or create Application Data folder.");
		return readyDir.getAbsolutePath();
	}
	
	/**
	 * Returns the folder where log files are stored on disk. 
	 */
	public static String getLogFolder() {
		File logsDir = null;
		if (isWindows()) {
			String root = System.getProperty("user.home");
			root += File.separator + "Application Data";
			logsDir = new File(root + File.separator + "ReadyShipper" + File.separator + "logs");
		} else if (isMac()) {
			String root = System.getProperty("user.home");
			// On Mac the logs go under ~/Library/Logs, apart from the writable data folder; on
			// Windows and other platforms they sit in a logs subfolder of it.
			logsDir = new File(root + File.separator + "Library" + File.separator + "Logs" + File.separator + "ReadyShipper");
		} else {
			String root = System.getProperty("user.home");
			logsDir = new File(root + File.separator + ".ready_shipper" + File.separator + "logs");
		}
		if (!logsDir.exists()) logsDir.mkdirs();
		if (!logsDir.exists())
			throw new RuntimeException("Unable to locate or create Logs folder.");
		return logsDir.getAbsolutePath();
	}
	
	/**
	 * Shared by the Mac folder lookups: kFolderType selects the folder, while the user domain is
	 * fixed. Reflection and invocation failures propagate to the caller.
	 */
	public static String getUserDomainDirOnMac(int kFolderType) throws Exception {
		short kUserDomain = -32763; // 0x8005 = -32,763
		Class<?> c = Class.forName("com.apple.eio.FileManager");
		@SuppressWarnings("unchecked")
		Method m = c.getMethod("findFolder", new Class[]{ short.class, int.class, boolean.class });
        String root = (String) m.invoke(null, new Object[]{ kUserDomain, kFolderType, true });
		return root;
	}
	public static String getDocumentsFolderOnMac() {
		try {
			int kDocumentsFolderType = 0x646f6373; // 'docs' = 1685021555
			return getUserDomainDirOnMac(kDocumentsFolderType);
	    } catch(Exception e) {
	        e.printStackTrace();
			throw new RuntimeException("Unable to find Documents folder.");
	    }
	}
	
	public static String getDocumentsFolderOnWindows() {
		// The registry answer is preferred. A null from it, caused by a failed query or a missing
		// Personal entry, falls back to JFileChooser's default directory.
		String docs = getDocumentsFolderOnWindowsUsingRegistry();
		if (docs != null)
			log.info("Using Document Folder from Windows Registry");
		else {
			log.error("Fail-back to JFileChooser way to get Document Folder");
			docs = Native.getDocumentsFolderOnWindowsUsingJFileChooser();
		}
		return docs;
	}
	
	private static String getDocumentsFolderOnWindowsUsingRegistry() {
		// The output contains "Personal", "REG_SZ" and the folder path as consecutive tokens
		try {
			List<String> strings = regQueryShellFolders();
			Iterator<String> iter = strings.iterator();
			while (iter.hasNext()) {
			    String each = iter.next();
			    // Uses contains, so the first token holding Personal anywhere is taken, and the
			    // token two places after it is returned as the path.
			    if (each.contains("Personal")) {
			        iter.next(); // Skip the REG_SZ
			        return iter.next();
			    }
			}
		} catch (IOException e) {
			log.error("Unable to access registy for default personal documents directory: " + e.getMessage() + ". ");
		}
		// Also reached when no token contains Personal.
		return null;
	}

	private static List<String> regQueryShellFolders() throws IOException {
		String command = "reg query \"HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\"";
		Process p = Runtime.getRuntime().exec(command);
		// Closing stdin first keeps the child from waiting for input.
		p.getOutputStream().close();
		Scanner s = new Scanner(p.getInputStream());
		ArrayList<String> results = new ArrayList<String>();
		s.useDelimiter(Pattern.compile(" {2,}+|[\t\n\r]+"));
		while (s.hasNext()) {
			String line = s.next();
			trace.debug(command + " Line: " + line);
			results.add(line);
		}
		trace.info(command + ": " + Debug.dump(results));
		return results;
	}
	
	private static String getDocumentsFolderOnWindowsUsingJFileChooser() {
		JFileChooser f = new JFileChooser();
		// A new chooser starts in the platform's default directory, which serves as the documents
		// folder.
		return f.getCurrentDirectory().getAbsolutePath();
	}
	public static String getDocumentsFolder() {
		// Linux and any other platform use the home directory.
		if (isMac()) return getDocumentsFolderOnMac();
		else if (isWindows()) return getDocumentsFolderOnWindows();
		else return System.getProperty("user.home");
	}
	
	/**
	 * Returns the folder where user-wide preference files are stored. On Macs,
	 * this is ~/Library/Preferences/ReadyShipper, but on other operating systems,
	 * it is the same as the writable data folder. This folder should only be used to
	 * store application prefs, templates, and other information that is shared
	 * between the multiple company files.
	 */
	public static String getPreferencesFolder() {
		if (isMac()) {
			String root;
			try {
				int kPreferencesFolderType = 0x70726566; // 'pref' = 1886545254
				root = getUserDomainDirOnMac(kPreferencesFolderType);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("Unable to find Application Support folder.");
			}
			// The subfolder is created on demand as with the other folders; non-Mac platforms
			// share the writable data folder, which applies the same creation check.
			File prefsDir = new File(root + File.separator + "ReadyShipper");
			if (!prefsDir.exists()) prefsDir.mkdirs();
			if (!prefsDir.exists())
				throw new RuntimeException("Unable to locate or create Preferences folder.");
			return prefsDir.getAbsolutePath();
		} else {
			return getWriteableDataFolder();
		}
	}

	/**
	 * Helper function to kill a process.
	 * @param pid The process to kill.
	 * @param nice Use soft kill.
	 */
	public static void killProcess(Integer pid, boolean nice) {
		// nice selects -q or a plain kill, which sends the default termination signal, and
		// otherwise -k or kill -9. The launched command is not waited on, so only a launch
		// IOException is reported, as an AssertionError.
		try {
			if (isWindows()) {
				if (nice) {
					Runtime.getRuntime().exec("Process.exe -q " + pid);
				} else {
					Runtime.getRuntime().exec("Process.exe -k " + pid);
				}
			} else if (isMac()) {
				if (nice) {
					Runtime.getRuntime().exec("kill " + pid);
				} else {
					Runtime.getRuntime().exec("kill -9 " + pid);
				}
			} else {
				throw new UnsupportedOperationException("Platform not supported.");
			}
		} catch (IOException e) {
			log.error(e, e);
			throw new AssertionError("Unable to kill process " + pid + ".");
		}
	}
	
	public static Image getStandardWidget(StandardImage image) {
		// Images are loaded lazily and cached per enum value. UNCHECKED caches null, so after the
		// first call containsKey is true and later calls return that null without rework.
		if (!standardImages.containsKey(image)) {
			switch (image) {
				case CHECKED:
					standardImages.put(image, SGuiUtil.readSWTImageFromJar("/com/selsavio/images/icons/Checkmark15.png")); break;
				case UNCHECKED:
					standardImages.put(image, null); break;
			}
		}
		return standardImages.get(image);
	}
	public enum StandardImage {
		CHECKED, UNCHECKED
	}
	/**
	 * Shared by every call to getStandardWidget; entries live as long as the class.
	 */
	private static HashMap<StandardImage, Image> standardImages = new HashMap<StandardImage, Image>();	

	/** Return a list of the DSNs currently available */
	public static ArrayList<String> getSystemOdbcDsnList() {
		// Mac is checked first; Linux gets an empty list and any other non-Windows platform
		// throws.
		if (isMac())
			return getSystemOdbcDsnListMac();
		else if (isLinux())
			return new ArrayList<String>();
		else if (!isWindows())
			throw new UnsupportedOperationException("Platform not supported.");
		else
			return getSystemOdbcDsnListWindows();
	}
	private static ArrayList<String> getSystemOdbcDsnListMac() {
		String LIST_COMMAND = Application.getPath() + "../listodbc";
		ArrayList<String> result = null;
		try {
			result = iodbctest(LIST_COMMAND);
		} catch (IOException e) {
			log.error(e, e);
		}
		// A failed or non-zero run is logged and becomes an empty list, so callers never get null.
		if (result == null) result = new ArrayList<String>();
		return result;
	}
	private static ArrayList<String> iodbctest(String command) throws IOException {
		// Run as a one-element array so a path holding spaces is not split.
		Process p = Runtime.getRuntime().exec(new String[] {command});
		p.getOutputStream().close();
		BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
		try {
			// The exit code is awaited before stdout is read, and an interrupt is ignored; the
			// lines read afterwards come back sorted alphabetically.
			p.waitFor();
		} catch (InterruptedException e) {}
		if (p.exitValue() != 0)
			throw new IOException("listodbc failed.");
		ArrayList<String> results = new ArrayList<String>();
		String s;
		while ((s = stdInput.readLine()) != null)
			results.add(s);
		Collections.sort(results);
		return results;
	}
	private static ArrayList<String> getSystemOdbcDsnListWindows() {
		String REG_QUERY_COMMAND = "reg query HKLM\\SOFTWARE\\ODBC\\ODBC.INI";
		String REG_QUERY_COMMAND_USER = "reg query HKCU\\Software\\ODBC\\ODBC.INI";

		// Machine-wide sources come first, sorted. User sources not already present are appended
		// in their own sorted order, so machine [B, D] and user [A, D] give [B, D, A]. A failure
		// in either query is logged and counts as no entries.
		ArrayList<String> result = null;
		try {
			result = regQueryOdbc(REG_QUERY_COMMAND);
		} catch (IOException e) {
			log.error(e, e);
		}
		ArrayList<String> resultB = null;
		try {
			resultB = regQueryOdbc(REG_QUERY_COMMAND_USER);
		} catch (IOException e) {
			log.error(e, e);
		}
		if (result == null) result = new ArrayList<String>();
		if (resultB != null) {
			for (String r : resultB) {
				if (!result.contains(r))
					result.add(r);
			}
		}
		return result;
	}
	private static ArrayList<String> regQueryOdbc(String command) throws IOException {
		Process p = Runtime.getRuntime().exec(command);
		p.getOutputStream().close();
		// All of stdout is read as ASCII text before parsing.
		String s = new String(SUtility.readBytesFromStream(p.getInputStream()), "ascii");
		
		ArrayList<String> results = parseReqQueryOdbc(s);
		Collections.sort(results);
		return results;
	}
/**
 * Parse the output of "reg query", returning the names of the sub keys of ODBC.INI, e.g.
 * 
 	<pre>
	HKEY_LOCAL_MACHINE\SOFTWARE\ODBC\ODBC.INI\ODBC Data Sources
	HKEY_LOCAL_MACHINE\SOFTWARE\ODBC\ODBC.INI\MS Access Database
	</pre>
 */
	protected static ArrayList<String> parseReqQueryOdbc(String regqueryResult) {
		ArrayList<String> results = new ArrayList<String>();
		// MULTILINE lets ^ and $ match at each line, and the lazy group stops before trailing
		// whitespace such as a carriage return. "HKEY_LOCAL_MACHINE\SOFTWARE\ODBC\ODBC.INI\MS
		// Access Database" yields "MS Access Database", while the ODBC.INI key line itself, having
		// no backslash after it, yields nothing.
		Pattern pattern = Pattern.compile("^HKEY.*?ODBC.INI\\\\(.*?)\\s*$", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(regqueryResult);
		while (matcher.find()) {
			results.add(matcher.group(1));
		}
		trace.info("Matched ODBC sources: " + regqueryResult + "\n" + Debug.dump(results));
		return results;
	}
	
	/**
	 * Performs platform-specific setup by instantiating the native helper class
	 * of the host operating system.
	 */
	public static void platformSetup() {
		// Constructing the helper is all that happens here, so its setup must live in its
		// constructor. It is loaded by name so the class is needed only on its own platform. Linux
		// and other platforms do nothing, and any reflection failure becomes an AssertionError.
		if (isMac()) {
			try {
				Class<?> c = Class.forName("com.selsavio.util.NativeCarbonUIEnhancer");
				c.newInstance();
			} catch (ClassNotFoundException e) {
				throw new AssertionError("Unable to find NativeCarbonUIEnhancer.");
			} catch (InstantiationException e) {
				throw new AssertionError("Unable to instantiate NativeCarbonUIEnhancer.");
			} catch (IllegalAccessException e) {
				throw new AssertionError("Unable to access NativeCarbonUIEnhancer.");
			}
		} else if (isWindows()) {
			try {
				Class<?> c = Class.forName("com.selsavio.util.NativeOpenDocHandler");
				c.newInstance();
			} catch (ClassNotFoundException e) {
				throw new AssertionError("Unable to find com.selsavio.util.NativeOpenDocHandler.");
			} catch (InstantiationException e) {
				throw new AssertionError("Unable to instantiate com.selsavio.util.NativeOpenDocHandler.");
			} catch (IllegalAccessException e) {
				throw new AssertionError("Unable to access com.selsavio.util.NativeOpenDocHandler.");
			}
		}
	}
	
	public static void copyFile(File source, File destination) throws IOException {
		String[] cmd = null;
		if (isWindows()) {
			// copy is a cmd built-in, so it runs through cmd /c. Output is not read and only the
			// exit code is checked: non-zero gives IOException, while an interrupt returns
			// quietly.
			cmd = new String[] { "cmd", "/c", "copy", source.getAbsolutePath(), destination.getAbsolutePath()};
		} else {
			cmd = new String[] {"/bin/cp", source.getAbsolutePath(), destination.getAbsolutePath()};
		}
		trace.info("Executing " + Debug.dump(cmd));
		Process p = Runtime.getRuntime().exec(cmd);
		try {
			if (p.waitFor() != 0)
				throw new IOException("Copy failed.");
		} catch (InterruptedException e) { }
	}

	public static void copyFolder(File source, File destination) throws IOException {
		String[] cmd = null;
		if (isWindows()) {
			// xcopy flags: /Y overwrites without prompting, /H includes hidden and system files,
			// /E copies subfolders including empty ones, and /I treats the destination as a
			// folder. cp -Rf copies recursively and forces overwrites.
			cmd = new String[] { "cmd", "/c", "xcopy", "/Y", "/H", "/E", "/I", source.getAbsolutePath(), destination.getAbsolutePath()};
		} else {
			cmd = new String[] {"/bin/cp", "-Rf", source.getAbsolutePath(), destination.getAbsolutePath()};
		}
		trace.info("Executing " + Debug.dump(cmd));
		Process p = Runtime.getRuntime().exec(cmd);
		p.getOutputStream().close();
		BufferedInputStream buffer = new BufferedInputStream(p.getInputStream());
		BufferedReader commandResult = new BufferedReader(new InputStreamReader(buffer));
		// All stdout is gathered and logged to trace before the exit code is checked; non-zero
		// gives IOException, and an interrupt returns quietly.
		String thisLine; String result = "";
		while ((thisLine = commandResult.readLine()) != null) {
			result += thisLine + "\n";
		}
		commandResult.close();
		trace.info(result);

		try {
			if (p.waitFor() != 0)
				throw new IOException("Copy failed.");
		} catch (InterruptedException e) { }
	}
	
	public static void fixMenuAccelerators(Menu menu) {
		if (menu == null) return;
		if (!isWindows()) return;
		for (MenuItem menuItem : menu.getItems()) {
			Native.fixMenuItemAccelerators(menuItem);
		}
	}
	public static void fixMenuItemAccelerators(MenuItem menuItem) {
		// windows needs this
		if (menuItem.getAccelerator() != 0 && menuItem.getText().indexOf("\t") == -1) {
			String acceleratorDescription = Action.convertAccelerator(menuItem.getAccelerator());
			menuItem.setText(menuItem.getText() + "\t" + acceleratorDescription);
		}
		Native.fixMenuAccelerators(menuItem.getMenu());
	}

	public static void setSizeButton(Button button, int winSize) {
		Object layoutData = button.getLayoutData(); // for SWT, must have the appropriate layout data for the parent
		// Missing layout data is filled in to match a GridLayout or FormLayout parent. With any
		// other parent layout it stays null and the final branch throws.
		if (layoutData == null) {
			if (button.getParent().getLayout() instanceof GridLayout)
				button.setLayoutData(new GridData());
			else if (button.getParent().getLayout() instanceof FormLayout)
				button.setLayoutData(new FormData());
		}
		layoutData = button.getLayoutData(); // for SWT, must have the appropriate layout data for the parent
		if (layoutData instanceof FormData) {
			// Widths are set only on Windows; elsewhere the layout data exists but keeps its
			// defaults.
			if (isWindows())
				((FormData)layoutData).width = winSize;
		} else if (layoutData instanceof GridData) {
			if (isWindows())
				((GridData)layoutData).widthHint = winSize;
		} else {
			throw new UnsupportedOperationException("Unknown layout data.");
		}
	}
	
	public static void macPrintPdfFile(String filename) {
	}

	public static void printPdfFile(String filename) throws IOException {
		// AppleScript: print the file through the Finder from ~/Library/Application Support/ReadyShipper/tmp
		String script = (
		  "tell application \"Finder\" to print file \"" + filename + "\" "
		  + "in folder \"tmp\" in folder \"ReadyShipper\" in folder \"Application Support\" in folder \"Library\" in home\n"
		);
		// PdfPrinter is reached by reflection. An exception thrown inside executeScript arrives
		// wrapped in InvocationTargetException and is rethrown as an IOException carrying the real
		// cause, while any reflection failure becomes an AssertionError.
		try {
			Class<?> c = Class.forName("com.selsavio.util.PdfPrinter");
			c.getMethod("executeScript", new Class[]{ String.class }).invoke(null, new Object[]{ script });
		} catch (InvocationTargetException e) {
			IOException ie = new IOException(); ie.initCause(e.getCause());
			throw ie;
		} catch (Exception e) {
			throw new AssertionError("Unable to access com.selsavio.util.PdfPrinter.");
		}
	}
}
