/*
 * Parses an sshd_config file into per-Match option maps held by the superclass (`mainOptions`), so
 * each setting is filed under "All" or under the criteria of the Match block it sits in. HostKey
 * and AuthorizedKeysFile entries trigger reads of those key files. Host keys yield their Proc-Type
 * and DEK-Info headers, and authorized keys yield one 14-column row per key line. Each key file
 * also gets a permission row, built from `ls -ld` on AIX or Linux or from a helper executable on
 * Windows. getInfoFromFile must run before the key rows, header values and permission tables hold
 * anything, and it parses only once per instance; getSingleProperty and getArray then answer from
 * these results, the superclass and built-in defaults.
 */
package any.any.OpenSSH;

import any.common.CollectorException;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The class that encapsulates the content of the sshd_config file
 */

public class SSHCfgFile extends SSHCfgParams implements ReadableSSHCfgParams
{
	//Logger
	private Logger log;

	// file object
	protected String fPath = null;
	/**
	 * Kept even when the file is missing, so exists() can re-check it and the parse can report
	 * read errors against its path.
	 */
	protected File sshd_config = null;
	/**
	 * Id supplied by the caller. It is stored under "cfgfileid" and written as column 0 of every
	 * authorized-key row.
	 */
	protected Integer fileId = null;
	protected IdGen id = new IdGen();
	// host key data
	protected String hostKey = "";
	// authorized keys file data
	protected String authorizedKeys = "";
	/**
	 * Grows by one Object[14] per non-empty line of every AuthorizedKeysFile read.
	 * getArray("publicKeys") returns this list itself, not a copy.
	 */
	protected ArrayList authorizedRows = new ArrayList();

	// host key data
	protected String procType = "";

	// File permissions
	private ArrayList tblFilePerms = new ArrayList();
	/**
	 * Windows permission rows of six strings; the AIX/Linux table above holds seven-string rows.
	 */
	private ArrayList tblFilePermsW = new ArrayList();

	/**
	 * Prefix that getWinPath puts in front of key file paths. An empty value turns that rewriting
	 * off entirely.
	 */
	protected String homeDir = "";
	protected String dekInfo = "";
	
	/**
	 * Read once at class load. It decodes helper-process output whenever a caller passes a null
	 * encoding.
	 */
	protected final static String DEFAULT_ENCODING = System.getProperty("file.encoding");
	
	/**
	 * Set at the start of getInfoFromFile, before any reading. A parse that fails on I/O is
	 * therefore not retried by a later call on the same instance.
	 */
	protected boolean parsed = false;
	
	private static final String M_GET_INFO_FROM_FILE = "SSHCfgFile.getInfoFromFile - ";

	public String getProcType() {
		return procType;
	}
	
	public String getDekInfo() {
		return dekInfo;
	}
	
	public String getHostKey(){
		return hostKey;
	}

	public ArrayList getAuthorizedRows(){
		return authorizedRows;
	}

	public String getAuthorizedKeys(){
		return authorizedKeys;
	}

