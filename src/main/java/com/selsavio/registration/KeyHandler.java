/*
 * Holds the application's single license key: it loads and saves the key in a file in the
 * preferences folder, checks its format locally and checks its status on the key servers. It then
 * turns the server reply into account data and module restrictions. The usual path is verifyKey or
 * activate. The key is read from disk once and prompted for if absent. It is then checked by
 * isValid, saved, and sent through checkKeyStatus, whose XML reply interpretReply turns into
 * trueKey, nameString, customerNumberString, readyShipper, keyInfoSets and restrictedModules.
 * Other code later reads that state through getKeyInfoSet, isExpressEdition and
 * getModuleRestriction. The static account and key-info calls reuse the stored key.
 */
package com.selsavio.registration;

import com.selsavio.base.Application;
import com.selsavio.base.SwtThread;
import com.selsavio.orders.OrderAddress;
import com.selsavio.plugins.MetaPlugin;
import com.selsavio.ui.licensedialog.LicenseDialogController;
import com.selsavio.util.DBString;
import com.selsavio.util.Debug;
import com.selsavio.util.HttpRequest;
import com.selsavio.util.SUtility;
import com.selsavio.xml.MissingRootException;
import com.selsavio.xml.XMLResponseDocument;
import com.selsavio.xml.XMLResponseSubDocument;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyHandler {

	/**
	 * Represents a restriction for a module.
	 * 
	 */
	public class ModuleRestriction {
	
		/**
		 * Set by initAsEditionBlock for restrictions added because of the edition or because a
		 * required key-info set is missing; one object may carry both flags.
		 */
		public boolean isEditionBlock;
		/**
		 * Set by initAsLicenseBlock for modules that the server reply lists as disallowed.
		 */
		public boolean isLicenseBlock;
		/**
		 * Compared case-insensitively with a plugin's debug name in getModuleRestriction.
		 */
		public String name;
		
		/**
		 * Creates a new ModuleRestriction with the specified module name.
		 * @param name Name of the module.
		 */
		public ModuleRestriction(String name) {
			this.name = name;
		}
		
		/**
		 * Returns this so that construction and flagging fit in one expression, as in
		 * interpretReply.
		 */
		public ModuleRestriction initAsLicenseBlock() {
			isLicenseBlock = true;
			return this;
		}
		
		public ModuleRestriction initAsEditionBlock() {
			isEditionBlock = true;
			return this;
		}
		
	}

	private static Logger log = Logger.getLogger(KeyHandler.class);
	private static Logger trace = Logger.getLogger("trace");
	
	// The file which saves the Key
	private static final String KEYFILE = Application.getPreferencesFolder() + "/license.dat";
	// A String array holding locations to use to check keys
	private static final String CHECKURLS[] = {"http://key1.parcelworks.example/verifier/keyinfo",
			"http://key2.parcelworks.example/verifier/keyinfo",};
	/**
	 * Report endpoints for sendKeyInfoSet, tried in the same primary-then-secondary order as
	 * CHECKURLS.
	 */
	private static final String SEND_URLS[] = { "http://key1.parcelworks.example/reporter/keyinfo",
			"http://key2.parcelworks.example/reporter/keyinfo",};
	/**
	 * Used both to create an account and, with the customer number appended as a path segment, to
	 * update one.
	 */
	private static final String ACCOUNTURL = "http://key1.parcelworks.example/api/account"; 
	
	// Holding the KeyHandler
	private static KeyHandler global = null;
	
	// The key which will be used
	private String key = null;
	
	
	// If the key is valid or not
	public boolean trueKey = false;
	// The name and customer account number which the KeyHandler has
	public String nameString = "";
	/**
	 * Stays null until a server reply marks the key valid or initTestMode sets it;
	 * putCustomerAccountData appends it to the account path.
	 */
	public String customerNumberString = null;
	
	/**
	 * Placeholder entry until interpretReply finds the matching program in a reply;
	 * isExpressEdition reads whichever entry is current.
	 */
	public Program readyShipper = new Program("ReadyShipper", "", "A1 unknown");
	/**
	 * Appended to on every interpretReply call and never cleared here, so entries from earlier
	 * checks stay; getModuleRestriction returns the first entry whose name matches.
	 */
	public ArrayList<ModuleRestriction> restrictedModules = new ArrayList<ModuleRestriction>();
	
	// Set if whether or not the KeyHandler has already tried to loadKey from disk
	private boolean triedToLoadFromDisk = false;
	
	/**
	 * Maps each set name from the reply to its field values; a repeated name replaces the earlier
	 * entry.
	 */
	private final HashMap<String, KeyInfoSet> keyInfoSets = new HashMap<String, KeyInfoSet>();
	
	private static final byte obfuscateKey = -87;
	/**
	 * Source of the XOR key bytes for every bogoEncrypt pass.
	 */
	private static final long encryptionKey = 6042203595267486720L;
		
	/** Initializes the KeyHandler with no key loaded yet.
	 */
	private KeyHandler() {
	}
	
	/**
	 * Gets a global instance of the KeyHandler.
	 * @return Global keyhandler
	 */
	public synchronized static KeyHandler getInstance() {
		// Created lazily under the class lock; sendKeyInfoSet reads global directly, so this must
		// have run before it is called.
		if (global == null) {
			global = new KeyHandler();
		}
		return global;
	}
	
	/**
	 * Posts an empty form to the account endpoint and returns the license.key string from the JSON
	 * reply; a reply without those members throws JSONException. Being static, it needs no loaded
	 * key.
	 */
	public static String doNewAccountKey() throws IOException, JSONException {
		HttpRequest account = new HttpRequest();
		Map<String, String> data = SUtility.map(new Object[0], String.class, String.class);
		String reply = account.post(ACCOUNTURL, data);
		JSONObject r = new JSONObject(reply);
		return r.getJSONObject("license").getString("key");
	}
	
	/**
	 * Needs key and customerNumberString already set by a valid checkKeyStatus or by initTestMode;
	 * with a null customer number, string concatenation makes the path end in the text null.
	 * Returns the raw reply body.
	 */
	public String putCustomerAccountData(OrderAddress address, JSONArray services) throws IOException, JSONException {
		HttpRequest r = new HttpRequest();
		JSONObject data = new JSONObject();
		data.put("key", key);
		data.put("address", address.toJsonObject());
		data.put("services", services);
		String reply = r.putString(ACCOUNTURL + "/" + customerNumberString, data.toString(), "text/plain");
		return reply;
	}

	/**
	 * Initialize for unit testing.
	 */
	public void initTestMode() {
		// Sets the key and customer number directly, with no file access or server check, so
		// trueKey and the module data are left as they were.
		key = "TEST_LICENSE_KEY";
		customerNumberString = "46";
	}
	
	/**
	 * Loads key from disk, queries the user for a key if
	 * the key from disk wasn't found, checks the key with
	 * the mothership.
	 * @return True if the key is valid, false if not (or
	 * 		the user doesn't enter a key at the prompt)
	 * @throws IOException 
	 */
	public boolean verifyKey() throws IOException {
		checkLoadKeyFromDisk();
		
		// Prompts only when no key came from disk or from an earlier call. syncExec blocks until
		// the dialog closes, so ld.key is read after the user has finished. A null or malformed
		// entry makes activate return false without contacting a server.
		if (key == null) {
			final LicenseDialogController ld = new LicenseDialogController();
			SwtThread.syncExec(new Callback(ld, "open"));
			
			// Save the typed key as the currently active key
			key = ld.key;
		}
		
		return activate(key);
	}

	/**
	 * Loads the key from disk if necessary and does a quick check
	 * 	if the key isn't null/empty.
	 * @return True if the key is not empty, false if it is
	 */
	public boolean checkKeyIsNotEmpty() {
		// Only a null check; the key is neither validated nor sent to a server.
		checkLoadKeyFromDisk();
		return (key != null);
	}
	
	/**
	 * Loads the key from disk if the KeyHandler has not tried
	 * 	this already. 
	 */
	private void checkLoadKeyFromDisk() {
		// Tries to load the key if it hasn't already been done
		if (!triedToLoadFromDisk) {
			// Marked as tried even when loading fails, so the file is looked for only once per
			// KeyHandler. resetKey leaves this flag set, so a reset key is not reloaded.
			loadKey();
			triedToLoadFromDisk = true;
		}
	}
	
	/**
	 * Try to activate ReadyShipper using this key.
	 * @param key New key.
	 * @return True if key activated.
	 * @throws IOException 
	 */
	public boolean activate(final String key) throws IOException {
		// The local format check runs first, so a malformed key never replaces the current one and
		// never reaches the file or the servers.
		if (!isValid(key)) {
			return false;
		}
		
		// Set the key if the just-checked one is valid
		this.key = key;
		
		// Saved before the server check, so a well-formed key stays on disk even if the server
		// then rejects it or cannot be reached.
		saveKey();
		
		checkKeyStatus();
		
		// Reflects whatever checkKeyStatus left, including the developer fallback when the reply
		// cannot be read.
		return trueKey;
	}
	
	/**
	 * Queries the key servers (primary first, then secondary) for the
	 * status of the key and interprets the reply.
	 * @throws IOException if neither server can be reached
	 */
	public void checkKeyStatus() throws IOException {
		HttpRequest check = new HttpRequest();
		
		Map<String, String> data = SUtility.map(new Object[]{"key", key}, String.class, String.class);
		String reply;
		
		// Try the primary key server first.
		try {
			trace.info("Attempting to connect to primary server...");
			reply = check.post(CHECKURLS[0], data);
		} catch (IOException e) {
			log.error(e, e);
			trace.info("Attempting to connect to secondary server...");
			// An IOException from the secondary is not caught and leaves this method, so trueKey
			// keeps its previous value.
			reply = check.post(CHECKURLS[1], data);
		}
		
		// Any Exception from parsing or interpreting, such as a missing keyinfo root, logs the raw
		// reply and sets trueKey to Application.developer. The AssertionError from interpretReply
		// is an Error, so it is not caught here.
		try {
			XMLResponseDocument zXml = new XMLResponseDocument(reply);
			interpretReply(zXml);
		} catch (Exception e) {
			log.error(e, e);
			String r = "Keyserver said: " + reply;
			trace.warn(r);
			trueKey = Application.developer;
		}
	}
	
	private void interpretReply(XMLResponseDocument d) throws MissingRootException {
		// Throws MissingRootException when the reply has no keyinfo root, before any state has
		// changed.
		d.setRoot("keyinfo");
		
		
		// Reset first so that a reply which does not say valid counts as invalid, even after an
		// earlier success.
		trueKey = false;
		
		// Set the name and number if the key is valid
		DBString valid = d.getOne("valid");
		// Only the exact value 1 marks the key valid; any other value, or none, leaves it false.
		if (valid.equals(new DBString("1"))) {
			trueKey = true;
		}

		// Owner and customer number are stored only for a valid key; otherwise the previous values
		// remain.
		DBString owner = d.getOne("owner");
		if (trueKey) {
			nameString = owner.toString("Unknown");
		}
		
		DBString customerNumber = d.getOne("customerno");
		if (trueKey) {
			// A valid key without a customer number raises an AssertionError, which checkKeyStatus
			// does not catch.
			if (customerNumber.isEmpty()) {
				throw new AssertionError("Malformed key info.");
			}
			customerNumberString = customerNumber.toString();
			trace.debug("Customer number: " + customerNumberString);
		}
		
		boolean hasReadyShipperInLicense = false;
		
		// Takes the first program whose name matches case-insensitively and stops; any later
		// programs in the reply are ignored.
		for (XMLResponseSubDocument programXml : d.getSubList("program")) {
			Program program = new Program(programXml);
			
			if ("ReadyShipper".equalsIgnoreCase(program.getName())) {
				readyShipper = program;
				hasReadyShipperInLicense = true;
				break;
			}
		}
		
		// If there's no ReadyShipper program in the key.... then its not
		// a valid key for ReadyShipper.
		if (!hasReadyShipperInLicense) {
			// A key the server calls valid is still treated as invalid without the matching
			// program; the owner and customer number stored above are not undone.
			trueKey = false;
		}
		
		// Entries that are not set are skipped; these restrictions are added whether or not the
		// key is valid.
		for(DBString disDB : d.getList("disallowed_modules/module")) {
			if (disDB.isSet()) {
				restrictedModules.add(new ModuleRestriction(disDB.toString()).initAsLicenseBlock());
			}
		}
		
		
		// Each set needs a name. For every field name found in its attributes, the field with that
		// name is read, defaulting to an empty string. A set with two fields therefore becomes a
		// two-entry KeyInfoSet stored under the set's name.
		for(XMLResponseSubDocument sub : d.getSubList("keyinfo/set")) {
			KeyInfoSet kis = new KeyInfoSet();
			DBString moduleName = sub.getOne("name");
			if (moduleName.isEmpty()) {
				continue;
			}
			DBString[] names = sub.getAttributeList("field/@name");
			for (DBString name : names) {
				DBString field = sub.getOne("field[@name='" + name + "']");
				kis.put(name.toString(), field.toString(""));
			}
			keyInfoSets.put(moduleName.toString(), kis);
		}
		
		// Edition restrictions are added after the license blocks, so for a module listed by both,
		// getModuleRestriction reports the license block.
		if (isExpressEdition()) {
			// Express Studio edition restrictions
			restrictedModules.add(new ModuleRestriction("FedEx API Shipping Module V1").initAsEditionBlock());
			restrictedModules.add(new ModuleRestriction("FedEx SmartPost Shipping Module V1").initAsEditionBlock());
			restrictedModules.add(new ModuleRestriction("UPS OnLine Shipping Module V1").initAsEditionBlock());
			restrictedModules.add(new ModuleRestriction("Stamps.com Shipping Module 1").initAsEditionBlock());
			restrictedModules.add(new ModuleRestriction("Dazzle Shipping Module V1").initAsEditionBlock());
			restrictedModules.add(new ModuleRestriction("Mail Innovations Shipping Module V1").initAsEditionBlock());
			restrictedModules.add(new ModuleRestriction("WorldShip 9+ Shipping Module V1").initAsEditionBlock());
			restrictedModules.add(new ModuleRestriction("Address Validation V1").initAsEditionBlock());
		}
		
		// Outside developer mode, a missing set with one of these two names blocks the matching
		// module. Because keyInfoSets is never cleared here, a set seen in an earlier reply still
		// counts.
		if (!Application.developer && !keyInfoSets.containsKey("UPS")) {
			restrictedModules.add(new ModuleRestriction("UPS OnLine Shipping Module V1").initAsEditionBlock());
		}
		if (!Application.developer && !keyInfoSets.containsKey("FEDEX")) {
			restrictedModules.add(new ModuleRestriction("FedEx API Shipping Module V1").initAsEditionBlock());
		}
		
		// The guard avoids building the dump when debug output is off.
		if (trace.isDebugEnabled()) {
			trace.debug(Debug.dump(keyInfoSets));
		}
	}

	/**
	 * This method obfuscates byte arrays.
	 * @param b Input byte array.
	 * @return Obfuscated byte array.
	 */
	private static byte[] obfuscate(byte[] b) {
		byte[] out = new byte[b.length];
		for(int i = 0; i < b.length; i++) {
			System.out.println("In: " + b[i] + " Out: " + ((byte) (b[i] ^ obfuscateKey)));
			out[i] = (byte) (b[i] ^ obfuscateKey);
		}
		return out;
	}
	
	/**
	 * This function encrypts data with a fixed key,
	 * meant only to hide sensitive data from
	 * naive viewers.
	 * 
	 */
	public static byte[] bogoEncrypt(byte[] in) {
		// Runs pass 0 and then passes 1 to 4, five XOR passes in all, each applied to the previous
		// result; bogoDecrypt undoes them in reverse order.
		byte[] be = bogoEncrypt(in, 0);
		for(int i = 0; i < 4; i++) {
			be = bogoEncrypt(be, 1 + i);
		}
		return be;
	}
	
	/**
	 * Copies the input, then XORs each byte with a key byte taken from encryptionKey shifted right
	 * by pass bits. Bytes 0 to 3 use bits 0-7, 8-15, 16-23 and 24-31 of the current copy. After
	 * every fourth byte the copy shifts right one more bit, so byte 4 uses bits 1-8 of the
	 * starting value and byte 8 uses bits 2-9. The key stream depends only on pass and position,
	 * so the same call reverses itself.
	 */
	public static byte[] bogoEncrypt(byte[] in, int pass) {
		in = in.clone();
		long keyCopy = encryptionKey;
		keyCopy >>>= pass;
		int keyBitPos = 0;
		
		for(int i = 0; i < in.length; i++) {
			byte eKey = (byte) ((keyCopy >> keyBitPos) & 0xFF);
			keyBitPos += 8;
			if (keyBitPos > 24) {
				keyBitPos = 0;
				keyCopy >>>= 1;
			}
			in[i] = (byte) (in[i] ^ eKey);
		}
		
		return in;
	}
	
	/**
	 * Applies passes 4, 3, 2, 1 and 0, the reverse of bogoEncrypt. Because each pass is its own
	 * inverse, bogoDecrypt(bogoEncrypt(x)) returns the bytes of x.
	 */
	public static byte[] bogoDecrypt(byte[] in) {
		byte[] bd = bogoDecrypt(in, 4);
		for(int i = 0; i < 4; i++) {
			bd = bogoEncrypt(bd, 3 - i);
		}
		return bd;
	}
	
	public static byte[] bogoDecrypt(byte[] in, int pass) {
		return bogoEncrypt(in, pass);
	}
	
	/**
	 * Loads the key from KEYFILE
	 */
	private void loadKey() {
		// If the file is missing, the error is logged and key is left unchanged.
		FileInputStream fin;
		try {
			fin = new FileInputStream(KEYFILE);
		} catch (FileNotFoundException e) {
			log.error(e, e);
			return;
		}
		
		// Create BufferedReaders to read data files
		BufferedReader bin = new BufferedReader(new InputStreamReader(fin));
		
		// Reads only the first line, matching the single line saveKey writes; an empty file yields
		// a null key. The key is not passed through isValid here.
		try {
			// Read the saved key
			// (It's presumed valid because it was checked before it was saved)
			key = bin.readLine();
			bin.close();
			fin.close();
		} catch (IOException e) {
			log.error(e, e);
		}
		
	}
	
	
	/**
	 * Saves the key to KEYFILE
	 */
	private void saveKey() {
		// A file that cannot be opened is logged and ignored, so activate still goes on to the
		// server check.
		FileOutputStream fout;
		try {
			fout = new FileOutputStream(KEYFILE);
		} catch (FileNotFoundException e) {
			log.error(e, e);
			return;
		}
		
		// Create BufferedWriters to write data files
		final BufferedWriter bout = new BufferedWriter(new OutputStreamWriter(fout));
		
		// Written with the platform default charset, the same one loadKey reads with.
		try {
			// Write the key to file including newline for future loads
			bout.write(key + "\n");
			bout.close();
			fout.close();
		} catch (IOException e) {
			log.error(e, e);
		}
		
	}
	
	/**
	 * Sends the indicated keyinfo set to the registration servers.
	 * @param keyType Type of keyinfo set to register.
	 * @param infoSet Actual set being registered.
	 * @return Map containing keys of different values that were seen on the registration servers.
	 * @throws IOException 
	 */
	public static KeyInfoSet sendKeyInfoSet(String keyType, KeyInfoSet infoSet) throws IOException {
		// Converts the set to a JSON object first, so a conversion failure surfaces as IOException
		// before any request is made.
		return sendKeyInfoSet(keyType, KeyInfoSetJsonSender.makeJson(infoSet));
	}

	/**
	 * Sends the indicated keyinfo set to the registration servers.
	 * @param keyType Type of keyinfo set to register.
	 * @param infoSet Actual set being registered.
	 * @return Map containing keys of different values that were seen on the registration servers.
	 * @throws IOException 
	 */
	public static KeyInfoSet sendKeyInfoSet(String keyType, JSONObject infoSet) throws IOException {
		// Reads global.key, so getInstance must have been called; the key may still be null. Any
		// IOException from the primary, including an unreadable reply, triggers one retry on the
		// secondary, whose failure is thrown.
		KeyInfoSetJsonSender sender = new KeyInfoSetJsonSender(keyType, infoSet, global.key);
		try {
			return sender.postTo(SEND_URLS[0]);
		} catch (IOException e) {
			log.error(e, e);
			return sender.postTo(SEND_URLS[1]);
		}
	}
	
	/**
	 * Checks if the specified key is a well-formed ReadyShipper
	 * registration key (type designation and checksum).
	 * @param key Key number
	 * @return True if key is valid.
	 */
	public static boolean isValid(String key) {
		// The key must be 19 characters long to be valid
		if(key == null || key.length() != 19) return false;
		
		// In a 19-character key, characters 0-1 are the type, 2-10 the code, and 11-18 eight hex
		// digits of the CRC32 of the first eleven characters as ASCII. For a key starting with A1
		// followed by 123456789, the checksum part must parse to the CRC32 of A1123456789.
		String type = key.substring(0, 2);
		String code = key.substring(2, 11);
		String crc = key.substring(11, 19);

		// The key must have this type designation to be valid
		if (!type.equals("A1")) return false;
		
		// Crazy quick CRC calculator
		CRC32 cro = new CRC32();		
		String start = type + code;
		cro.reset();
		try {
			cro.update(start.getBytes("ASCII"));
		} catch (UnsupportedEncodingException e) {
			log.error(e, e);
			throw new AssertionError("Missing ASCII character encoding.");
		}
		long actualCrc = cro.getValue();
		long thisCrc = 0;
		try {
			// Non-hex checksum text makes the key invalid instead of throwing.
			thisCrc = Long.parseLong(crc, 16);
		} catch (NumberFormatException e) {
			return false;
		}
		if (thisCrc != actualCrc) {
			return false;
		} 
		
		return true;
	}
	
	/**
	 * Resets the key to null
	 */
	public void resetKey() {
		// Clears only the key. trueKey, the customer data, restrictions and keyInfoSets keep their
		// values, and triedToLoadFromDisk stays set, so the file is not read again.
		key = null;
		try {
			// Deletes the file now and schedules deletion again at exit; File.delete returns false
			// rather than throwing when the file is missing.
			new File(KEYFILE).deleteOnExit();
			new File(KEYFILE).delete();
		} catch (Exception e) {
			log.error(e, e);
			//don't worry...if this fails, then the file wasn't
			//there anyway, hence the goal justified the means
		}
	}
	
	public KeyInfoSet getKeyInfoSet(String name) {
		// Returns null for a name that no reply has supplied.
		return keyInfoSets.get(name);
	}
	
	public String getDisplayKey() {
		// Prettify the key for display
		if (key != null && isValid(key)) {
			return String.format(
					"XXXX-XXXX-XXXX-%s-%s", 
					key.substring(12, 16),
					key.substring(16, 19));
		} else {
			return null;
		}
	}
	
	public boolean isExpressEdition() {
		return (readyShipper != null && readyShipper.isExpressEdition()); 
	}
	
	/**
	 * Compares each restriction's name case-insensitively with the plugin instance's debug name,
	 * returning the first match or null when the module is not restricted.
	 */
	public ModuleRestriction getModuleRestriction(MetaPlugin pl) {
		for (ModuleRestriction restriction : restrictedModules) {
			if (restriction.name.equalsIgnoreCase(pl.getInstance().getDebugName())) {
				return restriction;
			}
		}
		return null;
	}

}
