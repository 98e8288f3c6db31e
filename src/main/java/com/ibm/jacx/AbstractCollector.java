/*
 * Base class for collectors that sets up Log4j from a properties file under the working directory,
 * reads and checks collector parameters, builds one header-row message per table, and turns
 * exceptions into error messages. init() drives the run: while isNotInitialized is true it
 * configures Log4j and assigns the static logger, then logs release and host details and returns
 * the header-only messages from prepareReturnMessages(). The logging and error methods all
 * dereference that logger, so init() must run before them. start() sets the flag again so the next
 * init() reloads the Log4j configuration.
 */
package com.ibm.jacx;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.JACException;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;

abstract public class AbstractCollector extends CollectorV2 {
	
	public static final String LOG_FILE_NAME 						= "Log4j.properties";
	
	public static final String MSG_LOG4J_INIT_SUCCESS 				= "Log4J has been successfully initialized.";
	public static final String MSG_INCOMPATIBLE_OS					= "Incompatible OS: ";
    
    public static String EXCEPTION_MSG 								= "Exception during collector instance execution:";	
    public static final String MSG_START_EXEC 						= "starting execution";
    public static final String MSG_END_EXEC 						= "ending execution";
    public static final String MSG_EXECUTION_ERROR					= "Execution of collector instance has failed: ";
    
    private int RELEASE 											= 1;

	/**
	 * Maps each recognized os.name value to itself, so it acts as a whitelist; getOsName() gets
	 * null for any name not listed here.
	 */
	private static final HashMap OS  								= new HashMap();
	public static final String USR_DIR								= "user.dir";
	/**
	 * Read once when the class loads, so later changes to the user.dir system property are not
	 * seen.
	 */
	public static final String SYSTEM_USR_DIR						= System.getProperty(USR_DIR);
	public static final String OS_NAME_KEY							= "os.name";
	public static final String OS_NAME								= System.getProperty(OS_NAME_KEY);
	public static final String HOST_NAME							= "host.name";
	public static final String DIR_CONFIG 							= "config";
	public static final String DIR_SCRIPTS 							= "scripts";
	/**
	 * Holds the runtime subclass's fully qualified name, not this abstract class's name.
	 */
	protected final String COLLECTOR_NAME     						= getClass().getName();
	public static final String FILE_SEPARATOR           			= "file.separator";
    public static final String SYSTEM_FILE_SEPARATOR    			= System.getProperty(FILE_SEPARATOR);
    public static final String STRING_DELIMITER         			= System.getProperty("line.separator");
    public static final String ASTERISK 							= "*";
    public static final String DOT      							= "."; 
    public static final String EMPTY								= "";
    public static final String SPACE								= " ";
    public static final String HASH									= "#";
    public static final String DOLAR								= "$";
    public static final String SLASH								= "/";
    public static final String COLON								= ":";
    public static final String PERCENT								= "%";
    public static final String SEMICOLON							= ";";
    public static final String DASH									= "-";
    public static final String UNDERSCORE							= "_"; 
    public static final String COMMA								= ",";
    public static final String BACKSLASH							= "\\";
    public static final String QUOTE								= "'";
    public static final String DQUOTE								= "\"";
    public static final String RIGHT_PARENTHESIS					= ")";
    public static final String IP_ADDRESS							= "IP_ADDRESS";
    public static final String NEW_LINE								= "\n";
    public static final String PIPE									= "|";
    public static final String EQUAL								= "=";
    public static final String QUIT									= "quit";
    
    public static final String TRUE									= "true";
    public static final String FALSE								= "false";
    public static final String NOT_NULL								= "not null";
    
    protected static final String OS_SOLARIS						= "SunOS";
    protected static final String OS_AIX							= "AIX";
    protected static final String OS_LINUX							= "Linux";
    protected static final String OS_WIN							= "Windows";
	protected static final String OS_WINNT							= "Windows NT";
	protected static final String OS_W2K							= "Windows 2000";
	protected static final String OS_WINXP							= "Windows XP";
	protected static final String OS_WINVISTA						= "Windows Vista";
	protected static final String OS_W								= "Windows Vista";
    protected static final String RELEASE_MSG						= " Release: ";
    protected static final String HOSTNAME_MSG						= " Hostname: ";
    protected static final String OS_MSG							= " OS: ";
    protected static final String ERROR_MSG							= "Error ";
    protected static final String EXECUTE_METHOD_NAME				= "executeV2() - ";
    protected static final String INIT_METHOD_NAME					= "init()";
    protected static final String DASH_MSG							= " - ";
    
	protected static final String HCVHC0000E 						= "HCVHC0000E";
	protected static final String HCVHC0008E						= "HCVHC0008E";
	protected static final String HCVHC0010E						= "HCVHC0010E";
    