	// defaults
	protected final static ArrayList DEFAULT_PORT = new ArrayList();
	/**
	 * Fallback lists returned by getArray when the superclass has no value. They are static, so
	 * every instance hands out the same list objects.
	 */
	protected final static ArrayList DEFAULT_LISTEN_ADDRESS;
	static
	{
		DEFAULT_PORT.add("22");
		
		DEFAULT_LISTEN_ADDRESS = new ArrayList();
		DEFAULT_LISTEN_ADDRESS.add("!default IP!");
	}
/**
 * Names the folder under the scripts directory from which SmartFilePerms.exe is started.
 */
String COLLECTOR_NAME = "";
	/**
	 * Normalises the home directory, then records the config path and id in the "All" map. For
	 * example "C:\ssh\" becomes "C:\ssh", so getWinPath can join it with a path that begins with a
	 * separator.
	 */
	public SSHCfgFile(File configFile,Integer fId, Logger log, String collectorName, String homeDir)
	{
		super(log);
		this.log=log;
		COLLECTOR_NAME = collectorName;
		// In case that home directory is not provided "" value will be used
		// A trailing backslash of the home directory is removed
		if (homeDir == null) {
			this.homeDir = "";
		} else if (homeDir.endsWith("\\") == true) {
			this.homeDir = homeDir.substring(0, homeDir.length() - 1);
		} else {
			this.homeDir = homeDir;
		}

		sshd_config = configFile;

		String filePath = configFile.getAbsolutePath();
		// fPath stays null when the file is missing or is a directory. toString, getPropertyOrigin
		// and the parse log messages then show null.
		if (sshd_config.exists() && sshd_config.isFile())
		{
			logInfo("---sshd_config file " + filePath + " found---");
			fPath = filePath;
		}
		else
		{
			logDebug("---sshd_config file " + filePath + " has not been found---");
		}

		// The "All" map is created here so that both puts below succeed. Both keys outlive
		// initMainOptions, which overwrites only the option placeholders.
		if (!mainOptions.containsKey( "All" ))
			mainOptions.put( "All" , new Hashtable());

		mainOptions.get("All").put("cfgfilelocation", filePath);

		fileId = fId;
		mainOptions.get("All").put("cfgfileid", fileId);
	}
	/**
	 * Reads the config line by line and passes each key/value pair, with the current match key, to
	 * updateData. It also dispatches HostKey and AuthorizedKeysFile values to the key file
	 * readers. collector may be null; in that case unrecognized entries and read errors only go to
	 * the log.
	 */
	public void getInfoFromFile(CollectorV2 collector, SSHProcess process) throws CollectorException
	{
		String line = null;
		BufferedReader buffRdr = null;
		if(parsed)
		{
			logDebug(M_GET_INFO_FROM_FILE+"Config file '"+fPath+"' parsed before. Not parsing again.");
			return;
		}
		logDebug(M_GET_INFO_FROM_FILE+"Config file '"+fPath+"' parsing started.");
		parsed = true;
		logInfo("---read from config file---"+sshd_config.getAbsolutePath());
		// Placeholders go in before any line is read. A setting that appears in the file therefore
		// overwrites its "-1" or "!default!" marker rather than being overwritten by it.
		initMainOptions();
		logInfo("--- default values initialized ---");
		try
		{
			// Lines before the first Match header belong to the "All" block.
			String match = "All";
			buffRdr = new BufferedReader(new FileReader(sshd_config));

			while((line = buffRdr.readLine()) != null)
			{
				String trimmed = line;
				// A '#' anywhere cuts off the rest of the line, not only at the start. For example
				// "Port 22 # ssh" is read as "Port 22".
				int comment = line.indexOf('#');
				if (comment >= 0)
					trimmed = trimmed.substring(0, comment);
				trimmed = trimmed.trim();
				// A line whose keyword is Match, in any case, is a Match header. The text after the
				// first '=', space or tab becomes the block key. For example, "Match User bob" gives
				// the key "User bob". As in sshd, the block lasts until the next Match line, whatever
				// the indentation.
				if (trimmed.toUpperCase().startsWith("MATCH")) {
					//It's a match: its criteria apply to the following lines
					int idx1 = trimmed.indexOf("=");
					// The separator search tries the first '=' anywhere on the line, then the
					// first space, then the first tab. A header with none of these, such as a bare
					// "Match", is reported and does not change the current block.
					if (idx1 == -1)
						idx1 = trimmed.indexOf(" ");

					if (idx1 == -1)
						idx1 = trimmed.indexOf("\t");

					if (idx1 == -1)
					{
						if (collector != null)
							collector.logMessage("HCVHC0028W", "com.ibm.jac.msg.CollectorMessages","An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}", new Object[] {sshd_config.getAbsolutePath() , line});
						logError("unrecognized entry in the config file " + sshd_config.getAbsolutePath()
								+ ". The entry is: " + line);
						continue;
					}
					match = trimmed.substring(idx1 + 1).trim();
					continue;
				} 
					
				// The length check runs after comment stripping and trimming. A line that is only
				// a comment becomes empty and is skipped.
				if (trimmed.length() > 1) //Empty and one-character lines are skipped
				{

					String key = null;
					String value = null;
					// The same '=', then space, then tab order decides the split. "Port=22", "Port
					// 22" and "Port\t22" all give key "Port" and value "22". Any '=' on the line
					// wins over an earlier space.
					int idx1 = trimmed.indexOf("=");
					if (idx1 == -1)
						idx1 = trimmed.indexOf(" ");

					if (idx1 == -1)
						idx1 = trimmed.indexOf("\t");

					if (idx1 == -1)
					{
						if (collector != null)

							collector.logMessage(
								"HCVHC0028W",
								"com.ibm.jac.msg.CollectorMessages",
								"An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}",
									new Object[] {sshd_config.getAbsolutePath() , line });

						logError("unrecognized entry in the config file " + sshd_config.getAbsolutePath()
								+ ". The entry is: " + line);
						continue;
					}
					// Both halves are trimmed, so "Port = 22" also gives "Port" and "22".
					key = trimmed.substring(0, idx1).trim();
					value = trimmed.substring(idx1+1).trim();

					//Let's recognize special config file values:


					//HostKeys

					logDebug ("key: " + key);
					logDebug ("value: " + value);

					// updateData creates the map of the current match, where the key file's
					// Proc-Type and DEK-Info are then stored.
					updateData(key,value, match, process);
					// Keyword checks ignore case. Each HostKey line is processed, and procType and
					// dekInfo end up holding the values from the last key file that carried those
					// headers.
					if (key.equalsIgnoreCase("hostKey")) {
						logInfo ("hostKey found: " + value);
						processKeyFiles(value, match);
					}
					if (key.equalsIgnoreCase("AuthorizedKeysFile")) {
						logInfo ("AuthorizedKeysFile found: " + value);
						processAuthirezedKeys(value);
						// The file value is stored under the current match in addition to what
						// updateData records for the same line.
						mainOptions.get(match).put("authorizedKeysFile",value);
					}

				}
			}
		}
		catch (FileNotFoundException e)
		{
			// A missing or unreadable config is reported only through the collector. Parsed
			// options stay at the placeholders set by initMainOptions.
			if (collector != null)
				collector.logMessage("HCVHC0002E", "com.ibm.jac.msg.CollectorMessages","An error occurred reading the file {0}.", new Object[] {sshd_config.getAbsolutePath()});
		}
		catch (IOException e)
		{
			if (collector != null)
				collector.logMessage("HCVHC0002E", "com.ibm.jac.msg.CollectorMessages","An error occurred reading the file {0}.", new Object[] {sshd_config.getAbsolutePath()});
		}
		finally {
			// The reader is closed whether or not reading failed; a failure during close is only
			// logged.
			try { if (buffRdr != null) buffRdr.close(); } catch (IOException e) { logDebug(e.getMessage()); }
		}
		logInfo("----end reading from config file---"+sshd_config.getAbsolutePath());
	}

