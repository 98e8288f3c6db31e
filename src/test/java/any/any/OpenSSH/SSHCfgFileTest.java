/*
 * Checks how SSHCfgFile parses an sshd_config. The test writes an authorized_keys file and a
 * config that names it, reads the config for one SSHProcess, and then asserts four things: the set
 * of match blocks, the values stored per block, the converted yes/no values and the public keys
 * read from the AuthorizedKeysFile that a block names.
 */
package any.any.OpenSSH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.log4j.Logger;
import org.junit.Test;

public class SSHCfgFileTest {

	/**
	 * Creates a temporary file holding the UTF-8 text and deleted when the JVM exits, so its path
	 * can be written into another file.
	 */
	private static File temp(String name, String text) throws IOException {
		File file = File.createTempFile(name, "");
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void matchBlocksLastToTheNextMatchAndCommentsAreCut() throws Exception {
		File keys = temp("authorized_keys", "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIB carol@host\n");
		// The config mixes a trailing comment, a commented-out directive, global lines and two
		// Match blocks; the lines after a Match line belong to that block until the next Match,
		// whatever their indentation.
		File config = temp("sshd_config", "Port 2022 # the port\n"
				+ "#PermitRootLogin yes\n"
				+ "PermitRootLogin no\n"
				+ "PasswordAuthentication yes\n"
				+ "Banner /etc/issue.match\n"
				+ "Match User bob\n"
				+ "\tX11Forwarding no\n"
				+ "\n"
				+ "# blank, comment and unindented lines stay in the block\n"
				+ "    MaxAuthTries 3\n"
				+ "PasswordAuthentication no\n"
				+ "Match Group sftp\n"
				+ "\tAuthorizedKeysFile " + keys + "\n"
				+ "\tX11Forwarding no\n");
		Logger log = Logger.getLogger("test");
		// The Integer passed here comes back as the cfgfileid property, asserted as "7" below.
		SSHCfgFile file = new SSHCfgFile(config, Integer.valueOf(7), log, "test", null);
		file.getInfoFromFile(null, new SSHProcess("1", "0", "/usr/sbin/sshd", log, "test"));

		// Directives before the first Match land in the "All" block, and each Match line's
		// criteria text names its own block.
		assertEquals(new HashSet(Arrays.asList(new String[] { "All", "User bob", "Group sftp" })), file.getMatchs());
		assertEquals(Arrays.asList(new String[] { "2022" }), file.getArray("port"));
		assertEquals("no", file.getSingleProperty("permitrootlogin", "All"));
		assertEquals("0", file.getSingleProperty("x11forwarding", "User bob"));
		assertEquals("3", file.getSingleProperty("maxauthtries", "User bob"));
		// PasswordAuthentication yes is stored as "1" in All and no as "0" in the User block; the
		// Group block sets none, so null is expected there rather than the All value.
		assertEquals("1", file.getSingleProperty("passwordauthentication", "All"));
		assertEquals("0", file.getSingleProperty("passwordauthentication", "User bob"));
		assertNull(file.getSingleProperty("passwordauthentication", "Group sftp"));
		assertEquals("/etc/issue.match", file.getSingleProperty("banner", "All"));
		assertEquals("7", file.getSingleProperty("cfgfileid", "All"));
		assertEquals(keys.toString(), file.getSingleProperty("authorizedKeysFile", "Group sftp"));
		// Each publicKeys entry is an Object array whose second element is the key's comment.
		assertEquals("carol@host", ((Object[]) file.getArray("publicKeys").get(0))[1]);
	}
}
