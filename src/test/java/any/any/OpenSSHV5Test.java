/*
 * End-to-end tests of the OpenSSHV5 collector against real sshd daemons that the class starts from
 * /usr/sbin/sshd, using a generated config, host keys and authorized_keys in a temporary folder.
 * startSshd runs once before all tests and stopSshd once after. Each test runs a fresh collector
 * through run and then finds rows in the returned tables by the daemon's pid or config id, using
 * rows, row, cell and column. The tests rely on the fixed order of the 17 returned messages, on
 * ssh-keygen being on the path and on being able to create /run/sshd.
 */
package any.any;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The collector as the start drives it, against sshd daemons that the test starts itself.
 */
public class OpenSSHV5Test {

	private static File dir;
	/**
	 * Absolute path of the generated sshd_config, compared against the config-file table.
	 */
	private static String cfgPath;
	private static Process sshd;
	/**
	 * Pid read from the daemon's pid file; process rows are keyed by this Integer, while the list
	 * tables use its text form.
	 */
	private static Integer pid;
	private static int port;
	/**
	 * Standard error captured during the last run call, searched for warning messages.
	 */
	private static String stderr;

	@BeforeClass
	public static void startSshd() throws Exception {
		dir = Files.createTempDirectory("sshd").toFile();
		// The encrypted host key comes from a test resource, and the second key is generated
		// without a passphrase by ssh-keygen.
		InputStream key = OpenSSHV5Test.class.getResourceAsStream("enc_host_key");
		Files.copy(key, new File(dir, "enc_host_key").toPath(), StandardCopyOption.REPLACE_EXISTING);
		new ProcessBuilder("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", dir + "/host_key").inheritIO()
				.start().waitFor();
		// The first key carries from, no-pty and command options and the second carries
		// no-port-forwarding; the third has option-like words only in its comment, which must not
		// be read as options.
		write("authorized_keys",
				"from=\"10.0.0.*\",no-pty,command=\"/bin/date\" ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIA alice@host\n"
				+ "no-port-forwarding ssh-rsa AAAAB3NzaC1yc2EAAAADAQABAAABAQ bob@host\n"
				+ "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIC backup-from-command-host\n");
		// Three HostKey lines are written, one naming a file that is never created, so the
		// permission table shows both a present and an absent file; the Match block sets values
		// for one user only.
		cfgPath = write("sshd_config", "# test daemon\n"
				+ "ListenAddress 127.0.0.1\n"
				+ "PidFile " + dir + "/sshd.pid\n"
				+ "HostKey " + dir + "/enc_host_key\n"
				+ "HostKey " + dir + "/host_key\n"
				+ "HostKey " + dir + "/missing_key\n"
				+ "AuthorizedKeysFile " + dir + "/authorized_keys\n"
				+ "PermitRootLogin no\n"
				+ "LoginGraceTime 2m\n"
				+ "Compression delayed\n"
				+ "AllowUsers alice bob\n"
				+ "DenyUsers mallory\n"
				+ "AllowGroups staff\n"
				+ "DenyGroups guests\n"
				+ "Ciphers aes128-ctr,aes256-ctr\n"
				+ "MACs hmac-sha2-256\n"
				+ "AcceptEnv LANG LC_*\n"
				+ "Subsystem sftp /usr/lib/openssh/sftp-server\n"
				+ "Match User bob\n"
				+ "    X11Forwarding no\n"
				+ "    MaxAuthTries 3\n");
		// The daemon gets a port that the OS handed out and released a moment before.
		port = freePort();
		// -f and -p go on the command line, so the collector finds the config from the process
		// arguments.
		sshd = startDaemon("sshd.pid", "-f", cfgPath, "-p", String.valueOf(port));
		pid = readPid("sshd.pid", sshd);
	}

	@AfterClass
	public static void stopSshd() throws Exception {
		// sshd stays null when startSshd failed before launching it; waitFor makes sure the daemon
		// has ended before the class finishes.
		if (sshd != null) {
			sshd.destroy();
			sshd.waitFor();
		}
	}

	private static String write(String name, String text) throws IOException {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file.getAbsolutePath();
	}