	private HashMap getMap(String input){
		String trimmed = input.trim();

		if (trimmed.length() > 1) //Empty and one-character lines are skipped
		{

			String key = null;
			String value = null;
			int idx1 = trimmed.indexOf("=");

			if (idx1 == -1)
				idx1 = trimmed.indexOf(" ");

			if (idx1 == -1)
				idx1 = trimmed.indexOf("\t");

			if (idx1 == -1)
			{
				return null;
			}
		}
		return null;
	}



	/**
	 * Records the key file's permissions, then scans its lines for the Proc-Type and DEK-Info
	 * headers. Each value found is written to the fields and to the map of the given match. The
	 * path is resolved through getWinPath first, so with a home directory set it is read relative
	 * to that directory.
	 */
	private void processKeyFiles (String hostKeyFile, String match)
	{
		logInfo ("Start processing host Key File: " + hostKeyFile);
		hostKeyFile = getWinPath(hostKeyFile);
		// Permissions are looked up before the read. A key file that does not exist still gets a
		// row, with "NO" in its exists column.
		findFilePerms (hostKeyFile, "HOST_KEY");

		BufferedReader buffRdr = null;
		String line = "";

		try{
			// A missing or unreadable key file is logged at debug level only. The config parse
			// continues with the next line.
			buffRdr = new BufferedReader(new FileReader(hostKeyFile));

			while((line = buffRdr.readLine()) != null)
			{
				String trimmed = line;

				int comment = line.indexOf('#');
				if (comment >= 0)
					trimmed = trimmed.substring(0, comment);

				trimmed = trimmed.trim();
				if (trimmed.length() > 1) //Empty and one-character lines are skipped
				{
					logDebug ("HOST_KEY: " + trimmed);

					//Let's recognize special config file values:

					if (trimmed.indexOf("Proc-Type") != -1){
						// The value is everything after the first ':' on the line. For example
						// "Proc-Type: 4,ENCRYPTED" gives "4,ENCRYPTED".
						procType = trimmed.substring(trimmed.indexOf(":")+1).trim();
						logDebug("Proc-Type=" + procType);
						mainOptions.get(match).put("procType",procType);
					}

					if (trimmed.indexOf("DEK-Info") != -1){
						// Example: "DEK-Info: AES-128-CBC,00FF" is stored as
						// "AES-128-CBC,ENC_KEY", and a value with no comma is kept as it is.
						dekInfo = trimmed.substring(trimmed.indexOf(":")+1).trim();
						//Only the cipher name is kept, the value after the comma is masked
						if (dekInfo.indexOf(",") != -1)
							dekInfo = dekInfo.substring (0, dekInfo.indexOf(",")) + ",ENC_KEY";
						logDebug("DEK-Info=" + dekInfo);
						mainOptions.get(match).put("dekInfo", dekInfo);
					}
				}
			}
		}
		catch (FileNotFoundException e){
			logDebug(e.getMessage());
		}
		catch (IOException e){
			logDebug(e.getMessage());
		}
		finally {
			try { if (buffRdr != null) buffRdr.close(); } catch (IOException e) { logDebug(e.getMessage()); }
		}
		logInfo ("End processing host Key File");
	}

