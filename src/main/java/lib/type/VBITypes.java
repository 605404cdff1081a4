/*
 * Wraps single values and arrays of them so that each can be set from text, read back as a typed
 * object, or written out again. PRIMITIVE_OBJECTS maps a type's canonical name to the nested
 * handler class for it. Each handler keeps its value in one private field: ValueSet fills it from
 * a String, ValueGet returns it and Format renders it. Array handlers split their text on SPLIT
 * and parse each piece by the element rule. Only VBITypeVBIDatetime uses the mask argument, and a
 * handler whose Format reads into its field needs ValueSet called first, since that field starts
 * null.
 */
package lib.type;

import java.sql.SQLException;
import java.util.TreeMap;

import lib.VeSUtil;

/**
 * The contract has three methods: ValueSet takes the text form, ValueGet returns the parsed value
 * in its Java type, and Format returns either that value or a String rendering of it. Every
 * handler casts ao_value to String, so passing any other type throws ClassCastException.
 */
public interface VBITypes {
	public final static String SPLIT = ";";
	/**
	 * Keys are canonical names, so primitives and arrays appear as "int", "boolean", "byte[]" or
	 * "java.lang.String[]", and the TreeMap keeps them sorted by that text. The double brace
	 * builds an anonymous subclass whose initializer fills the map once, when the interface is
	 * initialized.
	 */
	public static final TreeMap<String, Class<?>> PRIMITIVE_OBJECTS = new TreeMap<String, Class<?>>() {

		{
			put(String.class.getCanonicalName(),
					VBITypes.VBITypeString.class);
			put(Integer.class.getCanonicalName(),
					VBITypes.VBITypeInteger.class);
			put(VeSInteger.class.getCanonicalName(),
					VBITypes.VBITypeVeSInteger.class);
			put(VeSDecimal.class.getCanonicalName(),
					VBITypes.VBITypeVeSDecimal.class);
			put(Boolean.class.getCanonicalName(),
					VBITypes.VBITypeBoolean.class);
			put(String[].class.getCanonicalName(),
					VBITypes.VBITypeStringArray.class);
			put(VeSInteger[].class.getCanonicalName(),
					VBITypes.VBITypeVeSIntegerArray.class);
			put(int.class.getCanonicalName(),
					VBITypes.VBITypeIntegerPrimitive.class);
			put(VBIDatetime.class.getCanonicalName(),
					VBITypes.VBITypeVBIDatetime.class);
			put(VBIPeriod.class.getCanonicalName(),
					VBITypes.VBITypeVBIPeriod.class);
			put(VeSDecimal[].class.getCanonicalName(),
					VBITypes.VBITypeVeSDecimalArray.class);
			put(Short.class.getCanonicalName(),
					VBITypes.VBITypeShort.class);
			put(Short[].class.getCanonicalName(),
					VBITypes.VBITypeShortArray.class);
			put(Character.class.getCanonicalName(),
					VBITypes.VBITypeCharacter.class);
			put(Long.class.getCanonicalName(),
					VBITypes.VBITypeLong.class);
			put(Long[].class.getCanonicalName(),
					VBITypes.VBITypeLongArray.class);
			put(Boolean[].class.getCanonicalName(),
					VBITypes.VBITypeBooleanArray.class);
			put(boolean.class.getCanonicalName(),
					VBITypes.VBITypeBooleanPrimitive.class);
			put(Byte.class.getCanonicalName(),
					VBITypes.VBITypeByteObject.class);
			put(Byte[].class.getCanonicalName(),
					VBITypes.VBITypeByteObjectArray.class);
			put(byte[].class.getCanonicalName(),
					VBITypes.VBITypeBytePrimitive.class);
			put(byte[][].class.getCanonicalName(),
					VBITypes.VBITypeBytePrimitiveArray.class);
		}
	};
	public Object Format();
	public Object ValueGet() throws SQLException;
	public void ValueSet(Object ao_value, String as_mask) throws SQLException;

	public final static class VBITypeBoolean implements VBITypes {
		private Boolean ib_value = null;

		public final Boolean Format() {
			return ValueGet();
		}

		public final Boolean ValueGet() {
			return ib_value;
		}

		/**
		 * new Boolean(String) gives true only for "true" in any letter case. Any other text, null
		 * included, gives false rather than throwing.
		 */
		public final void ValueSet(Object ao_value, String as_mask) {
			ib_value = new Boolean((String) ao_value);
		}
	}

	public final static class VBITypeBooleanArray implements VBITypes {
		private Boolean[] ib_value = null;

		public final String Format() {
			return VeSUtil.ArrayToString(ib_value);
		}

