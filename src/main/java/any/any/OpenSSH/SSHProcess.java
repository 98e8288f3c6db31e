/*
 * Models one running sshd process found in a process listing and collects its settings from the
 * command line and its config file. The caller first runs determinInitialOptions, which parses the
 * command-line options into cmdLineParams and may attach a config file taken from -f, registering
 * it in the shared cfgFiles map keyed by File. getCfgFromStartupDir can supply a config file from
 * the executable's own directory instead. processCfgFile then has the attached file read itself.
 * getSingleProperty, getPropertyOrigin and getArray answer queries by checking command-line values
 * before config-file values. findSSHVersion runs the binary with -V and parses the version from
 * its output.
 */
package any.any.OpenSSH;

import any.common.CollectorException;

import com.ibm.jac.CollectorV2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * OpenSSH Advanced Data Collector
 * <p>
 * Nev: SSHProcess.java
 * <p>
 * Cel: Ez az osztaly az OpenSSH process informacioinak a kinyeresehez
 * szukseges. Szintaktikailag feldolgozza a parancssori parametereket
 * es elmenti az ezekbol kapott konf. parametereket.
 */
public class SSHProcess implements ReadableSSHCfgParams {

	/**
	 * FILE_SEPARATOR is the system property key; SYSTEM_FILE_SEPARATOR holds the value read for
	 * that key when the class loads.
	 */
	public static final String FILE_SEPARATOR = "file.separator";
	public static final String SYSTEM_FILE_SEPARATOR = System
			.getProperty("file.separator");
	protected Logger log;
	/**
	 * Set through attachCfgFile or setSshCfgfile; null means only command-line values can be
	 * answered.
	 */
	protected SSHCfgFile sshCfgFile = null;
	/**
	 * Created lazily by determinInitialOptions; while it is null, getSingleProperty returns null
	 * for every name, including processpid.
	 */
	protected SSHCfgParams cmdLineParams = null;
	protected String pid;
	protected String ppid;
	protected String cmdLine;
	protected String homeDir;
	protected OpenSSHUtils sshUtils = new OpenSSHUtils();
	protected String version;
	/**
	 * Stays an empty string unless a -h option is parsed.
	 */
	protected String hostKey = "";
	protected String authorizedKeys = "";

	public String collectorName = "";
	/**
	 * Return codes of determinInitialOptions; a -R option anywhere on the command line yields
	 * CHILD_PROCESS.
	 */
	public static final int CHILD_PROCESS = 0;
	public static final int MAIN_PROCESS = 1;
	private static final String SPACE = " ";
	private static final String QUOTES = "\"";

	public SSHProcess(String pid, String ppid, String cmd, String homeDir,
			Logger log, String collectorName) {

		this.pid = pid;
		this.ppid = ppid;
		this.cmdLine = cmd;
		this.homeDir = homeDir;
		// Only this constructor passes the home directory to sshUtils; the other leaves homeDir
		// null, and that null is also handed to any SSHCfgFile this process creates.
		this.getSshUtils().setWinHomDir(homeDir);
		this.log = log;
		this.collectorName = collectorName;
	}

	public SSHProcess(String pid, String ppid, String cmd, Logger log,
			String collectorName) {

		this.pid = pid;
		this.ppid = ppid;
		this.cmdLine = cmd;
		this.log = log;
		this.collectorName = collectorName;
	}

	public String getPid() {
		return pid;
	}

	public String getHomeDir() {
		return homeDir;
	}

	public String getPpid() {
		return ppid;
	}

	public String getCmdLine() {
		return cmdLine;
	}

	public SSHCfgFile getConfigFile() {
		return sshCfgFile;
	}

	public String getVersion() {
		return version;
	}