	/**
	 * Process our authorized key file
	 * @param authorizedKeysFile file name
	 */
	private void processAuthirezedKeys (String authorizedKeysFile)
	{
		// Resolves the path, records its permissions, then turns each non-empty, comment-stripped
		// line into a row appended to authorizedRows. The row columns are: file id, user name,
		// command, environment, from, five Y/N flags (agent, port, pty, user-rc, X11), permitopen,
		// principals, tunnel, zos-key-ring-label. Read errors are logged at debug level and leave
		// the rows already added in place.
		logInfo ("Start processing authorized Keys File: " + authorizedKeysFile);
		authorizedKeysFile = getWinPath(authorizedKeysFile);
		findFilePerms (authorizedKeysFile, "AUTHORIZED_KEY");

		BufferedReader buffRdr = null;
		String line = "";

		try{
			buffRdr = new BufferedReader(new FileReader(authorizedKeysFile));

			while((line = buffRdr.readLine()) != null)
			{
				String trimmed = line;

				int comment = line.indexOf('#');
				if (comment >= 0)
					trimmed = trimmed.substring(0, comment);

				trimmed = trimmed.trim();
				if (trimmed.length() > 1) //Empty and one-character lines are skipped
				{
					// Declared per key line, so each row holds only its own line's options.
					String userName = "";
					String fromOption = "";
					String commandOption = "";
					String environmentOption = "";
					int NO_AGENT_FORWARDING = -1;
					int NO_PORT_FORWARDING = -1;
					int NO_PTY = -1;
					int NO_USER_RC = -1;
					int NO_X11_FORWARDING = -1;
					String permitopenOption = "";
					String principalsOption = "";
					String tunnelOption = "";
					String zosKeyRingLabelOption = "";
					logDebug ("AUTHIRIZED_KEY: " + trimmed);
					//Let's recognize special config file values:

					if (trimmed.indexOf("from=\"") != -1){
						// The index plus the option name's length lands on '=', so substring(2)
						// skips '="' and the value runs to the next quote. For example,
						// from="*.example.com" ssh-rsa … gives *.example.com. Only the first
						// occurrence of each option on a line is read.
						fromOption = trimmed.substring(trimmed.indexOf("from=\"") + "from".length());
						fromOption = fromOption.substring(2);
						fromOption = fromOption.substring(0, fromOption.indexOf("\""));
						logDebug("from: " + fromOption);
					}
					if (trimmed.indexOf("command=\"") != -1){
						commandOption = trimmed.substring(trimmed.indexOf("command=\"") + "command".length());
						commandOption = commandOption.substring(2);
						commandOption = commandOption.substring(0, commandOption.indexOf("\""));
						logDebug("command: " + commandOption);
					}
					if (trimmed.indexOf("environment=\"") != -1){
						environmentOption = trimmed.substring(trimmed.indexOf("environment=\"") + "environment".length());
						environmentOption = environmentOption.substring(2);
						environmentOption = environmentOption.substring(0, environmentOption.indexOf("\""));
						logDebug("environment: " + environmentOption);
					}
					if (trimmed.indexOf("permitopen=\"") != -1){
						permitopenOption = trimmed.substring(trimmed.indexOf("permitopen=\"") + "permitopen".length());
						permitopenOption = permitopenOption.substring(2);
						permitopenOption = permitopenOption.substring(0, permitopenOption.indexOf("\""));
						logDebug("permitopen: " + permitopenOption);
					}
					if (trimmed.indexOf("principals=\"") != -1){
						principalsOption = trimmed.substring(trimmed.indexOf("principals=\"") + "principals".length());
						principalsOption = principalsOption.substring(2);
						principalsOption = principalsOption.substring(0, principalsOption.indexOf("\""));
						logDebug("principals: " + principalsOption);
					}
					if (trimmed.indexOf("tunnel=\"") != -1){
						tunnelOption = trimmed.substring(trimmed.indexOf("tunnel=\"") + "tunnel".length());
						tunnelOption = tunnelOption.substring(2);
						tunnelOption = tunnelOption.substring(0, tunnelOption.indexOf("\""));
						logDebug("tunnel: " + tunnelOption);
					}
					if (trimmed.indexOf("zos-key-ring-label=\"") != -1){
						zosKeyRingLabelOption = trimmed.substring(trimmed.indexOf("zos-key-ring-label=\"") + "zos-key-ring-label".length());
						zosKeyRingLabelOption = zosKeyRingLabelOption.substring(2);
						zosKeyRingLabelOption = zosKeyRingLabelOption.substring(0, zosKeyRingLabelOption.indexOf("\""));
						logDebug("zos-key-ring-label: " + zosKeyRingLabelOption);
					}
					// The five flag options are plain substring searches on the raw line,
					// including any text after a '#'. A found option sets its local to 1, which
					// the row records as "Y".
					if (line.indexOf("no-agent-forwarding") != -1) {
						NO_AGENT_FORWARDING = 1;
						logDebug("no-agent-forwarding option enabled: " + NO_AGENT_FORWARDING);
					}
					if (line.indexOf("no-port-forwarding") != -1) {
						NO_PORT_FORWARDING = 1;
						logDebug("no-port-forwarding option enabled: " + NO_PORT_FORWARDING);
					}
					if (line.indexOf("no-pty") != -1) {
						NO_PTY = 1;
						logDebug("no-pty option enabled: " + NO_PTY);
					}
					if (line.indexOf("no-user-rc") != -1) {
						NO_USER_RC = 1;
						logDebug("no-user-rc option enabled: " + NO_USER_RC);
					}
					if (line.indexOf("no-X11-forwarding") != -1) {
						NO_X11_FORWARDING = 1;
						logDebug("no-X11-forwarding option enabled: " + NO_X11_FORWARDING);
					}

					//The last space-separated token of the line is taken as the user name
					userName = line.substring(line.lastIndexOf(" ")).trim();

					Object[] row = new Object[14];
					row[0] = fileId;
					row[1] = userName;
					row[2] = commandOption;
					row[3] = environmentOption;
					row[4] = fromOption;
					// Every flag that is still -1, meaning its option was not found, is written as
					// "N".
					row[5] = (NO_AGENT_FORWARDING == -1) ? "N" : "Y";
					row[6] = (NO_PORT_FORWARDING  == -1) ? "N" : "Y";
					row[7] = (NO_PTY              == -1) ? "N" : "Y";
					row[8] = (NO_USER_RC          == -1) ? "N" : "Y";
					row[9] = (NO_X11_FORWARDING   == -1) ? "N" : "Y";
					row[10] = permitopenOption;
					row[11] = principalsOption;
					row[12] = tunnelOption;
					row[13] = zosKeyRingLabelOption;

					logDebug ("Adding" +row [0] + "|" + row [1] + "|" + row [2] + "|" + row [3] + "|" + row [4] + "|" + row [5] + "|" + row [6] + "|" + row [7] + "|" + row [8] + "|" + row [9] + "|" + row [10] + "|" + row [11] + "|" + row [12] + "|" + row [13] + "|");
					authorizedRows.add(row);


				}
			}
		}
		catch (FileNotFoundException e){
			logDebug(e.getMessage());
		}
		catch (IOException e){
			logDebug(e.getMessage());
		}
		finally {
			try { if (buffRdr != null) buffRdr.close(); } catch (IOException e) { logDebug(e.getMessage()); }
		}
		logInfo ("End processing authorized Keys File");
	}

