/*
 * Builds the platform-specific search lists and path handling for an sshd setup, and holds the key
 * names that SSHCfgParams uses to find its lists. The Windows flags and system properties are read
 * once when the class loads and are shared by every instance. On Windows, the candidate config and
 * executable paths and makeWindowsPathAware all prefix winHomDir. The two candidate lists are
 * built on first request and then cached, so setWinHomDir must be called before that first
 * request. parseTime converts sshd duration strings into seconds.
 */
package any.any.OpenSSH;

import java.util.Vector;

/**
 * Helper routines of the plugin.
 * They are accessed from within SSHProcess via reference.
 * 
 * @see any.any.OpenSSH.SSHProcess#getSshUtils() SSHProcess.getSshUtils()
 */
public class OpenSSHUtils {
  /**
   * Both flags are fixed in the static block from the "os.name" property and never change
   * afterwards.
   */
  private static final boolean isWindows;
  private static final boolean isWindows2000;
  private String winHomDir=null;
  private Vector defaultCfgFiles=null;
  private Vector defaultSShfiles=null;
  
  // Array Keywords
  public static final String ARRAY_PORT = "port";
  /**
   * SSHCfgParams.map2Array compares these names with equalsIgnoreCase, so callers may pass them in
   * any letter case.
   */
  public static final String ARRAY_PUBLIC_KEYS = "publicKeys";
  public static final String ARRAY_LISTEN_ADDRESS = "listenAddres";
  public static final String ARRAY_ALLOW_USERS = "allowUsers";
  public static final String ARRAY_DENY_USERS = "denyUsers";
  public static final String ARRAY_ALLOW_GROUPS = "allowGroups";
  public static final String ARRAY_DENY_GROUPS = "denyGroups";
  public static final String ARRAY_CIPHERS = "ciphers";
  public static final String ARRAY_HOSTKEYS = "hostKeys";
  public static final String ARRAY_UNIX_PERMS = "unixPerms";
  public static final String ARRAY_WIN_PERMS = "winPerms";
  public static final String ARRAY_MACS = "MACS";
  public static final String ARRAY_PROTOCOL = "protocol";
  public static final String ARRAY_ENVIRO = "enviro";
  public static final String ARRAY_SUBSYSTEM = "subsystem";
  
  public static final String DEFAULT_MATCH = "All"; // A Match key that exists
  public static final String DEFAULT_IP_ADDRESS = "!default IP!";
  public static final String USR_DIR = "user.dir";  
  public static final String FILE_SEPARATOR = "file.separator";
  public static final String SYSTEM_USR_DIR;
  public static final String SYSTEM_FILE_SEPARATOR;
  public static final String DIR_SCRIPTS = "scripts";
  protected static final String CMD_PERMS_WIN = "SmartFilePerms.exe";
  protected static final String COLON = ":";
  
  static {
    // Any OS name beginning with "Win" counts, so Windows 2000 sets both flags.
    isWindows = System.getProperty("os.name").startsWith("Win");
    isWindows2000 = System.getProperty("os.name").equals("Windows 2000");
    SYSTEM_USR_DIR = System.getProperty(USR_DIR);
    SYSTEM_FILE_SEPARATOR = System.getProperty (FILE_SEPARATOR);
  }
  
  /**
   * Insertion order is the order getDefaultCfgFiles hands back, so callers that stop at the first
   * existing file prefer the earlier entries.
   */
  private void buildUnixDefaults() {
    defaultCfgFiles = new Vector();
    defaultCfgFiles.add ("/etc/ssh/sshd_config");
    defaultCfgFiles.add ("/etc/ssh/sshd2_config");
    defaultCfgFiles.add ("/etc/ssh2/sshd_config");
    defaultCfgFiles.add ("/etc/ssh2/sshd2_config");
    defaultCfgFiles.add ("/opt/etc/ssh/sshd_config");
    defaultCfgFiles.add ("/etc/sshd_config");
    defaultCfgFiles.add ("/etc/sshd2_config");
    defaultCfgFiles.add ("/usr/etc/sshd_config");
    defaultCfgFiles.add ("/usr/etc/sshd2_config");
    defaultCfgFiles.add ("/etc/openssh/sshd_config");
    defaultCfgFiles.add ("/usr/local/etc/sshd_config");
    defaultCfgFiles.add ("/usr/local/etc/sshd2_config");
    defaultCfgFiles.add ("/opt/ssh/etc/sshd_config");
    defaultCfgFiles.add ("/etc/fnma/ssh/sshd_config");
    defaultCfgFiles.add ("/usr/fnma/ssh/sshd_config");
  }
  
