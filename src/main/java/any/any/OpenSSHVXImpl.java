/*
 * Shared constants for a collector that gathers the configuration of running ssh daemons: the
 * collector parameter names, the names and column layouts of its seventeen output tables, and
 * keyword, flag, network and config-file strings. TABLE_NAMES, TABLE_DEFINITION and the TBL_ID_
 * constants are parallel, so an ID picks both a table's name and its columns, and the TBL_SZ_
 * constants give each table's column count. Every field is implicitly public, static and final
 * because it is declared in an interface, so implementing classes can read these names
 * unqualified.
 */
package any.any;

import java.sql.Types;

import com.ibm.jac.CollectorV2.CollectorTable;

/**
 * Declares only fields; implementing it brings the constants into scope with no methods to write.
 */
public interface OpenSSHVXImpl {

	/**
	 * Changing this renames every output table, since each name in TABLE_NAMES ends with VERSION.
	 */
	public final static int RELEASE = 5;
	/**
	 * With RELEASE at 5 this yields "V5", and the concatenation turns the int into its decimal
	 * text.
	 */
	public final static String VERSION = "V"+RELEASE;
	public final static String TBL_NM_LINK = "_";
	public final static String DESCRIPTION = "Collects the configuration of running ssh deamons";
	
	public final static String PARAM_CONFIG_FILE = "CONFIG_FILE";
	public final static String PARAM_PRECEDENCE_ORDER = "PRECEDENCE_ORDER";
	/**
	 * Lists the two parameter names in a fixed order: CONFIG_FILE first, then PRECEDENCE_ORDER.
	 */
	public final static String[] PARAMETERS = {PARAM_CONFIG_FILE, PARAM_PRECEDENCE_ORDER};
	
	/**
	 * Each name joins a base name, a '_' char and VERSION; a String plus a char appends the
	 * character, so the first entry becomes "OPENSSH_PROCESSES_V5". The order must match
	 * TABLE_DEFINITION and the TBL_ID_ values, 0 through 16.
	 */
	public final static String [] TABLE_NAMES = {
			"OPENSSH_PROCESSES"+'_'+VERSION, 
			"OPENSSH_CFGFILES"+'_'+VERSION, 
			"OPENSSH_PARAMS"+'_'+VERSION, 
			"OPENSSH_PORT_ADDRESS"+'_'+VERSION, 
			"OPENSSH_ALLOW_USERS"+'_'+VERSION,
			"OPENSSH_DENY_USERS"+'_'+VERSION,
			"OPENSSH_ALLOW_GROUPS"+'_'+VERSION,
			"OPENSSH_DENY_GROUPS"+'_'+VERSION,
			"OPENSSH_CIPHERS"+'_'+VERSION,
			"OPENSSH_HOST_KEYS"+'_'+VERSION,
			"OPENSSH_MACS"+'_'+VERSION,
			"OPENSSH_PROTOCOL"+'_'+VERSION,
			"OPENSSH_SUBSYSTEM"+'_'+VERSION,
			"OPENSSH_ENV_VARIABLE"+'_'+VERSION,
			"OPENSSH_UNIX_PERMS"+'_'+VERSION,
			"OPENSSH_AUTHORIZED_KEYS"+'_'+VERSION,
			"OPENSSH_WIN_PERMS"+'_'+VERSION	
	};
	
	/**
	 * Each Column takes a column name, a java.sql.Types code and a length; INTEGER columns pass 0
	 * as the length and VARCHAR columns pass their maximum size. This table has 4 columns.
	 */
	public final static CollectorTable.Column[] TBL_OPENSSH_PROCESSES = {
		new CollectorTable.Column("PROCESS_PID", Types.INTEGER,0),
		new CollectorTable.Column("CFGFILE_ID", Types.INTEGER,0),
		new CollectorTable.Column("PROCESS_COMMAND",Types.VARCHAR,512),
		new CollectorTable.Column("VERSION", Types.VARCHAR,16)
	}; 
	
