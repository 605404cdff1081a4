package lib.type;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Decimal number written with "." between thousands and "," before the decimals.
 */
public class VeSDecimal extends BigDecimal {
	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param ao_value the digits
	 * @param ab_unscaled true when the last an_scale digits are the decimals (123456 with scale 2 is 1234,56);
	 * false when ao_value is the whole part
	 * @param an_scale count of decimals
	 */
	public VeSDecimal(VeSInteger ao_value, boolean ab_unscaled, int an_scale) {
		super(ab_unscaled ? ao_value : ao_value.multiply(TEN.pow(an_scale).toBigInteger()), an_scale);
	}

	/**
	 * @return the number as 1.234,56, with as many decimals as the scale and the "," always written,
	 * so that it reads back to the same value
	 */
	public String format() {
		DecimalFormatSymbols lo_symbols = new DecimalFormatSymbols();
		lo_symbols.setGroupingSeparator('.');
		lo_symbols.setDecimalSeparator(',');
		DecimalFormat lo_format = new DecimalFormat("#,##0", lo_symbols);
		lo_format.setMinimumFractionDigits(scale());
		lo_format.setMaximumFractionDigits(scale());
		lo_format.setDecimalSeparatorAlwaysShown(true);
		return lo_format.format(this);
	}
}
