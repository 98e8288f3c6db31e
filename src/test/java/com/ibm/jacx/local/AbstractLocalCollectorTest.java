/*
 * Checks that runCmdCommand runs its string through a shell, so that ';' and '|' take effect.
 */
package com.ibm.jacx.local;

import static org.junit.Assert.assertEquals;

import any.any.OpenSSHV5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class AbstractLocalCollectorTest {

	@Test
	public void commandLineRunsThroughTheShellAndGivesItsOutputLines() throws Exception {
		Iterator it = new OpenSSHV5().runCmdCommand("echo one; echo two >&2; echo 'three four' | tr ' ' '-'");
		List lines = new ArrayList();
		while (it.hasNext()) {
			lines.add(it.next());
		}
		// "two" went to standard error, so it is absent from the returned lines.
		assertEquals(Arrays.asList(new String[] { "one", "three-four" }), lines);
	}
}
