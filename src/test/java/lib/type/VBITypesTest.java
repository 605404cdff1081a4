/*
 * Creates each registered type by name from PRIMITIVE_OBJECTS, feeds it text through ValueSet and
 * compares what Format returns with an expected string. Two more tests check other cases. A
 * decimal's own formatted text must read back to an equal value. A datetime read with a mask must
 * format through that mask while its value keeps the original text.
 */
package lib.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class VBITypesTest {
	/** Canonical name, text read, text Format gives */
	private static final String[][] CASES = {
		{ "java.lang.String", "abc", "abc" }, { "java.lang.Integer", "12", "12" }, { "int", "7", "7" },
		{ "lib.type.VeSInteger", "123456789012345678901234567890", "123456789012345678901234567890" },
		{ "lib.type.VeSDecimal", "1.234,56", "1.234,56" }, { "java.lang.Boolean", "TRUE", "true" }, { "boolean", "true", "true" },
		{ "java.lang.String[]", "a;b", "a;b" }, { "lib.type.VeSInteger[]", "1;2", "1;2" },
		{ "lib.type.VBIDatetime", "17/12/2026 10:30:00", "17/12/2026 10:30:00" }, { "lib.type.VBIPeriod", "0;0;1;2;3;4;5", "0;0;1;2;3;4;5" },
		{ "lib.type.VeSDecimal[]", "1,00;2,50", "100;250" }, { "java.lang.Short", "5", "5" }, { "java.lang.Short[]", "1;2", "1;2" },
		{ "java.lang.Character", "x", "x" }, { "java.lang.Long", "9", "9" }, { "java.lang.Long[]", "8;9", "8;9" },
		{ "java.lang.Boolean[]", "true;false", "true;false" }, { "java.lang.Byte", "7F", "7F" }, { "java.lang.Byte[]", "1F;7F", "1F7F" },
		{ "byte[]", "48690A", "48690A" }, { "byte[][]", "4869;6F6B", "4869;6F6B" },
	};

	private static VBITypes TypeGet(String as_name) throws Exception {
		// Calls the no-argument constructor of the class registered under the name, so each
		// registered type needs one.
		return (VBITypes)VBITypes.PRIMITIVE_OBJECTS.get(as_name).getDeclaredConstructor().newInstance();
	}

	@Test
	void EachTypeReadsAndFormatsText() throws Exception {
		// The rows have distinct names, so an equal size plus a successful lookup for every row
		// means each registered type is covered.
		assertEquals(CASES.length, VBITypes.PRIMITIVE_OBJECTS.size());
		for (String[] ls_case : CASES) {
			VBITypes lo_type = TypeGet(ls_case[0]);
			lo_type.ValueSet(ls_case[1], null);
			assertNotNull(lo_type.ValueGet(), ls_case[0]);
			assertEquals(ls_case[2], String.valueOf(lo_type.Format()), ls_case[0]);
		}
	}

	@Test
	void DecimalFormatReadsBackToSameValue() throws Exception {
		for (VeSDecimal lo_decimal : new VeSDecimal[] { new VeSDecimal(new VeSInteger("-123456789"), true, 3), new VeSDecimal(new VeSInteger("1234"), true, 0) }) {
			VBITypes lo_type = TypeGet(VeSDecimal.class.getCanonicalName());
			lo_type.ValueSet(lo_decimal.format(), null);
			assertEquals(lo_decimal, lo_type.ValueGet(), lo_decimal.format());
		}
	}

	@Test
	void DatetimeFormatsWithMaskAndKeepsValue() throws Exception {
		VBITypes lo_type = TypeGet(VBIDatetime.class.getCanonicalName());
		// The text is in day/month/year order, while the mask passed here is the form Format is
		// expected to produce.
		lo_type.ValueSet("17/12/2026", "yyyy-MM-dd");
		assertEquals("2026-12-17", lo_type.Format());
		assertEquals("17/12/2026", ((VBIDatetime)lo_type.ValueGet()).toStringWithMask());
	}
}
