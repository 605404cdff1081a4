/*
 * Builds requests and results for one service that takes a String request and returns an Integer,
 * and checks what each constructor carries over or rejects. A VeSCommServiceExecuted is built from
 * a VeSCommServiceExecuting. It must copy the address as a one-element array and the connection
 * identifier, and accept only a result of the service's declared class.
 */
package lib.comm.structure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class VeSCommServiceTest {
	/**
	 * Shared by all tests; its two classes decide which request and result values the constructors
	 * below accept.
	 */
	private static final VeSCommService SERVICE = new VeSCommService("echo", String.class, true, Integer.class, true);

	@Test
	void RequestCarriedIntoResult() {
		VeSCommServiceExecuting lo_executing = new VeSCommServiceExecuting("host-a", SERVICE, "ping", 1);
		lo_executing.setConnectionIdentifier(7);
		// With a timeout argument of 1, the gap from creation to timeout is expected to fall
		// between 900 and 990 milliseconds.
		long ln_deadline = Duration.between(lo_executing.getCreated(), lo_executing.getDelayTimestampTimeout()).toMillis();
		assertTrue((ln_deadline >= 900) && (ln_deadline < 990), "deadline " + ln_deadline);
		VeSCommServiceExecuted lo_executed = new VeSCommServiceExecuted(lo_executing, (Serializable)42);
		assertArrayEquals(new String[] { "host-a" }, lo_executed.is_address);
		assertEquals(7, lo_executed.connectionIdentifier);
		assertEquals(42, lo_executed.io_executed);
	}

	@Test
	void InvalidRequestsRejected() {
		assertThrows(IllegalArgumentException.class, () -> new VeSCommServiceExecuting("a", null, "x"));
		// 5 is an Integer where the service declares a String request.
		assertThrows(IllegalArgumentException.class, () -> new VeSCommServiceExecuting("a", SERVICE, 5));
		assertThrows(IllegalArgumentException.class, () -> new VeSCommServiceExecuting("a", SERVICE, null));
		assertThrows(IllegalArgumentException.class, () -> new VeSCommServiceExecuting(new String[] { "a", null }, SERVICE, "x"));
	}

	@Test
	void InvalidResultsRejected() {
		VeSCommServiceExecuting lo_executing = new VeSCommServiceExecuting("a", SERVICE, "x");
		assertThrows(IllegalArgumentException.class, () -> new VeSCommServiceExecuted(lo_executing));
		assertThrows(IllegalArgumentException.class, () -> new VeSCommServiceExecuted(lo_executing, (Serializable)"wrong class"));
		VeSCommServiceExecuted lo_failed = new VeSCommServiceExecuted(lo_executing, new Exception("boom"));
		assertThrows(IllegalArgumentException.class, () -> new VeSCommServiceExecuted(lo_failed, null));
		// A request built without any address cannot take a result.
		assertThrows(IllegalArgumentException.class, () -> new VeSCommServiceExecuted(new VeSCommServiceExecuting(SERVICE, "x"), (Serializable)1));
	}
}
