package lib;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Objects;
import java.util.StringJoiner;

import lib.type.VBITypes;

/**
 * Utility routines for arrays, texts and bytes.
 */
public final class VeSUtil {
	/**
	 * No instances.
	 */
	private VeSUtil() {
	}

	/**
	 * Concatenates two arrays of the same type.
	 * @param ao_first first array
	 * @param ao_second second array, placed after the first
	 * @return a new array holding the elements of both
	 */
	public static Object ArrayConcatenate(Object ao_first, Object ao_second) {
		final int ln_first = Array.getLength(ao_first);
		final int ln_second = Array.getLength(ao_second);
		final Object lo_result = Array.newInstance(ao_first.getClass().getComponentType(), ln_first + ln_second);

		System.arraycopy(ao_first, 0, lo_result, 0, ln_first);
		System.arraycopy(ao_second, 0, lo_result, ln_first, ln_second);
		return lo_result;
	}

	/**
	 * Finds the elements of one array, in sequence, inside another.
	 * @param ao_array array to search in
	 * @param ao_search sequence searched for
	 * @return index where the sequence starts, or -1 when it is not there
	 */
	public static int ArrayIndexOf(Object ao_array, Object ao_search) {
		final int ln_search = Array.getLength(ao_search);

		for (int ln_1 = 0; ln_1 + ln_search <= Array.getLength(ao_array); ln_1++) {
			int ln_2 = 0;
			while ((ln_2 < ln_search) && Objects.equals(Array.get(ao_array, ln_1 + ln_2), Array.get(ao_search, ln_2))) {
				ln_2++;
			}
			if (ln_2 == ln_search) {
				return ln_1;
			}
		}
		return -1;
	}

	/**
	 * Joins the elements with {@link VBITypes#SPLIT}, as the array types of {@link VBITypes} read them.
	 * @param ao_array array to write
	 * @return the text, or null when the array is null
	 */
	public static String ArrayToString(Object[] ao_array) {
		return ArrayToString(ao_array, VBITypes.SPLIT);
	}

	/**
	 * Joins the elements with the separator; a byte[] is written in hex and a null as empty text.
	 * @param ao_array array to write
	 * @param as_separator separator between the elements
	 * @return the text, or null when the array is null
	 */
	public static String ArrayToString(Object[] ao_array, String as_separator) {
		if (ao_array == null) {
			return null;
		}
		final StringJoiner lo_text = new StringJoiner(as_separator);
		for (Object lo_element : ao_array) {
			lo_text.add((lo_element instanceof byte[]) ? ByteToHexa((byte[])lo_element) : Objects.toString(lo_element, ""));
		}
		return lo_text.toString();
	}

	/**
	 * Removes the null elements.
	 * @param ao_array source array
	 * @return a new array of the same type without the null elements
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] ArrayNullRemove(T[] ao_array) {
		return Arrays.stream(ao_array).filter(Objects::nonNull)
				.toArray(ln_size -> (T[])Array.newInstance(ao_array.getClass().getComponentType(), ln_size));
	}

	/**
	 * Compares two objects that may be null.
	 * @return true when both are null or equal
	 */
	public static boolean NullEquals(Object ao_first, Object ao_second) {
		return Objects.equals(ao_first, ao_second);
	}

	/**
	 * Encodes bytes in Base64.
	 * @param ah_value bytes to encode
	 * @return the Base64 text
	 */
	public static String ByteToBase64(byte[] ah_value) {
		return Base64.getEncoder().encodeToString(ah_value);
	}

	/**
	 * Writes bytes as upper-case hex pairs, with no separator.
	 * @param ah_value bytes to write
	 * @return the hex text, or null when the bytes are null
	 */
	public static String ByteToHexa(byte[] ah_value) {
		return ByteToHexa(ah_value, "");
	}

	/**
	 * Writes bytes as upper-case hex pairs.
	 * @param ah_value bytes to write
	 * @param as_separator separator between the pairs
	 * @return the hex text, or null when the bytes are null
	 */
	public static String ByteToHexa(byte[] ah_value, String as_separator) {
		return (ah_value == null) ? null : HexFormat.ofDelimiter(as_separator).withUpperCase().formatHex(ah_value);
	}

	/**
	 * Reads hex pairs.
	 * @param as_value text of hex pairs
	 * @return the bytes read
	 */
	public static byte[] HexaToByte(String as_value) {
		return HexFormat.of().parseHex(as_value);
	}

	/**
	 * @param as_value text to check
	 * @return true when the text is a hexadecimal number
	 */
	public static boolean Hexadecimal(String as_value) {
		return (as_value != null) && as_value.matches("[0-9A-Fa-f]+");
	}

	/**
	 * @param as_value text to check
	 * @return true when the text is a decimal integer
	 */
	public static boolean Decimal(String as_value) {
		return (as_value != null) && as_value.matches("[-+]?[0-9]+");
	}
}