	/**
	 * Two columns, an integer ID and a location of up to 512 characters; the other tables reuse
	 * the CFGFILE_ID column name.
	 */
	public final static CollectorTable.Column[] TBL_OPENSSH_CFGFILES = {
		new CollectorTable.Column("CFGFILE_ID", Types.INTEGER,0),
		new CollectorTable.Column("CFGFILE_LOCATION",Types.VARCHAR,512)
	};

	/**
	 * The widest table, 52 columns: PROCESS_PID, CFGFILE_ID and MATCH come first, then one column
	 * per setting. Most settings are INTEGER columns, which fit the INT_TRUE and INT_FALSE values
	 * below. LOG_LEVEL, MAX_STARTUPS, PERMIT_ROOT_LOGIN, SYSLOG_FACILITY, IPVx_ONLY and the path
	 * and banner columns are VARCHAR instead.
	 */
	public final static CollectorTable.Column[] TBL_OPENSSH_OPENSSH_PARAMS = {
		new CollectorTable.Column("PROCESS_PID", Types.INTEGER,0),
		new CollectorTable.Column("CFGFILE_ID", Types.INTEGER,0),
		new CollectorTable.Column("MATCH", Types.VARCHAR,256),
		new CollectorTable.Column("ALLOW_TCP_FORWARDING", Types.INTEGER,0),
		new CollectorTable.Column("AUTHORIZED_KEYS_FILE",Types.VARCHAR,512),
		new CollectorTable.Column("BANNER",Types.VARCHAR,512),
		new CollectorTable.Column("CHALLENGE_RESPONSE_AUTH",Types.INTEGER,0),
		new CollectorTable.Column("CLIENT_ALIVE_INTERVAL",Types.INTEGER,0),
		new CollectorTable.Column("CLIENT_ALIVE_COUNT_MAX",Types.INTEGER,0),
		new CollectorTable.Column("COMPRESSION",Types.INTEGER,0),
		new CollectorTable.Column("GATEWAY_PORTS",Types.INTEGER,0),
		new CollectorTable.Column("GSS_API_AUTHENTICATION",Types.INTEGER,0),
		new CollectorTable.Column("GSS_API_CLEANUP_CREDENTIALS",Types.INTEGER,0),
		new CollectorTable.Column("HOSTBASED_AUTHENTICATION",Types.INTEGER,0),
		new CollectorTable.Column("IGNORE_RHOSTS",Types.INTEGER,0),
		new CollectorTable.Column("IGNORE_USER_KNOWN_HOSTS",Types.INTEGER,0),
		new CollectorTable.Column("KEEP_ALIVE",Types.INTEGER,0),
		new CollectorTable.Column("KERBEROS_AUTHENTICATION",Types.INTEGER,0),
		new CollectorTable.Column("KERBEROS_GET_AFS_TOKEN",Types.INTEGER,0),
		new CollectorTable.Column("KERBEROS_OR_LOCAL_PASSWD",Types.INTEGER,0),
		new CollectorTable.Column("KERBEROS_TICKET_CLEANUP",Types.INTEGER,0),
		new CollectorTable.Column("KEY_REGENERATION_INTERVAL",Types.INTEGER,0),
		new CollectorTable.Column("LOGIN_GRACE_TIME",Types.INTEGER,0),
		new CollectorTable.Column("LOG_LEVEL", Types.VARCHAR,16),
		new CollectorTable.Column("MAX_AUTH_TRIES",Types.INTEGER,0),
		new CollectorTable.Column("MAX_STARTUPS", Types.VARCHAR,16), 
		new CollectorTable.Column("PASSWORD_AUTHENTICATION",Types.INTEGER,0),
		new CollectorTable.Column("PERMIT_EMPTY_PASSWORDS",Types.INTEGER,0),
		new CollectorTable.Column("PERMIT_ROOT_LOGIN", Types.VARCHAR,64),
		new CollectorTable.Column("PERMIT_USER_ENVIRONMENT",Types.INTEGER,0),
		new CollectorTable.Column("PID_FILE", Types.VARCHAR,512),
		new CollectorTable.Column("PRINT_LAST_LOG",Types.INTEGER,0),
		new CollectorTable.Column("PRINT_MOTD",Types.INTEGER,0),
		new CollectorTable.Column("PUBKEY_AUTHENTICATION",Types.INTEGER,0),
		new CollectorTable.Column("RHOSTS_RSA_AUTHENTICATION",Types.INTEGER,0),
		new CollectorTable.Column("RSA_AUTHENTICATION",Types.INTEGER,0),
		new CollectorTable.Column("SERVER_KEY_BITS",Types.INTEGER,0),
		new CollectorTable.Column("SHOW_PATCH_LEVEL", Types.INTEGER,0),
		new CollectorTable.Column("STRICT_MODES",Types.INTEGER,0),
		new CollectorTable.Column("SYSLOG_FACILITY", Types.VARCHAR,16),
		new CollectorTable.Column("TCP_KEEP_ALIVE",Types.INTEGER,0),
		new CollectorTable.Column("USE_DNS",Types.INTEGER,0),
		new CollectorTable.Column("USE_LOGIN",Types.INTEGER,0),
		new CollectorTable.Column("USE_PAM",Types.INTEGER,0),
		new CollectorTable.Column("USE_PRIVILEGE_SEPARATION",Types.INTEGER,0),
		new CollectorTable.Column("X11_DISPLAY_OFFSET",Types.INTEGER,0),
		new CollectorTable.Column("X11_FORWARDING",Types.INTEGER,0),
		new CollectorTable.Column("X11_USE_LOCALHOST",Types.INTEGER,0),
		new CollectorTable.Column("X_AUTH_LOCATION",Types.VARCHAR,512),
		new CollectorTable.Column("IPVx_ONLY",Types.VARCHAR,16),
		new CollectorTable.Column("IS_DEAMON",Types.INTEGER,0),
		new CollectorTable.Column("IS_LOGGING",Types.INTEGER,0)
	};	
	
