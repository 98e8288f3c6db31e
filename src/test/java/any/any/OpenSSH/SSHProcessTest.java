/*
 * Checks what SSHProcess takes from an sshd command line and from a version banner.
 * determinInitialOptions reads options such as -p, -f, -o, -4 and -g into the process's
 * properties, puts the config file into the map it is given, and returns whether the process is a
 * main or a child process. extractVersion picks the version out of a version line.
 */
package any.any.OpenSSH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.junit.Test;

public class SSHProcessTest {

	private final Logger log = Logger.getLogger("test");

	@Test
	public void commandLineOptionsAreRead() throws Exception {
		File config = File.createTempFile("sshd_config", "");
		config.deleteOnExit();
		// -f names the temporary file, -o sets a directive inline and -4 limits to IPv4; each is
		// asserted below.
		String cmd = "/usr/sbin/sshd -p 2022 -f " + config + " -o PermitRootLogin=no -4";
		SSHProcess process = new SSHProcess("10", "1", cmd, log, "test");
		Map cfgFiles = new HashMap();
		// The map passed in is filled with the config file, and the same object is expected back
		// from getConfigFile.
		assertEquals(SSHProcess.MAIN_PROCESS, process.determinInitialOptions(cfgFiles, process, Integer.valueOf(1)));

		assertSame(cfgFiles.get(config), process.getConfigFile());
		assertEquals(config.getAbsolutePath(), process.getSingleProperty("cfgfilelocation", "All"));
		assertEquals(Arrays.asList(new String[] { "2022" }), process.getArray("port"));
		assertEquals("no", process.getSingleProperty("permitrootlogin", "All"));
		assertEquals("inet4", process.getSingleProperty("ipvxonly", "All"));
		// A value set through -o is tracked with the origin "command line".
		assertEquals("command line", process.getPropertyOrigin("permitrootlogin"));

		SSHProcess child = new SSHProcess("11", "10", "/usr/sbin/sshd -D -R", log, "test");
		// The second process, whose parent id is the first one's pid and whose command carries -D
		// -R, is expected to be classed as a child.
		assertEquals(SSHProcess.CHILD_PROCESS, child.determinInitialOptions(cfgFiles, child, Integer.valueOf(2)));
		// -g takes combined units; a process with no config file reads nothing; a bare sshd.exe has
		// no startup folder
		SSHProcess bare = new SSHProcess("12", "1", "/usr/sbin/sshd -g 1h30m", log, "test");
		bare.determinInitialOptions(cfgFiles, bare, Integer.valueOf(3));
		assertEquals("5400", bare.getSingleProperty("logingracetime", "All"));
		// Only checks that a process with no config file passes through processCfgFile without
		// throwing.
		bare.processCfgFile(null, bare);
		assertNull(new SSHProcess("13", "1", "sshd.exe -D", log, "test").getCfgFromStartupDir(cfgFiles, 4));
	}

	@Test
	public void versionIsTakenFromTheVersionLine() {
		SSHProcess process = new SSHProcess("10", "1", "/usr/sbin/sshd", log, "test");
		// The expected version is the text after OpenSSH_, up to the comma or " on ", and a
		// non-OpenSSH banner yields its number.
		assertEquals("9.2p1 Debian-2", process.extractVersion("OpenSSH_9.2p1 Debian-2, OpenSSL 3.0.19"));
		assertEquals("8.0", process.extractVersion("OpenSSH_8.0 on AIX"));
		assertEquals("3.2.9", process.extractVersion("sshd2: SSH Secure Shell IT 3.2.9 on Linux"));
	}
}
