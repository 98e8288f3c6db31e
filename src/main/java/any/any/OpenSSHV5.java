package any.any;

import any.any.OpenSSH.OpenSSHUtils;
import any.any.OpenSSH.ReadableSSHCfgParams;
import any.any.OpenSSH.SSHCfgFile;
import any.any.OpenSSH.SSHCfgParams;
import any.any.OpenSSH.SSHProcess;
import any.common.CollectorException;
import any.common.CollectorParameter;
import any.common.ParameterParser;
import any.common.ScriptRuntime;
import any.utils.DB2.StreamManager;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;
import com.ibm.jacx.local.AbstractLocalCollector;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Collector of the configuration of running ssh daemons.
 */
public class OpenSSHV5 extends AbstractLocalCollector implements OpenSSHVXImpl {
	/**
	 * Collector name
	 */
	public final String COLLECTOR_NAME = this.getClass().getName();

	/**
	 * Operating systems supported by this Collector class.
	 */
	private static final String[] COMPATIBLE_OS = new String[] {
	    "AIX", 
	    "HP-UX",
	    "Linux",
	    "SunOS", 
	    "Windows",
	    "Windows 2003",
	    "Windows 2000 (unknown)",
	    "Windows Vista"   };

    /**
     * Name of the message catalogue to retrieve common messages from
     */
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

    /**
     * Directory of the script files for this collector, below the
     * collector instance framework directory.
     */
	private final String SCRIPT_COLLECTOR_DIR =
		SYSTEM_USR_DIR + SYSTEM_FILE_SEPARATOR + "scripts"
			+ SYSTEM_FILE_SEPARATOR + COLLECTOR_NAME + SYSTEM_FILE_SEPARATOR;
	
    /**
     * Script used to find sshd/sshd2 daemons on Unix systems,
     * vbs script and wmic command for Windows OS
     */
    private static final String UNX_SCRIPT_NAME = "OpenSSHV4";
    private static final String WIN_SCRIPT_NAME = "OpenSSHV4.vbs";
    /**
     * Combined in winProcessOutputParsing with the quoted CAPTION_NAME and GET_LINES into one wmic
     * query.
     */
    private static final String WMIC_PROCESS_COMMAND = "wmic process where name=";
    private static final String CAPTION_NAME = "sshd.exe";
    private static final String GET_LINES = "get commandline,processid,parentprocessid";
    
    /**
     *  Precedence order control
     */
    private static final String PRECEDENCE_IGNORE = "ignore";
    /**
     * Parameter values are matched case-insensitively against these spellings, including
     * "supercede".
     */
    private static final String PRECEDENCE_SUPERCEDE = "supercede";
    private static final String PRECEDENCE_COND_EXTEND = "conditional";
    private static final String PRECEDENCE_EXTEND = "extend";
    
    /**
     * Config file of the collector, found through the CONFIG_FILE parameter
     * or in the default locations
     */
    private File config_file = null;
    // Middleware config name 
    private String middleware_config_name = "openssh_config";
    // Default config name
    private String config_name = "config";
    
    /**
     * Config file rule parameter name
     */
    String CONFIG_FILE_PARAM = "CONFIG_FILE";
    
    /**
     * Config files list parameters
     */
    String config_file_parameters_str = "";

	/**
	 * Config parameters of this collector.
	 */
	private List<ConfigParam> configParamList = 
			Arrays.asList(
					new ConfigParam[]{
						new ConfigParam(
							"PATH", false, false)
					});
	
	/**
	 * Vault folder absolute path pattern
	 */
	private static final String VAULT_PATTERN = "$VAULT_DIR";
	
	/**
	 * Vault folder absolute path
	 */
	private String vaultDir = this.SYSTEM_USR_DIR + this.SYSTEM_FILE_SEPARATOR + VAULT;
	
	/**
	 * Vault folder name
	 */
	private static final String VAULT = "vault";

	/**
	 * Config folder absolute path pattern
	 */
	private static final String CONFIG_PATTERN = "$CONFIG_DIR";
		
    private static final String GET_RIGHT_CONFIG_ABSOLUTE_NAME = "getRightConfigFile() - ";
	// holds home dir
	private String homeDirTemp = "";

	private static final String SSHD_PROCESS = "sshd";
	private static final String SSHD2_PROCESS = "sshd2";
	private static final String ROOT_USER = "root";
	
	/**
	 * @return List of {@link ConfigParam} objects.
	 */
	public List<ConfigParam> getConfigParamList() {
		return configParamList;
	}
	
	/**
	 * @see com.ibm.jac.collectors.interfaces.Collector#getReleaseNumber()
	 */
	public int getReleaseNumber() {
		return RELEASE;
	}
	