		public final Boolean[] ValueGet() {
			return ib_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			String[] ls_value = ((String) ao_value).split(SPLIT);
			// A lone empty piece means the input was "", so the method returns and the previous
			// value, or null, stays. ";;" splits to zero pieces, passes this test and stores an
			// empty array.
			if ((ls_value.length == 1 && ls_value[0].isEmpty()))
				return;

			this.ib_value = new Boolean[ls_value.length];
			for (int ln_1 = 0; ln_1 < ls_value.length; ln_1++)
				ib_value[ln_1] = !ls_value[ln_1].trim().isEmpty() ? new Boolean(ls_value[ln_1])
						: null;
		}
	}

	public final static class VBITypeByteObject implements VBITypes {
		private
		Byte ih_value = null;

		/**
		 * The Byte is unboxed into a one-element array, so this throws NullPointerException while
		 * the field is still null.
		 */
		public final String Format() {
			return VeSUtil.ByteToHexa(new byte[] { this.ih_value });
		}

		public final Byte ValueGet() {
			return this.ih_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			// Text failing VeSUtil.Hexadecimal stores null instead of throwing. Byte.valueOf with
			// radix 16 only accepts results in -128..127, so "7F" gives 127, while "80" throws
			// NumberFormatException if it passes the check.
			this.ih_value = !VeSUtil.Hexadecimal((String)ao_value)
					? null
					: Byte.valueOf((String)ao_value, 16);
		}
	}

	public final static class VBITypeByteObjectArray implements VBITypes {
		private
		Byte[] ih_value = null;

		public final String Format() {
			// Each byte is rendered on its own and appended with no SPLIT between them, unlike the
			// text ValueSet reads. A null entry fails unboxing here.
			StringBuilder ls_byte_value = new StringBuilder();
			for(int ln_1 = 0; ln_1 < this.ih_value.length; ln_1 ++)
				ls_byte_value.append(VeSUtil.ByteToHexa(new byte [] {this.ih_value[ln_1]}));
			return ls_byte_value.toString();
		}

		public final Byte[] ValueGet() {
			return this.ih_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			String[] ls_value = ((String) ao_value).split(SPLIT);
			if ((ls_value.length == 1 && ls_value[0].isEmpty()))
				return;

			this.ih_value = new Byte[ls_value.length];
			for (int ln_1 = 0; ln_1 < ls_value.length; ln_1++)
				this.ih_value[ln_1] = !ls_value[ln_1].trim().isEmpty() && VeSUtil.Hexadecimal(ls_value[ln_1])
						? Byte.valueOf(ls_value[ln_1], 16)
						: null;
		}
	}

	public final static class VBITypeBytePrimitive implements VBITypes {
		private byte[] ih_value = null;

		public final String Format() {
			return VeSUtil.ByteToHexa(this.ih_value);
		}

		public final Object ValueGet() {
			return this.ih_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			this.ih_value = VeSUtil.HexaToByte((String) ao_value);
		}
	}

	public final static class VBITypeBytePrimitiveArray implements VBITypes {
		private byte[][] ih_value = null;

		public final String Format() {
			// Each inner array is turned into hex text first, then VeSUtil.ArrayToString joins the
			// strings. This throws NullPointerException if ValueSet never stored a value.
			String[] ls_byte_value = new String[this.ih_value.length];
			for(int ln_1 = 0; ln_1 < this.ih_value.length; ln_1 ++)
				ls_byte_value[ln_1] = VeSUtil.ByteToHexa(this.ih_value[ln_1]);
			return VeSUtil.ArrayToString(ls_byte_value);
		}

		public final Object ValueGet() {
			return ih_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			// Unlike the other array handlers, this tests the raw length before splitting, so
			// empty input leaves the field untouched. ";" splits to zero pieces and stores an
			// empty outer array.
			if (((String) ao_value).length() <= 0) return;

			String[] ls_value = ((String) ao_value).split(SPLIT);

			this.ih_value = new byte[ls_value.length][];
			for (int ln_1 = 0; ln_1 < ls_value.length; ln_1++)
				this.ih_value[ln_1] = VeSUtil.HexaToByte(ls_value[ln_1]);
		}
	}

	public final static class VBITypeCharacter implements VBITypes {
		private Character is_value = null;

		public final Character Format() {
			return ValueGet();
		}

		public final Character ValueGet() {
			return is_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			// Only the first character is kept, so "abc" stores 'a'. Empty text throws
			// StringIndexOutOfBoundsException.
			is_value = new Character(((String) ao_value).charAt(0));
		}
	}

	public final static class VBITypeInteger implements VBITypes {
		private Integer in_value = null;

		public final Integer Format() {
			return ValueGet();
		}