	/*
	 * Explores the 'ps' output and parses the config file location.
	 * Returns CHILD_PROCESS or MAIN_PROCESS depending on whether the process is
	 * a child process ( has -R option ) or a main process.
	 */
	public int determinInitialOptions(Map cfgFiles, SSHProcess process,
			Integer fileId) {
		// value, option and idx1 are reused on each loop pass; ret_val stays MAIN_PROCESS unless
		// -R is met.
		String value = null;
		String option = null;
		int idx1;
		int ret_val = MAIN_PROCESS;

		log.debug("determinInitialOptions start");
		if (cmdLineParams == null) {
			cmdLineParams = new SSHCfgParams(log);
		}
		// The raw command line is stored first, so a processcommand query is answered from
		// cmdLineParams even when no option is recognised.
		cmdLineParams.put("processcommand", cmdLine, "All");
		String tmp = cmdLine;
		log.debug("cmdline " + tmp);
		// Each pass finds the next " -" and reads the two characters after the space as the
		// option. For "/usr/sbin/sshd -p 2222 -f /etc/ssh/sshd_config", idx1 is 14, option is
		// "-p", and the value "2222" is cut out by getSpecifiedOptionValue.
		while ((idx1 = tmp.indexOf(" -")) != -1) {
			// A trailing " -" with no option letter after it ends the scan.
			if (tmp.length() < idx1 + 3) {
				// corrupted command line
				break;
			}
			option = tmp.substring(idx1 + 1, idx1 + 3);
			if (option.equals("-d") || option.equals("-i")
					|| option.equals("-u")) {
				// these options can be ignored.
			} else if (option.equals("-4")) {
				cmdLineParams.put("ipvxonly", "inet4", "All");
				logDebug("option (-4) - IPVx_ONLY has been set to: inet4");
			} else if (option.equals("-6")) {
				cmdLineParams.put("ipvxonly", "inet6", "All");
				logDebug("option (-6) - IPVx_ONLY has been set to: inet6");
			} else if (option.equals("-h")) {
				// The -h path is normalised by the utilities of the process passed in as an
				// argument, not by this object's own sshUtils.
				value = process.getSshUtils().makeWindowsPathAware(
						getSpecifiedOptionValue(tmp, "-h", idx1));
				cmdLineParams.put("HostKeys", value, "All");
				hostKey = value;
				logDebug("option (-h) - host key file set to: " + value);
			} else if (option.equals("-q") || option.equals("-e")) {
				cmdLineParams.put("islogging", "0", "All");
			} else if (option.equals("-D")) {
				cmdLineParams.put("isdeamon", "0", "All");
			} else if (option.equals("-b")) {
				value = getSpecifiedOptionValue(tmp, "-b", idx1);
				logDebug("ServerKeyBits has been set to: " + value);
				cmdLineParams.put("serverkeybits", value, "All");
			} else if (option.equals("-g")) {
				value = getSpecifiedOptionValue(tmp, "-g", idx1);
				logDebug("LoginGraceTime has been set to: " + value);
				// The raw value is logged, but the value stored is the one returned by
				// OpenSSHUtils.parseTime; -k below is handled the same way.
				value = OpenSSHUtils.parseTime(value);
				cmdLineParams.put("logingracetime", value, "All");
			} else if (option.equals("-k")) {
				value = getSpecifiedOptionValue(tmp, "-k", idx1);
				logDebug("KeyRegenerationInterval has been set to: " + value);
				value = OpenSSHUtils.parseTime(value);
				cmdLineParams.put("keyregenerationinterval", value,
						"All");
			} else if (option.equals("-p")) {
				value = getSpecifiedOptionValue(tmp, "-p", idx1);
				logDebug("Added Port = " + value);
				cmdLineParams.put("Port", value, "All");
			} else if (option.equals("-f")) {
				value = getSpecifiedOptionValue(tmp, "-f", idx1);
				logInfo("the location of the sshd_config file taken from command line -f option: "
						+ value);
				// cfgFiles is shared across processes, so a file named by several processes maps
				// to one SSHCfgFile. A new file is put in the map and attached only if it exists,
				// yet cfgfilelocation below is recorded either way.
				if (value != null) {
					File configFile = new File(value);
					if (cfgFiles.containsKey(configFile)) {
						SSHCfgFile cfgFile = (SSHCfgFile) cfgFiles
								.get(configFile);
						attachCfgFile(cfgFile);
						logDebug("File '" + value
								+ "' found as already added config file.");
					} else {
						// create config file object for a newly found config
						// file
						SSHCfgFile cfgFile = new SSHCfgFile(configFile,
								fileId, log, collectorName, homeDir);
						if (cfgFile.exists()) {
							cfgFiles.put(configFile, cfgFile);
							attachCfgFile(cfgFile);
							logDebug("File '" + value
									+ "' added as found config file.");
						} else
							logDebug("File '" + value + "' not found.");
					}
				}
				cmdLineParams.put("cfgfilelocation", value, "All");
				logDebug("Added cfgfilelocation = " + value);
			} else if (option.equals("-o")) {
				parse_o_Option(tmp, idx1, process);
			} else if (option.trim().equals("-R")) {
				logInfo("The process is a child process");
				ret_val = CHILD_PROCESS;
			} else {
				logWarn("Unknown option " + option);
			}
			// Only the three characters " -x" are skipped. The option's value text stays in tmp
			// but is passed over, because the next search looks for the following " -".
			if (tmp.length() >= idx1 + 3) {
				tmp = tmp.substring(idx1 + 3);
			} else
				break;
		}
		log.debug("ret_val " + ret_val);
		return ret_val;
	}