	static {
		OS.put(OS_SOLARIS,		OS_SOLARIS);
		OS.put(OS_AIX,			OS_AIX);
		OS.put(OS_LINUX,		OS_LINUX);
		OS.put(OS_W2K,			OS_W2K);
		OS.put(OS_WINNT,		OS_WINNT);
		OS.put(OS_WINXP,		OS_WINXP);
		OS.put(OS_WINVISTA,		OS_WINVISTA);
		OS.put("Windows 2000 (unknown)",	"Windows 2000 (unknown)");
    }
	
	private static final String COMMON_MESSAGE_CATALOG				= "com.ibm.jac.msg.CollectorMessages";
	/**
	 * Stays null until initLog4j() assigns it; it is shared by every collector instance in the JVM
	 * and is reassigned by each one that initializes.
	 */
	protected static Logger log			   	 						= null;
	/**
	 * Maps a message id to a MessageFormat pattern; getErrorMessage() only builds a Message for
	 * ids found here, and only HCVHC0000E is registered in this class.
	 */
	protected static final Map messages              				= new Hashtable();    
	static {
		// Configure messages for the exceptional cases
		messages.put(HCVHC0000E, "The {0} collector encountered an exception in the {1} method. " +
				"The following exception was not handled: {2}");
	}
        
    protected String configDir;

		protected boolean isNotInitialized							= true;

    /**
     * Raising the flag makes the next init() run initLog4j() again.
     */
    public void start() throws JACException {
			isNotInitialized = true;
		}