	/**
	 * Keyed by the same PROCESS_PID and CFGFILE_ID pair as the parameter table, with a
	 * 63-character address and an integer port, so one process can yield several rows.
	 */
	public final static CollectorTable.Column[] TBL_OPENSSH_PORT_ADDRESS = {
		new CollectorTable.Column("PROCESS_PID", Types.INTEGER,0),
		new CollectorTable.Column("CFGFILE_ID", Types.INTEGER,0),
		new CollectorTable.Column("LISTEN_ADDRESS", Types.VARCHAR,63),
		new CollectorTable.Column("PORT", Types.INTEGER,0)		
	};

	/**
	 * The four user and group pattern tables share one layout, but only DENY_USERS allows a
	 * 512-character pattern; the other three stop at 64.
	 */
	public final static CollectorTable.Column[] TBL_OPENSSH_ALLOW_USERS = {
		new CollectorTable.Column("PROCESS_PID", Types.INTEGER,0),
		new CollectorTable.Column("CFGFILE_ID", Types.INTEGER,0),
		new CollectorTable.Column("PATTERN", Types.VARCHAR,64)
	};

	public final static CollectorTable.Column[] TBL_OPENSSH_DENY_USERS = {
		new CollectorTable.Column("PROCESS_PID", Types.INTEGER,0),
		new CollectorTable.Column("CFGFILE_ID", Types.INTEGER,0),
		new CollectorTable.Column("PATTERN", Types.VARCHAR,512)
	};

	public final static CollectorTable.Column[] TBL_OPENSSH_ALLOW_GROUPS = {
		new CollectorTable.Column("PROCESS_PID", Types.INTEGER,0),
		new CollectorTable.Column("CFGFILE_ID", Types.INTEGER,0),
		new CollectorTable.Column("PATTERN", Types.VARCHAR,64)
	};

	public final static CollectorTable.Column[] TBL_OPENSSH_DENY_GROUPS = {
		new CollectorTable.Column("PROCESS_PID", Types.INTEGER,0),
		new CollectorTable.Column("CFGFILE_ID", Types.INTEGER,0),
		new CollectorTable.Column("PATTERN", Types.VARCHAR,64)
	};
	