	/**
	 * @return the hostKey
	 */
	public String getHostKey() {
		return hostKey;
	}

	/**
	 * @return the authorizedKeys
	 */
	public String getAuthorizedKeys() {
		return authorizedKeys;
	}

	private void parse_o_Option(String command, int idx, SSHProcess process) {
		/*
		 * idx should be the where we begin in 'command', otherwise the result
		 * wouln't be correct!
		 */
		int next_option = command.indexOf(SPACE + "-", idx + 2);
		String valuePair = null;
		if (next_option < 0) // means actual one is the last option
			valuePair = command.substring(idx + 3).trim();
		else
			valuePair = command.substring(idx + 3, next_option).trim();
		// Splitting on both space and '=' accepts "Key=Value" and "Key Value"; any tokens after
		// the second are ignored.
		StringTokenizer st = new StringTokenizer(valuePair, " =");
		String key = null;
		String value = null;
		try {
			key = (String) st.nextElement();
			value = (String) st.nextElement();
			logDebug("Valuepair in -o option found:" + valuePair + "("
					+ key + "/" + value + ")");
			// The pair is passed on with the "command_line" tag and this process object.
			cmdLineParams.updateData(key, value, "All",
					"command_line", process);
		} catch (NoSuchElementException ex) {
			logWarn("Incomplete valuepair in -o option - command:" + command);
			logWarn("valuepair:" + valuePair + "(" + key + "/" + value + ")");
		}
	}

	private String getSpecifiedOptionValue(String command, String option,
			int idx) {
		// Start at the current index so that we skip the -p from -o params
		int idx1 = command.indexOf(option, idx);
		int idx2 = command.indexOf(SPACE + "-", idx1 + 1);

		if (idx2 == -1) {
			logDebug(option + SPACE + command.substring(idx1 + 2));
			return command.substring(idx1 + 2).trim();
		}

		logDebug(option + SPACE + command.substring(idx1 + 2, idx2));

		return command.substring(idx1 + 2, idx2).trim();

	}