		public final Integer ValueGet() {
			return in_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			// Nothing is trimmed, so Integer.valueOf throws NumberFormatException on text with
			// surrounding spaces or anything else that is not a base-10 int.
			in_value = Integer.valueOf((String) ao_value);
		}
	}

	public final static class VBITypeLong implements VBITypes {
		private Long in_value = null;

		public final Long Format() {
			return ValueGet();
		}

		public final Long ValueGet() {
			return in_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			in_value = new Long((String) ao_value);
		}
	}

	public final static class VBITypeLongArray implements VBITypes {
		private Long[] in_value = null;

		public final String Format() {
			return VeSUtil.ArrayToString(in_value);
		}

		public final Long[] ValueGet() {
			return in_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			String[] ls_value = ((String) ao_value).split(SPLIT);
			if ((ls_value.length == 1 && ls_value[0].isEmpty()))
				return;

			this.in_value = new Long[ls_value.length];
			for (int ln_1 = 0; ln_1 < ls_value.length; ln_1++)
				in_value[ln_1] = !ls_value[ln_1].trim().isEmpty() ? new Long(ls_value[ln_1])
						: null;
		}
	}

	public final static class VBITypeShort implements VBITypes {
		private Short in_value = null;

		public final Short Format() {
			return ValueGet();
		}

		public final Short ValueGet() {
			return in_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			in_value = new Short((String) ao_value);
		}
	}

	public final static class VBITypeShortArray implements VBITypes {
		private Short[] in_value = null;

		public final String Format() {
			return VeSUtil.ArrayToString(in_value);
		}

		public final Short[] ValueGet() {
			return in_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			String[] ls_value = ((String) ao_value).split(SPLIT);
			if ((ls_value.length == 1 && ls_value[0].isEmpty()))
				return;

			this.in_value = new Short[ls_value.length];
			for (int ln_1 = 0; ln_1 < ls_value.length; ln_1++)
				in_value[ln_1] = !ls_value[ln_1].trim().isEmpty() && VeSUtil.Decimal(ls_value[ln_1])
						? new Short(ls_value[ln_1])
						: null;
		}
	}

	public final static class VBITypeString implements VBITypes {
		private String is_value = null;

		public final String Format() {
			return ValueGet();
		}

		public final String ValueGet() {
			return is_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			// The cast lets null through, so null is stored and then returned by both ValueGet and
			// Format.
			is_value = (String) ao_value;
		}
	}

	public final static class VBITypeStringArray implements VBITypes {
		private String[] is_value = null;

		public final String Format() {
			return VeSUtil.ArrayToString(is_value);
		}

		public final String[] ValueGet() {
			return is_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			// There is no empty check here: "" stores a one-element array holding "", and "a;b;"
			// stores {"a","b"} because split drops the trailing empty piece.
			is_value = ((String) ao_value).split(SPLIT);
		}
	}

	public final static class VBITypeVBIDatetime implements VBITypes {
		private VBIDatetime id_value = null;
		/**
		 * Holds the mask from the last ValueSet, which may be null, so that Format can apply it
		 * later.
		 */
		private String is_mask = null;

		public final String Format() {
			// With a mask, the value is written with it; the stored value is left as it is.
			if (is_mask != null)
				return id_value.toString(is_mask);
			return id_value.toStringWithMask();
		}

		public final VBIDatetime ValueGet() {
			return id_value;
		}

		public final void ValueSet(Object ao_value, String as_mask)
				 {
			is_mask = as_mask;
			id_value = new VBIDatetime((String) ao_value);
		}
	}

	public final static class VBITypeVBIPeriod implements VBITypes {
		private VBIPeriod id_value = null;

		public final String Format() {
			// Writes the seven fields from year to millisecond, joined by SPLIT, which is the
			// seven-piece layout ValueSet reads. A period of 1 year and 30 minutes becomes
			// "1;0;0;0;30;0;0".
			return new StringBuilder(String.valueOf(id_value.in_year)).append(SPLIT)
					.append(id_value.in_month).append(SPLIT)
					.append(id_value.in_day).append(SPLIT)
					.append(id_value.in_hour).append(SPLIT)
					.append(id_value.in_minute).append(SPLIT)
					.append(id_value.in_second).append(SPLIT)
					.append(id_value.in_millisecond).toString();
		}

		public final VBIPeriod ValueGet() {
			return id_value;
		}

		public final void ValueSet(Object ao_value, String as_mask)
				 {
			// Exactly seven pieces are required; any other count stores null, and a piece that is
			// not a long throws NumberFormatException. Pieces are trimmed, so "1; 2; 3; 4; 5; 6;
			// 7" parses, while "1;2;3;4;5;6;" loses its trailing empty piece and stores null.
			String[] ls_period = ((String) ao_value).split(SPLIT);
			id_value = ls_period.length == 7 ? new VBIPeriod(Long
					.parseLong(ls_period[0].trim()), Long
					.parseLong(ls_period[1].trim()), Long
					.parseLong(ls_period[2].trim()), Long
					.parseLong(ls_period[3].trim()), Long
					.parseLong(ls_period[4].trim()), Long
					.parseLong(ls_period[5].trim()), Long
					.parseLong(ls_period[6].trim())) : null;
		}
	}

