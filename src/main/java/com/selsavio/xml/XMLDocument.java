package com.selsavio.xml;

import com.selsavio.util.DBLong;
import com.selsavio.util.DBString;

import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

/** An XML document to be parsed.
 */
public class XMLDocument {
	/** The XPath implementation to use.
	 */
	private final CachedXPathAPI xp = new CachedXPathAPI();
	
	/** The root node of the document.
	 */
	private Node rootNode;
	
	/** Sets the root node.
	 * 
	 * @param root The new root of the document.
	 * @throws MissingRootException No root exists.
	 */
	public void setRoot(Node root) throws MissingRootException {
		// The field is assigned before the null check, so a failed call leaves the document with
		// no root and later getOne calls throw IllegalStateException.
		rootNode = root;
		if (rootNode == null)
			throw new MissingRootException();
	}
	
	/** Finds a single node and returns its value.
	 * 
	 * @param path The path to the node.
	 * @return The returned value, or empty if the node could not be found.
	 */
	public DBString getOne(String path) {
		if (rootNode == null)
			throw new IllegalStateException("No root has been set.");
		try {
			Node n = xp.selectSingleNode(rootNode, path);
			if (n == null) {
				return new DBString();
			}
			// Only the first text child is read; an element with no text child gives a null node
			// here.
			n = xp.selectSingleNode(n, "text()");
			return new DBString(n);
		} catch (TransformerException e) {
			// A TransformerException here means the XPath expression is malformed, so it is raised
			// as an unchecked error rather than declared.
			throw new AssertionError("Broken path: " + path + " (" + e + ")");
		}
	}
	
	/** Finds a single DateTime node and returns its value.
	 * 
	 * @param path The path to the node.
	 * @return The returned value, or empty if the node could not be found.
	 */
	public DBLong getOneDateTime(String path) {
		if (rootNode == null)
			throw new IllegalStateException("No root has been set.");
		try {
			Node n = xp.selectSingleNode(rootNode, path);
			if (n == null) {
				return new DBLong();
			}
			n = xp.selectSingleNode(n, "text()");
			// A matched element with no text content yields an empty value instead of being
			// parsed.
			if (n == null) {
				return new DBLong();
			}
			return XMLDateTimeParser.parseDateTime(n.getNodeValue());
		} catch (TransformerException e) {
			throw new AssertionError("Broken path: " + path + " (" + e + ")");
		}
	}
	
	/** Finds a list of string nodes.
	 * 
	 * @param path The path to find the nodes.
	 * @return An array of nodes.
	 */
	public DBString[] getList(String path) {
		try {
			ArrayList<DBString> res = new ArrayList<DBString>();
			NodeIterator ni = xp.selectNodeIterator(rootNode, path);
			Node thisEntry = null;
			while ((thisEntry = ni.nextNode()) != null) {
				Node n = xp.selectSingleNode(thisEntry, "text()");
				// Every matched node adds one entry, even one with no text child, so the array
				// length equals the match count. No match gives an empty array, not null.
				res.add(new DBString(n));
			}
			return res.toArray(new DBString[0]);
		} catch (TransformerException e) {
			throw new AssertionError("Broken path: " + path + " (" + e + ")");
		}
	}
	
	/** Finds a list of attribute nodes.
	 * 
	 * @param path The path to find the nodes.
	 * @return An array of attribute nodes.
	 */
	public DBString[] getAttributeList(String path) {
		try {
			ArrayList<DBString> res = new ArrayList<DBString>();
			NodeIterator ni = xp.selectNodeIterator(rootNode, path);
			Node thisEntry = null;
			while ((thisEntry = ni.nextNode()) != null) {
				// The matched node itself is wrapped, without the text() step used in getList.
				res.add(new DBString(thisEntry));
			}
			return res.toArray(new DBString[0]);
		} catch (TransformerException e) {
			throw new AssertionError("Broken path: " + path + " (" + e + ")");
		}
	}
	
	/** Finds a list of sub nodes.
	 * 
	 * @param path The path to find the sub nodes.
	 * @return An array of sub nodes.
	 */
	public XMLResponseSubDocument[] getSubList(String path) {
		try {
			ArrayList<XMLResponseSubDocument> res = new ArrayList<XMLResponseSubDocument>();
			NodeIterator ni = xp.selectNodeIterator(rootNode, path);
			Node thisEntry = null;
			while ((thisEntry = ni.nextNode()) != null) {
				// nextNode never returns null inside the loop, so the MissingRootException below
				// cannot arise here.
				res.add(new XMLResponseSubDocument(thisEntry));
			}
			return res.toArray(new XMLResponseSubDocument[0]);
		} catch (TransformerException e) {
			throw new AssertionError("Broken path: " + path + " (" + e + ")");
		} catch (MissingRootException e) {
			throw new AssertionError("thisEntry was NULL after all.");
		}
	}
}
