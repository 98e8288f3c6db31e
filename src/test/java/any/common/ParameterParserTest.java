/*
 * Tests ParameterParser.parseParameters on one parameter P defined with a chosen minimum, maximum
 * and default. The values are set directly on an OpenSSHV5, which serves only as the CollectorV2
 * whose getParameterValues the parser reads.
 */
package any.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import any.any.OpenSSHV5;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.junit.Test;

public class ParameterParserTest {

	private final OpenSSHV5 collector = new OpenSSHV5();
	private final ParameterParser parser = new ParameterParser(collector, Logger.getLogger("test"));

	/**
	 * Parses only P and returns the whole table; CollectorParameter stores nothing from the type
	 * argument 0.
	 */
	private Hashtable parse(int minCount, int maxCount, String defaultValue) throws CollectorException {
		return parser.parseParameters(new CollectorParameter[] {
				new CollectorParameter("P", collector, 0, minCount, maxCount, defaultValue) });
	}

	@Test
	public void valuesAreTrimmedAndBlankOnesDropped() throws Exception {
		collector.setParameterValues("P", new Vector(Arrays.asList(new String[] { " a ", "  ", "b" })));
		// " a " is trimmed to "a", and the all-blank value is dropped before the count is checked.
		assertEquals(Arrays.asList(new String[] { "a", "b" }), parse(0, 10, null).get("P"));
	}

	@Test
	public void defaultFillsInBelowTheMinimumOnly() throws Exception {
		// With no values and a minimum of 1 the default is added, but once a value exists it is
		// not.
		assertEquals(Arrays.asList(new String[] { "ignore" }), parse(1, 10, "ignore").get("P"));
		collector.setParameterValues("P", new Vector(Arrays.asList(new String[] { "extend" })));
		assertEquals(Arrays.asList(new String[] { "extend" }), parse(1, 10, "ignore").get("P"));
	}

	@Test
	public void noValueAndNoDefaultGivesAnEmptyVector() throws Exception {
		// A minimum of 0 with a null default leaves the vector empty, yet P is still put in the
		// table.
		assertEquals(new Vector(), parse(0, 10, null).get("P"));
	}

	@Test
	public void moreValuesThanTheMaximumAreAnError() {
		collector.setParameterValues("P", new Vector(Arrays.asList(new String[] { "a", "b" })));
		try {
			// Two values against a maximum of 1 are expected to throw HCVHC0010E.
			parse(0, 1, null);
			fail();
		} catch (CollectorException e) {
			assertEquals("HCVHC0010E", e.getMessageKey());
		}
	}
}
