/*
 * Checks VeSCommConnectScript on four points: reading Script0, Script1 and so on from XML between
 * XML_HEADER and XML_TRAILER, rejecting bad entries, the seeded constructor, and equality. XML
 * holds two scripts, the first with every entry and the second with only an OK answer.
 */
package lib.comm.structure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VeSCommConnectScriptTest {
	/**
	 * Byte entries are hex text with several values split by ";"; io_continue_wait holds seven
	 * values, of which the sixth is read as in_second, 3 here.
	 */
	private static final String XML = VeSCommConnectScript.XML_HEADER
			+ "<Script0><ih_continue_to_send>48656C6C6F</ih_continue_to_send><io_continue_wait>0;0;0;0;0;3;0</io_continue_wait>"
			+ "<ih_continue_ok>4F4B;5945</ih_continue_ok><ih_continue_error>4552</ih_continue_error><is_continue_progress>Sending</is_continue_progress>"
			+ "<is_continue_progress_ok>Done</is_continue_progress_ok><is_continue_progress_error>Failed</is_continue_progress_error></Script0>"
			+ "<Script1><ih_continue_ok>4F4B</ih_continue_ok></Script1>" + VeSCommConnectScript.XML_TRAILER;

	@Test
	void ScriptsReadFromXml() throws Exception {
		VeSCommConnectScript lo_configuration = new VeSCommConnectScript(XML);
		// Read from XML, the configuration is enabled; the seeded one below starts disabled.
		assertTrue(lo_configuration.ib_connect_script_enabled);
		assertEquals(2, lo_configuration.io_script.length);
		VeSCommConnectScript.Script lo_script = lo_configuration.io_script[0];
		assertArrayEquals("Hello".getBytes(), lo_script.ih_continue_to_send);
		assertEquals(3, lo_script.io_continue_wait.in_second);
		assertArrayEquals(new byte[][] { "OK".getBytes(), "YE".getBytes() }, lo_script.ih_continue_ok);
		assertArrayEquals(new byte[][] { "ER".getBytes() }, lo_script.ih_continue_error);
		assertEquals("Sending", lo_script.is_continue_progress);
		assertEquals("Done", lo_script.is_continue_progress_ok);
		assertEquals("Failed", lo_script.is_continue_progress_error);
		// An entry left out of a script stays null.
		assertNull(lo_configuration.io_script[1].ih_continue_to_send);
		// toString writes bytes as hex pairs separated by spaces.
		assertTrue(lo_configuration.toString().contains("Data to send: 48 65 6C 6C 6F"));
	}

	@Test
	void InvalidEntriesRejected() {
		// A negative value in the wait is rejected, and so is a script with no entries at all.
		assertEquals("Tempo de espera (-5) inválido", assertThrows(IllegalArgumentException.class, () -> new VeSCommConnectScript(
				VeSCommConnectScript.XML_HEADER + "<Script0><io_continue_wait>0;0;0;0;0;0;-5</io_continue_wait></Script0>" + VeSCommConnectScript.XML_TRAILER)).getMessage());
		assertTrue(assertThrows(IllegalArgumentException.class, () -> new VeSCommConnectScript(
				VeSCommConnectScript.XML_HEADER + "<Script0/>" + VeSCommConnectScript.XML_TRAILER)).getMessage().startsWith("Pelo menos um"));
	}

	@Test
	void SeededStartsDisabledAndPositionsAreClaimedOnce() throws Exception {
		VeSCommConnectScript lo_configuration = new VeSCommConnectScript(true);
		assertFalse(lo_configuration.ib_connect_script_enabled);
		lo_configuration.io_script = new VeSCommConnectScript.Script[1];
		// Script is an inner class built with its Integer position, the constructor
		// VeSXmlConfiguration calls for array entries; a second Script for position 0 is expected
		// to throw.
		lo_configuration.io_script[0] = lo_configuration.new Script(0);
		assertThrows(RuntimeException.class, () -> lo_configuration.new Script(0));
	}

	@Test
	void EqualWhenScriptDataMatches() throws Exception {
		VeSCommConnectScript lo_first = new VeSCommConnectScript(XML);
		VeSCommConnectScript lo_second = new VeSCommConnectScript(XML);
		// Equality compares the bytes inside the arrays, not the array references: two separate
		// readings are equal until one answer's bytes change.
		assertEquals(lo_first, lo_second);
		lo_second.io_script[0].ih_continue_ok[1] = "NO".getBytes();
		assertNotEquals(lo_first, lo_second);
		assertNotEquals(new VeSCommConnectScript(), lo_first);
		lo_second = new VeSCommConnectScript(XML);
		// Script1 had no error answers, so giving it one also breaks equality.
		lo_second.io_script[1].ih_continue_error = new byte[][] { "ER".getBytes() };
		assertNotEquals(lo_first, lo_second);
	}
}