	private static int freePort() throws IOException {
		// Binding port 0 lets the OS pick a free port, which is read before the socket is closed
		// again.
		ServerSocket socket = new ServerSocket(0);
		int free = socket.getLocalPort();
		socket.close();
		return free;
	}

	/** Starts /usr/sbin/sshd -D with the arguments; it writes its pid file once it listens. */
	private static Process startDaemon(String pidFile, String... args) throws IOException {
		// sshd needs its privilege separation folder to exist before it will start.
		new File("/run/sshd").mkdirs();
		// -D keeps sshd in the foreground and -e sends its log to standard error; both streams go
		// to a per-daemon log file that readPid shows if the daemon dies.
		List command = new ArrayList(Arrays.asList(new String[] { "/usr/sbin/sshd", "-D", "-e" }));
		command.addAll(Arrays.asList(args));
		return new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File(dir, pidFile + ".log")).start();
	}

	private static Integer readPid(String pidFile, Process daemon) throws Exception {
		File file = new File(dir, pidFile);
		// Polls every 100 ms for at most 100 rounds, about 10 seconds, until the pid file is
		// non-empty, and fails at once with the log if the daemon has already ended.
		for (int i = 0; i < 100 && file.length() == 0; i++) {
			if (!daemon.isAlive()) {
				fail("sshd ended: " + new String(Files.readAllBytes(new File(dir, pidFile + ".log").toPath())));
			}
			Thread.sleep(100);
		}
		// If the file is still empty after the wait, Integer.valueOf on the empty text throws
		// NumberFormatException.
		return Integer.valueOf(new String(Files.readAllBytes(file.toPath())).trim());
	}

	/** Runs the collector as the start does; what it writes to standard error goes to stderr. */
	private static Message[] run(CollectorV2 collector, String... params) {
		// Each argument is name=value, split at the first '='; the value is appended to the values
		// already set, so a repeated name gives several values, as twoConfigFileValuesAreAnError
		// needs.
		for (int i = 0; i < params.length; i++) {
			String name = params[i].substring(0, params[i].indexOf('='));
			Vector values = collector.getParameterValues(name);
			values.add(params[i].substring(name.length() + 1));
			collector.setParameterValues(name, values);
		}
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream saved = System.err;
		// System.err is swapped for the duration of the run so the warnings the collector prints
		// can be asserted, and finally restores it even when executeV2 throws.
		System.setErr(new PrintStream(err, true));
		try {
			return collector.executeV2();
		} finally {
			System.setErr(saved);
			stderr = err.toString();
		}
	}

	/** The data rows of a table whose first cell is the key. */
	private static List rows(Message message, Object key) {
		List rows = new ArrayList();
		// Element 0 of the data vector is the header row of column names, which cell uses to find
		// column positions.
		for (Iterator it = message.getDataVector().iterator(); it.hasNext();) {
			Object[] row = (Object[]) it.next();
			if (key.equals(row[0])) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static Object[] row(Message message, Object key) {
		List rows = rows(message, key);
		// Fails unless exactly one row has the key.
		assertEquals(1, rows.size());
		return (Object[]) rows.get(0);
	}

	private static Object cell(Message message, Object[] row, String column) {
		// The column's position comes from the header row; an unknown name makes indexOf return
		// -1, and the array access then throws.
		return row[Arrays.asList((Object[]) message.getDataVector().get(0)).indexOf(column)];
	}

	private static List column(List rows, int index) {
		List values = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			values.add(((Object[]) it.next())[index]);
		}
		return values;
	}

	@Test
	public void describesItselfToTheHost() {
		OpenSSHV5 collector = new OpenSSHV5();
		// The host sees two parameters and 17 tables with OPENSSH_WIN_PERMS_V5 last, plus one
		// entry in the collector's own config parameter list.
		assertEquals("Collects the configuration of running ssh deamons", collector.getDescription());
		assertEquals(5, collector.getReleaseNumber());
		assertTrue(Arrays.asList(collector.getCompatibleOS()).contains("Linux"));
		assertEquals(Arrays.asList(new String[] { "CONFIG_FILE", "PRECEDENCE_ORDER" }), collector.getParameters());
		assertEquals(17, collector.getTables().length);
		assertEquals("OPENSSH_WIN_PERMS_V5", collector.getTables()[16].getTableName());
		assertEquals(1, collector.getConfigParamList().size());
	}

	@Test
	public void reportsTheDaemonItsConfigAndTheLists() {
		Message[] m = run(new OpenSSHV5());
		// One message per table in a fixed order: m[0] holds processes, m[1] config files, m[2]
		// parameters per match block, and the list tables follow.
		assertEquals(17, m.length);
		Object[] process = row(m[0], pid);
		Object cfgId = process[1];
		// A process row holds the pid, the config id and the full command line; the version column
		// only has to start with digits, a dot and a digit.
		assertEquals("/usr/sbin/sshd -D -e -f " + cfgPath + " -p " + port, process[2]);
		assertTrue(String.valueOf(process[3]), String.valueOf(process[3]).matches("[0-9]+\\.[0-9].*"));
		assertEquals(cfgPath, row(m[1], cfgId)[1]);

		// The daemon has one parameter row for All and one for the Match block, in no fixed order,
		// hence the swap below.
		List params = rows(m[2], pid);
		assertEquals(2, params.size());
		Object[] all = (Object[]) params.get(0);
		Object[] bob = (Object[]) params.get(1);
		if (!"All".equals(all[2])) {
			all = bob;
			bob = (Object[]) params.get(0);
		}
		assertEquals("All", cell(m[2], all, "MATCH"));
		assertEquals("no", cell(m[2], all, "PERMIT_ROOT_LOGIN"));
		assertEquals(Integer.valueOf(120), cell(m[2], all, "LOGIN_GRACE_TIME"));
		assertEquals(Integer.valueOf(2), cell(m[2], all, "COMPRESSION"));
		assertEquals(dir + "/sshd.pid", cell(m[2], all, "PID_FILE"));
		// MaxAuthTries left unset in All is reported as -1, while Compression left unset in the
		// Match block is null.
		assertEquals(Integer.valueOf(-1), cell(m[2], all, "MAX_AUTH_TRIES"));
		assertEquals("User bob", cell(m[2], bob, "MATCH"));
		assertEquals(Integer.valueOf(3), cell(m[2], bob, "MAX_AUTH_TRIES"));
		assertEquals(Integer.valueOf(0), cell(m[2], bob, "X11_FORWARDING"));
		assertNull(cell(m[2], bob, "COMPRESSION"));
		// what the block does not set is told in the file that sets it elsewhere
		assertTrue(stderr, stderr.contains("HCVHC0028W: An entry that is not valid was found in the file "
				+ cfgPath + ". The unrecognized entry is: compression = null"));

		// the rows of the lists hold the ids as text
		String p = pid.toString();
		String c = cfgId.toString();
		// The listen row holds pid, config id, address and port; the port comes from -p, because
		// the config sets no port.
		assertArrayEquals(new Object[] { p, c, "127.0.0.1", String.valueOf(port) }, row(m[3], p));
		// Column 2 holds the list entry, one row per user, group, cipher or MAC, in config order.
		assertEquals(Arrays.asList(new Object[] { "alice", "bob" }), column(rows(m[4], p), 2));
		assertEquals(Arrays.asList(new Object[] { "mallory" }), column(rows(m[5], p), 2));
		assertEquals(Arrays.asList(new Object[] { "staff" }), column(rows(m[6], p), 2));
		assertEquals(Arrays.asList(new Object[] { "guests" }), column(rows(m[7], p), 2));
		assertEquals(Arrays.asList(new Object[] { "aes128-ctr", "aes256-ctr" }), column(rows(m[8], p), 2));
		assertEquals(Arrays.asList(new Object[] { "hmac-sha2-256" }), column(rows(m[10], p), 2));
		// The Subsystem row splits into the name and the command path.
		assertArrayEquals(new Object[] { p, c, "sftp", "/usr/lib/openssh/sftp-server" }, row(m[12], p));
		assertEquals(Arrays.asList(new Object[] { "LANG", "LC_*" }), column(rows(m[13], p), 2));
	}

	@Test
	public void readsTheHostKeysAndTheirPermissions() {
		Message[] m = run(new OpenSSHV5());
		// Host keys come back in config order, including the file that does not exist.
		List keys = rows(m[9], pid.toString());
		assertEquals(Arrays.asList(new Object[] { dir + "/enc_host_key", dir + "/host_key", dir + "/missing_key" }),
				column(keys, 2));
		Object[] encrypted = (Object[]) keys.get(0);
		// The encrypted key's row is expected to carry these two fields in columns 3 and 4.
		assertEquals("4,ENCRYPTED", encrypted[3]);
		assertEquals("AES-128-CBC,ENC_KEY", encrypted[4]);

		// Permission rows are matched by usage and path; the expected owner and group root mean
		// the tests run as root, and a present file gets its mode string and YES.
		Object[] perms = row(m[14], "HOST_KEY", dir + "/host_key");
		assertArrayEquals(new Object[] { "HOST_KEY", dir + "/host_key", "host_key", "root", "root", "-rw-------", "YES" },
				perms);
		// A missing file gets empty owner, group and mode fields and NO.
		assertArrayEquals(new Object[] { "HOST_KEY", dir + "/missing_key", "missing_key", "", "", "", "NO" },
				row(m[14], "HOST_KEY", dir + "/missing_key"));
	}

	/** The one row of a permission table for the file. */
	private static Object[] row(Message message, String usage, String path) {
		// Narrows the rows whose first cell is the usage to those whose second cell is the path,
		// and fails unless exactly one remains.
		List found = new ArrayList();
		for (Iterator it = rows(message, usage).iterator(); it.hasNext();) {
			Object[] row = (Object[]) it.next();
			if (path.equals(row[1])) {
				found.add(row);
			}
		}
		assertEquals("rows for " + path, 1, found.size());
		return (Object[]) found.get(0);
	}

	@Test
	public void readsEachAuthorizedKeyWithItsOwnOptions() {
		Message[] m = run(new OpenSSHV5());
		// Authorized-key rows are keyed by the config id taken from the process row, not by the
		// pid.
		List keys = rows(m[15], row(m[0], pid)[1]);
		assertEquals(3, keys.size());
		// Each row holds config id, comment, command, an empty field and the from pattern, then
		// five Y/N flags and four empty fields; no-pty sets the third flag here and
		// no-port-forwarding the second flag below.
		assertArrayEquals(new Object[] { row(m[0], pid)[1], "alice@host", "/bin/date", "", "10.0.0.*",
				"N", "N", "Y", "N", "N", "", "", "", "" }, (Object[]) keys.get(0));
		assertArrayEquals(new Object[] { row(m[0], pid)[1], "bob@host", "", "", "",
				"N", "Y", "N", "N", "N", "", "", "", "" }, (Object[]) keys.get(1));
		// option words in the key's comment are no options
		assertArrayEquals(new Object[] { row(m[0], pid)[1], "backup-from-command-host", "", "", "",
				"N", "N", "N", "N", "N", "", "", "", "" }, (Object[]) keys.get(2));
		// The authorized_keys file itself also gets a permission row.
		assertEquals("YES", row(m[14], "AUTHORIZED_KEY", dir + "/authorized_keys")[6]);
	}

	@Test
	public void locatesTheConfigOfADaemonStartedWithoutF() throws Exception {
		// A second daemon is started without -f, with its listen address and pid file set by -o,
		// so the collector has to locate its config some other way.
		Process daemon = startDaemon("nof.pid", "-p", String.valueOf(freePort()),
				"-o", "ListenAddress=127.0.0.1", "-o", "PidFile=" + dir + "/nof.pid");
		// Both paths are relative to the working folder and are deleted in finally, so later runs
		// start without them.
		File own = new File("scripts/any.any.OpenSSHV5/config/openssh_config.txt");
		File relative = new File("target/extend_sshd_config");
		try {
			Integer nof = readPid("nof.pid", daemon);
			// CONFIG_FILE names the sshd_config
			Message[] m = run(new OpenSSHV5(), "PRECEDENCE_ORDER=supercede", "CONFIG_FILE=" + cfgPath);
			assertEquals(cfgPath, row(m[1], row(m[0], nof)[1])[1]);

			// CONFIG_FILE names a folder whose openssh_config.txt gives the PATH
			File folder = new File(dir, "collector");
			folder.mkdir();
			// Written in the collector's own config format: a PATH line with the quoted
			// sshd_config path.
			write("collector/openssh_config.txt", "PATH=\"" + cfgPath + "\"\n");
			m = run(new OpenSSHV5(), "PRECEDENCE_ORDER=supercede", "CONFIG_FILE=" + folder);
			assertEquals(cfgPath, row(m[1], row(m[0], nof)[1])[1]);
			// A folder value also produces the HCVHC0011W warning naming the folder.
			assertTrue(stderr, stderr.contains("HCVHC0011W: File " + folder + " does not exist."));

			// no CONFIG_FILE: the collector's own config folder
			Files.copy(new File(folder, "openssh_config.txt").toPath(), own.toPath());
			m = run(new OpenSSHV5(), "PRECEDENCE_ORDER=supercede");
			assertEquals(cfgPath, row(m[1], row(m[0], nof)[1])[1]);
			own.delete();

			// a relative CONFIG_FILE is reported by its absolute path
			write("extra_keys", "ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIB carol@host\n");
			// A relative sshd_config holding only an AuthorizedKeysFile that points at a keys file
			// in the temporary folder.
			Files.write(relative.toPath(), ("AuthorizedKeysFile " + dir + "/extra_keys\n").getBytes("UTF-8"));
			m = run(new OpenSSHV5(), "PRECEDENCE_ORDER=supercede", "CONFIG_FILE=" + relative);
			assertEquals(relative.getAbsolutePath(), row(m[1], row(m[0], nof)[1])[1]);
			// No config-file row may have null in its first column.
			assertFalse(column(m[1].getDataVector(), 0).contains(null));

			// extend: the daemon gets the built-in file; CONFIG_FILE follows with its own keys, once
			m = run(new OpenSSHV5(), "PRECEDENCE_ORDER=extend", "CONFIG_FILE=" + relative);
			Object id = row(m[0], nof)[1];
			assertEquals(Arrays.asList(new Object[] { "/etc/ssh/sshd_config", relative.getAbsolutePath() }),
					column(rows(m[1], id), 1));
			// Only the key from the extra keys file is expected, exactly once.
			assertEquals(Arrays.asList(new Object[] { "carol@host" }), column(rows(m[15], id), 1));
			// Fails unless exactly one permission row exists for the extra keys file.
			row(m[14], "AUTHORIZED_KEY", dir + "/extra_keys");
		} finally {
			relative.delete();
			own.delete();
			daemon.destroy();
			daemon.waitFor();
		}
	}

	@Test
	public void twoConfigFileValuesAreAnError() {
		// Two CONFIG_FILE values exceed its maximum of one, so instead of the 17 tables a single
		// ERROR_LOG message is returned.
		Message[] m = run(new OpenSSHV5(), "CONFIG_FILE=/a", "CONFIG_FILE=/b");
		assertEquals(1, m.length);
		assertEquals("ERROR_LOG", m[0].getTable());
		assertEquals("Parameter CONFIG_FILE_PARAM cannot have more than one value.",
				((Object[]) m[0].getDataVector().get(0))[0]);
	}

	@Test
	public void testTableVariantWritesToT5Tables() {
		// OpenSSHV5test reports to the same tables renamed from _V5 to _T5 and still finds the
		// daemon, while a bad PRECEDENCE_ORDER yields ERROR_LOG first.
		Message[] m = run(new OpenSSHV5test());
		assertEquals(17, m.length);
		for (int i = 0; i < m.length; i++) {
			// The i-th message's table is the i-th name in OpenSSHVXImpl.TABLE_NAMES with _V5
			// replaced by _T5.
			assertEquals(OpenSSHVXImpl.TABLE_NAMES[i].replace("_V5", "_T5"), m[i].getTable());
		}
		assertEquals(1, rows(m[0], pid).size());
		assertEquals("ERROR_LOG", run(new OpenSSHV5test(), "PRECEDENCE_ORDER=bogus")[0].getTable());
	}
}
