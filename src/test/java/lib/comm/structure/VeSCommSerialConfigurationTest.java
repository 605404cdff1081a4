/*
 * Parses a serial configuration from an XML string, then checks the port it read, the
 * port-existence check, cloning and equality. The seeded constructor starts with an empty port.
 * Once that port is set to the parsed value, the two objects compare equal, so here the port is
 * all that differs between them.
 */
package lib.comm.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VeSCommSerialConfigurationTest {
	@Test
	void PortReadAndCheckedAgainstThisMachine() throws Exception {
		VeSCommSerialConfiguration lo_configuration = new VeSCommSerialConfiguration(
				"<VeSCommSerialConfiguration><is_port>/dev/ttyUSB9</is_port></VeSCommSerialConfiguration>");
		assertEquals("/dev/ttyUSB9", lo_configuration.is_port);
		// Every name PortsGet returns must pass PortExists; if it returns no names, the loop
		// passes without checking anything.
		for (String ls_port : lo_configuration.PortsGet()) {
			assertTrue(lo_configuration.PortExists(ls_port), ls_port);
		}
		assertFalse(lo_configuration.PortExists(""));
		assertFalse(lo_configuration.PortExists("no-such-port"));
		assertEquals(lo_configuration, lo_configuration.clone());
		VeSCommSerialConfiguration lo_seeded = new VeSCommSerialConfiguration(true);
		assertEquals("", lo_seeded.is_port);
		assertNotEquals(lo_configuration, lo_seeded);
		lo_seeded.is_port = "/dev/ttyUSB9";
		assertEquals(lo_configuration, lo_seeded);
	}
}