	/**
	 * This method determines an OS and executes findFilePermsU or findFilePermsW
	 * @param inFilePath as String
	 * @param usage kind of the key file
	 */
	private void findFilePerms (String inFilePath, String usage)
	{

		// Picks the permission reader from the os.name system property. Names containing "aix" or
		// "linux" use ls; other names containing "win" use the Windows helper. Any other platform
		// records no permission row.
		String nameOS = System.getProperty("os.name").trim().toLowerCase();
		logDebug("RetrieveACLs::OS_NAME=>" + nameOS);
		if (nameOS.indexOf("aix") >= 0 || nameOS.indexOf("linux")>=0)
		{
			findFilePermsU (inFilePath, usage);
		}
		else if (nameOS.indexOf("win") >= 0 )
		{
			findFilePermsW (inFilePath, usage);
		}

	}
	/**
	 * This method executes SmartFilePerms.exe and retrieves the output
	 * @return List of arrays
	 * @param inFilePath file to check
	 * @param encoding Encoding
	 */
	private List retrieveWinFilePerms(String inFilePath, String encoding)
	{
		// Starts SmartFilePerms.exe with the file path as its own argument and reads its output.
		// Lines starting with TRUSTEE and PERMISSIONS give the values after their first ':'. The
		// result is one String[4] per permission line: path, file name, owner, permission. Any
		// exception yields an empty list.
		logDebug("Retrieve Windows File Permissions");
		List valuesACL = new ArrayList();

		// SmartFilePerms.exe command line
		logDebug(OpenSSHUtils.SYSTEM_USR_DIR + OpenSSHUtils.SYSTEM_FILE_SEPARATOR + "scripts" + OpenSSHUtils.SYSTEM_FILE_SEPARATOR
				+ COLLECTOR_NAME + OpenSSHUtils.SYSTEM_FILE_SEPARATOR + "SmartFilePerms.exe"
				+ " " + inFilePath);

		// The executable is started directly so the path is not parsed by cmd
		String commandArr[] = {OpenSSHUtils.SYSTEM_USR_DIR + OpenSSHUtils.SYSTEM_FILE_SEPARATOR + "scripts"
				+ OpenSSHUtils.SYSTEM_FILE_SEPARATOR + COLLECTOR_NAME + OpenSSHUtils.SYSTEM_FILE_SEPARATOR + "SmartFilePerms.exe", inFilePath};
		String enc = (encoding == null) ? DEFAULT_ENCODING : encoding;
		logDebug("ENCODING: " + enc);
		Process process = null;
		BufferedReader buffReader = null;
		InputStreamReader inStreamReader = null;

		try
		{
			process = Runtime.getRuntime().exec(commandArr);
			inStreamReader = new InputStreamReader(process.getInputStream(), enc);
			buffReader = new BufferedReader(inStreamReader);

			String line = "";
			ArrayList perms = new ArrayList();
			ArrayList owners = new ArrayList();

			logDebug("Entering Try Block in retrieveWinFilePerms method");
			while((line = buffReader.readLine()) != null)
			{
				line = line.trim();
				// NUL characters are removed from each line, for example "T\0R\0U\0" becomes
				// "TRU". Unused slots at the end of newS are NULs, and the cut below removes them.
				char[] old = line.toCharArray();
				char[] newS = new char[old.length];
				int k = 0;
				for(int i=0;i<old.length;i++)
				{
					char c = old[i];
					if ( c != 0 )newS[k++] = c;
				}
				line = new String(newS);
				if (line.indexOf(0) != -1)
					line = line.substring(0, line.indexOf(0));
				logDebug(line);
				String value = null;
				int colonIndex = line.indexOf(":");
				if (colonIndex != -1)
				{
					value = line.substring(colonIndex+1).trim();
				}
				if (line.startsWith("TRUSTEE") && value !=null)
				{
					owners.add(value);
					logDebug("Appending to owners: "+value);
				}
				if (line.startsWith("PERMISSIONS") && value !=null)
				{
					perms.add(value);
					logDebug("Appending to permissions: "+value);
				}

			}


			ArrayList outList = new ArrayList(); // contains path, filename, owner, permission

			String name = "";

			// The file name is the text after the last backslash. A path ending in a backslash
			// gives an empty name, and a path with no backslash (delim -1) gives the whole path.
			// For example "C:\ssh\hostkey" gives "hostkey".
			int delim=inFilePath.lastIndexOf("\\");



			if (delim == inFilePath.length()-1)	//path ends with a backslash, no file name
				name= "";

			else if (delim < inFilePath.length())
			{
				name=inFilePath.substring(delim+1);	//It is a file, so the filename is after last backslash

			}
			// Owners and permissions are paired by position: the i-th TRUSTEE line goes with the
			// i-th PERMISSIONS line, and rows are counted by permission lines.
			for (int i=0; i < perms.size(); i++)
			{
				String[] list = new String[4];
				list[0] =   inFilePath;
				list[1] =   name;
				list[2] =   (String) owners.get(i);
				list[3] =   (String) perms.get(i);
				outList.add(list);
			}




			return outList;
		}
		catch (Exception ex)
		{
			logDebug(stackTraceToString(ex));
			return valuesACL;
		}
		finally
		{
			try
			{
				if(inStreamReader != null)
					inStreamReader.close();
			}
			catch(IOException ex)
			{
				logDebug(stackTraceToString(ex));
			}
			try
			{
				if(buffReader != null)
					buffReader.close();
			}
			catch(IOException ex)
			{
				logDebug(stackTraceToString(ex));
			}
			try
			{
				if(process != null)
				{
					process.getInputStream().close();
					process.getOutputStream().close();
					process.getErrorStream().close();
					process.destroy();
				}
			}
			catch(IOException ex)
			{
				logDebug(stackTraceToString(ex));
			}
		}
	}

