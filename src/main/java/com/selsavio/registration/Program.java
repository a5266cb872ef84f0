/*
 * An immutable description of a licensed program, built directly or from a reply element. Only the
 * code takes part in any decision: isExpressEdition compares it with the professional code.
 */
package com.selsavio.registration;

import com.selsavio.xml.XMLResponseSubDocument;

/**
 * A program licensed by a key, as described by one &lt;program&gt; element
 * of the key server's reply: its name, its edition (shown to the user,
 * e.g. in the window title) and its code (the key type followed by the
 * edition id, e.g. "A1 pro").
 */
public class Program {

	/** Code of the professional edition; every other code is treated as express. */
	private static final String PRO_CODE = "A1 pro";
	/** Code used when the key server did not name one. */
	private static final String UNKNOWN_CODE = "A1 unknown";
	
	private final String name;
	private final String edition;
	private final String code;
	
	/**
	 * Creates a program description.
	 * @param name Name of the program.
	 * @param edition Edition shown to the user.
	 * @param code Key type and edition id.
	 */
	public Program(String name, String edition, String code) {
		this.name = name;
		this.edition = edition;
		this.code = code;
	}
	
	/**
	 * Reads a program description from a &lt;program&gt; element of the
	 * key server's reply (child elements name, edition and code).
	 * @param programXml The program element.
	 */
	public Program(XMLResponseSubDocument programXml) {
		// Each child element is read with its own fallback: empty text for name and edition, and
		// UNKNOWN_CODE for code, which isExpressEdition then treats as express.
		this(programXml.getOne("name").toString(""),
				programXml.getOne("edition").toString(""),
				programXml.getOne("code").toString(UNKNOWN_CODE));
	}
	
	public String getName() {
		return name;
	}
	
	public String getEdition() {
		return edition;
	}
	
	public String getCode() {
		return code;
	}
	
	/**
	 * Tells if this is the express edition. Only the professional code
	 * lifts the express restrictions, so an unknown or missing code counts
	 * as express (the same split the header logo makes).
	 * @return True unless the code is the professional edition's.
	 */
	public boolean isExpressEdition() {
		// equals is called on the constant, so a null code counts as express instead of throwing;
		// the comparison is case-sensitive, so "A1 PRO" is also express.
		return !PRO_CODE.equals(code);
	}
	
}
