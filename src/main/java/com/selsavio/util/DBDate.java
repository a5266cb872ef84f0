/*
 * Nullable timestamp backed by a Joda DateTime plus the inherited set flag, used to read and write
 * database columns and to convert to seconds strings. The Date, ReadableDateTime and ResultSet
 * constructors drop milliseconds, so values round-tripped through a database compare equal. Unset
 * dates compare below set ones and print "N/A" or a caller default.
 */
package com.selsavio.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import org.apache.commons.collections.Transformer;
import org.joda.time.DateTime;
import org.joda.time.ReadableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DBDate extends DBType {

	private static final long serialVersionUID = 1L;
	
	protected DateTime value;

	public DBDate() {
		super();
	}
	
	public DBDate(ResultSet rs, String key) throws SQLException {
		// getTimestamp returns null for NULL, and Joda reads a null instant as the current time,
		// so value holds now while set is false from wasNull.
		value = new DateTime(rs.getTimestamp(key)).withMillisOfSecond(0);
		this.set = !rs.wasNull();
	}
	
	public DBDate(Date val) {
		if (val == null) { return; }
		value = new DateTime(val).withMillisOfSecond(0); //Zero the milliseconds to make value
		// equality work with database timestamps
		set = true;
	}
	
	public DBDate(ReadableDateTime val) {
		if (val == null) { return; }
		value = new DateTime(val).withMillisOfSecond(0); //Zero the milliseconds to make value
		// equality work with database timestamps
		set = true;
	}
	
	public DBDate(DBDate date) {
		this.value = date.value;
		this.set = date.set;
	}
	
	public DBDate(DBLong importTime) {
		// The conversion from the long is left to DBLong.asDateForce, then passes through the Date
		// constructor.
		this(importTime.asDateForce());
	}
	
	public DBDate(long i) {
		this(new DBLong(i));
	}

	
	public DateTime asDateTime() throws DBUnsetException {
		if (!this.set) throw new DBUnsetException();
		return this.value;
	}
	
	public DateTime asDateTimeForce() {
		if (!set) { return null; }
		return value;
	}
	
	@Override
	public void fillIn(PreparedStatement s, int i) throws SQLException {
		if (!set) {
			s.setNull(i, Types.NUMERIC);
		} else {
			java.sql.Timestamp sqlDate = new java.sql.Timestamp(value.getMillis());
		    s.setTimestamp(i, sqlDate);
		}
	}
	
	@Override
	public Object clone() {
		DBDate r = new DBDate();
		r.set = this.set;
		r.value = this.value;
		return r;
	}
	@Override
	public String toString() {
		if (!set) { return "N/A"; }
		return value.toString();
	}
	public DBString toDBString() {
		return this.set?new DBString(value.toString()):new DBString();
	}
	public String toString(String def) {
		return toString(null, def);
	}
	
	
	/**
	 * A null formatter, as passed by toString(String), prints Joda's default ISO form.
	 */
	public String toString(DateTimeFormatter format, String defaultValue) {
		if (!set) { return defaultValue; }
		return value.toString(format);
	}
	
	public String dateString() {
		// Unset gives an empty string here rather than "N/A".
		if (!set) {return "";}
		return value.toString(DateTimeFormat.mediumDate());
	}
	
	public boolean equals(DBDate d) {
		if (this.set != d.set) { return false; }
		if (!this.set) { return true; }
		
		// both are set
		return this.value.compareTo(d.value) == 0;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof DBDate) {
			return equals((DBDate)o);
		}
		return false;
	}
	
	/**
	 * Compare By DBDate; that is, unset == unset and set > unset
	 */
	public int compareTo(DBDate o2) {
		if (!this.set && !o2.set) {
			return 0;
		}
		if (this.set && !o2.set) {
			return 1;
		}
		if (!this.set && o2.set) {
			return -1;
		}
		return value.compareTo(o2.value);
	}
	
	
	/**
	 * Never returns null; unparseable or null input gives an unset DBDate.
	 */
	public static Transformer fromSecondsString = new Transformer() {
		@Override
		public Object transform(Object value) {
			if (value == null) { return new DBDate(); }
			String seconds = value.toString();
			try {
				long secondsLong = Long.parseLong(seconds);
				// Example: "60" becomes 60000 ms after the epoch, one minute past it.
				return new DBDate(new DateTime(secondsLong*1000));
			} catch (NumberFormatException e) {
				return new DBDate();
			}
		}
	};
	
	public static Transformer toSecondsString = new Transformer() {
		@Override
		public Object transform(Object value) {
			if (value == null) { return null; }
			DBDate date = (DBDate) value;
			try {
				// Integer division drops any leftover milliseconds; the constructors have already
				// zeroed them.
				return Long.toString(date.asDateTime().getMillis() / 1000L);
			} catch (DBUnsetException e) {
				return null;
			}
		}
	};

	
}