	/**
	 * findFilePermsW method determines permissions for a given file (NT)
	 * @param fileString file to check
	 * @param usage kind of the key file
	 * @return always null
	 */
	private Message[] findFilePermsW(String fileString, String usage)
	{

		// Adds Windows permission rows to tblFilePermsW for an existing file: usage, path, name,
		// owner, permission, "YES". A missing file gets one row with empty owner and permission
		// and "NO". An empty path adds nothing. Every path returns null.
		File fileToCheck = new File(fileString);
		if (!fileString.equals(""))
		{
			logDebug("Checking permissions for following file: " + fileString);
			if(fileToCheck.exists())
			{
				List listACL = retrieveWinFilePerms(fileString, null);
				for(Iterator iterACL = listACL.iterator(); iterACL.hasNext();)
				{
					String[] acls = (String[])iterACL.next();
					String row[] = new String[6];
					row[0] = usage;
					row[1] = acls[0]; //file or dir
					row[2] = acls[1]; // filename
					row[3] = acls[2]; // owner
					row[4] = acls[3]; // permissions
					row[5] = "YES"; // file exits
					tblFilePermsW.add(row);
				}
			}
			else
			{
				String row[] = new String[6];
				row[0] = usage;
				row[1] = fileString;
				// For missing files the name is taken after the last '/'.
				row[2] = fileString.substring(fileString.lastIndexOf("/") + 1).trim();
				row[3] = "";
				row[4] = "";
				row[5] = "NO";
				tblFilePermsW.add(row);
			}
		}
		else
			logInfo("Can't determine file");
		return null;
	}

	/** Convert straight slashes to backslashes and prefix the result with
	 * the homeDir value.
	 *
	 * @param shortPath short path provided in key file configuration
	 * @return full path as String
	 */
	private String getWinPath(String shortPath) {
		// Example: with homeDir "C:\ssh", "/etc/ssh_host_key" becomes "C:\ssh\etc\ssh_host_key".
		// With no homeDir the path is returned unchanged, slashes included.
		logDebug("Initial path: " + shortPath);
		if (homeDir.length() == 0)
			return shortPath;
		char[] shortArr = shortPath.toCharArray();
		char[] fullArr = new char[shortArr.length];
		int k = 0;
		for(int i=0;i<shortArr.length;i++)
		{
			char c = shortArr[i];
			if ( c == '/' )  {
				fullArr[k++]='\\';
			}
			else fullArr[k++]=c;
		}
		String fullPath = homeDir + new String(fullArr);
		logDebug ("Updated path: " + fullPath);
		return fullPath;
	}

	/**
	 * findFilePermsU method determines owner, group and permissions for a given file (UNIX)
	 * @param fileString file to check
	 * @param usage kind of the key file
	 * @return always null
	 */
	private Message[] findFilePermsU(String fileString, String usage)
	{

		// Unix counterpart of findFilePermsW, with rows of usage, path, name, owner, group, mode
		// and "YES". A missing file gets one row with empty owner, group and mode and "NO". It
		// also returns null in every case.
		File fileToCheck = new File(fileString);
		if (!fileString.equals(""))
		{
			logDebug("Checking permissions for following file: " + fileString);
			if(fileToCheck.exists())
			{
				List listACL = retrieveUnixFilePerms(fileString, null);
				for(Iterator iterACL = listACL.iterator(); iterACL.hasNext();)
				{
					String[] acls = (String[])iterACL.next();
					String row[] = new String[7];
					row[0] = usage; //HOSTKEY or AUTH KEY
					row[1] = acls[0]; //file or dir
					row[2] = acls[1]; // file or dir filename
					row[3] = acls[2]; // user name
					row[4] = acls[3]; // name of the file group
					row[5] = acls[4]; // permissions
					row[6] = "YES"; // file exits
					tblFilePerms.add(row);
				}
			}
			else
			{
				String row[] = new String[7];
				row[0] = usage; //HOSTKEY or AUTH KEY
				row[1] = fileString; //file or dir
				row[2] = fileString.substring(fileString.lastIndexOf("/") + 1).trim(); // file or dir filename
				row[3] = ""; // user name
				row[4] = ""; // name of the file group
				row[5] = ""; // permissions
				row[6] = "NO"; // file exits
				tblFilePerms.add(row);
			}
		}
		else
			logInfo("Cant determine file");
		return null;
	}

