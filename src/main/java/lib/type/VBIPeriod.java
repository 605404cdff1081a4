package lib.type;

import java.io.Serializable;

/**
 * Period of time, kept field by field from year to millisecond.
 */
public class VBIPeriod implements Serializable {
	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	/** Years */
	public long in_year;
	/** Months */
	public long in_month;
	/** Days */
	public long in_day;
	/** Hours */
	public long in_hour;
	/** Minutes */
	public long in_minute;
	/** Seconds */
	public long in_second;
	/** Milliseconds */
	public long in_millisecond;

	/**
	 * Period shorter than a day.
	 */
	public VBIPeriod(long an_hour, long an_minute, long an_second, long an_millisecond) {
		this(0l, 0l, 0l, an_hour, an_minute, an_second, an_millisecond);
	}

	/**
	 * Period with every field.
	 */
	public VBIPeriod(long an_year, long an_month, long an_day, long an_hour, long an_minute, long an_second, long an_millisecond) {
		this.in_year = an_year;
		this.in_month = an_month;
		this.in_day = an_day;
		this.in_hour = an_hour;
		this.in_minute = an_minute;
		this.in_second = an_second;
		this.in_millisecond = an_millisecond;
	}

	/**
	 * The whole period in milliseconds, a year counted as 365 days and a month as 30.
	 */
	public long MillisecondsGet() {
		return ((((((in_year * 365) + (in_month * 30) + in_day) * 24 + in_hour) * 60 + in_minute) * 60 + in_second) * 1000) + in_millisecond;
	}
}
