/*
 * Wraps a possibly absent String together with the inherited set flag, so that database NULL,
 * missing XML nodes and real text stay distinct. Constructors read from JDBC result sets, W3C and
 * dom4j nodes or any other DBType. Derived operations build a new DBString, and most of them hand
 * back an unset input unchanged or return an unset result. fillIn writes either the value or a
 * typed NULL. The static Transformer and Criteria members let the class be used in Commons
 * Collections style pipelines and filters.
 */
package com.selsavio.util;

import com.selsavio.data.criteria.Criteria;
import com.selsavio.orders.ShipType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.apache.commons.collections.Transformer;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DBString extends DBType  implements Comparable<DBString> {
    public static final String UPS_ONLINE_STRING = "UPS OnLine";
    private static final long serialVersionUID = 2L;
    /**
     * Shared instance that isUPSOnLine compares against, ignoring case.
     */
    public static final DBString UPS_ONLINE = new DBString(UPS_ONLINE_STRING);
    private String value;

    public DBString() {
    }
    
    /**
     * Only null makes the value unset; an empty string still counts as set.
     */
    public DBString(String nCont) {
        if (nCont != null) {
            set = true;
        }
        value = nCont;
    }

    /**
     * With emptyNull true, "" is also treated as unset, and value is then forced to null so an
     * unset instance never keeps text: ("", true) is unset, while ("", false) is set to "".
     */
    public DBString(String nCont, boolean emptyNull) {
        if (nCont != null) {
            set = true;
        }
        if (emptyNull && "".equals(nCont)) {
            set = false;
        }
        if (set) {
            value = nCont;
        } else {
            value = null;
        }
    }
    
    /**
     * wasNull reports on the column read last, so it must run right after getString for the set
     * flag to reflect this column.
     */
    public DBString(ResultSet rs, String key)
            throws SQLException {
        value = rs.getString(key);
        set = !rs.wasNull();
    }
    
    public DBString(DBType d) {
        value = d.toString();
        set = d.isSet();
    }
    
    /**
     * An empty list gives an unset value, and more than one match throws. A node whose
     * getNodeValue is null, as DOM gives for element nodes, also stays unset.
     */
    public DBString(NodeList list) throws IllegalArgumentException {
        set = false;
        if (list.getLength() == 0) {
            return;
        }
        if (list.getLength() > 1) {
            throw new IllegalArgumentException(
                    "Too many NodeList matches.");
        }
        Node n = list.item(0);
        value = n.getNodeValue();
        set = value != null;
    }

    public DBString(org.w3c.dom.Node node) {
    	set = false;
    	
    	if (node == null) {
			return;
		}
		
		value = node.getNodeValue();
		set = value != null;
	}

    /**
     * Uses the dom4j string value of the node, so for an element this is its text content rather
     * than null.
     */
    public DBString(org.dom4j.Node node) {
        set = false;
        
        if (node == null) {
            return;
        }
        
        value = node.getStringValue();
        set = value != null;
    }

    /**
     * Copies the fields directly, so an unset clone keeps value as it was.
     */
    public Object clone() {
        DBString no = new DBString();
        no.value = value;
        no.set = set;
        return no;
    }

    /**
     * An unset value renders as "N/A"; getString and toString(def) give "" or the caller's default
     * instead.
     */
    public String toString() {
        if (set) {
            return value;
        }

        return "N/A";
    }

    public String getString() {
        if (set) {
            return value;
        }

        return "";
    }

    public String toString(String def) {
        if (set) {
            return value;
        }

        return def;
    }

    /**
     * A plain String is compared only when this value holds non-blank text, so an unset or
     * whitespace-only DBString never equals any String.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof DBString) {
            return equals((DBString) obj);
        } else if (obj instanceof String && isNotEmpty()) {
            return toString().equals(obj);
        } else if (obj instanceof ShipType) {
            return equals((ShipType) obj);
        } else {
            return false;
        }
    }
    
    /**
     * Every unset instance shares one constant hash, which matches equals(DBString) treating all
     * unset values as equal.
     */
    public int hashCode() {
        return set ? value.hashCode() : 1733;
    }

    /**
     * Two unset values are equal, a set and an unset value never are, and two set values compare
     * by their text.
     */
    public boolean equals(DBString other) {
        if (set != other.set) {
            return false;
        } else if (set) {
            return value.equals(other.value);
        }
        
        return true;
    }
    
    public boolean equalsIgnoreCase(DBString other) {
        if (set != other.set) {
            return false;
        } else if (set) {
            return value.equalsIgnoreCase(other.value);
        }
        
        return true;
    }
    
    /**
     * An unset value never matches, even when comps contains null.
     */
    public boolean equalsOneOf(String[] comps) {
        if (!set) {
            return false;
        }
        
        for (String s : comps) {
        	if (toString().equals(s)) {
        		return true;
        	}
        }
        
        return false;
    }

    public boolean equals(ShipType shipType) {
        return shipType.equals(this);
    }

    /**
     * An unset value is bound as SQL NULL typed VARCHAR; otherwise the text is bound as is.
     */
    public void fillIn(PreparedStatement statement, int index)
            throws SQLException {
        if (set) {
            statement.setString(index, value);
        } else {
            statement.setNull(index, Types.VARCHAR);
        }
    }

    /**
     * Whitespace-only text counts as empty, so "  " is set but isEmpty is still true.
     */
    public boolean isEmpty() {
        return !set || value.trim().equals("");
    }
    
    public boolean isNotEmpty() {
        return !isEmpty();
    }

    /**
     * Unset values sort before every set value; set values use String ordering, which is
     * case-sensitive.
     */
    public int compareTo(DBString o2) {
        if (!set && !o2.set) {
            return 0;
        } else if (set && !o2.set) {
            return 1;
        } else if (!set && o2.set) {
            return -1;
        }
        
        return value.compareTo(o2.value);
    }

    /**
     * Returns the matching choice in its own spelling, so "abc" against {"X", "ABC"} yields "ABC".
     * When unset or when nothing matches, it falls back to choices[0], so the array must not be
     * empty.
     */
    public String pickString(Object[] choices) {
        if (!set) {
            return choices[0].toString();
        }
        
        for (int i = 0; i < choices.length; i++) {
            if (value.equalsIgnoreCase(choices[i].toString())) {
                return choices[i].toString();
            }
        }
        
        return choices[0].toString();
    }
    
    /**
     * Breaks this DBString into a sequence of string with a fixed length.
     * @param length The fixed length of the strings.  Eg: 20, 15, 10 etc.
     * @param pieces The number of pieces to break this into.  Eg: 4, 3 etc.
     * @return
     */
    public DBString[] split(int length, int pieces) {
        // Each slot starts unset and keeps that value when its piece begins past the end of the
        // text.
        DBString[] strings = new DBString[pieces];
        
        for (int i = 0; i < pieces; i++) {
            strings[i] = new DBString();
            
            if (set) {
                try{
                    // For "abcdefg" with length 3 and 4 pieces this gives "abc", "def", "g". The
                    // fourth piece starts at 9, beyond the length of 7, so substring throws and
                    // the slot stays unset.
                    int endIndex = length * (i + 1);
                    strings[i] = new DBString(value.substring(length * i, endIndex < value.length() ? endIndex : value.length()));
                } catch (IndexOutOfBoundsException e) {
                	// Ignore.
                }
            }
        }
        
        return strings;
    }
    
    public boolean isUPSOnLine() {
        return equalsIgnoreCase(DBString.UPS_ONLINE);
    }
    
    /**
     * This matches the literal text "N/A" in any case, not the "N/A" that toString prints for an
     * unset value.
     */
    public boolean isNA() {
    	return set && value.equalsIgnoreCase("N/A");
    }
    
    public boolean isEmptyOrNA() {
    	return isEmpty() || isNA();
    }

    /**
     * A times value of zero or less yields a set empty string, while an unset value is returned
     * unchanged.
     */
    public DBString repeatTimes(int times) {
        if (!isSet()) {
            return this;
        }
        String pattern = toString();
        String result = "";
        for (int i = 1; i <= times; i++) {
            result +=  pattern;
        }
        return new DBString(result);
    }

    /**
     * If either side is unset, the result is unset.
     */
    public DBString plus(DBString another) {
        if (!isSet() || !another.isSet()) {
            return new DBString();
        }
        return new DBString(toString() + another.toString());
    }
    
    /**
     * Transform "some TEXT inside"  to "SOME_TEXT_INSIDE". 
     * @return
     */
    public DBString toConstant() {
        // A blank but set value is also returned unchanged; "some TEXT inside" becomes
        // "SOME_TEXT_INSIDE".
        if (isEmpty()) {
            return this;
        }
        return new DBString(
            value.toUpperCase()
            .replace(' ','_'));
    }
    
    /**
     * Replaces each character that is not a letter, digit or underscore with a space.
     * 
     * @return a copy of the input with word characters intact and other characters replaced with spaces  
     */
    public DBString nonAlphanumericReplacedWithSpaces() {
        if (!set) {
            return this;
        }
        // \w already covers digits and the underscore, so letters, digits and "_" survive and
        // everything else becomes a space.
        return new DBString(value.replaceAll("[^\\w\\d]", " "));
    }
    
    /**
     * An empty side, whether unset or blank, makes the call return the other operand itself.
     * Otherwise the result is this + delimiter + another, and a null delimiter makes plus return
     * an unset result.
     */
    public DBString join(DBString another, String delimeter) {
        if (isEmpty()) {
            return another;
        }
        if (another.isEmpty()) {
            return this;
        }
        return plus(new DBString(delimeter)).plus(another);
    }
    
    /**
     * Splits value into substrings of given length.
     * @param length
     * @return
     */
	public DBString[] splitFixedLength(int length) {
		// Blank or unset input yields an empty array; "abcdefg" with length 3 gives "abc", "def",
		// "g", and only the last piece may be shorter.
		if (isEmpty()) {
			return new DBString[0];
		}
		String tail = toString();
		ArrayList<DBString> splits = new ArrayList<DBString>();
		while (tail.length() > 0) {
			int endIndex = Math.min(tail.length(), length);
			String newString = tail.substring(0, endIndex);
			splits.add(new DBString(newString));
			tail = tail.substring(endIndex);
		}
		return splits.toArray(new DBString[0]);
	}
    
    
    /**
     * A null input produces an unset DBString.
     */
    public static Transformer fromString = new Transformer() {
        public Object transform(Object input) {
            String string = (String) input;
            return new DBString(string);
        }
    };
    
    
	/**
	 * A null input yields null rather than the default, and an unset DBString yields the default.
	 */
	public static class ToString implements Transformer {
		private final String defaultValue;
		
		public ToString(String defaultValue) {
			this.defaultValue = defaultValue;
		}
		public Object transform(Object input) {
			if (input == null) {
				return null;
			}
			DBString dbString = (DBString) input;
			return dbString.toString(defaultValue);
		}
	}
	
    /**
     * Substring whose end index is clamped to the string length.
     * @param offset
     * @param endIndex
     * @return
     */
    public DBString substring(int offset, int endIndex) {
        // Only the end index is clamped; an offset beyond the length still makes String.substring
        // throw.
        if (!isSet()) {
            return this;
        }
        int actualEndIndex = value.length();
		String result = value.substring(offset, endIndex < actualEndIndex ? endIndex : actualEndIndex);
		return new DBString(result);
    }

    /**
     * Takes last N characters of a string
     * @param n
     * @return
     */
	public DBString lastCharacters(int n) {
		// With n at or above the length, the whole text is returned: "12345" with n=3 starts at
		// offset 2 and gives "345", and with n=9 it gives "12345".
		if (!isSet()) {
			return new DBString();
		}
		int startOffset;
		if (n < value.length()) {
			startOffset = value.length() - n;
		} else {
			startOffset = 0;
		}
		return substring(startOffset, value.length());
		
	}
	
	/**
	 * Pad string to the given size with "0" char on the left side.
	 * Throws IllegalArgumentException if the string is too long.
	 * @param length
	 * @return
	 */
	public DBString fixedLengthPaddedWithZeroAtTheLeft(int length) {
        // "42" with length 5 needs 3 zeros and gives "00042". An unset value is measured as "",
        // but plus with an unset operand makes the result unset.
        if (toString("").length()>length) {
            throw new IllegalArgumentException("Value " + toString("") + " is too long to fit in " + length + " size");
        }
        int spaces = length - toString("").length();
        return new DBString("0")
            .repeatTimes(spaces)
            .plus(this);
	}

	public DBString toUpperCase() {
		if (!isSet()) {
			return this;
		}
		
		return new DBString(value.toUpperCase());
	}
	
	/**
	 * Extract digits only from the input string. "(555) 010-0000" -> "5550100000". 
	 * @return
	 */
	public DBString digitsOnly() {
		if (!set) {
			return this;
		}
		return new DBString(value.replaceAll("[^\\d]", ""));
	}
	    
    /**
     * Returns true if string is empty or not set
     */
    public static final Criteria isEmpty = new Criteria() {
        // The subject is cast to DBString, so anything else throws ClassCastException.
        public boolean matches(Object subject) {
            return ((DBString) subject).isEmpty();
        }
    };
}