	/**
	 * This method executes "ls -ld" and retrieves its output
	 * @return List of String Arrays
	 * @param inFilePath file to check
	 * @param encoding Encoding
	 */
	private List retrieveUnixFilePerms(String inFilePath, String encoding)
	{

		// Runs ls -ld and parses the first output line. Single-space tokens are collected and
		// empty ones dropped, so runs of spaces collapse. Field 0 is the mode, 2 the owner, 3 the
		// group and 8 the path. Running is done without a shell, so the path is one argument. No
		// output leaves rec[8] null, and more than nine fields overflow rec; either exception is
		// caught and an empty list returned.
		List valuesACL = new ArrayList();
		// The path is passed as a single argument, not through a shell
		String command[] = new String[3];
		command[0] = "ls";
		command[1] = "-ld";
		command[2] = inFilePath.trim();
		String enc = (encoding == null) ? DEFAULT_ENCODING : encoding;
		Process process = null;
		BufferedReader buffReader = null;
		InputStreamReader inStreamReader = null;

		try
		{
			process = Runtime.getRuntime().exec(command);
			inStreamReader = new InputStreamReader(process.getInputStream(), enc);
			buffReader = new BufferedReader(inStreamReader);
			String line = null;
			String rec[] = new String[9];
			List tokensACL = new ArrayList();
			if((line = buffReader.readLine()) != null)
				tokensACL = getAllTokens(line, ' ');
			int j = 0;
			for(int i = 0; i < tokensACL.size(); i++)
			{

				logDebug("Element " + i + " = '" + tokensACL.get(i).toString().trim() + "'");
				if(!tokensACL.get(i).toString().trim().equals(""))
					rec[j++] = tokensACL.get(i).toString().trim();
			}

			logDebug("File: " + rec[8]);
			logDebug("Filename: " + rec[8].substring(rec[8].lastIndexOf("/") + 1, rec[8].length()));
			logDebug("User: " + rec[2]);
			logDebug("Group: " + rec[3]);
			logDebug("ACL: " + rec[0]);
			String arrACL[] = new String[5];
			arrACL[0] = rec[8];
			arrACL[1] = rec[8].substring(rec[8].lastIndexOf("/") + 1, rec[8].length());
			arrACL[2] = rec[2];
			arrACL[3] = rec[3];
			arrACL[4] = rec[0]; // permissions
			valuesACL.add(arrACL);
			// The exit code is fetched only after stdout has been read. The error stream is then
			// drained into the debug log.
			int exitCode = process.waitFor();
			logDebug("retrieveUnixACL::exitCode=" + exitCode);
			inStreamReader = new InputStreamReader(process.getErrorStream(), enc);
			buffReader = new BufferedReader(inStreamReader);
			line = null;
			while((line = buffReader.readLine()) != null)
				logDebug("retrieveUnixACL::" + line.trim());
		}
		catch(IOException ex)
		{
			logDebug(stackTraceToString(ex));
			return valuesACL;
		}
		catch (Exception ex)
		{
			logDebug(stackTraceToString(ex));
			return valuesACL;
		}
		finally
		{
			try
			{
				if(inStreamReader != null)
					inStreamReader.close();
			}
			catch(IOException ex)
			{
				logDebug(stackTraceToString(ex));
			}
			try
			{
				if(buffReader != null)
					buffReader.close();
			}
			catch(IOException ex)
			{
				logDebug(stackTraceToString(ex));
			}
			try
			{
				if(process != null)
				{
					process.getInputStream().close();
					process.getOutputStream().close();
					process.getErrorStream().close();
					process.destroy();
				}
			}
			catch(IOException ex)
			{
				logDebug(stackTraceToString(ex));
			}
		}
		return valuesACL;
	}

	/**
	 * This method returns a List of the tokens with the specified separator.
	 * @return List List of tokens
	 * @param source input String
	 * @param separator Separator Char
	 */
	private List getAllTokens(String source, char separator)
	{
		// Splits on every separator, so neighbouring separators give empty tokens. For example "a
		// b" gives "a", "", "b". A string with no separator gives a single token, the whole
		// string.
		List retList = new ArrayList();
		String token = null;
		int bIdx = 0;
		int eIdx = 0;
		try
		{
			while(true)
			{
				if((eIdx = source.indexOf(separator, bIdx)) < 0)
				{
					token = source.substring(bIdx);
					retList.add(token);
					break;
				}
				token = source.substring(bIdx, eIdx);
				retList.add(token);
				bIdx = eIdx + 1;
			}
		}
		catch(IndexOutOfBoundsException ex)
		{
			logDebug(stackTraceToString(ex));
		}
		return retList;
	}

	/**
	 * Renders the full stack trace as text for the debug log.
	 */
	protected static String stackTraceToString(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}

	/**
	 * Passes fPath along so the superclass can record which file each value came from.
	 */
	void updateData(String key,String value, String match, SSHProcess process)
	{
		super.updateData(key,value, match, fPath, process);
	}

	/**
	 * Null when the config file did not exist at construction.
	 */
	public String toString()
	{
		return fPath;
	}

	/**
	 * Answers a few names locally and delegates the rest to the superclass with the given match.
	 * processpid and processcommand are always null here. dekInfo and procType come from the last
	 * host key file read, whatever match is passed.
	 */
	public String getSingleProperty(String pname, String match) {
		String ret_val = null;

		if ("processpid".equalsIgnoreCase(pname)) {
			ret_val = null;
		} else if ("processcommand".equalsIgnoreCase(pname)) {
			ret_val = null;
		} else if ("cfgfileid".equalsIgnoreCase(pname)) {
			ret_val = fileId.toString();
		} else if ("cfgfilelocation".equalsIgnoreCase(pname)) {
			ret_val = fPath;
		} else if ("dekInfo".equalsIgnoreCase(pname)) {
			ret_val = dekInfo;
		} else if ("procType".equalsIgnoreCase(pname)) {
			ret_val = procType;
		}
		else {
			ret_val = super.getSingleProperty(pname,match);
		}

		return ret_val;
	}

	/**
	 * Every property is attributed to this config file's path, including defaults never read from
	 * it.
	 */
	public String getPropertyOrigin(String pname) {
		return fPath;
	}

	/**
	 * The local fallbacks are used only when the superclass returns null or an empty list. They
	 * return the fields themselves, so a caller that changes them changes this object's data, or
	 * the shared static defaults.
	 */
	public ArrayList getArray(String array)
	{
		ArrayList ret_val = super.getArray(array);

		if (ret_val == null || ret_val.size() == 0) {
			if ("port".equalsIgnoreCase(array)) {
				ret_val = DEFAULT_PORT;
			} else if ("listenAddres".equalsIgnoreCase(array)) {
				ret_val = DEFAULT_LISTEN_ADDRESS;
			} else if ("publicKeys".equalsIgnoreCase(array)) {
				ret_val = authorizedRows;
			} else if ("unixPerms".equalsIgnoreCase(array)) {
				ret_val = tblFilePerms;
			} else if ("winPerms".equalsIgnoreCase(array)) { 
				ret_val = tblFilePermsW;
			}
		}

		return ret_val;
	}