    private void initLog4j() {
		// For a class com.x.MyCollector on a system using "/" this gives
		// "/scripts/com.x.MyCollector/config/", and the file read is user.dir plus that path plus
		// Log4j.properties.
		configDir = SYSTEM_FILE_SEPARATOR 	+ DIR_SCRIPTS 
					+ SYSTEM_FILE_SEPARATOR	+ getClass().getName()
					+ SYSTEM_FILE_SEPARATOR	+ DIR_CONFIG 
					+ SYSTEM_FILE_SEPARATOR;

		String absoluteFilePath = SYSTEM_USR_DIR + configDir + LOG_FILE_NAME;
		File file = new File(absoluteFilePath);
		if (file.exists()) {
			try {
				// Sets host.name before configure so the properties file can use ${host.name},
				// which Log4j fills from system properties; if the lookup fails, the trace is
				// printed and configuration still goes ahead.
				setLog4jEnv();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			PropertyConfigurator.configure(absoluteFilePath);

			// With -Dcollector.debug=true, the root logger and every logger that exists after
			// configuration are forced to DEBUG, overriding the levels set in the file.
			String logLevel = System.getProperty("collector.debug", "false");
			if (TRUE.equalsIgnoreCase(logLevel)) {
				// grab the root logger
				Logger rootLogger = Logger.getRootLogger();
				rootLogger.setLevel(Level.DEBUG);

				Enumeration loggers = LogManager.getCurrentLoggers();
				if (loggers != null) {
					while (loggers.hasMoreElements()) {
						Logger logger = (Logger) loggers.nextElement();
						logger.setLevel(Level.DEBUG);
					}
				}
			}
			log = Logger.getLogger(getClass().getName());
			if (log.isDebugEnabled()) {
				log.debug(MSG_LOG4J_INIT_SUCCESS);
			}
		} else {
			// Without the properties file the collector still runs, with Log4j as it stands.
			log = Logger.getLogger(getClass().getName());
		}
	}

	private void setLog4jEnv() throws UnknownHostException {
		InetAddress addr = InetAddress.getLocalHost();
		String hostname = addr.getHostName();
		int idx = -1;
		// Keeps only the first label, so "host1.example.com" becomes "host1"; a name without a dot
		// is kept whole.
		if ((idx = hostname.indexOf(DOT))	> -1) {
			hostname = hostname.substring(0, idx);
		}
		System.setProperty(HOST_NAME, hostname);		
	}
	
	protected String getOsName() throws IOException {
		boolean isIncompatible	= true;
		// An os.name missing from OS yields null here, which no compatible entry equals, so the
		// method throws "Incompatible OS: null".
		String os 				= (String)OS.get(OS_NAME);
		String[] compatible 	= getCompatibleOS();
		
		for (int i = 0; i < compatible.length; i++) {
			if (compatible[i].equals(os)) {
				isIncompatible = false;
				break;
			}
		}
		if (isIncompatible) {
			throw new IOException(MSG_INCOMPATIBLE_OS + os);
		}
		
		return os;
	}
	
	public int getReleaseNumber() {
        return RELEASE;
    }

	/**
	 * Returns an empty, freshly created Vector, so the collector declares no parameters.
	 */
	public Vector getParameters() {
		return new Vector();
	}
	
    protected Message[] init() {
    	if (isNotInitialized) {
    		initLog4j();
    	}
    	// The hostname lookup failing only produces a debug line; init() still goes on to build
    	// messages.
    	if (log.isDebugEnabled()) {
    		log.debug(COLLECTOR_NAME + RELEASE_MSG + getReleaseNumber());
    		try {
				log.debug(OS_MSG + OS_NAME);
				log.debug(HOSTNAME_MSG + InetAddress.getLocalHost().getHostName());
				} catch (UnknownHostException e) {
					log.debug("Can't get hostname.");
			}
		}
    	logMethodEntry(INIT_METHOD_NAME);
    	// These are header-only templates: each holds just the column-name row for its table.
    	Message[] message = prepareReturnMessages();
    	logMethodExit(INIT_METHOD_NAME);
    	return message;
    }
    
    /**
	 * This method is to read in a simple parameter, perform null checks, and verify that only one 
	 * value was returned.  If the value is not found, a null String will be set.
	 */
	protected String readSimpleParameter(String paramName) throws LocalizedException {
		// A null default means a missing parameter reads as null rather than as an error.
		return readSimpleParameter(paramName, null);
	}

    
    protected String readSimpleParameter(String paramName, String value) throws LocalizedException {
    	// Not necessary but simple: no value gives the default, a single value is returned
    	// trimmed, and two or more throw HCVHC0010E.
    	Vector param = readParameter(paramName, false, true);
		return param.isEmpty() ? value : (String) param.firstElement();
	}

	/**
	 * Reads the non-empty, trimmed values of a parameter. Throws if a necessary parameter
	 * has no value or a simple parameter has more than one.
	 */
    protected Vector readParameter(String paramName, boolean necessary, boolean simple) throws LocalizedException {

		// Blank values are removed before trimming, so whitespace-only entries are dropped; for
		// example [" a ", null, "  "] becomes ["a"].
		Vector param = getParameterValues(paramName);
		removeNullOrEmptyValues(param);
		// ListIterator.set replaces each value in place, so the caller's vector itself ends up
		// holding trimmed strings.
		for (ListIterator it = param.listIterator(); it.hasNext(); ) {
			String val = (String) it.next();
			it.set(val.trim());
		}

		// See if there's any data.
		switch (param.size()) {
			case 0 :
				// Zero values is an error only for a necessary parameter; otherwise the empty
				// vector is returned.
				if (necessary) {
					throw getLocalizedException(HCVHC0008E, paramName);
				}
				break;
			case 1 :
				break;
			default :
				// Two or more values are only rejected for a simple parameter; list parameters
				// return them all.
				if (simple)
					throw getLocalizedException(HCVHC0010E, paramName);
		}
		return param;
	}

    /**
	 * Builds one message per collector table, with the column names as its first row.
	 */
	protected Message[] prepareReturnMessages() {	
		Message[] returnMessages = null;
		// Message i is built from tables[i], and formEmptyRunContext() relies on the same index
		// pairing.
		CollectorTable[] tables = getTables();
		
		returnMessages = new Message[tables.length];
		
		String[] headers = null;
		Vector[] columns = new Vector[tables.length];		

		for (int i = 0, length = tables.length; i < length; i++) {
			returnMessages[i] = new Message(tables[i].getTableName());	            
			columns[i] = tables[i].getColumns();
			headers = new String[columns[i].size()];
			for(int j = 0; j < columns[i].size(); j++) { 
				// The header row is a String[] in column order; a table with columns A and B gets
				// [["A","B"]] as its data vector.
				headers[j] = ((CollectorTable.Column)columns[i].elementAt(j)).getName() ;				
			}
			returnMessages[i].getDataVector().addElement(headers);
		} // end of for-loop
		return returnMessages;
	}

	/**
	 * Adds an empty row to every message that holds only its header row, so that
	 * each message carries at least one data row.
	 *
	 * @param theMessages messages holding the collected data
	 *
	 * @return the same messages
	 */
	protected Message[] formEmptyRunContext(Message[] theMessages) {
		
		CollectorTable[] tables	= getTables();
		
		for (int i = 0; i < theMessages.length; i++) {
			// A size of 1 means only the header row is present; a row of nulls sized to the
			// table's column count is appended.
			if (theMessages[i].getDataVector().size() == 1) {
				Object[] row = new Object[tables[i].getColumns().size()];
				theMessages[i].getDataVector().add(row);
			}
		}
		return theMessages;		
	}

	/**
     * This method is to remove null and empty values from a List.
     */
    protected void removeNullOrEmptyValues(List theValues) {

        // Iterator.remove avoids ConcurrentModificationException; trim is used only for the test,
        // so kept values keep their spaces.
        for (Iterator it = theValues.iterator(); it.hasNext(); ) {
			String s = (String) it.next();
			if (s == null || s.trim().length() == 0)
				it.remove();
		}
	}

	protected void logMethodEntry(String aMethodName) {
		// Calls entry() with this object and the method name, then writes a debug line when debug
		// is on.
		entry(this, aMethodName);
		if (log.isDebugEnabled()) {
			log.debug(aMethodName + DASH_MSG + MSG_START_EXEC);
		}
	}

	protected void logMethodExit(String aMethodName) {
		exit(this, aMethodName);
		if (log.isDebugEnabled()) {
			log.debug(aMethodName + DASH_MSG + MSG_END_EXEC);
		}
	}
	
	/**
	 * Writes the full stack trace only at debug level; any failure while printing is swallowed.
	 */
	private void logException(Exception anException) {

		StringWriter sw = new StringWriter();
		PrintWriter pw = null;

		try {
			pw = new PrintWriter(sw);
			anException.printStackTrace(pw);
			if (log.isDebugEnabled()) {
				log.debug(sw.toString());
			}
			pw.close();
		} catch (Exception e) {}
	}
	
	/**
     * Method for converting a localized exception to a displayed Message
	 * 
	 */
	private Message[] getErrorMessage(LocalizedException e) {
		Message[] message = null;
		String text 			= EMPTY;
		// The key and parameters come from the exception; the parameters fill the {n} slots of the
		// pattern.
		final String aMessageID	= e.getMessageKey();
		final Object[] theParams = e.getMessageParameters();
		
		if (messages.containsKey(aMessageID)) {
			text = (String) messages.get(aMessageID);
			// Only patterns containing "{" are formatted; other texts are used as they are.
			if (text.indexOf("{") != -1) {
				text = MessageFormat.format(text, theParams);					
			}
			
			// For HCVHC0000E the text reads "Error HCVHC0000E: The <class> collector encountered
			// an exception in the executeV2() -  method...".
			message = new Message[] { errorMessage( ERROR_MSG + aMessageID + COLON + SPACE + text) };
		}
		
		// Always logged at error level; an unknown id logs an empty text and the method returns
		// null instead of an array.
		log.error(MSG_EXECUTION_ERROR + aMessageID + SPACE + text);

		return message;
	}
	
	/**
     * Logs an exception thrown by collector
     */
    protected void logException(Exception anException, String aMethodName) {

		// stackTrace() is called first, then, if ERROR is enabled, the exception and its full
		// trace are logged.
		stackTrace(anException, this, aMethodName);

		if (log.isEnabledFor(Priority.ERROR)) {
			log.error(EXCEPTION_MSG + anException);
			StringWriter sw = new StringWriter();
			PrintWriter pw = null;

			try {
				pw = new PrintWriter(sw);
				anException.printStackTrace(pw);
				log.error(sw.toString());
				pw.close();
			} catch (Exception e) {}
		}
	}
   
    /**
     * Method for converting a localized exception to a displayed Message
     */
    protected Message[] logError(LocalizedException e) {

		if (log.isDebugEnabled()) {
			// The trace is written only at debug level; the message text comes from the
			// exception's own key and parameters.
			logException(e);
		}
		
        return getErrorMessage(e);
	}
    
    /**
     * Method for converting a standard exception to a displayed Message
     */
    protected Message[] logError(Exception e) {

		if (log.isDebugEnabled()) {
			logException(e);
		}
		
        // Any exception is wrapped as HCVHC0000E with the collector name, the method label and the
        // exception class name; the exception's own message is not included.
        String args[] = { COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName() };
        return getErrorMessage(getLocalizedException(HCVHC0000E, args));
        
	}
	
	private static LocalizedException getLocalizedException(String aMessageID,
                                                            Object[] params) {
		// The registered pattern becomes the exception's default text, or "" when the id is not
		// registered.
		String message = (String) messages.get(aMessageID);
		return new LocalizedException(aMessageID,
				COMMON_MESSAGE_CATALOG, message != null ? message : EMPTY, params);
    }
    
    protected static LocalizedException getLocalizedException(String aMessageID) {
        // The one-, two- and three-argument overloads only pack their arguments into the params
        // array for the private builder; this one passes an empty array.
        return getLocalizedException(aMessageID, new Object[0]);
    }
    
    protected static LocalizedException getLocalizedException(String aMessageID, Object param) {
        return getLocalizedException(aMessageID, new Object[] { param });
    }
    
    protected static LocalizedException getLocalizedException(String aMessageID, Object param1, Object param2) {
        return getLocalizedException(aMessageID, new Object[] { param1, param2 });
    }
    
    protected static LocalizedException getLocalizedException(String aMessageID, Object param1, Object param2,
			Object param3) {
        return getLocalizedException(aMessageID, new Object[] { param1, param2, param3 });
	}	
}
