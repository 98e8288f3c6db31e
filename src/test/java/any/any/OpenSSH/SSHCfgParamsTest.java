/*
 * Exercises SSHCfgParams directly: how ListenAddress values are paired with Port values, and how
 * updateData converts a raw directive value before storing it under a lower-cased key. Each
 * assertion through update shows the stored form of one raw value.
 */
package any.any.OpenSSH;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.junit.Test;

public class SSHCfgParamsTest {

	private final Logger log = Logger.getLogger("test");
	private final SSHCfgParams params = new SSHCfgParams(log);
	private final SSHProcess process = new SSHProcess("1", "0", "/usr/sbin/sshd", log, "test");

	private static ArrayList list(String... values) {
		return new ArrayList(Arrays.asList(values));
	}

	/**
	 * Stores a directive as if it were read from sshd_config into the All block, then returns what
	 * getSingleProperty holds under the lower-cased name.
	 */
	private String update(String key, String value) {
		params.updateData(key, value, "All", "sshd_config", process);
		return params.getSingleProperty(key.toLowerCase(), "All");
	}

	@Test
	public void listenAddressesPairWithPorts() {
		// An address with its own port keeps that port and an IPv6 address loses its brackets,
		// while a bare "::" yields no pair, so three addresses give two pairs.
		ArrayList pairs = params.getAllListenAddressPort(list("22"), list("10.0.0.1:2022", "[::1]:2023", "::"));
		assertEquals(2, pairs.size());
		assertArrayEquals(new String[] { "10.0.0.1", "2022" }, (String[]) pairs.get(0));
		assertArrayEquals(new String[] { "::1", "2023" }, (String[]) pairs.get(1));

		// Addresses without ports are crossed with every port, address by address: 2 addresses
		// times 2 ports give 4 pairs, and index 1 is the first address with the second port.
		pairs = params.getAllListenAddressPort(list("22", "2222"), list("10.0.0.1", "10.0.0.2"));
		assertEquals(4, pairs.size());
		assertArrayEquals(new String[] { "10.0.0.1", "2222" }, (String[]) pairs.get(1));
		assertArrayEquals(new String[] { "10.0.0.2", "22" }, (String[]) pairs.get(2));

		// A lone "::1" is read as an address rather than as host:port, so it gets the only port.
		pairs = params.getAllListenAddressPort(list("22"), list("::1"));
		assertEquals(1, pairs.size());
		assertArrayEquals(new String[] { "::1", "22" }, (String[]) pairs.get(0));
	}

	@Test
	public void valuesAreConvertedAsTheirColumnsNeed() {
		assertEquals("1", update("PasswordAuthentication", "yes"));
		assertEquals("2", update("Compression", "delayed"));
		// Times are stored in seconds: 2m is 120, and 1h30m is 3600 + 1800 = 5400.
		assertEquals("120", update("LoginGraceTime", "2m"));
		assertEquals("5400", update("LoginGraceTime", "1h30m"));
		assertEquals("10", update("X11DisplayOffset", "10:0"));
		update("ChallengeResponseAuthentication", "no");
		// The stored key need not be the directive name lower-cased:
		// ChallengeResponseAuthentication is read back as challengeresponseauth.
		assertEquals("0", params.getSingleProperty("challengeresponseauth", "All"));
		params.updateData("Subsystem", "sftp /usr/lib/openssh/sftp-server -l INFO", "All", "sshd_config", process);
		// Subsystem splits at the first space into a name and a command, and the rest of the
		// command is kept whole with its arguments.
		assertArrayEquals(new String[] { "sftp", "/usr/lib/openssh/sftp-server -l INFO" },
				(String[]) params.getArray("subsystem").get(0));
		// a Subsystem with no command is an invalid entry, not the end of the file
		params.updateData("Subsystem", "scp", "All", "sshd_config", process);
		assertEquals(1, params.getArray("subsystem").size());
	}
}
