package any.any.OpenSSH;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds the settings read from the sshd_config, separated by Match clause.
 * Invalid entries are reported to the log only.
 */
public class SSHCfgParams {

private Logger log;

  /**
   * Forces a logger to be supplied, since every log helper dereferences log.
   */
  private SSHCfgParams () {} // Disables the parameterless constructor.
  public SSHCfgParams (Logger wLog) {
    super();
    log = wLog;
  }

  // The hash of confguration values, one table per Match clause.
  protected HashMap<String, Hashtable> mainOptions = new HashMap<String, Hashtable>();

  /**
   * These lists are shared by all Match clauses, so values from every clause are added to the same
   * list and duplicates are kept.
   */
  protected ArrayList allowUsers = new ArrayList();
  protected ArrayList denyUsers = new ArrayList();
  protected ArrayList allowGroups = new ArrayList();
  protected ArrayList denyGroups = new ArrayList();
  protected ArrayList ciphers = new ArrayList();
  protected ArrayList macs = new ArrayList();
  protected ArrayList protocol = new ArrayList();
  protected ArrayList subsystem = new ArrayList();
  protected ArrayList authorizedKeys = new ArrayList();
  protected ArrayList tblPermsU = new ArrayList();
  protected ArrayList tblPermsW = new ArrayList();
  protected ArrayList enviromentVars = new ArrayList();
  protected ArrayList listenAddress = new ArrayList();
  protected ArrayList port = new ArrayList();
  protected ArrayList hostKeys = new ArrayList();

  /**
   * The table for sub is created even when the value goes to a list. ListenAddress, Port and
   * HostKeys ignore sub and return null; other keys are stored with their case unchanged, and the
   * previous value is returned.
   */
  public Object put (String key, String value, String sub) {
    if (!mainOptions.containsKey(sub))
      mainOptions.put(sub, new Hashtable<String, String>());
    if (key.equalsIgnoreCase("ListenAddress")) {
      listenAddress.add(value);
      return null;
    }
    if (key.equalsIgnoreCase("Port")) {
      port.add(value);
      return null;
    }
    if (key.equalsIgnoreCase("HostKeys")) {
      hostKeys.add(value);
      return null;
    }
    return mainOptions.get(sub).put(key, value);
  }


  /**
   * Tells whether the key is set in the table of any Match clause.
   */
  public boolean containsSingleProperty (String key) {
    for (Hashtable options : mainOptions.values())
      if (options.containsKey(key)) return true;
    return false;
  }

  /**
   * Get the value from a field with <code>key</code> as the key.
   * The <code>sub</code> Match clause selects the table the key is looked up in.
*/
  public String getSingleProperty (String key, String sub) { return (String)mainOptions.get(sub).get(key); }
  /**
   * Check if the array identified by <code>arrayType</code> is empty.
   * @param arrayType The description of the parameter requested. See ARRAY_* for possible options.
   * @return boolean True if no array is known by that name or the array is empty, false otherwise
   */
  public boolean isEmpty (String arrayType) {
    ArrayList arr = map2Array(arrayType);
    return (arr==null||arr.size()==0);
  }
  /**
   * @param arrayName one of the keys defined in OpenSSHUtils.ARRAY_*
   * @return The list of elements matching the identifier passed as <code>arrayName</code>
   */
  public ArrayList getArray(String arrayName) { return map2Array( arrayName); }
  /**
   * Names are matched case-insensitively against the ARRAY_* values. The live list is returned, so
   * caller changes affect this object; an unknown name yields null.
   */
  private ArrayList map2Array (String arrayName) {
     if (OpenSSHUtils.ARRAY_PORT.equalsIgnoreCase(arrayName)) return port;
     if (OpenSSHUtils.ARRAY_LISTEN_ADDRESS.equalsIgnoreCase(arrayName)) return listenAddress;
     if (OpenSSHUtils.ARRAY_ALLOW_USERS.equalsIgnoreCase(arrayName)) return allowUsers;
     if (OpenSSHUtils.ARRAY_DENY_USERS.equalsIgnoreCase(arrayName)) return denyUsers;
     if (OpenSSHUtils.ARRAY_ALLOW_GROUPS.equalsIgnoreCase(arrayName)) return allowGroups;
     if (OpenSSHUtils.ARRAY_DENY_GROUPS.equalsIgnoreCase(arrayName)) return denyGroups;
     if (OpenSSHUtils.ARRAY_CIPHERS.equalsIgnoreCase(arrayName)) return ciphers;
     if (OpenSSHUtils.ARRAY_HOSTKEYS.equalsIgnoreCase(arrayName)) return hostKeys;
     if (OpenSSHUtils.ARRAY_MACS.equalsIgnoreCase(arrayName)) return macs;
     if (OpenSSHUtils.ARRAY_PROTOCOL.equalsIgnoreCase(arrayName)) return protocol;
     if (OpenSSHUtils.ARRAY_ENVIRO.equalsIgnoreCase(arrayName)) return enviromentVars;
     if (OpenSSHUtils.ARRAY_SUBSYSTEM.equalsIgnoreCase(arrayName)) return subsystem;
     if (OpenSSHUtils.ARRAY_PUBLIC_KEYS.equalsIgnoreCase(arrayName)) return authorizedKeys;
     if (OpenSSHUtils.ARRAY_UNIX_PERMS.equalsIgnoreCase(arrayName)) return tblPermsU;
     if (OpenSSHUtils.ARRAY_WIN_PERMS.equalsIgnoreCase(arrayName)) return tblPermsW;

   return null;
  }

