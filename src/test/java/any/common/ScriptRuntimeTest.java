/*
 * Tests ScriptRuntime, which runs a program named relative to the collector's scripts folder, in
 * two cases: a program that runs past its timeout and a program that does not exist.
 */
package any.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import any.any.OpenSSHV5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class ScriptRuntimeTest {

	@Test
	public void aProgramThatOutlivesItsTimeoutIsAnError() throws Exception {
		// scripts/<collector>/../../target/ is the build folder
		File script = new File("target/sleeper.sh");
		// A shell script that sleeps 30 seconds, well beyond the 1-second timeout set below.
		FileOutputStream out = new FileOutputStream(script);
		out.write("#!/bin/sh\nsleep 30\n".getBytes("UTF-8"));
		out.close();
		script.setExecutable(true);

		ScriptRuntime runtime = new ScriptRuntime("../../target/sleeper.sh", new OpenSSHV5(), Logger.getLogger("test"));
		runtime.setTimeout(1);
		runtime.start();
		try {
			// Once the timeout passes, join is expected to throw HCVHC0012E naming the script's
			// absolute path instead of returning.
			runtime.join();
			fail();
		} catch (CollectorException e) {
			assertEquals("HCVHC0012E", e.getMessageKey());
			assertTrue(e.getLocalizedMessage(), e.getLocalizedMessage().matches(
					"An error occured during running the /.*/target/sleeper.sh  command"));
		}
		// Waits for the script's process to end so that it does not outlive the test.
		runtime.getProcess().waitFor();
	}

	@Test
	public void aMissingProgramIsLoggedAsAnErrorAtTheInheritedLevel() throws Exception {
		Logger log = Logger.getLogger("ScriptRuntimeTest");
		StringWriter written = new StringWriter();
		// The logger's output is captured to check the level and text of the message about the
		// missing program.
		log.addAppender(new WriterAppender(new SimpleLayout(), written));
		try {
			// start is expected to fail at once with HCVHC0003E for a program that does not exist,
			// and to log it at ERROR.
			new ScriptRuntime("missing.sh", new OpenSSHV5(), log).start();
			fail();
		} catch (CollectorException e) {
			assertEquals("HCVHC0003E", e.getMessageKey());
		}
		assertTrue(written.toString(), written.toString().matches("ERROR - The /.*/missing.sh does not exist.\\s*"));
	}
}
