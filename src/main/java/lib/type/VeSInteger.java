package lib.type;

import java.math.BigInteger;

/**
 * Integer of any size.
 */
public class VeSInteger extends BigInteger {
	/**
	 * Serial
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param as_value decimal text
	 */
	public VeSInteger(String as_value) {
		super(as_value);
	}
}