	/**
	 * Returns the operating systems supported by this collector.
	 * @return String[] of OSs which this collector supports.
	 */
	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}
	
	/**
	 * Returns a brief description of the function of the collector.
	 * @return String
	 */
	public String getDescription() {
		return DESCRIPTION;
	}
	
	/**
	 * Returns the tables that are used by this Collector.
	 * @return CollectorTable[]
	 */
	public CollectorV2.CollectorTable[] getTables() {
		// Column order from TABLE_DEFINITION sets both the header row and the cell order in
		// buildSingleRowResults.
		CollectorV2.CollectorTable[] tables = new CollectorV2.CollectorTable[TABLE_NAMES.length];
		
		for (int i = 0; i < TABLE_NAMES.length; i++) {
			tables[i] = new CollectorV2.CollectorTable(TABLE_NAMES[i]);	
			for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}
		return tables;
	}

	/**
	 * Returns the parameters that are used by this collector.
	 * @return Vector of CollectorParameter objects
	 */
	public Vector getParameters() {
		Vector params = new Vector();
		// A new Vector is built on each call, so callers can change it without touching
		// PARAMETERS.
		params.addAll(Arrays.asList(PARAMETERS) );
		return params;
	}
	
	/**
	 * Execute the collector
	 * @return Message[]
	 */
	public Message[] executeV2() {
		Message[] messages = null;
		try {
			messages = init();
			logMethodEntry("executeV2() - ");
			// On success, the messages from init() are replaced by the collection result.
			messages = internalExecute();
		} catch (CollectorException e) {
			logException(e, "executeV2() - ");
			logMethodExit("executeV2() - ");
			Message[] message = {errorMessage(e.getLocalizedMessage())};
			return message;
		} catch (Exception e) {
		    return logError(e);
		}
    	messages = formEmptyRunContext(messages);
		logMethodExit("executeV2() - ");
		return messages;
		
 	}

	/** 
	 * Collector's exucion logic
	 * @return Message[]
	 * @throws CollectorException
	 * @throws IOException
	 */
	private Message[] internalExecute() throws CollectorException, IOException {
        
		CollectorParameter collParam[] = {
		 	new CollectorParameter( PARAMETERS[0], 
		 	                        this,
									0,
									0,
									10,
									null ),
			new CollectorParameter( PARAMETERS[1], 
			                           this,
									   0,
									   1,
									   10,
									   PRECEDENCE_IGNORE )
		};

		// Collector uses a ParameterParser object to read and parse parameters
		ParameterParser paramParser = new ParameterParser(this, log);
		
		 // parseParameters() returns a hashtable with each parameter with a key
		 // defined by paramDef.getName().  The value associated with each key is
		 // a Vector of String objects.
		 Hashtable hTable = paramParser.parseParameters(collParam);

		 Vector configFilesParam = (Vector)hTable.get("CONFIG_FILE");
		 String precedenceParam = null;
		 try {
			 precedenceParam = (String)((Vector)hTable.get("PRECEDENCE_ORDER")).get(0);
			 precedenceParam = precedenceParam.trim();
			 // Each accepted value is replaced by the matching constant, not just its text,
			 // because buildAllCfgFiles compares the precedence with ==. Matching is
			 // case-insensitive, so "EXTEND" becomes PRECEDENCE_EXTEND.
			 if (precedenceParam.equalsIgnoreCase(PRECEDENCE_IGNORE)) { 
				 precedenceParam = PRECEDENCE_IGNORE;
			 }
			 else if (precedenceParam.equalsIgnoreCase(PRECEDENCE_EXTEND)) { 
				 precedenceParam = PRECEDENCE_EXTEND;
			 }
			 else if (precedenceParam.equalsIgnoreCase(PRECEDENCE_COND_EXTEND)) { 
				 precedenceParam = PRECEDENCE_COND_EXTEND;
			 }
			 else if (precedenceParam.equalsIgnoreCase(PRECEDENCE_SUPERCEDE)) {
				 precedenceParam = PRECEDENCE_SUPERCEDE;
			 }
			 else {
				 logError("Unrecognized value " + precedenceParam + " specified for " +
						 PARAMETERS[1] + " parameter");
					throw new CollectorException(
					        "HCVHC0030E",
							COMMON_MESSAGE_CATALOG,
					        "An incorrect value {0} for parameter {1} was specified.",
							new Object[] {precedenceParam, PARAMETERS[1]});
			 }  
			 logInfo(PARAMETERS[1] + " = " + precedenceParam);
		 }
		 catch (ClassCastException ccex) {
			 logError("Mismatched type value " + ((Vector)hTable.get(PARAMETERS[1])).get(0) + 
					 " specified for " +  PARAMETERS[1] + " parameter");
			 throw new CollectorException(
			       "HCVHC0030E",
				   COMMON_MESSAGE_CATALOG,
				   "An incorrect value {0} for parameter {1} was specified.",
				   new Object[] {((Vector)hTable.get(PARAMETERS[1])).get(0), PARAMETERS[1]});
		 }  
		 
         // result[i] lines up with getTables(), so the TBL_ID_* indices used below depend on the
         // order of TABLE_NAMES. Element 0 of every table is its header row of column
         // names.
         CollectorV2.CollectorTable[] outTables = getTables();
         Message[] result = new Message[outTables.length];

         for (int i = 0; i < outTables.length; i++) {
                 result[i] = new Message(outTables[i].getTableName());
                 String[] headers =
                         new String[outTables[i].getColumns().size()];
                 for (int j = 0; j < outTables[i].getColumns().size(); j++) {
                         headers[j] =
                                 ((CollectorV2.CollectorTable.Column) outTables[i]
                                         .getColumns().elementAt(j))
                                         .getName();
                 }
               result[i].getDataVector().addElement(headers);
         }

 		String pathToSSHConfig = "";
 		SSHCfgFile configFile = null;
 		File configSSHFile = null;

 		
		Vector config_file_parameters =
			getParameterValues(CONFIG_FILE_PARAM);
		// More than one CONFIG_FILE value ends the run with just this error message and no table
		// data.
		if(config_file_parameters.size() > 1) {
			Message[] message = {errorMessage("Parameter CONFIG_FILE_PARAM cannot have more than one value.")};
			return message;
		}
		if(config_file_parameters.size() == 1) {
			config_file_parameters_str = (config_file_parameters.elementAt(0))
				.toString().trim();
		}
		Message[] conf_msg = null;		
        
        //Try to get config file from default location
        conf_msg = getRightConfigFile(config_file_parameters_str);
        if(conf_msg != null) {
			logMethodExit("executeV2() - "); 
			return conf_msg;
        }

        //if config file is set
        //check the type
		if(config_file != null) {
			log.debug("The config file location is " + config_file.getAbsolutePath());
			// Only a .txt config is read for the sshd config path. An .enc file is located by
			// getTXTorENC but leaves pathToSSHConfig empty.
			if(config_file.getAbsolutePath().toLowerCase().endsWith(".txt")) {
				ConnfigFileContent content = new ConnfigFileContent();
				pathToSSHConfig = content.getParametersFromConfigFile(config_file);
			} 
		} else {
			log.debug("Collector's config-file isn't used"); 
		}
		
		logInfo("---find sshd processes---");
		ArrayList sshds = findSSHDs();
		logInfo("---" + sshds.size() + " sshd processes found---");
		// With no sshd found, only the header rows are returned.
		if (sshds.size() != 0) {
			boolean buildAllCfgFilesDone = false;
			Set cfgfilesReported = new HashSet();
			
			Map cfgfiles = null;
			String osName = System.getProperty("os.name");
			logDebug("OS_ name: " + osName);
			SSHProcess process = null;
			String version = "";
			//each working copy of sshd is represented by process object
			Iterator iter = sshds.iterator();
			while (iter.hasNext()) {
				// cfgfiles is replaced for every process. After the loop it holds only the files
				// found for the last process, and process still refers to that last process.
				cfgfiles = new LinkedHashMap();
				buildAllCfgFilesDone = false;
				process = (SSHProcess) iter.next();
				process.getSshUtils().setWinHomDir(process.getHomeDir());
				
				// DO searches
				// 1 - command line
				logInfo("Its command line: '" + process.getCmdLine() + "'");
				String cmdLine = process.getCmdLine();
				version =
					process.findSSHVersion(
						false,
						process,osName,cmdLine);

				logInfo("Obtaining info about sshd pid: '" + process.getPid() + "'");
				logInfo("Its version: '" + version + "'");
				logInfo("---Check command line options---");
				// A CHILD_PROCESS return from the command-line options check skips this process
				// entirely, so it gets no rows in any table. Config file ids are the 1-based position
				// of the process in sshds.
				if (process.determinInitialOptions(cfgfiles, process, new Integer(
						sshds.indexOf(process) + 1)) == SSHProcess.CHILD_PROCESS)
					continue;
				logDebug("Index " + sshds.indexOf(process));
				
				// 2 - sshd_config file from startup directory
				if(!process.hasCfgFile()) {
					logInfo("---find sshd_config file---");
					configFile =
						process.getCfgFromStartupDir(
							cfgfiles,
							new Integer(sshds.indexOf(process) + 1));
					logInfo("config file from startup directory: " + configFile);
					logDebug("HomeDir " + process.getSshUtils().getWinHomeDir());
					homeDirTemp = process.getSshUtils().getWinHomeDir();

					// 3 - none available, build the config files from the defined locations
					if (configFile == null && !buildAllCfgFilesDone) {
						buildAllCfgFiles(precedenceParam, configFilesParam, cfgfiles, 
							process, new Integer(sshds.indexOf(process) + 1));
						buildAllCfgFilesDone = true;
						if (cfgfiles.size() != 0) {
							// The map keeps the order of the defined locations: the first file found.
							configFile = (SSHCfgFile)cfgfiles.values().toArray()[0];
							logInfo("promoting single config file from defined locations directory: " + configFile);
						}
					}
					if(configFile != null) {
						process.attachCfgFile(configFile);
						logInfo("config file " + configFile + " attached to process: " + process.getPid());
					}
					
					// The path read from the collector's .txt config is the last resort. It is
					// used only when neither the startup directory nor the defined locations gave
					// a file.
					if (configFile == null && !pathToSSHConfig.equals("")) {
						configSSHFile = new File(pathToSSHConfig);
						configFile = new SSHCfgFile(configSSHFile, new Integer(sshds
								.indexOf(process) + 1), log, COLLECTOR_NAME, homeDirTemp );
						cfgfiles.put(configSSHFile, configFile);
						logInfo("config file from collector's config: " + configSSHFile.getAbsolutePath());
						logDebug("HomeDir " + process.getSshUtils().getWinHomeDir());
						homeDirTemp = process.getSshUtils().getWinHomeDir();
					}
					if(configFile != null) {
						process.attachCfgFile(configFile);
						logInfo("config file " + configFile + " attached to process: " + process.getPid());
					}
				}

				if (process.hasCfgFile()) {
					logInfo("processing config file " + configFile + " attached to process: " + process.getPid());
					process.processCfgFile(this, process);
				}
				
				logInfo("Build OPENSSH_PROCESSES_V5 for process " + process.getPid());
				result[TBL_ID_OSSH_PROCESSES].getDataVector().addElement(
					buildSingleRowResults(outTables[TBL_ID_OSSH_PROCESSES], process, "All"));
				
				if(process.hasCfgFile()) {
					logInfo("Build OPENSSH_CFGFILE_V5 for process " + process.getPid() +
							", cfg file " + process.getSingleProperty("cfgfileid", "All"));
					SSHCfgFile cfgFile = process.getConfigFile();
					// A config file shared by several processes is written to the config-file
					// table once. The set also lets the pass after the loop skip files already
					// reported.
					if (!cfgfilesReported.contains(cfgFile)) {
						cfgfilesReported.add(cfgFile);
						result[TBL_ID_OSSH_CFGFILES].getDataVector().addElement(
							buildSingleRowResults(outTables[TBL_ID_OSSH_CFGFILES], cfgFile, "All"));
					}
	
					logInfo("Build OPENSSH_PARAMS_V5 for process " + process.getPid());
					Iterator iterator = process.getConfigFile().getMatchs().iterator();
					while (iterator.hasNext()) {
						String match = (String) iterator.next();
						result[TBL_ID_OSSH_PARAMS].getDataVector().addElement(
							buildSingleRowResults(outTables[TBL_ID_OSSH_PARAMS], process, match));
					}
				}
				
				logInfo("Build OPENSSH_PORT_ADDRESS_V5 for process " + process.getPid());
				// Create the listen address port tables
				result[TBL_ID_OSSH_PORT_ADDRESS].getDataVector().addAll(getListenAddressPort(process));
				
				// publicKeys may be absent. unixPerms and winPerms are added with no null check,
				// so Vector.addAll would throw NullPointerException if either came back null.
				if(process.getArray("publicKeys") != null) {
					result[TBL_ID_OSSH_AUTHORIZED_KEYS].getDataVector().addAll(process.getArray("publicKeys"));
				}
				
				result[TBL_ID_OSSH_UNIX_PERMS].getDataVector().addAll(process.getArray("unixPerms"));
				// WIN_PERM
				result[TBL_ID_OSSH_WIN_PERMS].getDataVector().addAll(process.getArray("winPerms"));
				
				buildResultFor("allowUsers", result[TBL_ID_OSSH_ALLOW_USERS], process);
				buildResultFor("denyUsers", result[TBL_ID_OSSH_DENY_USERS], process);
				buildResultFor("allowGroups", result[TBL_ID_OSSH_ALLOW_GROUPS], process);
				buildResultFor("denyGroups", result[TBL_ID_OSSH_DENY_GROUPS], process);
				buildResultFor("ciphers", result[TBL_ID_OSSH_CIPHERS], process);
				buildResultFor("MACS", result[TBL_ID_OSSH_MACS], process);
				buildResultFor("protocol", result[TBL_ID_OSSH_PROTOCOL], process);
				buildResultFor("subsystem", result[TBL_ID_OSSH_SUBSYSTEM], process);
				buildResultFor("enviro", result[TBL_ID_OSSH_ENV_VARIABLE], process);
				buildResultFor("hostKeys", result[TBL_ID_OSSH_HOST_KEYS], process);
				
			}
			
			// Second pass over the last process's map: config files not already written for a
			// process get their own rows, read through getInfoFromFile with that last process.
			Iterator cit = cfgfiles.values().iterator();
			while (cit.hasNext()) {
				SSHCfgFile cfgFile = (SSHCfgFile) cit.next();
				if (cfgfilesReported.contains(cfgFile))
					continue;
				logDebug("Start processing config!");
				cfgFile.getInfoFromFile(this, process);
				String p_id = cfgFile.getSingleProperty("processpid", "All");
				logDebug("PID " + p_id);

				logInfo("Build OPENSSH_CFGFILES_V5 for config file " +
						cfgFile.getSingleProperty("cfgfileid", "All"));
				result[TBL_ID_OSSH_CFGFILES].getDataVector().addElement(
					buildSingleRowResults(outTables[TBL_ID_OSSH_CFGFILES], cfgFile, "All"));
				
				logInfo("Build OPENSSH_PARAMS_V5 for config file " +
						cfgFile.getSingleProperty("cfgfileid", "All"));
				Iterator iterator = cfgFile.getMatchs().iterator();
				while (iterator.hasNext()) {
					String match = (String) iterator.next();
					result[TBL_ID_OSSH_PARAMS].getDataVector().addElement(
						buildSingleRowResults(outTables[TBL_ID_OSSH_PARAMS], cfgFile, match));
				}
				
				logInfo("Build OPENSSH_PORT_ADDRESS_V5 for config file " +
						cfgFile.getSingleProperty("cfgfileid", "All"));
				// Create the listen address port tables
				result[TBL_ID_OSSH_PORT_ADDRESS].getDataVector().addAll(getListenAddressPort(cfgFile));
				
				buildResultFor("allowUsers", result[TBL_ID_OSSH_ALLOW_USERS], cfgFile);
				buildResultFor("denyUsers", result[TBL_ID_OSSH_DENY_USERS], cfgFile);
				buildResultFor("allowGroups", result[TBL_ID_OSSH_ALLOW_GROUPS], cfgFile);
				buildResultFor("denyGroups", result[TBL_ID_OSSH_DENY_GROUPS], cfgFile);
				buildResultFor("ciphers", result[TBL_ID_OSSH_CIPHERS], cfgFile);
				buildResultFor("MACS", result[TBL_ID_OSSH_MACS], cfgFile);
				buildResultFor("protocol", result[TBL_ID_OSSH_PROTOCOL], cfgFile);
				buildResultFor("subsystem", result[TBL_ID_OSSH_SUBSYSTEM], cfgFile);
				buildResultFor("enviro", result[TBL_ID_OSSH_ENV_VARIABLE], cfgFile);
				buildResultFor("hostKeys", result[TBL_ID_OSSH_HOST_KEYS], cfgFile);

				if(cfgFile.getArray("publicKeys") != null) {
					result[TBL_ID_OSSH_AUTHORIZED_KEYS].getDataVector().addAll(cfgFile.getArray("publicKeys"));
				}
				result[TBL_ID_OSSH_UNIX_PERMS].getDataVector().addAll(cfgFile.getArray("unixPerms"));
				result[TBL_ID_OSSH_WIN_PERMS].getDataVector().addAll(cfgFile.getArray("winPerms"));
				
			}
		}
		logMethodExit("executeV2() - ");
		return result;
	}

	/**
	 * Generic builder of results for some tables as key-values
	 * @param nick List name
	 * @param table Result table
	 * @param source Source 
	 */
	private void buildResultFor(
			String nick,
			Message table,
			ReadableSSHCfgParams source) {
		Collection addin = null;
		// Row shapes differ by list. Subsystem rows have four cells (pid, cfg id, name, command),
		// hostKeys rows have five (adding procType and dekInfo), and all others have three (pid,
		// cfg id, value).
		if ("subsystem".equalsIgnoreCase(nick)) {
			addin = getSubsystemCommand(source);
		} else {
			if ("hostKeys".equalsIgnoreCase(nick)) {
				addin = getHostKeysResults(nick, source);
			} else {			
				addin = getTableResults(nick, source);
			}
		}
		if (addin != null) {
			logInfo("Build results " + nick);
			table.getDataVector().addAll(addin);
		} else {
			logInfo("Skip results for " + nick + " - no data");
		}
	}

	/**
	 * Directs the search for all the processes corresponding to sshd daemons (for Unix systems)
	 * and processes corresponding to sshd.exe (for Windows 2000, and later)
	 * @throws CollectorException
	 * @return A list of processes (A process object for each sshd process)
	 */
	private ArrayList findSSHDs()
		throws CollectorException {
        String methodName = "findSSHDs";
        Process proc = null;
        BufferedReader buffRdr = null;
        ArrayList sshds = new ArrayList();
        StreamManager errorManager = null;
        InputStream errorStream = null;
        String scriptName = ( (OpenSSHUtils.isWindows()) ? 
                this.SCRIPT_COLLECTOR_DIR + WIN_SCRIPT_NAME : 
                this.SCRIPT_COLLECTOR_DIR + UNX_SCRIPT_NAME );
        String errorMsg = "";

        //run platform specific command(s)
        try {
        	String runtimeName = "";
        	// There are three paths: Windows after 2000 runs wmic directly, Windows 2000 runs the
        	// vbs script, and every other OS runs the Unix script.
        	if (OpenSSHUtils.isWindows()) {
                if (!OpenSSHUtils.isWindows2000()) { 
                	runtimeName = WMIC_PROCESS_COMMAND;
                } else {
                	runtimeName = WIN_SCRIPT_NAME;
                }
        	} else {
            	runtimeName = UNX_SCRIPT_NAME;
            }

         	// The wmic path starts no ScriptRuntime, so proc and errorStream stay null and the
         	// finally block has nothing to release.
         	if(OpenSSHUtils.isWindows() && !OpenSSHUtils.isWindows2000()) {
         		if (log.isDebugEnabled()) {
                    log.debug("Running command " + runtimeName);
                }
               	winProcessOutputParsing(runtimeName, sshds); 
         	} else {
	            log.debug("Running command " + runtimeName);
	            ScriptRuntime runtime = new ScriptRuntime(runtimeName, this, true, log);
	            runtime.start();
	            proc = runtime.getProcess();
	            errorStream = proc.getErrorStream();
	            // Stderr is drained on its own thread while stdout is read here, so the script
	            // cannot stall on a full stderr pipe.
	            errorManager =
	                new StreamManager(errorStream, "STDERR");
	            errorManager.start();
	            buffRdr =
	                new BufferedReader(new InputStreamReader(proc.getInputStream()));
	    
	            logDebug("script's stdout:");
	
	            // --- process the output of find ---
	            if (OpenSSHUtils.isWindows2000()) {
	                winProcessOutputParsingWin2000(buffRdr, sshds);
	            } else {
	                unxProcessOutputParsing(buffRdr, sshds);
	            }
	    
	            logDebug("end of stdout");
	            if(buffRdr != null) {
	                buffRdr.close();
	            }
	            // --- check for error(s) ---
	            logDebug("script's stderr:");
	            try {
	                // wait till the run-time process is finished
	                logDebug(
	                    "Waiting for the end of the running executable: "
	                        + runtimeName);
	                // Waiting happens only after stdout is fully read. Stderr lines are collected
	                // after the exit so none are missed.
	                int rc = proc.waitFor();
	                logDebug("Return code from the executable: " + rc);
	    
	                // script process has finished -> read all lines from the error buffer
	                ArrayList outputLines = errorManager.getOutputLines();
	                // Any stderr output is reported as a message but does not fail the collection;
	                // the processes already parsed are still returned.
	                if (outputLines != null && outputLines.size() > 0) {
	                    Iterator iter =
	                        errorManager.getOutputLines().iterator();
	                    while (iter.hasNext()) {
	                        String line = (String) iter.next();
	                        // logging
	                        logError(line);
	                        errorMsg += line;
	                    }
	                    // show message for error
	                    logMessage(
	                        "HCVHC0014E",
	                        COMMON_MESSAGE_CATALOG,
	                        "The {0} executable file returned the following error message: {1}.",
	                        new Object[] { scriptName, errorMsg });
	                } else {
	                    logDebug("No error during script execution");
	                }
	            } catch (Exception e) {
	                stackTrace(e, this, methodName);
	                throw new CollectorException(
	                    "HCVHC0012E",
	                    COMMON_MESSAGE_CATALOG,
	                    "An error occurred attempting to run the following executable file: {0}.",
	                    new Object[] { runtimeName });
	            }
	            logDebug("end of stderr");
            }

        } catch (IOException e) {
            stackTrace(e, this, methodName);
            throw new CollectorException(
                "HCVHC0013E",
                COMMON_MESSAGE_CATALOG,
                "An error occurred when attempting to read the output from the following executable file: {0}.",
                new Object[] { scriptName });
        } catch (
            NoSuchElementException nsee) {
            logDebug(stackTraceToString(nsee));
            stackTrace(nsee, this, methodName);
            throw new CollectorException(
                "HCVHC0013E",
                COMMON_MESSAGE_CATALOG,
                "An error occurred when attempting to read the output from the following executable file: {0}.",
                new Object[] { scriptName });
        } finally {
            // destroy() runs on every path, including after a normal exit.
            if (proc != null) {
            		proc.destroy();
            }  
            try {
				if (errorStream != null) {
				    errorStream.close();
				}
			} catch (IOException ioe) {
				logDebug("Can't close error stream");
	            stackTrace(ioe, this, methodName);
			}
        }

		return sshds;

	}

    /**
     * Handles the output fot the WMIC_PROCESS_COMMAND (Windows later than 2000) command
     * for processes corresponding to sshd.exe
     * Save the processes into the sshds parameter
     * @param commandName Windows command to find out processes
     * @param sshds A list of processes (A process object for each sshd process)
     * @throws IOException, CollectorException
	 */
	private void winProcessOutputParsing(String commandName, ArrayList sshds) 
	throws IOException, CollectorException {

		String command = "";
		String homeDirPath = "";
		Iterator iterator = null;
		try {
			// Builds a command such as: wmic process where name="sshd.exe" get
			// commandline,processid,parentprocessid
			iterator = runCmdCommand(commandName + "\"" + CAPTION_NAME + "\"" +" " + GET_LINES);
		} catch (LocalizedException e) {
			logDebug(stackTraceToString(e));
			throw new CollectorException(
				"HCVHC0012E",
				COMMON_MESSAGE_CATALOG,
				"An error occurred attempting to run the following executable file: {0}.",
				e.getMessageParameters());
		}
		String commandLine= "";
		String parentProcessId = "";
		String processId = ""; 
		
        while (iterator.hasNext()) {
            String output_line = (iterator.next()).toString().trim();
            ArrayList listTokens = new ArrayList();
			logDebug("line: " + output_line);
			// ignore empty lines
			if(output_line.length() == 0 || output_line.indexOf(":") == -1) {
				if(iterator.hasNext()) {
					output_line = (iterator.next()).toString().trim();
				}
			}
			if(output_line.length() != 0) {
				StringTokenizer tokenizer = new StringTokenizer(output_line);
				while (tokenizer.hasMoreTokens()) {
					String tmpStr = tokenizer.nextToken().trim();
					logDebug("Token: " + tmpStr);
					listTokens.add(tmpStr);
				}  
				
				if(listTokens.size() != 0) {
					StringBuffer comBuffer = new StringBuffer();
					// Each row must end with the parent process id and then the process id. Every
					// token before those two is the command line.
					processId = ((listTokens.get(listTokens.size()-1)).toString().trim());
					logDebug("processId: " + processId);
					parentProcessId = ((listTokens.get(listTokens.size()-2)).toString().trim());
					logDebug("parentProcessId : " + parentProcessId);
					
					// Tokens are rejoined with single spaces, so runs of spaces inside the command
					// line collapse.
					for(int i=0; i<(listTokens.size()-2); i++ ) {
						comBuffer = (	comBuffer.append(
								(listTokens.get(i)).toString().trim())).append(" ");
					}
					commandLine = (comBuffer.toString()).trim();
					logDebug("commandLine:" + commandLine);
					commandLine = commandLine.trim();
					if(commandLine == null || commandLine.trim().equals("")) {
						//command line is not defined, it will run on all ports
					} else {
						//create home diretory path and set is within process
						homeDirPath = "";
						String exeFilePath = "";
						// A quoted command line yields the text between the first two quotes. An
						// unquoted one yields everything before the first option (" -"), or the
						// whole line when there is none.
						if(commandLine.startsWith("\"")) {
							exeFilePath = (commandLine.substring(1, (commandLine.indexOf("\"",1)))).trim();
						} else {
							//command line contains additional parameters
							if(commandLine.indexOf(" -")!= -1) {
								logDebug("indexOf - :" + commandLine.indexOf(" -"));
								exeFilePath = (commandLine.substring(0, (commandLine.indexOf(" -")))).trim();
							} else {
							exeFilePath = commandLine.trim();
							}
						}
						logDebug("EXE_FilePath: " + exeFilePath);
						if(new File(exeFilePath).exists()) {
							boolean kwContinue = true;
							// Collects path components up to but not including bin, sbin or usr,
							// stopping after the first known product folder, which is itself kept.
							// "C:\Program Files\OpenSSH\bin\sshd.exe" gives "C:\Program
							// Files\OpenSSH\", and "C:\tools\sbin\sshd.exe" gives "C:\tools\".
							// With neither kind of folder, the exe name is included too.
							StringTokenizer tokenizerExe = new StringTokenizer(exeFilePath,"\\");
							while (tokenizerExe.hasMoreTokens() && kwContinue) {
								String tokenExe = tokenizerExe.nextToken();
								//tokens that identifies the 'home' folder
								if(tokenExe.equalsIgnoreCase("OpenSSH") ||
								   tokenExe.equalsIgnoreCase("OpenSSH-Win64") ||
								   tokenExe.equalsIgnoreCase("copSSH") ||
								   tokenExe.equalsIgnoreCase("cygwin") ||
								   tokenExe.equalsIgnoreCase("bsh")||
								   tokenExe.equalsIgnoreCase("cygwin64") ||
								   tokenExe.equalsIgnoreCase("IBM SSH Server")) {
						            kwContinue = false;	
								}
								if(tokenExe.equalsIgnoreCase("bin") ||
								   tokenExe.equalsIgnoreCase("sbin") ||
								   tokenExe.equalsIgnoreCase("usr")) {
						            kwContinue = false;
 								} else {
									homeDirPath = homeDirPath + tokenExe;
									homeDirPath = homeDirPath + "\\" ;
								}
							}
							logInfo("HomeDirectory will be set to: " + homeDirPath);
							// homeDirTemp is shared state. It is overwritten for each process and
							// later passed to the SSHCfgFile objects built for config files.
							homeDirTemp = homeDirPath;
						} else {
							logInfo("The exe file does not exist. Home Directory path can not been initialized.");
						}
						
					}
					// A process with an empty command line is still added, with an empty home
					// directory.
					sshds.add(new SSHProcess(processId, parentProcessId, commandLine, homeDirPath, log, COLLECTOR_NAME));
				}
			}
		}
	}
			
    /**
     * Handles the output fot the sshd.exe (Windows 2000) script command
     * Save the processes into the sshds parameter
     * @param buffRdr BufferedReader with lines that will be checked if correspond to sshd.exe processes
     * @param sshds A list of processes (A process object for each sshd process)
     * @throws IOException, CollectorException
	 */
	private void winProcessOutputParsingWin2000(
            BufferedReader buffRdr,
            ArrayList sshds)
            throws IOException,
            CollectorException {
        ArrayList procesIds = new ArrayList();
		String homeDirPath = null;
		String line;
		while ((line = buffRdr.readLine()) != null) {
			// A HomeDirectory line applies to every process on later lines. "NOT INSTALLED" counts
			// as none, so the home directory is derived from the command line below.
			if (line.startsWith("[HomeDirectory:]")) {
			    homeDirPath = line.substring("[HomeDirectory:]".length()).trim();
			    logDebug("HomeDirectory:" + homeDirPath);
			    if (!homeDirPath.equalsIgnoreCase("NOT INSTALLED")) {
					logDebug("HomeDirectory is set.");
			    } else {
					homeDirPath = null;
					logDebug("HomeDirectory is not set, it will be processed from command line.");
				}
				continue;
			} else {
				if (!line.startsWith("[ProcesPID]:")
	                       || line.indexOf("[ProcesParentPID]:") == -1
	                       || line.indexOf("[CommandLine]:") == -1) {
			        logError(
			            "This line is incorrect, this might mean that vbs is corrupted: " + line);
			        logMessage("HCVHC0018E",
			            COMMON_MESSAGE_CATALOG,
			            "Unexpected output was returned by the {0} command. The unexpected data was: {1}.",
			            new Object[] { SCRIPT_COLLECTOR_DIR + WIN_SCRIPT_NAME, line });
					
					continue;
				}
		        logDebug(line);
		        // Expected line shape:
		        // "[ProcesPID]:412[ProcesParentPID]:4[CommandLine]:C:\OpenSSH\sshd.exe", with an
		        // optional "[WARNING]:" part at the end.
		        String pid = line.substring("[ProcesPID]:".length(), line.indexOf("[ProcesParentPID]:")).trim();
	        String ppid = line.substring(
	                            line.indexOf("[ProcesParentPID]:") + "[ProcesParentPID]:".length(),
	                            line.indexOf("[CommandLine]:")).trim();
	        
				String commandLine = "";
				if (line.indexOf("[WARNING]:") != -1) {
					commandLine = line.substring(
								line.indexOf("[CommandLine]:") + "[CommandLine]:".length(),
	                        line.indexOf("[WARNING]:")).trim();
					String warnMsg = line.substring(line.indexOf("[WARNING]:")
	                            + "[WARNING]:".length());
					logWarn("This OS does not support the CommandLine property, the vbs script was not able to retrieve the information about command line");
	            logMessage("HCVHC0032W",
	                COMMON_MESSAGE_CATALOG,
	                "Unexpected output was returned by the {0} command. The unexpected output was: {1}.",
	                new Object[] { SCRIPT_COLLECTOR_DIR + WIN_SCRIPT_NAME, warnMsg });
				} else {
					commandLine = line.substring(
	                            line.indexOf("[CommandLine]:") + "[CommandLine]:".length())
	                            .trim();
				}
				
		        // The pid is recorded before the check so that later lines whose parent is this
		        // process are skipped as children. A child listed before its parent is not caught.
		        // Lines ending in "-R" are also skipped.
		        procesIds.add(pid);
	        if (procesIds.contains(ppid) || line.endsWith("-R")) {
				continue;
	        }
                // A path derived here stays in homeDirPath and is passed to processes on later
                // lines too.
                if (homeDirPath == null) {
                    if (commandLine == null || commandLine.trim().equals("")) {
                        //command line is not defined, it will run on all ports
                    } else {
                        //create home diretory path and set is within process
                        String exeFilePath = "";
                        if(commandLine.startsWith("\"")) {
                            exeFilePath = (commandLine.substring(1, (commandLine.indexOf("\"", 1)))).trim();
                        } else {
                            // Unquoted: the path ends at the first space, or is the whole line when there is none.
                            int space = commandLine.indexOf(" ");
                            exeFilePath = (space == -1 ? commandLine : commandLine.substring(0, space)).trim();
                        }
						logDebug("EXE_FilePath: " + exeFilePath);
						if (new File(exeFilePath).exists()) {
							homeDirPath = "";
							boolean kwContinue = true;
							StringTokenizer tokenizerExe = new StringTokenizer(exeFilePath,"\\");
							while (tokenizerExe.hasMoreTokens() && kwContinue) {
								String tokenExe = tokenizerExe.nextToken();
								//tokens that identifies th 'home' folder
								if (tokenExe.equalsIgnoreCase("OpenSSH")
	                            || tokenExe
	                                    .equalsIgnoreCase("copSSH")
	                            || tokenExe
	                                    .equalsIgnoreCase("cygwin")) {
						            kwContinue = false;	
								}
								homeDirPath = homeDirPath + tokenExe;
								homeDirPath = homeDirPath + "\\" ;
							}
							logInfo("HomeDirectory will be set to: " + homeDirPath);
						} else {
							logInfo("The exe file does not exist. Home Directory path can not been initialized.");
						}
						
					}
				}
	        sshds.add(new SSHProcess(pid, ppid, commandLine, homeDirPath, log, COLLECTOR_NAME));
			}
		}
	}
	
	/**
	 * Handles the output fot the script command
	 * Save the processes into the procs_to_analyze parameter
	 * @param buffRdr BufferedReader with lines that will be checked if correspond to sshd processes
	 * @param procs_to_analyze A list of processes (A process object for each sshd process)
	 * @throws IOException
	 */
	private void unxProcessOutputParsing(
	        BufferedReader buffRdr,
	        ArrayList procs_to_analyze)
	        throws IOException{
        ArrayList returnedProcesses = new ArrayList();
	    Set pids = new HashSet();
	    String line;
	    while ((line = buffRdr.readLine()) != null) {
            if ((line.indexOf(SSHD_PROCESS) != -1
                      && line.indexOf("grep ") == -1)
             || (line.indexOf(SSHD2_PROCESS) != -1
                      && line.indexOf("grep ") == -1)) {
	            logDebug(line);
	            StringTokenizer st = new StringTokenizer(line);
	            // Field order is parent pid, pid, command name, user, then the arguments. "1 812
	            // sshd root /usr/sbin/sshd -D" gives ppid 1, pid 812, cmd "sshd", user root and
	            // "/usr/sbin/sshd -D".
	            String ppid = st.nextToken();
                String pid = st.nextToken();
                String cmd = st.nextToken();  
                String user = st.nextToken().trim();
				logDebug("Sshd user: " + user);
				// Only processes owned by root are kept.
				if(!ROOT_USER.equals(user)) {
					//check only processes running by root user 
					//will ignore sshd processes that runs as different user 
					logDebug("Found sshd process running as different user than root!");
					continue;
				}
                //this is needed to properly handle command with multiword arguments
                StringBuffer cmdBuf = new StringBuffer(80);
                while (st.hasMoreTokens()) {
	            cmdBuf.append(st.nextToken());
	            if(st.hasMoreTokens()) {
	                cmdBuf.append(" ");
	            }
	        }
                String cmdWithArgs = cmdBuf.toString();
                if (isCorrectUnixSSHProcess(cmd)) {
	            	returnedProcesses.add(new SSHProcess(pid, ppid, cmdWithArgs, log, COLLECTOR_NAME));
                    // A non-numeric pid makes new Integer throw NumberFormatException, which
                    // findSSHDs does not catch.
                    pids.add(new Integer(pid));
                }
			} else {
	            logDebug(line + " ::: this line is not taken into consideration");
	        }
        }
        // filter out processes' children
        Iterator it = returnedProcesses.iterator();
        // Filtering is done after all lines are read because a parent may appear after its child.
        // A process whose parent is another matched sshd is dropped as a per-connection child.
        while (it.hasNext()) {
	        SSHProcess sshProcess = (SSHProcess)it.next();
	        Integer ppid = new Integer(sshProcess.getPpid());
	        if (!pids.contains(ppid) && isDaemonProcess(sshProcess)){
	            procs_to_analyze.add(sshProcess);
                logDebug("Found sshd daemon process, PID=" + sshProcess.getPid());
	        }
	    }
		logDebug("Found " + procs_to_analyze.size() + " sshd processes.");
	}
	
	/**
	 * Checks if the process that appears in the output of the command
	 * is a correct sshd process
	 * @param cmd process command returned by the output of the script
	 * @return True il this is a correct unix sshd process. False it it is not.
	 */
	boolean isCorrectUnixSSHProcess(String cmd) {
	    boolean correctUnixProcess = false;
	    
        //on SunOS only the ending of the command is checked
        if ("SunOS".compareToIgnoreCase(System.getProperty("os.name")) == 0) {  
            if (cmd.endsWith(SSHD_PROCESS) || cmd.endsWith(SSHD2_PROCESS)) {
            correctUnixProcess = true;
            }
        } else {
            if (cmd.compareTo(SSHD_PROCESS) == 0 || cmd.compareTo(SSHD2_PROCESS) == 0) {
            correctUnixProcess = true;
            }
        }
	    
	    return correctUnixProcess;
	}

	private boolean isDaemonProcess(SSHProcess sshProcess) {
    	boolean isDaemon = true;
    	String cmd = sshProcess.getCmdLine();
    	// Titles such as "sshd: user@pts/0" belong to login sessions and are not daemons. A title
    	// without '@' counts as a daemon.
    	if ((cmd.startsWith("sshd: ") && (cmd.indexOf('@') != -1)) || 
    		(cmd.startsWith("sshd2: ") && (cmd.indexOf('@') != -1))) {
            isDaemon = false;
    	}
    	return isDaemon;
    }
	
	/**
	 * Fills the cfgfiles map with the existing config files from the locations
	 * defined by the precedence order.
	 * @param prc ignore, supercede, conditional or extend
	 * @param prmCfgFiles 
	 * @param cfgfiles
	 * @param process
	 */
	private void buildAllCfgFiles(String prc, Vector prmCfgFiles, Map cfgfiles,
			SSHProcess process, Integer fileId) {
		
		logInfo("building defined location based on " + prc);
		Vector definedLoc = null;
		// These are reference comparisons that hold only for the constants assigned in
		// internalExecute. A string with equal text from elsewhere would match no branch and leave
		// definedLoc null.
		if (PRECEDENCE_IGNORE == prc || PRECEDENCE_COND_EXTEND == prc) {
			// use build in policy locations
			definedLoc = process.getSshUtils().getDefaultCfgFiles();
		} else if (PRECEDENCE_SUPERCEDE == prc) {
			// use collectors parameters
			definedLoc = prmCfgFiles;
		} else if (PRECEDENCE_EXTEND == prc) {
			// built-in policy followed by parameters
			definedLoc = process.getSshUtils().getDefaultCfgFiles();
			definedLoc.addAll(prmCfgFiles);
		}

		
		ArrayList allConfigFilesTried = new ArrayList();
		// we make second iteration only if default file loc are in use and 
		// first iteration didn't add files
		for (int i = 0; i < 2; i++) {
			Iterator dit = definedLoc.iterator();
			while (dit.hasNext()) {
				String cfgFileName  = (String)dit.next();
				// The map key is the File as given; each daemon reaches its own file through
				// attachCfgFile. Two spellings of the same path are separate entries.
				File configFile = new File(cfgFileName);
				cfgFileName = configFile.getAbsolutePath();
				if (configFile.exists() && configFile.isFile()) {
					SSHCfgFile sshCfgFile =
						new SSHCfgFile(configFile, fileId, log, COLLECTOR_NAME, homeDirTemp);
					// An existing entry is kept, so a location listed twice yields one SSHCfgFile.
					if (cfgfiles.containsKey(configFile)) {
						logDebug("File '" + cfgFileName + "' found as already added config file.");
					} else {
						cfgfiles.put(configFile, sshCfgFile);
						logDebug("File '" + cfgFileName + "' added as found config file.");
					}
				}// if file exists
			}
			// Every location list that produced nothing is remembered, so the warning below names
			// all paths tried in both passes.
			if ( cfgfiles.size() == 0) {
				allConfigFilesTried.addAll(definedLoc);
			}
			//if nothing found and condition, do once more
			if (cfgfiles.size() == 0 && PRECEDENCE_COND_EXTEND == prc) {
				logInfo(prc + " in action - no files in default locations");
				definedLoc = prmCfgFiles;
			} else {
				break;
			}
		}
		if (cfgfiles.size() == 0) {
				logInfo("No config file found in default and/or parameter locations!");
				Iterator fileNames = allConfigFilesTried.iterator();
				while (fileNames.hasNext()) {
					String cfgFileName  = (String)fileNames.next();

					logMessage(
						"HCVHC0011W",
						COMMON_MESSAGE_CATALOG,
						"File {0} does not exist.",
						new Object[] { cfgFileName });
				}
		}
		logInfo("exiting defined locations with " + cfgfiles.size() + " files");
	}
	
	/**
	 * this function converts the column name from the payload to the one
	 * used in the source objects.
	 * 
	 * @param s
	 *            the column name in the payload
	 * @return the column name in the source object
	 */
	private String convertColumnName(String s) {
		// Removes every underscore so a payload column maps to a property name. "PROCESS_PID" is
		// lowercased by the caller to "process_pid" and becomes "processpid".
		int idx;
		while ((idx = s.indexOf("_")) != -1) {
			s = s.substring(0, idx) + s.substring(idx + 1);
		}
		return s;
	}
	
	/**
	 * Generic method to build a Stringd row basing on a set of properties from the source  
	 * @param table Target table
	 * @param source
	 * @param match
	 * @return
	 */
	private Object[] buildSingleRowResults(CollectorV2.CollectorTable table, ReadableSSHCfgParams source, String match) {

		Object[] ret_val = new Object[table.getColumns().size()];
		for(int i=0; i < table.getColumns().size(); i++) {
			CollectorV2.CollectorTable.Column column = (CollectorV2.CollectorTable.Column)table.getColumns().get(i);
			String columnName = column.getName();
			String property = convertColumnName(columnName.toLowerCase());
			
        log.debug("sourse " + source);
			// With a null source every cell in the row stays null.
			if (source == null) {   
			} else {
				String val = "";
				// The match column takes the match argument itself rather than a property of the
				// source.
				if (property.equals("match"))
					val = match;
				else 
					val = source.getSingleProperty(property, match);

				// Column types follow java.sql.Types: INTEGER is parsed as base ten; VARCHAR is
				// truncated to the column size. Any other type is passed through as the raw
				// string.
				if (column.getType() == Types.INTEGER) {
					logDebug(columnName + " = " + val + " (int)");
								try {
							//radix is ten
									ret_val[i] = Integer.valueOf(val.trim(), 10);
								}
								catch (NumberFormatException nfe) {
						ret_val[i] = null;
									logMessage(
							"HCVHC0028W",
										COMMON_MESSAGE_CATALOG,
										"An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}",
										new Object[] {
									source.getPropertyOrigin(property),
									columnName.toLowerCase() + " = " + val});
									logError(
										"there is an error parsing number in "
									+ source.getPropertyOrigin(property) + ": "
										+ columnName.toLowerCase() + " = " + val);
								}
								catch (NullPointerException e) {
						ret_val[i] = null;
						  
								//check the reason
								if (table.getTableName().equalsIgnoreCase("OPENSSH_PARAMS_V3") && 
									source instanceof SSHProcess && !((SSHProcess)source).hasCfgFile())
									//no config file attached to the process, the value could not be found
									logDebug("Process has no config file, no value for the property: " + property);
								else {
									logMessage(
											"HCVHC0028W",
											COMMON_MESSAGE_CATALOG,
											"An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}",
											new Object[] {
												source.getPropertyOrigin(property),
												columnName.toLowerCase() + " = " + val});
									logError(
											"there is an error in "
											+ source.getPropertyOrigin(property) + ": "
											+ columnName.toLowerCase() + " = " + val);
								}
							}
							catch (Exception e) {
						ret_val[i] = null;
								logMessage(
										"HCVHC0028W",
										COMMON_MESSAGE_CATALOG,
										"An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}",
										new Object[] {
									source.getPropertyOrigin(property),
									columnName.toLowerCase() + " = " + val});
									logError(
										"there is an error in "
									+ source.getPropertyOrigin(property) + ": "
										+ columnName.toLowerCase() + " = " + val);
							}
				} else if (column.getType() == Types.VARCHAR) {
					logDebug(columnName + " = " + val + " (String)");
					if (val != null && val instanceof String) {
						// Text longer than the column is cut, not rejected: with size 8,
						// "aes128-ctr" is stored as "aes128-c".
						ret_val[i] =
							val.substring(0, Math.min(val.length(), column.getSize()));
					} else
					ret_val[i] = null;
				} else {
					logDebug(columnName + " = " + val);
					ret_val[i] = val;
				}
			}
		}
		return ret_val;
	}
	
	/**
	 * @param source
	 * @return
	 */
	public ArrayList getListenAddressPort(ReadableSSHCfgParams source) {
		ArrayList ret_val = new ArrayList();
		SSHCfgParams cfgParams = new SSHCfgParams(log);
		// Copying into new ArrayLists requires port and listenAddres to be non-null; a null array
		// throws NullPointerException here.
		ArrayList arrayPort = new ArrayList(source.getArray("port"));
		ArrayList arrayListenAdress = new ArrayList(source.getArray("listenAddres"));
		
		ArrayList values = cfgParams.getAllListenAddressPort(arrayPort, arrayListenAdress);
		
		String p_id = source.getSingleProperty(
				"processpid", "All");
		String cfg_id = source.getSingleProperty(
				"cfgfileid", "All");
		boolean convert2ipv6 = false;
		Iterator vit = values.iterator();
		// ipvxonly is read only when there is at least one address and port pair.
		if (vit.hasNext()) {
			convert2ipv6 = ("inet6"
					.equalsIgnoreCase(source.getSingleProperty(
							"ipvxonly", "All"))); 
		}
		while (vit.hasNext()) {
			String[] pair = (String[]) vit.next();
			//replace special name !default IP! with the calculated default
			if (pair[0] != null 
					&& pair[0] == "!default IP!") {
				if (convert2ipv6) 
					pair[0] = "::";
				else
					pair[0] = "0.0.0.0";
			}
			// Each row is pid, config file id, address, port.
			ret_val.add(new String[] { p_id, cfg_id, pair[0], pair[1] });
		}
		return ret_val;
	}
	
	/**
	 * @param source
	 * @return
	 */
	public List getSubsystemCommand(ReadableSSHCfgParams source) {
		ArrayList ret_val = null;
		List values = source.getArray("subsystem");
		// A missing list gives an empty list, never null. Each element must be a two-element
		// String array of subsystem name and command.
		if (values != null) {
			ret_val = new ArrayList();
			String p_id = source.getSingleProperty(
					"processpid", "All");
			logDebug("PID" + p_id);
			String cfg_id = source.getSingleProperty(
					"cfgfileid", "All");
			Iterator vit = values.iterator();
			while (vit.hasNext()) {
				String[] pair = (String[]) vit.next();
				ret_val.add(new String[] { p_id, cfg_id, pair[0], pair[1] });
			}
		}
		if (ret_val != null) {
			return ret_val;
		}
		log.debug("values is empty");
		return Collections.EMPTY_LIST;
	}
		
	/**
	 * @param array
	 * @param source
	 * @return
	 */
	public List getTableResults(String array, ReadableSSHCfgParams source) {
		ArrayList ret_val = null;
		List values = source.getArray(array);
		if (values != null) {
			ret_val = new ArrayList();
			String p_id = source.getSingleProperty(
					"processpid", "All");
			String cfg_id = source.getSingleProperty(
					"cfgfileid", "All");
			Iterator vit = values.iterator();
			while (vit.hasNext()) {
				String payload = (String) vit.next();
				ret_val.add(new String[] { p_id, cfg_id, payload });
			}
		}
		if (ret_val != null) {
			return ret_val;
		}
		log.debug("values is empty");
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * @param array
	 * @param source
	 * @return
	 */
	public List getHostKeysResults(String array, ReadableSSHCfgParams source) {
		ArrayList ret_val = null;
		List values = source.getArray(array);
		if (values != null) {
			ret_val = new ArrayList();
			String p_id = source.getSingleProperty(
					"processpid", "All");
			String cfg_id = source.getSingleProperty(
					"cfgfileid", "All");
			String procType = source.getSingleProperty(
					"procType", "All");
			String dekInfo = source.getSingleProperty(
					"dekInfo", "All");

			Iterator vit = values.iterator();
			while (vit.hasNext()) {
				String payload = (String) vit.next();
				ret_val.add(new String[] { p_id, cfg_id, payload, procType, dekInfo });
			}
		}
		if (ret_val != null) {
			return ret_val;
		}
		log.debug("values is empty");
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Dumps the stacktrace associated with a throwable object into a string
	 * @param e The Throwable
	 * @return The stack trace of e
	 */
	protected String stackTraceToString(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}
	
	/**
	 * Conditional log method (if debug is enabled for log4j)
	 * @param msg
	 */
	protected void logDebug(String msg) {
		if (log.isDebugEnabled()) {
			log.debug(msg);
		}
	}
	
	/**
	 * Wrapper log method for log4j info (if info is enabled for log4j)
	 * @param msg
	 */
	protected void logInfo(String msg) {
		if (log.isInfoEnabled()) {
			log.info(msg);
		}
	}

	/**
	 * Wrapper log method for log4j error
	 * @param msg
	 */
	protected void logError(String msg) {
		if (log.isEnabledFor(Level.ERROR)) {
			log.error(msg);
		}
	}

	/**
	 * Wrapper log method for log4j warn
	 * @param msg
	 */
	protected void logWarn(String msg) {
		if (log.isEnabledFor(Level.WARN)) {
			log.warn(msg);
		}
	}
    
    
	/**
	 * Locates the collector's config file and stores it in config_file.
	 * @param tConfigFileValue
	 * @return null on success, an error message otherwise
	 */
    private Message[] getRightConfigFile(String tConfigFileValue) {
    	// The collector's config folder, under user.dir as initLog4j reads it.
    	String configDir = SYSTEM_USR_DIR + this.configDir;
    	try{
			boolean isMiddleWareName = true;
			// The prefix test is case-insensitive: "$vault_dir/sshd.txt" becomes vaultDir followed
			// by "/sshd.txt".
			if(tConfigFileValue.toUpperCase().startsWith(VAULT_PATTERN)) {
				tConfigFileValue = vaultDir + getAllExceptPattern(tConfigFileValue);
			} else if(tConfigFileValue.toUpperCase().startsWith(CONFIG_PATTERN)) {
				tConfigFileValue = configDir + getAllExceptPattern(tConfigFileValue);
			}
			// With no parameter, openssh_config.txt or .enc is looked for in the vault directory
			// first, then in the config directory.
			if(tConfigFileValue == null || "".equals(tConfigFileValue)) 
			{
				config_file = getTXTorENC(vaultDir, isMiddleWareName);
				if (config_file == null) {					
					config_file = getTXTorENC(configDir, isMiddleWareName);
				}
			} else {
				config_file = getTXTorENC(tConfigFileValue, isMiddleWareName);
			}
			// The plain "config" name is tried only when no parameter was given.
			if (config_file == null && "".equals(tConfigFileValue)) {
				isMiddleWareName = false;
				log.debug("executeV2() - The default [new design] config file is not found. Searching 'config' file in the collector's config folder...");
				config_file = getTXTorENC(configDir, isMiddleWareName);
			}
			// A parameter that points nowhere is only logged; collection continues with
			// config_file null.
			if (config_file == null && !"".equals(tConfigFileValue)) {
				log.error("The config file was not found from the default location, set the CONFIG FILE parameter and try again.");
			}
			return null;
    	}catch(Exception e) {
			logException(e, "executeV2() - ");
			logMethodExit("executeV2() - ");
			Message[] message = {errorMessage(e.getLocalizedMessage())};
			return message;
    	}
    }
	
	/**
	 * Get String with pattern for vault or config folder if it matches else return ""
	 * @param iConfigFileValue
	 * @return String
	 */
	private String getAllExceptPattern(String iConfigFileValue) {
		// Returns the text after the first occurrence of the pattern, matched case-insensitively,
		// or "" when neither pattern is present.
		if(iConfigFileValue.toUpperCase().indexOf(VAULT_PATTERN) > -1) {
			return iConfigFileValue.substring(iConfigFileValue.toUpperCase().indexOf(VAULT_PATTERN) + VAULT_PATTERN.length());
		} else if (iConfigFileValue.toUpperCase().indexOf(CONFIG_PATTERN) > -1) {
			return iConfigFileValue.substring(iConfigFileValue.toUpperCase().indexOf(CONFIG_PATTERN) + CONFIG_PATTERN.length());			
		} else {
			return "";			
		}
	}


	/**
	 * 
	 * Get TXT or ENC file
	 * @param iValue
	 * @return
	 */
	private File getTXTorENC(String iValue, boolean isMiddleWareName) {
		String configName = middleware_config_name;
		if (!isMiddleWareName) {
			configName = config_name;
		}
		// A path naming a regular file is used as it is. Otherwise it is taken as a directory, and
		// <name>.txt is preferred over <name>.enc: "/opt/c/vault" gives
		// "/opt/c/vault/openssh_config.txt" when that exists.
		if(new File(iValue).exists() & new File(iValue).isFile()) {
			return new File(iValue);
		} else if(new File(iValue + SYSTEM_FILE_SEPARATOR + configName + ".txt").exists()) {
			return new File(iValue + SYSTEM_FILE_SEPARATOR + configName + ".txt");
		} else if(new File(iValue + SYSTEM_FILE_SEPARATOR + configName + ".enc").exists()) {
				return new File(iValue + SYSTEM_FILE_SEPARATOR + configName + ".enc");
		}
		return null;
	}

	
}