	/**
	 * Checked on every call, so the answer can change after construction.
	 */
	public boolean exists() {
		return (sshd_config != null && sshd_config.exists() && sshd_config.isFile());
	}

	/** 
	 * Initializes the "All" options with placeholder values ("-1" or "!default!")
	 * that mark options not set in the config file.
	 */
	protected void initMainOptions()
	{
		// Writes placeholders for the "All" map only. "-1" marks unset numeric or yes/no options,
		// and "!default!" marks unset text options. isdeamon and islogging are set to "1".
		if (!mainOptions.containsKey( "All" ))
			mainOptions.put("All", new Hashtable());

		mainOptions.get("All").put("allowtcpforwarding", "-1");
		mainOptions.get("All").put("authorizedkeysfile", "!default!");
		mainOptions.get("All").put("banner", "!default!");
		mainOptions.get("All").put("challengeresponseauth", "-1");
		mainOptions.get("All").put("clientaliveinterval", "-1");
		mainOptions.get("All").put("clientalivecountmax", "-1");
		mainOptions.get("All").put("compression", "-1");
		mainOptions.get("All").put("gatewayports", "-1");
		mainOptions.get("All").put("gssapiauthentication", "-1");
		mainOptions.get("All").put("gssapicleanupcredentials", "-1");
		mainOptions.get("All").put("hostbasedauthentication", "-1");
		mainOptions.get("All").put("ignorerhosts", "-1");
		mainOptions.get("All").put("ignoreuserknownhosts", "-1");
		mainOptions.get("All").put("keepalive", "-1");
		mainOptions.get("All").put("kerberosauthentication", "-1");
		mainOptions.get("All").put("kerberosgetafstoken", "-1");
		mainOptions.get("All").put("kerberosorlocalpasswd", "-1");
		mainOptions.get("All").put("kerberosticketcleanup", "-1");
		mainOptions.get("All").put("keyregenerationinterval", "-1");
		mainOptions.get("All").put("logingracetime", "-1");
		mainOptions.get("All").put("loglevel", "!default!");
		mainOptions.get("All").put("maxauthtries", "-1");
		mainOptions.get("All").put("maxstartups", "-1");
		mainOptions.get("All").put("passwordauthentication", "-1");
		mainOptions.get("All").put("permitemptypasswords", "-1");
		mainOptions.get("All").put("permitrootlogin", "!default!");
		mainOptions.get("All").put("permituserenvironment", "-1");
		mainOptions.get("All").put("pidfile", "!default!");
		mainOptions.get("All").put("printlastlog", "-1");
		mainOptions.get("All").put("printmotd", "-1");
		mainOptions.get("All").put("pubkeyauthentication", "-1");
		mainOptions.get("All").put("rhostsrsaauthentication", "-1");
		mainOptions.get("All").put("rsaauthentication", "-1");
		mainOptions.get("All").put("serverkeybits", "-1");
		mainOptions.get("All").put("showpatchlevel", "-1");
		mainOptions.get("All").put("strictmodes", "-1");
		mainOptions.get("All").put("syslogfacility", "!default!");
		mainOptions.get("All").put("tcpkeepalive", "-1");
		mainOptions.get("All").put("usedns", "-1");
		mainOptions.get("All").put("uselogin", "-1");
		mainOptions.get("All").put("usepam", "-1");
		mainOptions.get("All").put("useprivilegeseparation", "-1");
		mainOptions.get("All").put("x11displayoffset", "-1");
		mainOptions.get("All").put("x11forwarding", "-1");
		mainOptions.get("All").put("x11uselocalhost", "-1");
		mainOptions.get("All").put("xauthlocation", "!default!");
		mainOptions.get("All").put("ipvxonly", "!default!");
		// These are run time
		mainOptions.get("All").put("isdeamon", "1");
		mainOptions.get("All").put("islogging", "1");


	}
	
	/** It will return matchs available
	 * 
	 * @return the match criteria found, including "All"
	 */
	public Set<String> getMatchs(){
		// Returns every key of mainOptions: "All", put there by the constructor, plus any match
		// keys stored while parsing.
		return mainOptions.keySet();
	}

	
	/**
	 * Inner counter. getInstance lazily makes one more IdGen and returns it on later calls. nextId
	 * pre-increments, so the first id from a fresh counter is 1.
	 */
	protected class IdGen { 
		private int id=0; 
		private IdGen selfref=null;
		private IdGen(){}
		public IdGen getInstance(){ 
			if (selfref==null)
				selfref=new IdGen();
			return selfref;
		}
		public Integer nextId(){ 
			return new Integer(++id); 
		}		
	}


	// Log methods
	protected void logDebug(String msg){
		// Each helper checks the level first, so disabled levels cost only that check.
		if(log.isDebugEnabled())
			log.debug(msg);
	}
	protected void logInfo(String msg){
		if(log.isInfoEnabled())
			log.info(msg);
	}

	protected void logError(String msg){
		if(log.isEnabledFor(Level.ERROR))
			log.error(msg);
	}

	protected void logWarn(String msg){
		if(log.isEnabledFor(Level.WARN))
			log.warn(msg);
	}

}