	/**
	 * Like the other list tables, this one holds one value per row next to the PROCESS_PID and
	 * CFGFILE_ID pair.
	 */
	public final static CollectorTable.Column[] TBL_OPENSSH_CIPHERS = {
		new CollectorTable.Column("PROCESS_PID", Types.INTEGER,0),
		new CollectorTable.Column("CFGFILE_ID", Types.INTEGER,0),
		new CollectorTable.Column("CIPHERS", Types.VARCHAR,64)
		
	};

	/**
	 * Besides the host key itself, holds two more 512-character text columns, PROC_TYPE and
	 * DEK_INFO, for each row.
	 */
	public final static CollectorTable.Column[] TBL_OPENSSH_HOST_KEYS = {
		new CollectorTable.Column("PROCESS_PID", Types.INTEGER,0),
		new CollectorTable.Column("CFGFILE_ID", Types.INTEGER,0),		
		new CollectorTable.Column("HOSTKEY", Types.VARCHAR,512),
		new CollectorTable.Column("PROC_TYPE", Types.VARCHAR,512),
		new CollectorTable.Column("DEK_INFO", Types.VARCHAR,512)
	};
	
	public final static CollectorTable.Column[] TBL_OPENSSH_MACS = {
		new CollectorTable.Column("PROCESS_PID", Types.INTEGER,0),
		new CollectorTable.Column("CFGFILE_ID", Types.INTEGER,0),
		new CollectorTable.Column("MACS", Types.VARCHAR,64)
	};

	public final static CollectorTable.Column[] TBL_OPENSSH_PROTOCOL = {
		new CollectorTable.Column("PROCESS_PID", Types.INTEGER,0),
		new CollectorTable.Column("CFGFILE_ID", Types.INTEGER,0),
		new CollectorTable.Column("PROTOCOL", Types.VARCHAR,64)
	};

	/**
	 * A two-value row, a subsystem name of up to 64 characters and a command of up to 512.
	 */
	public final static CollectorTable.Column[] TBL_OPENSSH_SUBSYSTEM = {
		new CollectorTable.Column("PROCESS_PID", Types.INTEGER,0),
		new CollectorTable.Column("CFGFILE_ID", Types.INTEGER,0),
		new CollectorTable.Column("SUBSYSTEM", Types.VARCHAR,64),
		new CollectorTable.Column("COMMAND_NAME", Types.VARCHAR,512)	
	};
	
	public final static CollectorTable.Column[] TBL_OPENSSH_ENV_VARIABLE = {
		new CollectorTable.Column("PROCESS_PID", Types.INTEGER,0),
		new CollectorTable.Column("CFGFILE_ID", Types.INTEGER,0),
		new CollectorTable.Column("ENV_VARIABLE", Types.VARCHAR,64)	
	};
			
	/**
	 * Unlike the ssh tables, rows here carry no PROCESS_PID or CFGFILE_ID and are described only
	 * by usage, path, name, owner, group, permissions and an EXISTS text column. The trailing
	 * comma after the last element is legal in Java and adds no element, so the array holds 7
	 * columns.
	 */
	public final static CollectorTable.Column[] TBL_UNIX_PERMS = {
		new CollectorTable.Column("FILE_USAGE", Types.VARCHAR,64),
		new CollectorTable.Column("FILE_PATH", Types.VARCHAR,1024),
		new CollectorTable.Column("FILE_NAME", Types.VARCHAR,64),
		new CollectorTable.Column("USERNAME", Types.VARCHAR,64),
		new CollectorTable.Column("GROUP_NAME", Types.VARCHAR,64),
		new CollectorTable.Column("PERMISSIONS", Types.VARCHAR,11),
		new CollectorTable.Column("EXISTS", Types.VARCHAR,4),
	};

