package com.selsavio.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** A response from a XML query.
 */
public class XMLResponseDocument extends XMLDocument {
	/** The XPath implementation to use.
	 */
	private CachedXPathAPI xp = new CachedXPathAPI();
	
	/** The factory used to parse the document.
	 */
	private DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	
	/** The XML document builder.
	 */
	private DocumentBuilder db;
	
	/** The parsed document.
	 */
	private Document doc;
	
	/** The response in whole.
	 */
	private String wholeResponse;
	
	/** Creates a new response and parses the document.
	 * 
	 * @param resp The raw XML text.
	 * @throws SAXException The XML was invalid.
	 * @throws IOException An I/O error occurred.
	 */
	public XMLResponseDocument(String resp) throws SAXException, IOException {
		dbf.setIgnoringElementContentWhitespace(true);
		dbf.setIgnoringComments(true);
		dbf.setSchema(null);
		dbf.setValidating(false);
		try {
			// External entities and DTDs are never resolved.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The parser settings are fixed, so a configuration failure is raised as an unchecked
			// error.
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException pce) {
			throw new AssertionError("Unable to create XML parser: " + pce);
		}
		// Malformed input propagates as SAXException before any field but the parser is set.
		doc = db.parse(new InputSource(new StringReader(resp)));
		try {
			super.setRoot(doc);
		} catch (MissingRootException e) {
			// This should never occur.
			throw new SAXException();
		}
		// Set only after a successful parse; toString returns this raw text, not a reserialized
		// tree.
		wholeResponse = resp;
	}
	
	/** Sets the root node.
	 * 
	 * @param root The new root of the document.
	 * @throws MissingRootException No root exists.
	 */
	public void setRoot(String root) throws MissingRootException {
		try {
			// The path is evaluated against the whole document, not the current root, so repeated
			// calls do not nest. A path with no match leaves the root null and throws.
			Node newRoot = xp.selectSingleNode(doc, root);
			super.setRoot(newRoot);
		} catch (TransformerException e) {
			throw new AssertionError("Broken path: " + root + " (" + e + ")");
		}
	}
	
	/** Returns the whole XML response.
	 */
	@Override
	public String toString() {
		return wholeResponse;
	}
}
