/*
 * Stores an hour, minute and second, where only the value-taking constructors mark the instance as
 * set. fromHHMMString and toHHMMString turn "HHMM" text into instances and back, dropping the
 * seconds. toDisplayString renders the time through Joda-Time's medium time style. The nested
 * Transformers wrap these conversions for collection pipelines and pass a caller-chosen text for
 * unset values.
 */
package com.selsavio.util;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.collections.Transformer;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DBTimeOfDay extends DBType {
    
    private static final long serialVersionUID = 1L;
    private int hours;
    private int minutes;
	private int seconds;
    
	public DBTimeOfDay() {
		
	}
    /**
     * No range checks are made here; the fields keep whatever numbers are passed.
     */
    public DBTimeOfDay(int hours, int minutes, int seconds) {
        set = true;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public DBTimeOfDay(int hours, int minutes) {
        this(hours, minutes, 0);
    }

    public int getHours() {
        return hours;
    }
    
    public int getMinutes() {
        return minutes;
    }
    
    public int getSeconds() {
        return seconds;
    }
    
    public Object clone() {
        return null;
    }

    public void fillIn(PreparedStatement statement, int index)
            throws SQLException {
        throw new UnsupportedOperationException();
    }

    private static final DecimalFormat _00 = new DecimalFormat("00");
	/**
	 * Seconds are left out and each field is zero-padded to two digits, so 9:05:30 becomes "0905".
	 */
	public String toHHMMString(String defaultValue) {
		if (isSet()) {
			return _00.format(hours) + _00.format(minutes);
		}
		else {
			return defaultValue;
		}
	}
	
	/**
	 * Hash and equality use only the three time fields, so they stay consistent with each other.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + hours;
		result = prime * result + minutes;
		result = prime * result + seconds;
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
		DBTimeOfDay other = (DBTimeOfDay) obj;
		if (hours != other.hours)
			return false;
		if (minutes != other.minutes)
			return false;
		if (seconds != other.seconds)
			return false;
		return true;
	}
	
	/**
	 * "0930" becomes 9 hours and 30 minutes. Any other length, or null, gives an unset value, and
	 * non-digit characters make parseInt throw NumberFormatException.
	 */
	public static DBTimeOfDay fromHHMMString(String string) {
		if (string != null && string.length() == 4) {
			int hours = Integer.parseInt(string.substring(0, 2));
			int minutes = Integer.parseInt(string.substring(2));
			return new DBTimeOfDay(hours, minutes);
		}
		else {
			return new DBTimeOfDay();
		}
	}
	
	/**
	 * Takes the current local hour and minute, and the seconds stay zero.
	 */
	public static DBTimeOfDay now() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.setTime(new Date());
		return new DBTimeOfDay(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}
	
	/**
	 * A null string maps to an unset value, the same result fromHHMMString would give.
	 */
	public static Transformer fromHHMMString = new Transformer() {
        public Object transform(Object o) {
            String string = (String) o;
            return string != null ? DBTimeOfDay.fromHHMMString(string) : new DBTimeOfDay();
        }
    };
	
	public static class ToHHMMString implements Transformer {
		private String defaultValue;
		public ToHHMMString(String defaultValue) {
			this.defaultValue = defaultValue;
		}
		public Object transform(Object input) {
			DBTimeOfDay dbTimeOfDay = (DBTimeOfDay)input;
			return dbTimeOfDay.toHHMMString(defaultValue);
		}
	}
	
	public static class ToHHMMStringForDisplay implements Transformer {
		private String emptyValue;
		public ToHHMMStringForDisplay(String emptyValue) {
			this.emptyValue = emptyValue;
		}
		public Object transform(Object input) {
			DBTimeOfDay dbTimeOfDay = (DBTimeOfDay)input;
			return dbTimeOfDay.toDisplayString(emptyValue);
		}
	}
	
	/**
	 * Starts from the current date-time and replaces its time fields, so Joda throws if an hour,
	 * minute or second is out of range. The text follows the default locale's medium time style.
	 */
	public String toDisplayString(String emptyValue) {
	    if (isSet()) {
	        return new DateTime().withHourOfDay(hours).withMinuteOfHour(minutes).withSecondOfMinute(seconds).toString(DateTimeFormat.mediumTime());
	    }
	    else {
	        return emptyValue;
	    }
	}

	public String toString() {
	    return toDisplayString("");
	}
}