	/**
	 * Begins with CFGFILE_ID but has no PROCESS_PID column. The flag columns such as NO_PTY are
	 * 4-character VARCHARs, wide enough for KEYWORD_YES or KEYWORD_NO. The array holds 14 columns.
	 */
	public final static CollectorTable.Column[] TBL_OPENSSH_AUTHORIZED_KEYS = {
		new CollectorTable.Column("CFGFILE_ID", Types.INTEGER,0),		
		new CollectorTable.Column("USER_NAME", Types.VARCHAR,256),
		new CollectorTable.Column("COMMAND", Types.VARCHAR,256),
		new CollectorTable.Column("ENVIRONMENT", Types.VARCHAR,256),
		new CollectorTable.Column("FROM", Types.VARCHAR,256),
		new CollectorTable.Column("NO_AGENT_FORWARDING", Types.VARCHAR,4),
		new CollectorTable.Column("NO_PORT_FORWARDING", Types.VARCHAR,4),
		new CollectorTable.Column("NO_PTY", Types.VARCHAR,4),
		new CollectorTable.Column("NO_USER_RC", Types.VARCHAR,4),
		new CollectorTable.Column("NO_X11_FORWARDING", Types.VARCHAR,4),
		new CollectorTable.Column("PERMITOPEN", Types.VARCHAR,256),
		new CollectorTable.Column("PRINCIPALS", Types.VARCHAR,256),
		new CollectorTable.Column("TUNNEL", Types.VARCHAR,256),
		new CollectorTable.Column("ZOS_KEY_RING_LABEL", Types.VARCHAR,256),
	};

	/**
	 * Mirrors the Unix permission table minus GROUP_NAME, giving 6 columns, with a wider
	 * FILE_USAGE and FILE_NAME and a 16-character PERMISSIONS column.
	 */
	public final static CollectorTable.Column[] TBL_WIN_PERMS = {
		new CollectorTable.Column("FILE_USAGE", Types.VARCHAR,256),
		new CollectorTable.Column("FILE_PATH", Types.VARCHAR,1024),
		new CollectorTable.Column("FILE_NAME", Types.VARCHAR,256),
		new CollectorTable.Column("USERNAME", Types.VARCHAR,64),
		new CollectorTable.Column("PERMISSIONS", Types.VARCHAR,16),
		new CollectorTable.Column("EXISTS", Types.VARCHAR,4),
	};

	/**
	 * Must follow all the column arrays above, since Java rejects a static initializer that names
	 * a later static field by its simple name. Its order must stay in step with TABLE_NAMES and
	 * the TBL_ID_ indexes.
	 */
	public final static CollectorTable.Column[][] TABLE_DEFINITION= {
		TBL_OPENSSH_PROCESSES,
		TBL_OPENSSH_CFGFILES,
		TBL_OPENSSH_OPENSSH_PARAMS,
		TBL_OPENSSH_PORT_ADDRESS,
		TBL_OPENSSH_ALLOW_USERS,
		TBL_OPENSSH_DENY_USERS,
		TBL_OPENSSH_ALLOW_GROUPS,
		TBL_OPENSSH_DENY_GROUPS,
		TBL_OPENSSH_CIPHERS,
		TBL_OPENSSH_HOST_KEYS,
		TBL_OPENSSH_MACS,
		TBL_OPENSSH_PROTOCOL,
		TBL_OPENSSH_SUBSYSTEM,
		TBL_OPENSSH_ENV_VARIABLE,
		TBL_UNIX_PERMS,
		TBL_OPENSSH_AUTHORIZED_KEYS,
		TBL_WIN_PERMS
	};

	/*** IDs of the tables, indexes into TABLE_NAMES and TABLE_DEFINITION ***/
	
