package any.any.OpenSSH;

import java.util.List;

/**
 * Interface defining the basic read operations of the sshd_config datastructure.
 */
public interface ReadableSSHCfgParams {

  /**
   * Retrieve a <b>single</b> property from the Match option identified by <code>sub</code>.
   * @param key The property name in question.
   * @param sub The Match clause (or DEFAULT_MATCH)
   * @return The value of the property
   */
  public String getSingleProperty (String key, String sub);

  /**
   * Get the property that defines a range or matching elements, like the SSH parameter "ListenAddress" of each of its subelements.
   * @param array The property to be returned
   * @return An array holding all allowed values of the parameter requested
   */
  public List getArray (String array);
  /**
   * Get the origin for each of the properties
   * @param pname The property name in question.
   * @return String The source of the properties defined.
   */
  public String getPropertyOrigin (String pname);
  
}
