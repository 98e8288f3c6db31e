/*
 * Runs the collector through RunCollector.main with an invalid PRECEDENCE_ORDER and checks that
 * standard output begins with the ERROR_LOG header followed by the message naming that value;
 * System.out is restored in finally even if main throws.
 */
package com.ibm.jac.client;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RunCollectorTest {

	@Test
	public void wrongPrecedenceOrderGivesItsErrorMessage() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			RunCollector.main(new String[] { "any.any.OpenSSHV5", "PRECEDENCE_ORDER=bogus" });
		} finally {
			System.setOut(stdout);
		}
		assertTrue(out.toString(), out.toString().startsWith("== ERROR_LOG" + System.lineSeparator()
				+ "An incorrect value bogus for parameter PRECEDENCE_ORDER was specified."));
	}
}
