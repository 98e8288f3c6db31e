/*
 * Writes a small collector config file to a temporary file and checks that
 * getParametersFromConfigFile returns the PATH value without its quotes, skipping the comment line
 * and the other key.
 */
package any.any;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class ConnfigFileContentTest {

	@Test
	public void thePathLineGivesTheSshdConfig() throws Exception {
		File config = File.createTempFile("openssh_config", ".txt");
		config.deleteOnExit();
		FileOutputStream out = new FileOutputStream(config);
		out.write("# collector settings\nPATH=\"/opt/ssh/etc/sshd_config\"\nOTHER=1\n".getBytes("UTF-8"));
		out.close();
		assertEquals("/opt/ssh/etc/sshd_config", new ConnfigFileContent().getParametersFromConfigFile(config));
	}
}
