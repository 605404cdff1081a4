package lib.type;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;

/**
 * Date and time read from text in one of {@link #SS_MASKS}, keeping the mask it matched.
 */
public class VBIDatetime {
	/**
	 * Masks tried, in order, when reading a text.
	 */
	private static final String[] SS_MASKS = { "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy",
			"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	/** Date and time */
	private LocalDateTime io_value;
	/** Mask the text matched */
	private String is_mask;

	/**
	 * Reads a date/time.
	 * @param as_value text in one of {@link #SS_MASKS}
	 * @throws IllegalArgumentException the text matches none of them
	 */
	public VBIDatetime(String as_value) {
		for (String ls_mask : SS_MASKS) {
			try {
				TemporalAccessor lo_value = DateTimeFormatter.ofPattern(ls_mask).parseBest(as_value, LocalDateTime::from, LocalDate::from);
				this.io_value = (lo_value instanceof LocalDate) ? ((LocalDate)lo_value).atStartOfDay() : (LocalDateTime)lo_value;
				this.is_mask = ls_mask;
				return;
			} catch (DateTimeParseException ex) {
				// the next mask is tried
			}
		}
		throw new IllegalArgumentException("Invalid date/time: " + as_value);
	}

	/**
	 * @param as_mask {@link DateTimeFormatter} pattern
	 * @return the date/time written with the mask
	 */
	public String toString(String as_mask) {
		return DateTimeFormatter.ofPattern(as_mask).format(io_value);
	}

	/**
	 * @return the date/time written with the mask it was read with
	 */
	public String toStringWithMask() {
		return toString(is_mask);
	}
}
