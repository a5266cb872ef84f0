package com.selsavio.xml;

import com.selsavio.util.Debug;

import org.w3c.dom.Node;

/** A subdocument within another XML response.
 */
public class XMLResponseSubDocument extends XMLDocument {
	/** The subnode.
	 */
	private Node subNode;
	
	/** Creates a sub node.
	 * 
	 * @param subNode The sub node to use for this response.
	 * @throws MissingRootException No root node was found.
	 */
	public XMLResponseSubDocument(Node subNode) throws MissingRootException {
		// setRoot throws on null before subNode is assigned. Paths starting with "/" still search
		// the whole owning document.
		setRoot(subNode);
		this.subNode = subNode;
	}
	
	/** Returns the entire document in whole.
	 */
	@Override
	public String toString() {
		return "[XMLResponseSubDocument " + Debug.dumpXMLNode(subNode, "") + "]";
	}
}