	public final static int TBL_ID_OSSH_PROCESSES = 0;
	/**
	 * Adding or reordering a table means updating this index, TABLE_NAMES and TABLE_DEFINITION
	 * together, or a lookup would pair a name with the wrong columns.
	 */
	public final static int TBL_ID_OSSH_CFGFILES = 1;
	public final static int TBL_ID_OSSH_PARAMS  = 2;
	public final static int TBL_ID_OSSH_PORT_ADDRESS = 3;
	public final static int TBL_ID_OSSH_ALLOW_USERS = 4;
	public final static int TBL_ID_OSSH_DENY_USERS = 5;
	public final static int TBL_ID_OSSH_ALLOW_GROUPS = 6;
	public final static int TBL_ID_OSSH_DENY_GROUPS = 7;
	public final static int TBL_ID_OSSH_CIPHERS = 8;
	public final static int TBL_ID_OSSH_HOST_KEYS = 9;
	public final static int TBL_ID_OSSH_MACS = 10;
	public final static int TBL_ID_OSSH_PROTOCOL = 11;
	public final static int TBL_ID_OSSH_SUBSYSTEM = 12;
	public final static int TBL_ID_OSSH_ENV_VARIABLE = 13;
	/**
	 * Index 14, so TABLE_NAMES[14] is "OPENSSH_UNIX_PERMS_V5" and TABLE_DEFINITION[14] is
	 * TBL_UNIX_PERMS.
	 */
	public final static int TBL_ID_OSSH_UNIX_PERMS = 14;
	public final static int TBL_ID_OSSH_AUTHORIZED_KEYS = 15;
	/**
	 * The last index; the arrays hold 17 entries, so valid IDs run from 0 to 16.
	 */
	public final static int TBL_ID_OSSH_WIN_PERMS = 16;
	
	// sizes of the tables
	
	final static int TBL_SZ_OSSH_PROCESSES = TBL_OPENSSH_PROCESSES.length;
	/**
	 * These counts are read from the arrays' lengths, so they follow any column added or removed;
	 * they work because each array is initialized earlier in textual order.
	 */
	final static int TBL_SZ_OSSH_CFGFILES = TBL_OPENSSH_CFGFILES.length;
	/**
	 * Evaluates to 52, the column count of the parameter table.
	 */
	final static int TBL_SZ_OSSH_PARAMS = TBL_OPENSSH_OPENSSH_PARAMS.length;
	final static int TBL_SZ_OSSH_PORT_ADDRESS = TBL_OPENSSH_PORT_ADDRESS.length;
	final static int TBL_SZ_OSSH_ALLOW_USERS = TBL_OPENSSH_ALLOW_USERS.length;
	final static int TBL_SZ_OSSH_DENY_USERS = TBL_OPENSSH_DENY_USERS.length;
	final static int TBL_SZ_OSSH_ALLOW_GROUPS = TBL_OPENSSH_ALLOW_GROUPS.length;
	final static int TBL_SZ_OSSH_DENY_GROUPS = TBL_OPENSSH_DENY_GROUPS.length;
	final static int TBL_SZ_OSSH_CIPHERS = TBL_OPENSSH_CIPHERS.length;
	final static int TBL_SZ_OSSH_HOST_KEYS = TBL_OPENSSH_HOST_KEYS.length;
	final static int TBL_SZ_OSSH_MACS = TBL_OPENSSH_MACS.length;
	final static int TBL_SZ_OSSH_PROTOCOL  = TBL_OPENSSH_PROTOCOL.length;
	final static int TBL_SZ_OSSH_SUBSYSTEM  = TBL_OPENSSH_SUBSYSTEM.length;
	final static int TBL_SZ_OSSH_ENV_VARIABLE  = TBL_OPENSSH_ENV_VARIABLE.length;
	/**
	 * Evaluates to 7, since the trailing comma in TBL_UNIX_PERMS adds no element.
	 */
	final static int TBL_SZ_OSSH_UNIX_PERMS  = TBL_UNIX_PERMS.length;
	/**
	 * Evaluates to 14, the number of authorized-keys columns.
	 */
	final static int TBL_SZ_OSSH_AUTHORIZED_KEYS  = TBL_OPENSSH_AUTHORIZED_KEYS.length;
	/**
	 * Evaluates to 6 for the Windows permission table.
	 */
	final static int TBL_SZ_OSSH_WIN_PERMS  = TBL_WIN_PERMS.length;
		
	/*** CONSTANTS ***/
		
	public final static Object INT_FALSE = new Integer(0);
	/**
	 * Values for the INTEGER flag columns, 1 for true and 0 for false, typed as Object so they can
	 * be stored in a row of mixed values.
	 */
	public final static Object INT_TRUE = new Integer(1);
	
	/**
	 * Four priority labels, from High down to Informational.
	 */
	public final static String PRIORITY_HIGH = "High";
	public final static String PRIORITY_NORMAL = "Normal";
	public final static String PRIORITY_LOW = "Low";
	public final static String PRIORITY_INFO = "Informational";