	public final static class VBITypeVeSDecimal implements VBITypes {
		private VeSDecimal in_value = null;

		public final String Format() {
			return in_value.format();
		}

		public final VeSDecimal ValueGet() {
			return in_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			// ln_corte counts the digits after the last comma, or after the last dot when there is
			// no comma, or is 2 when neither is present. For "1.234,56" the last comma is at index
			// 5 of 8 characters, giving 8-5-1 = 2; "12.5" gives 4-2-1 = 1.
			int ln_corte = ((String) ao_value).lastIndexOf(",") >= 0 ? ((String) ao_value)
					.length()
					- ((String) ao_value).lastIndexOf(",") - 1
					: ((String) ao_value).lastIndexOf(".") >= 0 ? ((String) ao_value)
							.length()
							- ((String) ao_value).lastIndexOf(".") - 1 : 2;

			// Every comma and dot is removed before the VeSInteger is built, so "1.234,56" becomes
			// "123456" and is passed with ln_corte 2 as the third argument.
			in_value = new VeSDecimal(new VeSInteger(((String) ao_value)
					.replaceAll("[,]|[.]", "")), true, ln_corte);
		}
	}

	public final static class VBITypeVeSDecimalArray implements VBITypes {
		private VeSDecimal[] in_value = null;

		public final String Format() {
			// Separators are stripped from each formatted element before joining, matching how
			// ValueSet strips them on input. A null element, left by a blank piece, throws
			// NullPointerException here.
			String[] ls_value_decimal = new String[this.in_value.length];
			for(int ln_1 = 0; ln_1 < this.in_value.length; ln_1 ++)
				ls_value_decimal[ln_1] = this.in_value[ln_1].format().replaceAll("[,]|[.]", "");
			return VeSUtil.ArrayToString(ls_value_decimal);
		}

		public final VeSDecimal[] ValueGet() {
			return in_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			String[] ls_value = ((String) ao_value).split(SPLIT);
			if ((ls_value.length == 1 && ls_value[0].isEmpty()))
				return;

			this.in_value = new VeSDecimal[ls_value.length];
			for (int ln_1 = 0; ln_1 < ls_value.length; ln_1++)
				in_value[ln_1] = !ls_value[ln_1].trim().isEmpty() ? new VeSDecimal(
						new VeSInteger(ls_value[ln_1]
								.replaceAll("[,]|[.]", "")), true, 2)
						: null;
		}
	}

	public final static class VBITypeVeSInteger implements VBITypes {
		private VeSInteger in_value = null;

		public final VeSInteger Format() {
			return ValueGet();
		}

		public final VeSInteger ValueGet() {
			return in_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			in_value = new VeSInteger((String) ao_value);
		}
	}

	public final static class VBITypeVeSIntegerArray implements VBITypes {
		private VeSInteger[] in_value = null;

		public final String Format() {
			return VeSUtil.ArrayToString(in_value);
		}

		public final VeSInteger[] ValueGet() {
			return in_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			String[] ls_value = ((String) ao_value).split(SPLIT);
			if ((ls_value.length == 1 && ls_value[0].isEmpty()))
				return;

			this.in_value = new VeSInteger[ls_value.length];
			for (int ln_1 = 0; ln_1 < ls_value.length; ln_1++)
				in_value[ln_1] = !ls_value[ln_1].trim().isEmpty() ? new VeSInteger(
						ls_value[ln_1]) : null;
		}
	}

	public final static class VBITypeIntegerPrimitive implements VBITypes {
		/**
		 * Holds 0 until ValueSet runs, so ValueGet and Format return 0 rather than null before
		 * then, boxed to Integer.
		 */
		private int in_value;

		public final Object Format() {
			return ValueGet();
		}

		public final Object ValueGet() {
			return in_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			in_value = Integer.parseInt((String) ao_value);
		}
	}

	public final static class VBITypeBooleanPrimitive implements VBITypes {
		private boolean ib_value;

		public final Object Format() {
			return ValueGet();
		}

		public final Object ValueGet() {
			return ib_value;
		}

		public final void ValueSet(Object ao_value, String as_mask) {
			// Boolean.parseBoolean returns true only for "true" in any letter case and false for
			// anything else, null included, so bad text never throws here.
			ib_value = Boolean.parseBoolean((String) ao_value);
		}
	}
}