  private void buildWinDefaults() {
    defaultCfgFiles = new Vector();
    // winHomDir is read only while this list is built, so changing it later leaves the cached list
    // untouched.
    defaultCfgFiles.add (winHomDir + "/etc/ssh/sshd_config");
    defaultCfgFiles.add (winHomDir + "/etc/ssh/sshd2_config");
    defaultCfgFiles.add (winHomDir + "/etc/ssh2/sshd_config");
    defaultCfgFiles.add (winHomDir + "/etc/ssh2/sshd2_config");
    defaultCfgFiles.add (winHomDir + "/opt/etc/ssh/sshd_config");
    defaultCfgFiles.add (winHomDir + "/etc/sshd_config");
    defaultCfgFiles.add (winHomDir + "/etc/sshd2_config");
    defaultCfgFiles.add (winHomDir + "/etc/openssh/sshd_config");
    defaultCfgFiles.add (winHomDir + "/usr/local/etc/sshd_config");
    defaultCfgFiles.add (winHomDir + "/usr/local/etc/sshd2_config");
    defaultCfgFiles.add (winHomDir + "/sshd_config");
    defaultCfgFiles.add (winHomDir + "/sshd2_config");
  }
  
  private void buildWinSShDefaults() {
    defaultSShfiles = new Vector();
    defaultSShfiles.add (winHomDir + "/usr/sbin/ssh.exe");
    defaultSShfiles.add (winHomDir + "/usr/bin/ssh.exe");
    defaultSShfiles.add (winHomDir + "/ssh.exe");
    defaultSShfiles.add (winHomDir + "/bin/ssh.exe");
    defaultSShfiles.add (winHomDir + "/sbin/ssh.exe");
    defaultSShfiles.add (winHomDir + "/bin/sshd.exe");
    defaultSShfiles.add (winHomDir + "/sbin/sshd.exe");
    defaultSShfiles.add (winHomDir + "/sshd.exe");
  }
  
  public Vector getDefaultCfgFiles() {
    // The list is built once per instance; every later call returns the same Vector, including any
    // changes a caller made to it.
    if (defaultCfgFiles == null) {
      if (isWindows) buildWinDefaults ();
      else buildUnixDefaults ();
    }
    return defaultCfgFiles;
  }
  
  public Vector getDefaultSShFiles() {
    if (defaultSShfiles == null) {
      if (isWindows) buildWinSShDefaults ();
      else defaultSShfiles = new Vector ();
    }
    return defaultSShfiles;
  }
  
  /**
   * Translate the time parameter into a integer if this is a string.
   * The string may be postfixed using m for minutes, h for hours or s for seconds.
   * If the string is only a number, the time is understood to be expressed in seconds.
   * Units may be combined, as in "1h30m": each part is converted and the parts are added.
   * @param value The string containing the time.
   */
  static String parseTime (String value) {
    int idx;
    // The loop stops before the last character, so a trailing unit ends the recursion, while an
    // inner unit splits the string; for "1h30m" the split at 'h' gives "1h" → 3600 and "30m" →
    // 1800, for a total of "5400".
    for (idx = 0; idx < value.length() - 1; idx++)
      if ("mMhHsS".indexOf(value.charAt(idx)) != -1)
        return String.valueOf(Integer.parseInt(parseTime(value.substring(0, idx + 1))) + Integer.parseInt(parseTime(value.substring(idx + 1))));
    // The lowercase letter is checked first; only when it is absent does idx take the position of
    // the uppercase letter, and the branch runs only if one of them was found.
    if ((idx = value.indexOf("m"))==-1?(idx=value.indexOf("M"))!=-1:true) {
      value = String.valueOf(Integer.parseInt(value.substring (0, idx))*60);
    }
    else
    if ((idx = value.indexOf("h"))==-1?(idx=value.indexOf("H"))!=-1:true) {
      value = String.valueOf(Integer.parseInt(value.substring (0, idx))*3600);
    }
    else
    if ((idx = value.indexOf("s"))==-1?(idx=value.indexOf("S"))!=-1:true) {
      value = String.valueOf(Integer.parseInt(value.substring (0, idx)));
    }

    // A plain number such as "90" or an empty string comes back unchanged, while a non-numeric
    // prefix throws NumberFormatException, which updateData logs as an invalid entry.
    return value;
  }
  String makeWindowsPathAware (String value) {
    // With winHomDir "C:/cyg", both "/etc/x" and "etc/x" become "C:/cyg/etc/x"; on other systems
    // the value comes back as is.
    return isWindows ()?winHomDir+(value.startsWith("/")||value.startsWith("\\")?"":"/")+value:value;
  }

  public static boolean isWindows () {
    return isWindows;
  }

  public static boolean isWindows2000 () {
    return isWindows2000;
  }
  /**
   * On Windows this must be set before the first default-list request or path conversion, because
   * those read the field directly.
   */
  public void setWinHomDir (String path) {
    winHomDir = path;
  }

  public String getWinHomeDir () {
    return winHomDir;
  }

}
