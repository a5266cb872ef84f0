package com.selsavio.xml;

import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBString;
import com.selsavio.util.DBUnsetException;
import com.selsavio.util.HttpRequest;
import com.selsavio.util.SUtility;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/** A wrapper for the posting of XML requests.
 */
public class XMLRequest extends HttpRequest {
	/** The logging mechanism to use.
	 */
	private static final Logger trace = Logger.getLogger("trace");
	
	/** Creates a new request without a query specified.
	 */
	public XMLRequest() {}
	
	/** Creates a new query with the given string query.
	 * 
	 * @param inURL The new query.
	 */
	public XMLRequest(String inURL) {
		// While a query is set, generateQuery is never called.
		setQuery(inURL);
	}
	
	/** Sets the overridden query.
	 * 
	 * @param query The new query.
	 */
	public void setQuery(String query) {
		this.query = query;
	}
	
	/** Generates the list of parameters to pass as the query.
	 * 
	 * @return A complete string of all parameters.
	 */
	public String generateQuery() {
		// Reached only when no query was set; subclasses that build their query must override
		// this.
		throw new IllegalStateException("No query specified.");
	}
	
	/** Performs the query, using the URL given.
	 * 
	 * @param URL The URL to post to as XML.
	 * @throws SAXException The response was invalid.
	 * @throws IOException An I/O error occurred.
	 */
	public XMLResponseDocument makeQueryPost(String URL) throws SAXException, IOException {
		return makeQueryPost(URL, null);
	}
	
	/** Performs the query, using the URL given.
	 * 
	 * @param URL The URL to post to as XML.
	 * @param contentType The MIME type of the request.
	 * @throws SAXException The response was invalid.
	 * @throws IOException An I/O error occurred.
	 */
	public XMLResponseDocument makeQueryPost(String URL, String contentType) throws SAXException, IOException {
		String thisQuery = query;
		if (thisQuery == null)
			thisQuery = generateQuery();
		trace.debug("Performing POST to " + URL + ": \n" + thisQuery);
		String ans;
		// A null content type selects postWebString; any other value is passed to postString.
		if (contentType != null) {
			ans = postString(URL, thisQuery, contentType);
		} else {
			ans = postWebString(URL, thisQuery);
		}
		trace.debug("Received response: \n" + ans);
		return new XMLResponseDocument(ans);
	}
	
	/** Performs the query.
	 * 
	 * @return The generated response.
	 * @throws SAXException The response was invalid.
	 * @throws IOException An I/O error occurred.
	 */
	public XMLResponseDocument makeQuery() throws SAXException, IOException {
		String thisQuery = query;
		if (thisQuery == null)
			thisQuery = generateQuery();
		trace.debug("Performing query: \n" + thisQuery);
		String ans = getWebString(thisQuery);
		trace.debug("Received response: \n" + ans);
		return new XMLResponseDocument(ans);
	}

	/** Constructs a tag from a boolean.
	 * 
	 * @param name The name of the tag.
	 * @param in The value.
	 * @return A string encoding the tag.
	 */
	protected String makeTag(String name, DBBoolean in) {
		try {
			// An unset value produces an empty element instead of failing.
			return String.format("<%s>%s</%s>\n", name, in.asBoolean() ? "TRUE" : "FALSE", name);
		} catch (DBUnsetException e) {
			return String.format("<%s></%s>\n", name, name);
		}
	}
	
	/** Constructs a tag from a dbstring.
	 * 
	 * @param name The name of the tag.
	 * @param in The value.
	 * @return A string encoding the tag.
	 */
	protected String makeTag(String name, DBString in) {
		return makeTag(name, in, -1);
	}
	
	/** Constructs a tag from a dbstring.
	 * 
	 * @param name The name of the tag.
	 * @param in The value.
	 * @param maxLength The maximum length before something is truncated.
	 * @return A string encoding the tag.
	 */
	protected static String makeTag(String name, DBString in, int maxLength) {
		String stringIn = SUtility.escapeString(in.toString(""));
		// Any negative maxLength disables truncation. The cut counts escaped characters, so it can
		// split an entity. If escaping turns "AT&T" into "AT&amp;T", maxLength 4 leaves "AT&a",
		// and the next line trims it to "AT". The result can be shorter than maxLength.
		if (maxLength > -1 && stringIn.length() > maxLength) {
			stringIn = stringIn.substring(0, maxLength);
			stringIn = stringIn.replaceFirst("&[^;]*$", "");
		}
		return String.format("<%s>%s</%s>\n", name, stringIn, name);
	}
	
	/** Constructs a tag from a string.
	 * 
	 * @param name The name of the tag.
	 * @param in The value.
	 * @return A string encoding the tag.
	 */
	protected String makeTag(String name, String in) {
		// The value is inserted without escaping, so it must already be valid markup.
		return String.format("<%s>%s</%s>\n", name, in, name);
	}
	
	/** Ensures that a string value is required.
	 * 
	 * @param name The name of the value.
	 * @param val The value.
	 * @throws AssertionError The value is empty.
	 */
	protected void require(String name, DBString val) {
		if (val.isEmpty()) {
			throw new AssertionError("No valid " + name + " tag specified.");
		}
	}
}
