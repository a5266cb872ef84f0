/*
 * Nullable boolean for database and XML use: a value plus the inherited set flag, where an unset
 * instance stands for SQL NULL or missing input. Constructors read it from strings, Boolean
 * wrappers, result set columns and dom4j nodes. Accessors either throw on unset, fall back to a
 * default, or treat unset as false. The static transformers convert between DBBoolean and strings
 * or Booleans for commons-collections pipelines.
 */
package com.selsavio.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.TransformerUtils;
import org.apache.commons.collections.map.DefaultedMap;
import org.dom4j.Node;

public class DBBoolean extends DBType {
	private static final long serialVersionUID = 1L;
	
	public static final DBBoolean TRUE = new DBBoolean(true);
	public static final DBBoolean FALSE = new DBBoolean(false);
	
	private boolean value;
	
	public DBBoolean() {
		super();
	}
	
	/**
	 * A null string leaves it unset; any other string is set and is true only for "true" in any
	 * case, so "yes" becomes set false.
	 */
	public DBBoolean(String value) {
		this.set = (value!=null);
		this.value = Boolean.parseBoolean(value);
	}
	
	public DBBoolean(Boolean val) {
		if (val == null) { return; }
		set = true;
		value = val;
	}
	
	public DBBoolean(boolean val) {
		set = true;
		value = val;
	}
	
	/**
	 * wasNull must be read after getBoolean; a NULL column gives unset with value false.
	 */
	public DBBoolean(ResultSet rs, String key) throws SQLException {
		value = rs.getBoolean(key);
		set = !rs.wasNull();
	}
	
	/**
	 * Useful for retrieving attribute values from XMLs.
	 */
	public DBBoolean(Node node) {
		this(node!=null?node.getStringValue():null);
	}

	public boolean asBoolean() throws DBUnsetException {
		if (!set) { throw new DBUnsetException(); }
		return value;
	}
	
	public boolean asBoolean(boolean def) {
		if (!set) {return def;}
		else {return value;}
	}
	
	@Override
	public void fillIn(PreparedStatement s, int i) throws SQLException {
		if (set) {
			s.setBoolean(i, value);
		} else {
			s.setNull(i, Types.BOOLEAN);
		}
	}
	@Override
	public Object clone() {
		DBBoolean no = new DBBoolean();
		no.value = this.value;
		no.set = this.set;
		return no;
	}
	
	/**
	 * Only value is hashed, not set; unset instances from these constructors keep value false, so
	 * they share a hash code with set false.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (value ? 1231 : 1237);
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DBBoolean other = (DBBoolean) obj;
		// Two unset instances are equal whatever their value; otherwise both must be set with the
		// same value.
		return (!set && !other.set) || (set && other.set && (value == other.value )) ;
	}
	
	@Override
	public String toString() {
		return toString("N/A");
	}
	
	public String toString(String defValue) {
		if (!set) { return defValue;  }
		return String.valueOf(value);
	}
	
	/**
	 * Unset counts as not true here, whereas isFalse throws for unset.
	 */
	public boolean isTrue() {
		return (this.set && this.value);
	}
	
	public boolean isFalse() {
		if (!set) {throw new IllegalStateException("Please make sure that value is set before checking for isFalse");}
		return !value;
	}
	
	/**
	 * Unset returns this same instance rather than a copy.
	 */
	public DBBoolean negative() {
		if (!this.isSet()) { return this; }
		else {
			// if we're here, we're definately set.
			return new DBBoolean(!  this.value  );
		}
	}
	
	public static class ToString implements Transformer {

		private final String defaultValue;
		
		public ToString(String defaultValue) {
			this.defaultValue = defaultValue;
		}
		
		@Override
		public Object transform(Object input) {
			if (input == null) { return null; }
			DBBoolean bool = (DBBoolean) input;
			return bool.toString(defaultValue);
		}
		
	};
	
	/**
	 * Strings that DBString treats as empty give unset; anything else is parsed as in the String
	 * constructor, so only "true" in any case becomes true.
	 */
	public static Transformer fromString = new Transformer() {
		@Override
		public Object transform(Object input) {
			DBString string = new DBString((String)input);
			if (string.isEmpty()) { return new DBBoolean(); }
			return new DBBoolean(string.toString());
		}
	};
	
	/**
	 * Only the eight listed spellings match; any other key, including null, gets the one shared
	 * unset instance from DefaultedMap.
	 */
	public static Transformer fromYesNoString = TransformerUtils.mapTransformer(
			DefaultedMap.decorate(
					SUtility.map(
						new Object[]{ "Yes", new DBBoolean(true), "yes", new DBBoolean(true), 
									"True", new DBBoolean(true), "true", new DBBoolean(true),
									"No", new DBBoolean(false), "no", new DBBoolean(false), 
									"False", new DBBoolean(false), "false", new DBBoolean(false)}, 
						        String.class, DBBoolean.class),
						new DBBoolean()));
	
	
	/**
	 * Lookup relies on DBBoolean equals and hashCode: set true gives "Yes", set false gives "No",
	 * and unset gives null.
	 */
	public static Transformer toYesNoString = TransformerUtils.mapTransformer(SUtility.map(new Object[]{new DBBoolean(true), "Yes", new DBBoolean(false), "No", new DBBoolean(), null}, DBBoolean.class, String.class));

	
	/**
	 * A null Boolean gives an unset DBBoolean.
	 */
	public static Transformer fromBoolean = new Transformer() {
		@Override
		public Object transform(Object input) {
			Boolean bool = (Boolean)input;
			return new DBBoolean(bool);
		}
	};
	
	/**
	 * Unset maps to false.
	 */
	public static Transformer toBoolean = new Transformer() {
		@Override
		public Object transform(Object input) {
			DBBoolean bool = (DBBoolean)input;
			return bool.asBoolean(false);
		}
	};
	

}
