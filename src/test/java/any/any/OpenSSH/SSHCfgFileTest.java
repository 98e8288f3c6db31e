package any.any.OpenSSH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.log4j.Logger;
import org.junit.Test;

public class SSHCfgFileTest {

	@Test
	public void matchBlocksFollowTheIndentationAndCommentsAreCut() throws Exception {
		File config = File.createTempFile("sshd_config", "");
		config.deleteOnExit();
		FileOutputStream out = new FileOutputStream(config);
		out.write(("Port 2022 # the port\n"
				+ "#PermitRootLogin yes\n"
				+ "PermitRootLogin no\n"
				+ "Match User bob\n"
				+ "\tX11Forwarding no\n"
				+ "    MaxAuthTries 3\n"
				+ "PasswordAuthentication no\n").getBytes("UTF-8"));
		out.close();
		Logger log = Logger.getLogger("test");
		SSHCfgFile file = new SSHCfgFile(config, Integer.valueOf(7), log, "test", null);
		file.getInfoFromFile(null, new SSHProcess("1", "0", "/usr/sbin/sshd", log, "test"));

		assertEquals(new HashSet(Arrays.asList(new String[] { "All", "User bob" })), file.getMatchs());
		assertEquals(Arrays.asList(new String[] { "2022" }), file.getArray("port"));
		assertEquals("no", file.getSingleProperty("permitrootlogin", "All"));
		assertEquals("0", file.getSingleProperty("x11forwarding", "User bob"));
		assertEquals("3", file.getSingleProperty("maxauthtries", "User bob"));
		assertEquals("0", file.getSingleProperty("passwordauthentication", "All"));
		assertNull(file.getSingleProperty("passwordauthentication", "User bob"));
		assertEquals("7", file.getSingleProperty("cfgfileid", "All"));
	}
}
