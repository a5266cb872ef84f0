package com.selsavio.autoimport;

import com.selsavio.util.Option;
import com.selsavio.util.OptionList;

/**
 * Auto-import interval. The description is also the code stored in settings and shown in the
 * combo.
 */
public class Period extends Option {

	private static final long serialVersionUID = 1L;
	/**
	 * Must stay declared above the constants, because each constructor adds itself here during
	 * static initialization.
	 */
	public static OptionList values = new OptionList();
		
	/**
	 * Zero ms is never scheduled, because the controller skips OFF.
	 */
	public static final Period OFF = new Period("Off", 0);
	public static final Period _30_SECS = new Period("30 secs", 30 * 1000);
	public static final Period _1_MINS = new Period("1 min", 60 * 1000);
	public static final Period _5_MINS = new Period("5 mins", 60 * 5 * 1000);
	public static final Period _15_MINS = new Period("15 mins", 60 * 15 * 1000);
	public static final Period _30_MINS = new Period("30 mins", 60 * 30 * 1000);
	public static final Period _1_HOUR = new Period("1 hour", 60 * 60 * 1000);
	/**
	 * 60 × 60 × 3 × 1000 = 10800000 ms.
	 */
	public static final Period _3_HOURS = new Period("3 hours", 60 * 60 * 3 * 1000);
	
	private final long milliseconds;

	public Period(String description, long milliseconds) {
		super(description, description);
		this.milliseconds = milliseconds;
		// Every Period created, including any made later, is added to the combo list.
		values.add(this);
	}


	/**
	 * @return time in milliseconds between two calls
	 */
	public long getMilliseconds() {
		return milliseconds;
	}
	
	
	
}
