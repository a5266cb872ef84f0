/*
 * A dom4j SAX reader preset to parse with Xerces without schema validation or external entities
 * and DTDs, dropping comments, keeping whitespace text and merging adjacent text nodes.
 */
package com.selsavio.util;

import java.io.ByteArrayInputStream;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class SaxParser extends SAXReader {
	public SaxParser() {
		super(false);
		try {
			setXMLReaderClassName("org.apache.xerces.parsers.SAXParser");
			setFeature("http://apache.org/xml/features/validation/schema", false);
			// Do not resolve external entities or DTDs
			setFeature("http://xml.org/sax/features/external-general-entities", false);
			setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e1) {
			// If the parser rejects any feature, construction fails instead of yielding a reader
			// with only some settings applied.
			throw new AssertionError("Unable to create parser.");
		}
	
		setIgnoreComments(true);
		setStripWhitespaceText(false);
		setMergeAdjacentText(true);
	}

	public void parse(String xml) throws DocumentException {
		// The string is encoded with the platform default charset before parsing.
		read(new ByteArrayInputStream(xml.getBytes()));
	}
}