	/*
	 * Trying to access and parse the config file assumed to be found in the
	 * same directory the 'sshd' process started from.
	 */
	public SSHCfgFile getCfgFromStartupDir(Map cfgFiles, Integer fileId) {
		File curr_dir = null;
		// The quotes around the executable are dropped; the arguments after it are kept.
		if (cmdLine.startsWith(QUOTES))
			cmdLine = cmdLine.substring(1).replaceFirst(QUOTES, "");
		String dir = "";
		cmdLine = cmdLine.trim();

		// The directory is everything before the executable name. "/opt/ssh/sbin/sshd -D" gives
		// "/opt/ssh/sbin", and a command line naming neither sshd, sshd2 nor sshd.exe gives null.
		if (cmdLine.contains("\\sshd.exe")) {
			dir = cmdLine.substring(0, cmdLine.indexOf("\\sshd.exe"));
		} else if (cmdLine.contains("/sshd ")) {
			// case when sshd locates in non-"system" directory
			dir = cmdLine.substring(0, cmdLine.indexOf("/sshd "));
		} else if (cmdLine.endsWith("/sshd")) {
			// case when sshd locates in non-"system" directory
			dir = cmdLine.substring(0, cmdLine.lastIndexOf("/sshd"));
		} else if (cmdLine.contains("/sshd2 ")) {
			// case when sshd locates in non-"system" directory
			dir = cmdLine.substring(0, cmdLine.indexOf("/sshd2 "));
		} else if (cmdLine.endsWith("/sshd2")) {
			// case when sshd locates in non-"system" directory
			dir = cmdLine.substring(0, cmdLine.lastIndexOf("/sshd2"));
		} else
			return null;

		curr_dir = new File(dir);

		logDebug("Startup dir: " + curr_dir.toString());
		// A bare name such as "sshd" leaves a relative or empty directory, so no lookup is made.
		if (curr_dir == null || !curr_dir.isAbsolute())
			return null;

		// search for file in directory
		String[] FNAMES = { "sshd_config", "sshd2_config" };
		// sshd_config is tried before sshd2_config, and the first regular file found wins. An
		// entry already in the map is reused. The result is not attached here, so the caller must
		// call attachCfgFile.
		for (int i = 0; i < FNAMES.length; i++) {
			File cfg_file = new File(curr_dir, FNAMES[i]);
			if (cfg_file.exists() && cfg_file.isFile()) {
				SSHCfgFile sshCfgFile = (SSHCfgFile) cfgFiles.get(cfg_file);
				if (sshCfgFile == null) {
					sshCfgFile = new SSHCfgFile(cfg_file, fileId, log, collectorName, homeDir);
					cfgFiles.put(cfg_file, sshCfgFile);
				}
				return sshCfgFile ;
			}
		}
		return null;
	}

	public void attachCfgFile(SSHCfgFile configFile) {
		sshCfgFile = configFile;
	}

	public boolean hasCfgFile() {
		return sshCfgFile != null;
	}

	/*
	 * Hivja az SSHCfgFile getInfoFromFile metodusat
	 */
	public void processCfgFile(CollectorV2 collector, SSHProcess process) throws CollectorException {
		// Without an attached config file this does nothing.
		if (sshCfgFile != null) {
			logDebug("Start processing config!");
			sshCfgFile.getInfoFromFile(collector, process);
		}
	}

	/*
	 * Retrieves the concret property value, seeking at: command line
	 * parameters, config files. Without a config file, what the process
	 * itself knows is still returned.
	 */
	@Override
	public String getSingleProperty(String pname, String match) {
		String ret_val = null;
		// For every name not special-cased below, the command line wins, and the config file is
		// consulted only when the command line has no value.
		if (cmdLineParams != null) {
			if ("processpid".equalsIgnoreCase(pname))
				ret_val = pid;
			else if ("processcommand".equalsIgnoreCase(pname))
				ret_val = cmdLineParams.getSingleProperty(pname, "All");
			else if ("dekInfo".equalsIgnoreCase(pname))
				ret_val = sshCfgFile != null ? sshCfgFile.getSingleProperty(pname, match) : null;
			else if ("procType".equalsIgnoreCase(pname))
				ret_val = sshCfgFile != null ? sshCfgFile.getSingleProperty(pname, match) : null;
			else if ("cfgfileid".equalsIgnoreCase(pname))
				ret_val = sshCfgFile != null ? sshCfgFile.getSingleProperty(pname, match) : null;
			else if ("version".equalsIgnoreCase(pname)) {
				ret_val = version;
			} else if ("cfgfilelocation".equalsIgnoreCase(pname)) {

				// A config file overrides a -f location, because the attached file answers for its
				// own location.
				if (sshCfgFile != null) {

					ret_val = sshCfgFile.getSingleProperty(pname, match);
				} else {
					ret_val = cmdLineParams.getSingleProperty(pname, "All");
				}
			} else { // CfgFile or cmdLineParams
				ret_val = cmdLineParams.getSingleProperty(pname, "All");
				if (ret_val == null && sshCfgFile != null)
					ret_val = sshCfgFile.getSingleProperty(pname, match);
			}
		}
		return ret_val;
	}