 /**
  * Updates data specific to sshd_config-files separated by match-conditions.
  * @param key The property or array name to be updated
  * @param value The new property value
  * @param sub The Match clause stored in this Object to be updated
  * @param src The location of the file to be used for loggingoutput 
*/
  void updateData(String key, String value, String sub, String src, SSHProcess process) {
    // Creating the table first lets every branch below call mainOptions.get(sub) without a null
    // check.
    if (!mainOptions.containsKey(sub))
      mainOptions.put(sub, new Hashtable<String, String>());
    int idx;
    try {
      // Keys are stored lower-case, some under other names (addressfamily as ipvxonly), so lookups
      // must use the stored form.
      if (key.equalsIgnoreCase("PermitRootLogin")) {
        mainOptions.get(sub).put("permitrootlogin",value);
        logDebug("Update PermitRootLogin value = " + value);
      }
      else if (key.equalsIgnoreCase("LoginGraceTime")||
          key.equalsIgnoreCase("KeyRegenerationInterval")||
          key.equalsIgnoreCase("ClientAliveInterval")) {
        // For example "2m" becomes "120". A non-numeric prefix throws, and the catch below logs
        // the entry without storing it.
        value = OpenSSHUtils.parseTime(value);
        mainOptions.get(sub).put(key.trim().toLowerCase(),value);
        logDebug("Update " + key + " value = " + value);
      }
      else if (key.equalsIgnoreCase("addressfamily")) {
        mainOptions.get(sub).put("ipvxonly", value.toLowerCase());
        logDebug("Updated " + key + " = " + value);
      }
      else if (key.equalsIgnoreCase("MaxStartups")) {
        mainOptions.get(sub).put(key.trim().toLowerCase(), value);
        logDebug("Updated " + key + " = " + value);
      }
      else if (key.equalsIgnoreCase("x11displayoffset")) {
        // Only the part before the first colon is kept, for example "10:0" gives "10".
        if ((idx = value.indexOf(OpenSSHUtils.COLON)) != -1)
          mainOptions.get(sub).put(key.trim().toLowerCase(), value.substring(0,idx));
        else mainOptions.get(sub).put(key.trim().toLowerCase(), value);
        logDebug("Updated " + key + " = " + value);
      }
      else if (key.equalsIgnoreCase("Compression")) {
        // yes, no and delayed become "1", "0" and "2"; any other value is stored as written.
        if (value.trim().equalsIgnoreCase ("yes")) value = "1";
        else if (value.trim().equalsIgnoreCase ("no")) value = "0";
        else if (value.trim().equalsIgnoreCase ("delayed")) value = "2";
        mainOptions.get(sub).put(key.trim().toLowerCase(), value);
        logDebug("Added " + key + " = " + value);
      }
      else if (key.equalsIgnoreCase("pidfile")
          ||key.equalsIgnoreCase("banner")
          ||key.equalsIgnoreCase("xauthlocation"))
      {
        // File paths get the Windows home directory prefix
        mainOptions.get(sub).put(key.trim().toLowerCase(), process.getSshUtils().makeWindowsPathAware(value));
        logDebug("Update " + key + " value = " + value);
      }
      else if (key.equalsIgnoreCase("AllowGroups")) parseField(allowGroups, value, " ", key);
      else if (key.equalsIgnoreCase("AllowUsers")) parseField(allowUsers, value, " ", key);
      else if (key.equalsIgnoreCase("DenyGroups")) parseField(denyGroups, value, " ", key);
      else if (key.equalsIgnoreCase("DenyUsers")) parseField(denyUsers, value, " ", key);
      else if (key.equalsIgnoreCase("Ciphers")) parseField(ciphers, value, ",", key);
      else if (key.equalsIgnoreCase("HostKey")) { hostKeys.add(process.getSshUtils().makeWindowsPathAware(value)); logDebug("Added " + key + " = " + value); }
      else if (key.equalsIgnoreCase("ListenAddress")) { listenAddress.add(value); logDebug("Added listenAddress = " + value); }
      else if (key.equalsIgnoreCase("Port")) { port.add(value); logDebug("Added port = " + value); }
      else if (key.equalsIgnoreCase("Macs")) parseField(macs, value, ",", key);
      else if (key.equalsIgnoreCase("Protocol")) parseField(protocol, value, ",", key);
      else if (key.equalsIgnoreCase("Subsystem")) {
        // Splits at the first space, or at the first tab if there is no space. The name and the
        // path-adjusted command are stored as a two-element array.
        String command = null;
        String subsystemName = null;
        idx = value.indexOf(" ");
        if (idx == -1) idx = value.indexOf("\t");
        subsystemName = value.substring (0, idx);
        command  = value.substring (idx+1);
        subsystem.add(new String[]{subsystemName,process.getSshUtils().makeWindowsPathAware(command)});
        logDebug("Added " + key + " = " + value);
      }
      else if (key.equalsIgnoreCase("AcceptEnv")) parseField(enviromentVars, value, " ", key);
      else {
        // Generic options store yes and no as "1" and "0".
        if (value.trim().equalsIgnoreCase ("yes")) value = "1";
        else if (value.trim().equalsIgnoreCase ("no")) value = "0";
        if (mainOptions.get(sub).containsKey(key.toLowerCase()))
          logDebug("Updated key: " + key + " = " + value);
        else logDebug("New key: " + key + " = " + value);
        // This key is stored under a shortened name
        if (key.equalsIgnoreCase("ChallengeResponseAuthentication")) {
          mainOptions.get(sub).put("challengeresponseauth", value.toLowerCase());
          logDebug("Updated challengeresponseauth (from " + key + ") = " + value);
        } else
          mainOptions.get(sub).put (key.trim().toLowerCase(), value);
      }
    } catch (NumberFormatException | IndexOutOfBoundsException nfe) {
      // A number that does not parse, or a Subsystem with no command, is an invalid entry; other
      // exceptions reach the caller.
      logWarn("Invalid entry in file " + src + " : " + key + " = " + value);
    }
      
  }

