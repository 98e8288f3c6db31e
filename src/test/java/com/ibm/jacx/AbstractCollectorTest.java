/*
 * Unit tests that drive an OpenSSHV5 instance through inherited collector helpers: reading
 * parameters, starting up without a logging setup, and filling empty result tables.
 */
package com.ibm.jacx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import any.any.OpenSSHV5;

import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class AbstractCollectorTest {

	private final OpenSSHV5 collector = new OpenSSHV5();

	/**
	 * Passes only if reading parameter P throws a LocalizedException with the expected key, since
	 * a normal return reaches fail().
	 */
	private void assertReadFails(String messageKey, boolean necessary, boolean simple) {
		try {
			collector.readParameter("P", necessary, simple);
			fail();
		} catch (LocalizedException e) {
			assertEquals(messageKey, e.getMessageKey());
		}
	}

	@Test
	public void readParameterChecksTheNumberOfValues() throws Exception {
		// Both values are blank, so nothing usable remains: a necessary read fails, while an
		// optional read gives an empty Vector.
		collector.setParameterValues("P", new Vector(Arrays.asList(new String[] { " ", "" })));
		assertReadFails("HCVHC0008E", true, false);
		assertEquals(new Vector(), collector.readParameter("P", false, true));

		// There are two values here: the simple read rejects them, and the other read returns both
		// trimmed, so " a " becomes "a".
		collector.setParameterValues("P", new Vector(Arrays.asList(new String[] { " a ", "b" })));
		assertReadFails("HCVHC0010E", false, true);
		assertEquals(Arrays.asList(new String[] { "a", "b" }), collector.readParameter("P", false, false));
	}

	@Test
	public void initRunsWithoutTheLog4jProperties() {
		AbstractCollector.log = null;
		// a collector class with no scripts/<class>/config/ folder
		assertEquals(17, new OpenSSHV5() {}.init().length);
	}

	@Test
	public void emptyRunContextAddsANullRowToHeaderOnlyMessages() {
		Message[] messages = collector.prepareReturnMessages();
		messages[1].getDataVector().add(new Object[] { "1", "/etc/ssh/sshd_config" });
		// Each table starts with one row; table 1 already holds a second, so it stays at two,
		// while table 0 gains a row of four nulls.
		collector.formEmptyRunContext(messages);

		assertEquals(2, messages[0].getDataVector().size());
		assertEquals(Arrays.asList(new Object[4]), Arrays.asList((Object[]) messages[0].getDataVector().get(1)));
		assertEquals(2, messages[1].getDataVector().size());
		assertEquals("1", ((Object[]) messages[1].getDataVector().get(1))[0]);
		assertNull(((Object[]) messages[16].getDataVector().get(1))[5]);
	}
}