	/*
	 * Retrieves the origin of property value, seeking at: command line
	 * parameters, config files.
	 */
	@Override
	public String getPropertyOrigin(String pname) {
		String ret_val = null;
		if ("processpid".equalsIgnoreCase(pname))
			ret_val = "ps command";
		else if ("processcommand".equalsIgnoreCase(pname))
			ret_val = "ps command";
		else if ("cfgfileid".equalsIgnoreCase(pname))
			ret_val = "ps command";
		else if ("cfgfilelocation".equalsIgnoreCase(pname)) {
			// cmdLineParams is used without a null check here and below, so determinInitialOptions
			// must have run first.
			if (cmdLineParams.containsSingleProperty(pname))
				ret_val = "ps command";
			else
				ret_val = "[unknown]";
		} else if (cmdLineParams.containsSingleProperty(pname))
			ret_val = "command line";
		else if (sshCfgFile != null && sshCfgFile.containsSingleProperty(pname))
			ret_val = sshCfgFile.toString();
		else
			ret_val = "[unknown]";
		return ret_val;
	}

	/*
	 * Retrieves the concret property value as array, seeking at: command line
	 * parameters, config files.
	 */
	@Override
	public List getArray(String array) {
		ArrayList ret_val = null;


		// A non-empty command-line list replaces the config-file list entirely rather than merging
		// with it. The result is never null: with neither source, an empty list is returned.
		if (cmdLineParams.isEmpty(array)) {
			if (sshCfgFile != null)
				ret_val = sshCfgFile.getArray(array);
		} else
			ret_val = cmdLineParams.getArray(array);
		if (ret_val != null)
			return ret_val;
		else
			return Collections.EMPTY_LIST;
	}

	public ArrayList getArray(String arrayPort, OpenSSHUtils sshUtils) {
		return null;
	}

	/*
	 * This method returns the version of current SSHD process instance
	 */
	public String findSSHVersion(boolean keyCygWin, SSHProcess sshPrc,
			String osName, String cmdLine) {
		Process process = null;
		String name = sshPrc.toString();

		logDebug("findSSHVersion(" + keyCygWin + ", " + name + ", " + osName
				+ ")");
		// version is cleared first, so a failed run returns null rather than a version from an
		// earlier call.
		version = null;
		if (osName.trim().startsWith("Win")) {
			logDebug(" FindVerionMethod  " + osName);
			logDebug("Running: " + cmdLine + " -V");
			String command = cmdLine + " -V";
			try {
				process = Runtime.getRuntime().exec(command);
				version = readingOutputOfCommand(process);
			} catch (IOException e) {
				logDebug("Can't execute command to get version of the SSHD process");
			}

		} else {
			logDebug("entered Else clause");

			// Splitting on whitespace means an executable path containing spaces becomes several
			// arguments.
			List<String> command = new ArrayList<String>();
			StringTokenizer cmdTokens = new StringTokenizer(cmdLine);
			while (cmdTokens.hasMoreTokens()) {
				command.add(cmdTokens.nextToken());
			}
			command.add("-V");
			log.debug("Running: " + command);
			ProcessBuilder pb = new ProcessBuilder(command);
			Map<String, String> env = pb.environment();
			log.debug("LIBPATH: " + env.get("LIBPATH"));
			log.debug("LD_LIBRARY_PATH: " + env.get("LD_LIBRARY_PATH"));
			// The child is started without the collector's LD_LIBRARY_PATH and LIBPATH, so it uses
			// its own library lookup.
			env.remove("LD_LIBRARY_PATH");
			env.remove("LIBPATH");
			try {
				process = pb.start();
				version = readingOutputOfCommand(process);
			} catch (IOException e) {
				log.debug("Can't execute list ofcommands");
			}
		}
		return version;
	}

	/*
	 * This method reads the output printed when the Process is executed
	 */