  /**
   * Tokens are trimmed; StringTokenizer skips empty tokens between separators.
   */
  private void parseField (ArrayList list, String value, String separator, String key) {
    StringTokenizer sTok = new StringTokenizer (value, separator);
    while (sTok.hasMoreTokens()) {
      list.add (sTok.nextToken().trim());
      logDebug("Added " + key + " = " + value);
    }
  }

  public ArrayList getAllListenAddressPort (ArrayList p, ArrayList la) {
    ArrayList ret_val = new ArrayList();
    if (p == null) p = new ArrayList(); // If no ports are found, create an empty one.
    if (la != null) {
     Iterator ait = la.iterator();
     while (ait.hasNext()) {
      String entry = (String) ait.next();
      if ("::".equals(entry)) continue; // Do not make matching tuples with this address
      String address = null;
      String port = null;
      int delemiters;
      StringTokenizer st = new StringTokenizer(entry, ":", true);
      delemiters = st.countTokens();
      while (st.hasMoreTokens()) {
       if (address == null) { if (port != null) address = port; } else address += port;
       port = st.nextToken();
      }
      if (null == address || port == null || ":".equals(port)) continue;
      // remove trailing ":" from token
      address = address.substring(0,address.length()-1);
      // "::1" also gives three tokens, but its address part is not a host: it takes the ports below.
      if ((delemiters <= 3 && address.indexOf(':') == -1) || (address.charAt(0) == '[' && address.charAt(address.length()-1) == ']')) {
       // remove brackets
       if (address.charAt(0) == '[' && address.charAt(address.length()-1) == ']') address = address.substring(1,address.length()-1);
       ret_val.add(new String[]{address,port});
      }
     }
     // Addresses that carried their own port are returned alone, and the Port list is then
     // ignored.
     if (ret_val.size()>0) return ret_val;
    } else la = new ArrayList(); // Create an empty addressList if none was defined
    String address=null;
    String port=null;
    Iterator ait = la.iterator();
    // Otherwise each address is paired with each port. Both loops run at least once, so an empty
    // list contributes null. For example an empty address list and {"22"} give [{null,"22"}].
    do {
     if (ait.hasNext()) address = (String)ait.next();
     Iterator pit = p.iterator();
     do {
      if (pit.hasNext()) port = (String) pit.next();
      ret_val.add(new String[]{address,port});
     } while (pit.hasNext());
    } while (ait.hasNext());
   return ret_val;
  }

 protected void logDebug (String msg) { if (log.isDebugEnabled()) log.debug (msg); }
 protected void logInfo (String msg) { if (log.isInfoEnabled()) log.info (msg); }
 /**
  * Error and warning text is written when the logger is enabled for ERROR or WARN.
  */
 protected void logError (String msg) { if (log.isEnabledFor(Level.ERROR)) log.error (msg); }
 protected void logWarn (String msg) { if (log.isEnabledFor(Level.WARN)) log.warn (msg); }

}