	/**
	 * Installation keywords; the 64-bit variants are separate strings, so a check for "cygwin"
	 * alone does not equal "cygwin64".
	 */
	public final static String KW_OPENSSH= "OpenSSH";
	public final static String KW_OPENSSH_64= "OpenSSH-Win64";
	public final static String KW_COPSSH= "copSSH";	   
	public final static String KW_CYGWIN= "cygwin";
	public final static String KW_CYGWIN_64= "cygwin64";  
	
	/**
	 * Keyword strings; KEYWORD_YES and KEYWORD_NO fit the 4-character flag columns.
	 */
	public final static String KEYWORD_SYS_MESSAGE = "SYS_MESSAGE";
	public final static String KEYWORD_CLR_MESSAGE = "CLR_MESSAGE";
	public final static String KEYWORD_CERTIFICATE = "CERTIFICATE";
	public final static String KEYWORD_YES = "YES";
	public final static String KEYWORD_NO = "NO";
	public final static String KEYWORD_COLLECTOR_VERSION = "COLLECTOR_VERSION";
	public final static String KEYWORD_HOSTNAME = "LOCAL_HOSTNAME";	
	public final static String KEYWORD_EXCLUDED_PORT = "EXCLUDED_PORT";
	public final static String KEYWORD_NOT_EXIST_PORT = "NOT_EXIST_PORT";

	/**
	 * Three source labels: a default value, a collector parameter value or a value read from the
	 * config file.
	 */
	public final static String KEYWORD_SRC_DEFAULT = "DEFAULT_VALUE";
	public final static String KEYWORD_SRC_COLL_PARAMETER = "COLLECTOR_PARAMETER_VALUE";
	public final static String KEYWORD_SRC_CONFIG_FILE = "CONFIG_FILE_PARAMETER_VALUE";
		
	public final static String KEY_ = "";
	public final static String MSG_NOTHING_TO_SCAN = "Nothing to scan";
	/**
	 * Shell tokens: "-exec", the pipe, the semicolon and the ampersand, kept here as plain
	 * strings.
	 */
	public final static String FLAG_EXEC = "-exec";
	public final static String FLAG_PIPE = "|";
	public final static String FLAG_SEMICOLON = ";";
	public final static String FLAG_AMPER = "&";
	public final static char DASH_ch = '-';
	public final static String KEY_ON = "on";
	public final static String SHELL_CD = "cd";
	public final static String LOCAL = "local";
	public final static String LOCALHOST = "localhost";
	/**
	 * The loopback address and the all-interfaces address, kept as literal text for string
	 * comparisons rather than parsed addresses.
	 */
	public final static String LOCAL_IP = "127.0.0.1";
	public final static String ALL_INTERFACES = "0.0.0.0";
	public final static String REMOTE_IFACE = "REMOTE_IFACE";
	
	public final static int PORT_DEF = 443;
	/**
	 * 65536 counts every port from 0 to 65535, so it can size an array indexed by port number.
	 */
	public final static int PORTS_COUNT = 65536;
	/**
	 * The unit of this timeout depends on the code that reads it.
	 */
	public final static int DEFAULT_TIMEOUT = 10000;
	
	/**
	 * The file name and the vault, scripts and config directory names are bare names with no path.
	 */
	public final static String CONFIG_FILE_NAME = "ssl_config.txt";
	public final static String VAULT_DIR_NAME = "vault";
	public final static String SCRIPTS_DIR_NAME = "scripts";
	public final static String CONFIG_DIR_NAME = "config";

	/**
	 * Keys read from the config file named by CONFIG_FILE_NAME.
	 */
	public final static String CFG_FL_PARAM_TARGET_SCAN = "target_scan";
	public final static String CFG_FL_PARAM_TIMEOUT = "timeout";
	public final static String CFG_FL_PARAM_SYS_LOGGER = "sys_event_logger";
	public final static String CFG_FL_PARAM_WARNING = "warning";
	public final static String CFG_FL_PARAM_CRITICAL = "critical";
	
}
