/*
 * Sends one key-info set, together with the stored license key, as a form-encoded POST and turns
 * the JSON reply into a KeyInfoSet. KeyHandler.sendKeyInfoSet builds the sender from makeJson
 * output and calls postTo with the primary URL. On any IOException it calls postTo again with the
 * secondary URL, so every failure here is reported as IOException.
 */
package com.selsavio.registration;

import com.selsavio.util.HttpRequest;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyInfoSetJsonSender extends HttpRequest {

	private static Logger log = Logger.getLogger(KeyInfoSetJsonSender.class);
	private static Logger trace = Logger.getLogger("trace");
	
	private final String keyType;
	private final JSONObject infoSet;
	private final String key;
	
	public KeyInfoSetJsonSender(String keyType, JSONObject infoSet, String key) {
		this.keyType = keyType;
		this.infoSet = infoSet;
		this.key = key;
	}

	public KeyInfoSet postTo(String url) throws IOException {
		String thisQuery;
		try {
			// Only the set is URL-encoded, as compact JSON from toString(0); a JSON error becomes
			// the cause of an IOException.
			thisQuery = "license=" + key
				+ "&requestType=" + keyType
				+ "&set=" + URLEncoder.encode(infoSet.toString(0), "UTF-8");
		} catch (JSONException e) {
			IOException ie = new IOException("Unable to encode for transport.");
			ie.initCause(e);
			throw ie;
		}
		
		// The query holds the license key, so it is not logged
		trace.debug("Performing POST to " + url + " (requestType=" + keyType + ")");
		
		String ans = postWebString(url, thisQuery);
		
		trace.debug("Received response: \n" + ans);
		
		return decodeInfoSet(ans);
	}

	private KeyInfoSet decodeInfoSet(String ans) throws IOException {
		try {
			JSONObject ko = new JSONObject(ans);
			KeyInfoSet replySet = new KeyInfoSet();
			
			// Each top-level member of the reply becomes one entry in the returned set.
			Iterator iter = ko.keys();
			
			while(iter.hasNext()) {
				String key = (String) iter.next();
				String value = ko.getString(key);
				replySet.put(key, value);
			}
			
			return replySet;
			
		} catch (JSONException e) {
			log.error("Unable to interpret answer: " + ans);
			log.error(e, e);
			// The reply text is logged and the parse error becomes an IOException, which lets
			// KeyHandler try the other server.
			throw new IOException("Received unexpected server reply.");
		}
	}

	/**
	 * Copies every entry into a new JSON object; being static, it can run before any sender
	 * exists.
	 */
	public static JSONObject makeJson(final KeyInfoSet infoSet) throws IOException {
		JSONObject ko = new JSONObject();
		for (final String key : infoSet.keySet()) {
			try {
				ko.put(key, infoSet.get(key));
			} catch (JSONException e) {
				log.error(e, e);
				throw new IOException("Unable to prepare set to be sent.");
			}
		}
		return ko;
	}

}