	public String readingOutputOfCommand(Process process) {
		String nameOfSSh = "OpenSSH";
		BufferedReader normalReader = new BufferedReader(new InputStreamReader(
				process.getInputStream()));
		BufferedReader errorReader = new BufferedReader(new InputStreamReader(
				process.getErrorStream()));
		try {
			String line = null;
			// Standard output is read to the end and only logged; it never supplies the version.
			while ((line = normalReader.readLine()) != null) {
				log.debug("normalLineFromCommandList: " + line);
			}
		} catch (IOException e) {
			log.debug("Can't read output from list of commands");
		}
		try {
			String line = null;
			while ((line = errorReader.readLine()) != null) {
				log.debug("errorLineFromCommandList: " + line);
				/*
				 * We need to check the output of process started from ssh
				 * deamon
				 */
				if (line.contains(nameOfSSh)) {
					version = extractVersion(line);
					log.debug(version);
					break;
				}
			}
		} catch (IOException e) {
			log.debug("Can't read output from list of commands");
		}
		try {
			normalReader.close();
		} catch (IOException e) {
			log.debug("Can't close reader for listof commands");
		}
		try {
			errorReader.close();
		} catch (IOException e) {
			log.debug("Can't close reader for listof commands");
		}
		return version;
	}

	/*
	 * This method extracts the version from the string.
	 */

	protected String extractVersion(String line) {
		log.debug("extractVersion() starts");
		// e.g. "OPENSSH_2.3.0@3.2.2-p1, ..."
		String version = null;
		if (line != null) {
			// version follows the "SSH_" prefix, up to a comma or a space
			int idx1 = line.indexOf("SSH_");
			// The comma is searched from the start of the line, so a comma before "SSH_" gives
			// idx2 < idx1, and the token fallback is used instead. For "OpenSSH_8.9p1, ...", idx1
			// is 4 and idx2 is 13, giving "8.9p1".
			int idx2 = line.indexOf(",");
			// idx1 must be above zero, so a line that begins with "SSH_" skips this branch.
			if (idx1 > 0) {
				if (idx2 == -1) {
					idx2 = line.indexOf(" ", idx1);
					if (idx2 > 0) {
						version = line.substring(idx1 + 4, idx2);
					} else {
						version = line.substring(idx1 + 4);
					}
				} else if (idx2 > idx1)
					version = line.substring(idx1 + 4, idx2);
			}
			// The fallback takes the token right after an "IT" token; it never checks the first
			// token, and if no "IT" token is followed by another token, null is returned.
			if (version == null) {
				// otherwise take the token following "IT"
				StringTokenizer tokenizer = new StringTokenizer(line);
				// This throws on a line with no tokens; lines passed in by readingOutputOfCommand
				// contain "OpenSSH", so they are never empty.
				String token = tokenizer.nextToken();
				while (tokenizer.hasMoreTokens()) {
					token = tokenizer.nextToken();
					if (token.equals("IT") & tokenizer.hasMoreTokens()) {
						version = tokenizer.nextToken();
						break;
					}

				}

			}
		}
		return version;
	}

	@Override
	public String toString() {
		// The config file is not included, and cmdLineParams prints as "null" before
		// determinInitialOptions has run.
		return "SSHProcess: Pid: " + pid + ", PPid: " + ppid + ", Ver: "
				+ version + ", \'" + cmdLine + " " + cmdLineParams + "'";
	}


	/**
	 * The logDebug, logInfo, logError and logWarn wrappers write only when their level is enabled
	 * on the shared logger; the message string is still built by the caller.
	 */
	protected void logDebug(String msg) {
		if (log.isDebugEnabled())
			log.debug(msg);
	}

	protected void logInfo(String msg) {
		if (log.isInfoEnabled())
			log.info(msg);
	}

	protected void logError(String msg) {
		if (log.isEnabledFor(Level.ERROR))
			log.error(msg);
	}

	protected void logWarn(String msg) {
		if (log.isEnabledFor(Level.WARN))
			log.warn(msg);
	}

	public OpenSSHUtils getSshUtils() {
		return sshUtils;
	}

	public void setSshUtils(OpenSSHUtils sshUtils) {
		this.sshUtils = sshUtils;
	}

	
	public void setSshCfgfile(SSHCfgFile sshCfgFile)
	{	
		this.sshCfgFile = sshCfgFile;
	}

}
